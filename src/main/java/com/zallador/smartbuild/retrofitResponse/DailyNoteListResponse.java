/*
 * Maps a user's daily notes in one project into a status flag and a list of notes with title, work
 * name, note date, description and creator. All values, dates included, stay the server's text;
 * nothing here parses or reformats them.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a user's daily notes in one project.
 */
public class DailyNoteListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;

    /**
     * The explicit null is only a starting value; Gson replaces it when "data" is present, and a
     * missing key or a JSON null leaves it null.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public Boolean getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        @SerializedName("note_id")
        @Expose
        private String noteId;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("work_name")
        @Expose
        private String workName;

        /**
         * note_date and created_date are two independent keys; either may be null while the other
         * is set.
         */
        @SerializedName("note_date")
        @Expose
        private String noteDate;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("created_by")
        @Expose
        private String createdBy;

        @SerializedName("created_date")
        @Expose
        private String createdDate;

        public String getNoteId() {
            return noteId;
        }

        public String getTitle() {
            return title;
        }

        public String getWorkName() {
            return workName;
        }

        public String getNoteDate() {
            return noteDate;
        }

        public String getDescription() {
            return description;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getCreatedDate() {
            return createdDate;
        }

    }

}
