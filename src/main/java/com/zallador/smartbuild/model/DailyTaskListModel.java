/*
 * Holds one task's id, title, status and due date as text, each with a getter and setter. Values
 * are stored as given, stay null until set, and are never parsed or checked.
 */
package com.zallador.smartbuild.model;

/**
 * One daily task row.
 */
public class DailyTaskListModel {

    private String taskId;
    private String taskTitle;
    /**
     * Any status text is accepted; no fixed set of values is enforced.
     */
    private String taskStatus;
    private String dueDate;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
