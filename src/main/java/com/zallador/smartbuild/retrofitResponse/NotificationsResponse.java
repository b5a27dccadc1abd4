/*
 * Holds a user's notifications as Gson reads them: only a data list, with no status flag, where
 * each item carries a date, message, type and the ids that tie it to a project and to the record
 * it refers to.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a user's notifications; each points at a daily task or a purchase request.
 */
public class NotificationsResponse {

    @SerializedName("data")
    @Expose
    private List<NotificationItem> data = null;

    public List<NotificationItem> getData() {
        return data;
    }

    public static class NotificationItem {

        @SerializedName("notification_date")
        @Expose
        private String notificationDate;

        @SerializedName("message")
        @Expose
        private String message;

        /**
         * referenceId only names a record together with this type, so a caller must read both.
         */
        @SerializedName("notification_type")
        @Expose
        private String notificationType;

        @SerializedName("reference_id")
        @Expose
        private String referenceId;

        /**
         * Project id of the referenced record, kept as text like every other field here.
         */
        @SerializedName("work_id")
        @Expose
        private String workId;

        public String getNotificationDate() {
            return notificationDate;
        }

        public String getMessage() {
            return message;
        }

        public String getNotificationType() {
            return notificationType;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public String getWorkId() {
            return workId;
        }

    }

}
