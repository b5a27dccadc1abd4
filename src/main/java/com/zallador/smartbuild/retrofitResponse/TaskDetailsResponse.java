/*
 * Holds the details of one daily task as Gson reads them, and writes and reads the same object
 * through an Android Parcel. The task's fields sit at the top level beside a status flag, with a
 * list of activities, each carrying its own id, date, description, task id, creator and creation
 * date. The protected constructors read a Parcel and the writeToParcel methods fill one, in the
 * same field order, while each CREATOR builds objects through those constructors. Activity follows
 * the same scheme, so a reply with its activities comes back whole from a round trip.
 */
package com.zallador.smartbuild.retrofitResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for daily_task/task_details: the task sits at the top level of the reply next to
 * status. Parcelable because the whole reply is handed to the activities tab in a Bundle.
 */
public class TaskDetailsResponse implements Parcelable {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("task_id")
    @Expose
    private String taskId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("task_status")
    @Expose
    private String taskStatus;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("due_date")
    @Expose
    private String dueDate;
    @SerializedName("task_description")
    @Expose
    private String taskDescription;
    @SerializedName("activities")
    @Expose
    private List<Activity> activities = null;

    protected TaskDetailsResponse(Parcel in) {
        // Status takes one byte: 0 means null, 1 true and 2 false, matching writeToParcel; any
        // other byte reads as false.
        byte s = in.readByte();
        status = s == 0 ? null : s == 1;
        // Strings are read in the exact order writeToParcel writes them; moving one line on either
        // side shifts every later field.
        taskId = in.readString();
        title = in.readString();
        taskStatus = in.readString();
        createdDate = in.readString();
        dueDate = in.readString();
        taskDescription = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a missing
        // activities list stays null after the round trip.
        activities = in.createTypedArrayList(Activity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: status true writes 1, false writes 2, null writes 0; the constructor maps them
        // back the same way.
        dest.writeByte((byte) (status == null ? 0 : status ? 1 : 2));
        dest.writeString(taskId);
        dest.writeString(title);
        dest.writeString(taskStatus);
        dest.writeString(createdDate);
        dest.writeString(dueDate);
        dest.writeString(taskDescription);
        dest.writeTypedList(activities);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this field by its name and modifiers when unparcelling, so it must stay public
     * static final and named CREATOR.
     */
    public static final Creator<TaskDetailsResponse> CREATOR = new Creator<TaskDetailsResponse>() {
        @Override
        public TaskDetailsResponse createFromParcel(Parcel in) {
            return new TaskDetailsResponse(in);
        }

        @Override
        public TaskDetailsResponse[] newArray(int size) {
            return new TaskDetailsResponse[size];
        }
    };

    public Boolean getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    /**
     * Null when the reply has no "activities" key.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    public static class Activity implements Parcelable {

        @SerializedName("activity_id")
        @Expose
        private String activityId;
        @SerializedName("activity_date")
        @Expose
        private String activityDate;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("task_id")
        @Expose
        private String taskId;
        @SerializedName("created_by")
        @Expose
        private String createdBy;
        @SerializedName("created_date")
        @Expose
        private String createdDate;

        /**
         * Reads the six strings in the order writeToParcel writes them; both methods must change
         * together.
         */
        protected Activity(Parcel in) {
            activityId = in.readString();
            activityDate = in.readString();
            description = in.readString();
            taskId = in.readString();
            createdBy = in.readString();
            createdDate = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(activityId);
            dest.writeString(activityDate);
            dest.writeString(description);
            dest.writeString(taskId);
            dest.writeString(createdBy);
            dest.writeString(createdDate);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList in the outer constructor to rebuild each activity.
         */
        public static final Creator<Activity> CREATOR = new Creator<Activity>() {
            @Override
            public Activity createFromParcel(Parcel in) {
                return new Activity(in);
            }

            @Override
            public Activity[] newArray(int size) {
                return new Activity[size];
            }
        };

        public String getActivityId() {
            return activityId;
        }

        public String getActivityDate() {
            return activityDate;
        }

        public String getDescription() {
            return description;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getCreatedDate() {
            return createdDate;
        }
    }
}
