/*
 * Models a JSON reply of a status flag and a list of Datum rows, each with seventeen string
 * fields. The fields record who worked, on which work and date, the day and labour counts, the
 * wage parts, remarks, the creator and the approval state. Gson fills every field by its
 * @SerializedName key, and the accessors only store and return it. No field is computed here:
 * totalWage is read as sent, not derived from days, labours, daily wage, overtime or extra wage.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabourWageListResponse {

    /**
     * Boxed Boolean, so it is null when absent. Boolean.TRUE.equals(getStatus()) treats that case
     * as false.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Null rather than empty when the key is missing. getData hands out this same list, so edits
     * through it change the response.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * Inner class, so code outside Gson creates one with response.new Datum().
     */
    public class Datum {

        @SerializedName("wage_id")
        @Expose
        private String wageId;
        @SerializedName("labour_name")
        @Expose
        private String labourName;
        @SerializedName("labour_id")
        @Expose
        private String labourId;
        @SerializedName("work_date")
        @Expose
        private String workDate;
        @SerializedName("work_name")
        @Expose
        private String workName;
        @SerializedName("work_id")
        @Expose
        private String workId;
        /**
         * Counts are strings too, so "2.5" days is accepted as text. Integer.parseInt would throw
         * on it, while a decimal parser would not.
         */
        @SerializedName("no_of_days")
        @Expose
        private String noOfDays;
        @SerializedName("no_of_labours")
        @Expose
        private String noOfLabours;
        /**
         * A caller recomputing a total must choose its own formula, because this class holds no
         * rule linking wagePerDay, noOfDays and noOfLabours to totalWage.
         */
        @SerializedName("wage_per_day")
        @Expose
        private String wagePerDay;
        /**
         * overtimeWage and overtimeDuration arrive as separate keys. Their accessors sit apart in
         * the class, but Gson matches by key, not by position.
         */
        @SerializedName("overtime_wage")
        @Expose
        private String overtimeWage;
        @SerializedName("overtime_duration")
        @Expose
        private String overtimeDuration;
        @SerializedName("extra_wage")
        @Expose
        private String extraWage;
        /**
         * Read as sent. Parse it before adding rows, since concatenating strings such as "100" +
         * "50" gives "10050" rather than 150.
         */
        @SerializedName("total_wage")
        @Expose
        private String totalWage;
        @SerializedName("remarks")
        @Expose
        private String remarks;
        @SerializedName("created_by")
        @Expose
        private String createdBy;
        @SerializedName("created_date")
        @Expose
        private String createdDate;
        /**
         * The approval value is stored unchecked. Its accessors come first in the class, but
         * member order has no effect on the JSON mapping.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }

        public String getWageId() {
            return wageId;
        }

        public void setWageId(String wageId) {
            this.wageId = wageId;
        }

        public String getLabourName() {
            return labourName;
        }

        public void setLabourName(String labourName) {
            this.labourName = labourName;
        }

        public String getLabourId() {
            return labourId;
        }

        public void setLabourId(String labourId) {
            this.labourId = labourId;
        }

        public String getWorkDate() {
            return workDate;
        }

        public void setWorkDate(String workDate) {
            this.workDate = workDate;
        }

        public String getWorkName() {
            return workName;
        }

        public void setWorkName(String workName) {
            this.workName = workName;
        }

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public String getNoOfDays() {
            return noOfDays;
        }

        public void setNoOfDays(String noOfDays) {
            this.noOfDays = noOfDays;
        }

        public String getNoOfLabours() {
            return noOfLabours;
        }

        public void setNoOfLabours(String noOfLabours) {
            this.noOfLabours = noOfLabours;
        }

        public String getWagePerDay() {
            return wagePerDay;
        }

        public void setWagePerDay(String wagePerDay) {
            this.wagePerDay = wagePerDay;
        }

        public String getOvertimeWage() {
            return overtimeWage;
        }

        public void setOvertimeWage(String overtimeWage) {
            this.overtimeWage = overtimeWage;
        }

        public String getExtraWage() {
            return extraWage;
        }

        public void setExtraWage(String extraWage) {
            this.extraWage = extraWage;
        }

        public String getTotalWage() {
            return totalWage;
        }

        public void setTotalWage(String totalWage) {
            this.totalWage = totalWage;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public String getOvertimeDuration() {
            return overtimeDuration;
        }

        public void setOvertimeDuration(String overtimeDuration) {
            this.overtimeDuration = overtimeDuration;
        }

    }
}
