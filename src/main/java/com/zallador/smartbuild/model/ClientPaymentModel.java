/*
 * Holds one client payment entry as a mutable bean: every field is a String set through its setter
 * and read back unchanged by its getter. Nothing is parsed, validated or given a default. A field
 * that has not been set reads as null, so a caller filling the object from a form or a response
 * must set each value it later reads. No method depends on another, so the setters may be called
 * in any order.
 */
package com.zallador.smartbuild.model;

public class ClientPaymentModel {

    private String trDate;
    private String clientName;
    private String workName;
    private String workId;
    /**
     * The amount is kept as text, so any arithmetic needs the caller to parse it, and a blank or
     * non-numeric value is stored exactly as given.
     */
    private String trAmount;
    private String creditAccount;
    private String trReferenceNo;
    private String trRemarks;
    /**
     * Kept apart from creditAccount: neither setter touches the other field, so both must be set
     * when both are read.
     */
    private String trCreditAcc;
    private String createdUser;
    /**
     * Null until setTransactionId is called, because nothing in this class assigns it.
     */
    private String transactionId;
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
