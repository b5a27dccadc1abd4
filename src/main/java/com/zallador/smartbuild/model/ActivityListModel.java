/*
 * Holds one activity entry of a task as text fields filled through setters, with getters only for
 * the date and description. Nothing is parsed or checked, and each field stays null until its
 * setter runs.
 */
package com.zallador.smartbuild.model;

/**
 * One daily task activity row.
 */
public class ActivityListModel {

    private String activityId;
    private String activityDate;
    private String description;
    /**
     * Links the activity to its task by id, kept as the text given.
     */
    private String taskId;
    private String createdBy;
    private String createdDate;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
