/*
 * Holds one expense bill: ids for the bill, expense head and work, plus the bill number and date
 * and the consignee. It also holds the payable, paid and balance amounts, the payment status,
 * remarks, attachment, creator details and approval status. Each value is a String stored exactly
 * as its setter received it, so nothing here parses amounts or dates or keeps them consistent with
 * each other. Fields stay null until set.
 */
package com.zallador.smartbuild.model;

/**
 * One expense bill row; amounts and dates are text as the server sent them.
 */
public class ExpenseModel {

    private String billId;
    private String billDate;
    private String expenseType;
    private String expenseHeadName;
    private String billNo;
    private String consignee;
    /**
     * payableAmount, totalPaid and balanceAmount are independent text. For example, setting
     * payable "500" and paid "200" leaves balanceAmount at whatever was set, not "300", because no
     * field is derived from the others.
     */
    private String payableAmount;
    private String totalPaid;
    private String balanceAmount;
    /**
     * The status text and paymentStatusFlag are set separately, and nothing here ties one to the
     * other.
     */
    private String paymentStatus;
    private String remarks;
    private String workName;
    private String createdBy;
    private String createdDate;
    private String expenseHeadId;
    private String workId;
    private String paymentStatusFlag;
    /**
     * Stored as the text given, with no check on its form.
     */
    private String billAttachment;
    /**
     * Utils.setApprovalBadge takes a status like this: "0" gives an amber dot, "2" a red dot, and
     * other values no dot.
     */
    private String entryApprovalStatus;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public String getExpenseHeadName() {
        return expenseHeadName;
    }

    public void setExpenseHeadName(String expenseHeadName) {
        this.expenseHeadName = expenseHeadName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(String totalPaid) {
        this.totalPaid = totalPaid;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getExpenseHeadId() {
        return expenseHeadId;
    }

    public void setExpenseHeadId(String expenseHeadId) {
        this.expenseHeadId = expenseHeadId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setPaymentStatusFlag(String paymentStatusFlag) {
        this.paymentStatusFlag = paymentStatusFlag;
    }

    public String getBillAttachment() {
        return billAttachment;
    }

    public void setBillAttachment(String billAttachment) {
        this.billAttachment = billAttachment;
    }

    public String getEntryApprovalStatus() {
        return entryApprovalStatus;
    }

    public void setEntryApprovalStatus(String entryApprovalStatus) {
        this.entryApprovalStatus = entryApprovalStatus;
    }

}
