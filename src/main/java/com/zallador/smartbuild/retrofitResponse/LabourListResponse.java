/*
 * Models a JSON reply of a status flag and a list of Datum rows, each with ten fields. Every Datum
 * field is a string except editable, which is a primitive int. Gson fills fields by key regardless
 * of where they are declared, so labourType, declared after its accessors, is mapped like the
 * rest.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabourListResponse {

    /**
     * Boxed Boolean, so it is null when status is absent.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Left null when data is absent, and getData returns this list itself, not a copy.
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

    public class Datum {

        @SerializedName("labour_id")
        @Expose
        private String labourId;
        /**
         * Primitive int, so a missing editable key reads as 0, which cannot be told apart from an
         * explicit 0. Gson still parses a quoted number such as "1", but a non-numeric string
         * throws.
         */
        @SerializedName("editable")
        @Expose
        private int editable;
        @SerializedName("labour_name")
        @Expose
        private String labourName;
        @SerializedName("contact_no")
        @Expose
        private String contactNo;
        @SerializedName("work_type")
        @Expose
        private String workType;
        /**
         * workTypeId and workType arrive under separate keys, and nothing here keeps them
         * consistent.
         */
        @SerializedName("work_type_id")
        @Expose
        private String workTypeId;
        @SerializedName("op_balance")
        @Expose
        private String opBalance;
        /**
         * Stored as the server's string with no values checked. dailyWage is kept regardless of
         * what this flag says.
         */
        @SerializedName("fixed_wage_status")
        @Expose
        private String fixedWageStatus;
        @SerializedName("daily_wage")
        @Expose
        private String dailyWage;

        public String getLabourType() {
            return labourType;
        }

        public void setLabourType(String labourType) {
            this.labourType = labourType;
        }

        /**
         * Declared below its accessors, but Java and Gson ignore member order, so this still maps
         * labour_type.
         */
        @SerializedName("labour_type")
        @Expose
        private String labourType;

        public int getEditable() {
            return editable;
        }

        public void setEditable(int editable) {
            this.editable = editable;
        }

        public String getLabourId() {
            return labourId;
        }

        public void setLabourId(String labourId) {
            this.labourId = labourId;
        }

        public String getLabourName() {
            return labourName;
        }

        public void setLabourName(String labourName) {
            this.labourName = labourName;
        }

        public String getContactNo() {
            return contactNo;
        }

        public void setContactNo(String contactNo) {
            this.contactNo = contactNo;
        }

        public String getWorkType() {
            return workType;
        }

        public void setWorkType(String workType) {
            this.workType = workType;
        }

        public String getWorkTypeId() {
            return workTypeId;
        }

        public void setWorkTypeId(String workTypeId) {
            this.workTypeId = workTypeId;
        }

        public String getOpBalance() {
            return opBalance;
        }

        public void setOpBalance(String opBalance) {
            this.opBalance = opBalance;
        }

        public String getFixedWageStatus() {
            return fixedWageStatus;
        }

        public void setFixedWageStatus(String fixedWageStatus) {
            this.fixedWageStatus = fixedWageStatus;
        }

        public String getDailyWage() {
            return dailyWage;
        }

        public void setDailyWage(String dailyWage) {
            this.dailyWage = dailyWage;
        }

    }
}
