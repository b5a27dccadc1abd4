/*
 * Holds one scheduled task as Gson reads it: the task's own fields sit at the top level of the
 * reply, beside two lists, sub tasks and task activities. The task carries planned and actual
 * start and end dates, progress and a status text, while each sub task has only planned dates,
 * status and progress, and each activity has an id, title, description and date. Every value is a
 * String, so dates and progress stay in the server's format until a caller parses them.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model for project_tasks/select_task_details: one task at the top level of the reply,
 * with its sub tasks and activities.
 */
public class ScheduleTaskResponse {

    @SerializedName("task_id")
    @Expose
    private String taskId;
    @SerializedName("task_title")
    @Expose
    private String taskTitle;
    @SerializedName("task_description")
    @Expose
    private String taskDescription;
    /**
     * Planned and actual dates are separate pairs; any of the four reads null when its key is
     * absent.
     */
    @SerializedName("planned_start_date")
    @Expose
    private String plannedStartDate;
    @SerializedName("planned_end_date")
    @Expose
    private String plannedEndDate;
    @SerializedName("actual_start_date")
    @Expose
    private String actualStartDate;
    @SerializedName("actual_end_date")
    @Expose
    private String actualEndDate;
    /**
     * Progress as text; parsing it as a number is left to the caller, which must cope with null.
     */
    @SerializedName("progress")
    @Expose
    private String progress;
    @SerializedName("task_status_text")
    @Expose
    private String taskStatusText;
    /**
     * Gson fills both lists with ArrayLists, which the task screens pass on as Serializable.
     */
    @SerializedName("sub_tasks")
    @Expose
    private List<SubTask> subTasks;
    /**
     * Activities list; null when the key is absent, empty when the reply sends an empty array.
     */
    @SerializedName("task_activities")
    @Expose
    private List<TaskActivity> taskActivities;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getPlannedStartDate() {
        return plannedStartDate;
    }

    public String getPlannedEndDate() {
        return plannedEndDate;
    }

    public String getActualStartDate() {
        return actualStartDate;
    }

    public String getActualEndDate() {
        return actualEndDate;
    }

    public String getProgress() {
        return progress;
    }

    public String getTaskStatusText() {
        return taskStatusText;
    }

    public List<SubTask> getSubTasks() {
        return subTasks;
    }

    public List<TaskActivity> getTaskActivities() {
        return taskActivities;
    }

    /**
     * Implements Serializable and holds only String fields, so serializing a sub task or a list of
     * them needs nothing more.
     */
    public static class SubTask implements Serializable {

        @SerializedName("task_id")
        @Expose
        private String taskId;
        @SerializedName("task_title")
        @Expose
        private String taskTitle;
        @SerializedName("planned_start_date")
        @Expose
        private String plannedStartDate;
        @SerializedName("planned_end_date")
        @Expose
        private String plannedEndDate;
        @SerializedName("task_status_text")
        @Expose
        private String taskStatusText;
        @SerializedName("progress")
        @Expose
        private String progress;

        public String getTaskId() {
            return taskId;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getPlannedStartDate() {
            return plannedStartDate;
        }

        public String getPlannedEndDate() {
            return plannedEndDate;
        }

        public String getTaskStatusText() {
            return taskStatusText;
        }

        public String getProgress() {
            return progress;
        }
    }

    /**
     * Same as SubTask: Serializable with String fields only.
     */
    public static class TaskActivity implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("date")
        @Expose
        private String date;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }
    }
}
