/*
 * Holds the labour reply as Gson reads it: a status flag and a list of labour rows, each with id,
 * name, work type, fixed wage flag and daily wage, all kept as text so callers parse any number
 * themselves.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the labour list as read by the labour spinners and the quick wage slip.
 */
public class LabourSpnListResponse {

    /**
     * Boxed Boolean: stays null when the reply has no status key, so a caller that unboxes it must
     * check first.
     */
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

        @SerializedName("labour_id")
        @Expose
        private String labourId;
        @SerializedName("labour_name")
        @Expose
        private String labourName;
        @SerializedName("work_type")
        @Expose
        private String workType;
        @SerializedName("fixed_wage_status")
        @Expose
        private String fixedWageStatus;
        /**
         * Text, not a number: Gson reads a JSON number under this key as its digits, and a caller
         * must parse it.
         */
        @SerializedName("daily_wage")
        @Expose
        private String dailyWage;

        public String getLabourId() {
            return labourId;
        }

        public String getLabourName() {
            return labourName;
        }

        public String getWorkType() {
            return workType;
        }

        public String getFixedWageStatus() {
            return fixedWageStatus;
        }

        public String getDailyWage() {
            return dailyWage;
        }
    }
}
