/*
 * Maps the work or office expense bills of one project into a status flag and a list of bills.
 * Each bill row carries its ids, dates, parties, amounts, payment and approval states, an
 * attachment reference and who created it, all kept as text, so Gson never converts a type and a
 * numeric value never breaks the parse. Callers read values through the getters and parse amounts
 * and dates themselves.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the work or office expense bills of one project. Amounts and dates stay text.
 */
public class ExpenseListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;

    /**
     * The explicit null is only a starting value; it stays null when the body has no "data" key,
     * so a list screen must check before reading its size.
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

        @SerializedName("bill_id")
        @Expose
        private String billId;

        @SerializedName("bill_date")
        @Expose
        private String billDate;

        /**
         * expense_type and expense_head_name are independent keys; neither is derived from the
         * other here.
         */
        @SerializedName("expense_type")
        @Expose
        private String expenseType;

        @SerializedName("expense_head_name")
        @Expose
        private String expenseHeadName;

        @SerializedName("bill_no")
        @Expose
        private String billNo;

        @SerializedName("consignee")
        @Expose
        private String consignee;

        /**
         * Amounts stay text: Gson reads a JSON number 1500.5 as "1500.5", and
         * Double.parseDouble("") throws NumberFormatException, so an empty amount must be checked
         * before parsing.
         */
        @SerializedName("payable_amount")
        @Expose
        private String payableAmount;

        /**
         * total_paid and balance_amount are read as sent; no relation between them and
         * payable_amount is computed or checked here.
         */
        @SerializedName("total_paid")
        @Expose
        private String totalPaid;

        @SerializedName("balance_amount")
        @Expose
        private String balanceAmount;

        /**
         * payment_status and payment_status_flag are two separate keys, both passed through
         * unchanged.
         */
        @SerializedName("payment_status")
        @Expose
        private String paymentStatus;

        @SerializedName("remarks")
        @Expose
        private String remarks;

        @SerializedName("work_name")
        @Expose
        private String workName;

        @SerializedName("created_by")
        @Expose
        private String createdBy;

        @SerializedName("created_date")
        @Expose
        private String createdDate;

        /**
         * expense_head_id and work_id come beside the matching names, so one row holds both the id
         * and its display text.
         */
        @SerializedName("expense_head_id")
        @Expose
        private String expenseHeadId;

        @SerializedName("work_id")
        @Expose
        private String workId;

        @SerializedName("payment_status_flag")
        @Expose
        private String paymentStatusFlag;

        /**
         * Null when the bill has no attachment key; the value is used as given, with no URL
         * handling here.
         */
        @SerializedName("bill_attachment")
        @Expose
        private String billAttachment;

        /**
         * Raw approval state text, not interpreted here.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getBillId() {
            return billId;
        }

        public String getBillDate() {
            return billDate;
        }

        public String getExpenseType() {
            return expenseType;
        }

        public String getExpenseHeadName() {
            return expenseHeadName;
        }

        public String getBillNo() {
            return billNo;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getPayableAmount() {
            return payableAmount;
        }

        public String getTotalPaid() {
            return totalPaid;
        }

        public String getBalanceAmount() {
            return balanceAmount;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getWorkName() {
            return workName;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getExpenseHeadId() {
            return expenseHeadId;
        }

        public String getWorkId() {
            return workId;
        }

        public String getPaymentStatusFlag() {
            return paymentStatusFlag;
        }

        public String getBillAttachment() {
            return billAttachment;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

    }

}
