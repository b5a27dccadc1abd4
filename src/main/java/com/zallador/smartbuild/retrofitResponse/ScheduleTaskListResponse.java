package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for project_tasks/select_tasks: main and sub tasks of the project.
 */
public class ScheduleTaskListResponse {

    @SerializedName("data")
    @Expose
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {

        @SerializedName("task_id")
        @Expose
        private String taskId;
        @SerializedName("task_title")
        @Expose
        private String taskTitle;
        @SerializedName("start_date")
        @Expose
        private String startDate;
        @SerializedName("end_date")
        @Expose
        private String endDate;
        @SerializedName("task_status_text")
        @Expose
        private String taskStatusText;
        /**
         * Percent as text, e.g. "37.5"; the list parses it as a float.
         */
        @SerializedName("progress")
        @Expose
        private String progress;
        /**
         * "Sub Task" for sub tasks, which the schedule list leaves out.
         */
        @SerializedName("task_type")
        @Expose
        private String taskType;

        public String getTaskId() {
            return taskId;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getTaskStatusText() {
            return taskStatusText;
        }

        public String getProgress() {
            return progress;
        }

        public String getTaskType() {
            return taskType;
        }
    }
}
