/*
 * Holds the totals and leave details that a transaction summary call returns, filled in by Gson
 * from the JSON keys named in each SerializedName annotation and read back through plain getters
 * and setters. Money totals are boxed Integer values, and the overall balance is a String that
 * this class never parses. A field whose key is missing from the JSON keeps its initial value:
 * null for most fields, 0 for the two that set one. The setters only overwrite a field, so values
 * can be changed after parsing without any check or recomputation between the totals.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionSummaryResponse {
    /**
     * Expose has an effect only when the Gson instance is built to keep exposed fields alone;
     * SerializedName alone decides which JSON key fills each field.
     */
    @SerializedName("total_purchase_order_payment")
    @Expose
    private Integer totalPurchaseOrderPayment;
    @SerializedName("total_purchase_bill_payment")
    @Expose
    private Integer totalPurchaseBillPayment;
    @SerializedName("total_purchase_payment")
    @Expose
    private Integer totalPurchasePayment;
    @SerializedName("total_subcontract_payment")
    @Expose
    private Integer totalSubcontractPayment;
    @SerializedName("total_other_expense")
    @Expose
    private Integer totalOtherExpense;
    @SerializedName("total_user_payments_received")
    @Expose
    private Integer totalUserPaymentsReceived;
    @SerializedName("total_user_payments_returned")
    @Expose
    private Integer totalUserPaymentsReturned;
    @SerializedName("other_income_received")
    @Expose
    private Integer otherIncomeReceived;
    @SerializedName("total_expense_amount")
    @Expose
    private Integer totalExpenseAmount;
    @SerializedName("total_labour_wage_payments")
    @Expose
    private Integer totalLabourWagePayments;
    @SerializedName("total_balance")
    @Expose
    private String totalBalance;
    @SerializedName("total_user_commission_received")
    @Expose
    private Integer totalCommission;
    @SerializedName("user_commission_show_status")
    @Expose
    private Integer commShowStatus = 0;

    @SerializedName("leave_application_count")
    @Expose
    private Integer leaveApplicationCount = 0;
    @SerializedName("leave_date")
    @Expose
    private String leaveDate;
    @SerializedName("leave_approval_status")
    @Expose
    private String leaveApprovalStatus;
    @SerializedName("leave_approval_remarks")
    @Expose
    private String leaveApprovalRemarks;

    public Integer getTotalPurchaseOrderPayment() {
        return totalPurchaseOrderPayment;
    }

    public void setTotalPurchaseOrderPayment(Integer totalPurchaseOrderPayment) {
        this.totalPurchaseOrderPayment = totalPurchaseOrderPayment;
    }

    public Integer getTotalPurchaseBillPayment() {
        return totalPurchaseBillPayment;
    }

    public void setTotalPurchaseBillPayment(Integer totalPurchaseBillPayment) {
        this.totalPurchaseBillPayment = totalPurchaseBillPayment;
    }

    public Integer getTotalPurchasePayment() {
        return totalPurchasePayment;
    }

    public void setTotalPurchasePayment(Integer totalPurchasePayment) {
        this.totalPurchasePayment = totalPurchasePayment;
    }

    public Integer getTotalSubcontractPayment() {
        return totalSubcontractPayment;
    }

    public void setTotalSubcontractPayment(Integer totalSubcontractPayment) {
        this.totalSubcontractPayment = totalSubcontractPayment;
    }

    public Integer getTotalOtherExpense() {
        return totalOtherExpense;
    }

    public void setTotalOtherExpense(Integer totalOtherExpense) {
        this.totalOtherExpense = totalOtherExpense;
    }

    public Integer getTotalLabourWagePayments() {
        return totalLabourWagePayments;
    }

    public void setTotalLabourWagePayments(Integer totalLabourWagePayments) {
        this.totalLabourWagePayments = totalLabourWagePayments;
    }

    public Integer getTotalUserPaymentsReceived() {
        return totalUserPaymentsReceived;
    }

    public void setTotalUserPaymentsReceived(Integer totalUserPaymentsReceived) {
        this.totalUserPaymentsReceived = totalUserPaymentsReceived;
    }

    public Integer getTotalUserPaymentsReturned() {
        return totalUserPaymentsReturned;
    }

    public void setTotalUserPaymentsReturned(Integer totalUserPaymentsReturned) {
        this.totalUserPaymentsReturned = totalUserPaymentsReturned;
    }

    public Integer getOtherIncomeReceived() {
        return otherIncomeReceived;
    }

    public void setOtherIncomeReceived(Integer otherIncomeReceived) {
        this.otherIncomeReceived = otherIncomeReceived;
    }

    public Integer getTotalExpenseAmount() {
        return totalExpenseAmount;
    }

    public void setTotalExpenseAmount(Integer totalExpenseAmount) {
        this.totalExpenseAmount = totalExpenseAmount;
    }

    public String getTotalBalance() {
        // Returns the raw text; any caller doing arithmetic must parse it itself.
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public Integer getCommShowStatus() {
        // Gives 0 rather than null when the JSON had no user_commission_show_status key.
        return commShowStatus;
    }

    public void setCommShowStatus(Integer commShowStatus) {
        this.commShowStatus = commShowStatus;
    }

    public Integer getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(Integer totalCommission) {
        this.totalCommission = totalCommission;
    }

    public Integer getLeaveApplicationCount() {
        // Gives 0 rather than null when the JSON had no leave_application_count key.
        return leaveApplicationCount;
    }

    public void setLeaveApplicationCount(Integer leaveApplicationCount) {
        this.leaveApplicationCount = leaveApplicationCount;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getLeaveApprovalStatus() {
        return leaveApprovalStatus;
    }

    public void setLeaveApprovalStatus(String leaveApprovalStatus) {
        this.leaveApprovalStatus = leaveApprovalStatus;
    }

    public String getLeaveApprovalRemarks() {
        return leaveApprovalRemarks;
    }

    public void setLeaveApprovalRemarks(String leaveApprovalRemarks) {
        this.leaveApprovalRemarks = leaveApprovalRemarks;
    }
}
