/*
 * Models a JSON reply that Gson fills by @SerializedName keys: a status flag, a total amount and a
 * list of Datum rows, each with twelve string fields. Reading it means checking getStatus(), then
 * walking getData(). Nothing here validates, parses or computes, so amounts, dates and approval
 * states keep the exact text the server sent. totalAmount is taken as given, and no code relates
 * it to the rows' tr_amount values.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientPaymentListResponse {
    /**
     * Boxed Boolean, so it stays null when the key is absent. Writing if (getStatus()) would then
     * throw NullPointerException, while Boolean.TRUE.equals(getStatus()) treats null as false.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * An Integer, unlike the row amounts, which are strings. Gson throws JsonSyntaxException if
     * the server sends a fractional value such as 12.5 under this key.
     */
    @SerializedName("total_amount")
    @Expose
    private Integer totalAmount;
    /**
     * Stays null when data is missing, so check for null before iterating. An empty JSON array
     * gives an empty list instead.
     */
    @SerializedName("data")
    @Expose
    private java.util.List<Datum> data = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Integer totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this response.
     */
    public java.util.List<Datum> getData() {
        return data;
    }

    public void setData(java.util.List<Datum> data) {
        this.data = data;
    }

    /**
     * Inner (non-static) class, so building one outside Gson needs an enclosing instance, as in
     * response.new Datum().
     */
    public class Datum {

        @SerializedName("transaction_id")
        @Expose
        private String transactionId;
        @SerializedName("tr_date")
        @Expose
        private String trDate;
        @SerializedName("client_name")
        @Expose
        private String clientName;
        @SerializedName("work_name")
        @Expose
        private String workName;
        @SerializedName("work_id")
        @Expose
        private String workId;
        /**
         * Kept as text, so summing rows needs parsing. For example, "1500" works with
         * Integer.parseInt, but "1500.50" or an empty string would throw NumberFormatException
         * there.
         */
        @SerializedName("tr_amount")
        @Expose
        private String trAmount;
        /**
         * Mapped from credit_account. tr_credit_acc below is a separate key with its own field,
         * and nothing here ties the two together.
         */
        @SerializedName("credit_account")
        @Expose
        private String creditAccount;
        @SerializedName("tr_reference_no")
        @Expose
        private String trReferenceNo;
        @SerializedName("tr_remarks")
        @Expose
        private String trRemarks;
        @SerializedName("tr_credit_acc")
        @Expose
        private String trCreditAcc;
        @SerializedName("created_user")
        @Expose
        private String createdUser;
        /**
         * Holds whatever string the server sends; no set of allowed values is checked.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getTrDate() {
            return trDate;
        }

        public void setTrDate(String trDate) {
            this.trDate = trDate;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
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

        public String getTrAmount() {
            return trAmount;
        }

        public void setTrAmount(String trAmount) {
            this.trAmount = trAmount;
        }

        public String getCreditAccount() {
            return creditAccount;
        }

        public void setCreditAccount(String creditAccount) {
            this.creditAccount = creditAccount;
        }

        public String getTrReferenceNo() {
            return trReferenceNo;
        }

        public void setTrReferenceNo(String trReferenceNo) {
            this.trReferenceNo = trReferenceNo;
        }

        public String getTrRemarks() {
            return trRemarks;
        }

        public void setTrRemarks(String trRemarks) {
            this.trRemarks = trRemarks;
        }

        public String getTrCreditAcc() {
            return trCreditAcc;
        }

        public void setTrCreditAcc(String trCreditAcc) {
            this.trCreditAcc = trCreditAcc;
        }

        public String getCreatedUser() {
            return createdUser;
        }

        public void setCreatedUser(String createdUser) {
            this.createdUser = createdUser;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }

    }
}
