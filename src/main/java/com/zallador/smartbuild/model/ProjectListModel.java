/*
 * Holds one project's work id, name and type as text, each with a getter and setter. Values are
 * stored as given and stay null until set.
 */
package com.zallador.smartbuild.model;

/**
 * One row of the staff project list.
 */
public class ProjectListModel {

    private String workId;
    private String workName;
    /**
     * Any type text is accepted.
     */
    private String workType;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

}
