/*
 * Models a JSON reply of a status flag and a list of Datum rows, each with twelve string fields
 * keyed by @SerializedName. The fields cover an amount, a debit account, a mode, dates and an
 * approval state. Gson builds the whole tree in one pass, so reading it means checking getStatus()
 * and then walking getData(). The accessors only store and return values, so any parsing or
 * validation of amounts and dates happens in the caller.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabourPaymentListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Null when data is missing or JSON null, so iterate only after a null check.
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
     * Inner class, so outside Gson it is created as response.new Datum().
     */
    public class Datum {

        @SerializedName("labour_name")
        @Expose
        private String labourName;
        @SerializedName("labour_id")
        @Expose
        private String labourId;
        /**
         * Amount as text. For example, "250.75" needs Double.parseDouble or BigDecimal, while
         * Integer.parseInt would throw on it.
         */
        @SerializedName("tr_amount")
        @Expose
        private String trAmount;
        @SerializedName("transaction_id")
        @Expose
        private String transactionId;
        /**
         * debitAccount and debitAccId come from separate keys, and this class never derives one
         * from the other.
         */
        @SerializedName("debit_account")
        @Expose
        private String debitAccount;
        @SerializedName("debit_acc_id")
        @Expose
        private String debitAccId;
        @SerializedName("tr_mode")
        @Expose
        private String trMode;
        /**
         * trDate and createdDate are separate strings with no format enforced here. Comparing them
         * as strings only orders correctly if the server uses a sortable form such as yyyy-MM-dd.
         */
        @SerializedName("tr_date")
        @Expose
        private String trDate;
        @SerializedName("tr_remarks")
        @Expose
        private String trRemarks;
        /**
         * The approval state is whatever string the server sends; no set of allowed values is
         * checked.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;
        @SerializedName("created_by")
        @Expose
        private String createdBy;
        @SerializedName("created_date")
        @Expose
        private String createdDate;

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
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

        public String getTrAmount() {
            return trAmount;
        }

        public void setTrAmount(String trAmount) {
            this.trAmount = trAmount;
        }

        public String getDebitAccount() {
            return debitAccount;
        }

        public void setDebitAccount(String debitAccount) {
            this.debitAccount = debitAccount;
        }

        public String getTrMode() {
            return trMode;
        }

        public void setTrMode(String trMode) {
            this.trMode = trMode;
        }

        public String getTrRemarks() {
            return trRemarks;
        }

        public void setTrRemarks(String trRemarks) {
            this.trRemarks = trRemarks;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getTrDate() {
            return trDate;
        }

        public void setTrDate(String trDate) {
            this.trDate = trDate;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public String getDebitAccId() {
            return debitAccId;
        }

        public void setDebitAccId(String debitAccId) {
            this.debitAccId = debitAccId;
        }

    }
}
