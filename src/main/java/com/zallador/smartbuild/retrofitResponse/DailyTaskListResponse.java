/*
 * Maps daily_task into a status flag and a list of tasks, each with an id, title, status and due
 * date, all kept as text.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for daily_task: the project's daily tasks.
 */
public class DailyTaskListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public Boolean getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        @SerializedName("task_id")
        @Expose
        private String taskId;
        @SerializedName("task_title")
        @Expose
        private String taskTitle;
        /**
         * Free text from the server; no set of values is enforced here, so a status check must
         * match the server's exact string.
         */
        @SerializedName("task_status")
        @Expose
        private String taskStatus;
        /**
         * Not parsed, so sorting by this text orders dates correctly only when the server's format
         * puts the year first.
         */
        @SerializedName("due_date")
        @Expose
        private String dueDate;

        public String getTaskId() {
            return taskId;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getTaskStatus() {
            return taskStatus;
        }

        public String getDueDate() {
            return dueDate;
        }
    }
}
