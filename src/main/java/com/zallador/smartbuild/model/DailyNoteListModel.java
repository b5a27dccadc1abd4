/*
 * Holds one daily note as text fields that are stored exactly as given and stay null until their
 * setters run. Only the id, title and description are read back through getters.
 */
package com.zallador.smartbuild.model;

/**
 * One row of the daily note list.
 */
public class DailyNoteListModel {

    /**
     * A text id, stored and returned as given and never converted to a number here.
     */
    private String noteId;
    private String title;
    private String workName;
    /**
     * Kept as text; no date format is enforced here.
     */
    private String noteDate;
    private String description;
    private String createdBy;
    private String createdDate;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

}
