package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the projects of a client user.
 */
public class ClientProjectResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;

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

        @SerializedName("work_id")
        @Expose
        private String workId;

        @SerializedName("work_name")
        @Expose
        private String workName;

        @SerializedName("work_type")
        @Expose
        private String workType;

        public String getWorkId() {
            return workId;
        }

        public String getWorkName() {
            return workName;
        }

        public String getWorkType() {
            return workType;
        }

    }

}
