/*
 * Models a JSON reply whose data is a single object rather than a list. SingleItem carries summary
 * strings for one work plus a nested list of ClientPaymentItems. Several Java field names differ
 * from their JSON keys, so the @SerializedName value, not the field name, decides what each field
 * receives. The classes nest as inner classes, so building a level in code needs an instance of
 * the level above it.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClientProjectReportResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;

    /**
     * A single object, so a JSON array under data would make Gson throw JsonSyntaxException. The
     * other responses here type data as a list.
     */
    @SerializedName("data")
    @Expose
    private SingleItem data;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public SingleItem getData() {
        return data;
    }

    public void setData(SingleItem data) {
        this.data = data;
    }

    public class SingleItem {

        /**
         * The field doc is filled from date_of_completion. Renaming the field leaves the mapping
         * intact; changing the annotation breaks it.
         */
        @SerializedName("date_of_completion")
        @Expose
        private String doc;
        /**
         * Budget, received and balance arrive as separate strings. The balance is read as sent,
         * not computed from the other two, so a budget of 1000 and 400 received need not come with
         * a balance of 600.
         */
        @SerializedName("total_budget_amount")
        @Expose
        private String estBudget;
        @SerializedName("total_client_payments_received")
        @Expose
        private String paymentReceived;
        @SerializedName("balance_to_receive")
        @Expose
        private String balanceAmount;
        @SerializedName("work_name")
        @Expose
        private String workName;
        @SerializedName("work_status")
        @Expose
        private String workStatus;
        @SerializedName("work_location")
        @Expose
        private String workLocation;
        /**
         * Filled from client_payments and left null if that key is missing, so check before
         * iterating.
         */
        @SerializedName("client_payments")
        @Expose
        private List<ClientPaymentItems> singlePaymentItems = null;

        public List<ClientPaymentItems> getSinglePaymentItems() {
            return singlePaymentItems;
        }

        public void setSinglePaymentItems(List<ClientPaymentItems> singlePaymentItems) {
            this.singlePaymentItems = singlePaymentItems;
        }

        public String getWorkName() {
            return workName;
        }

        public void setWorkName(String workName) {
            this.workName = workName;
        }

        public String getWorkStatus() {
            return workStatus;
        }

        public void setWorkStatus(String workStatus) {
            this.workStatus = workStatus;
        }

        public String getWorkLocation() {
            return workLocation;
        }

        public void setWorkLocation(String workLocation) {
            this.workLocation = workLocation;
        }

        public String getDoc() {
            return doc;
        }

        public void setDoc(String doc) {
            this.doc = doc;
        }

        public String getEstBudget() {
            return estBudget;
        }

        public void setEstBudget(String estBudget) {
            this.estBudget = estBudget;
        }

        public String getPaymentReceived() {
            return paymentReceived;
        }

        public void setPaymentReceived(String paymentReceived) {
            this.paymentReceived = paymentReceived;
        }

        public String getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(String balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        /**
         * Nested inside SingleItem, so creating one in code takes a SingleItem instance, as in
         * item.new ClientPaymentItems().
         */
        public class ClientPaymentItems{
            /**
             * receiptNo takes tr_reference_no, the same key that ClientPaymentListResponse.Datum
             * stores as trReferenceNo.
             */
            @SerializedName("tr_reference_no")
            @Expose
            private String receiptNo;
            @SerializedName("tr_amount")
            @Expose
            private String trAmount;
            @SerializedName("tr_date")
            @Expose
            private String trDate;

            public String getReceiptNo() {
                return receiptNo;
            }

            public void setReceiptNo(String receiptNo) {
                this.receiptNo = receiptNo;
            }

            public String getTrAmount() {
                return trAmount;
            }

            public void setTrAmount(String trAmount) {
                this.trAmount = trAmount;
            }

            public String getTrDate() {
                return trDate;
            }

            public void setTrDate(String trDate) {
                this.trDate = trDate;
            }
        }

    }

}
