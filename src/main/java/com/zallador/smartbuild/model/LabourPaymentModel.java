/*
 * Records one payment to a labourer as a mutable bean of String fields. Each getter returns its
 * value unchanged, and each field is null until set. Amounts and dates stay as text with no format
 * enforced, so trDate and createdDate are compared or parsed by the caller. The setters are
 * independent and may be called in any order.
 */
package com.zallador.smartbuild.model;

public class LabourPaymentModel {

    private String labourName;
    private String labourId;
    /**
     * Stored as text exactly as given, for example "1500.50". Converting it to a number is left to
     * the caller, which must handle blank or malformed values.
     */
    private String trAmount;
    /**
     * debitAccount and debitAccId are separate fields; neither setter fills the other, so code
     * that reads both must set both.
     */
    private String debitAccount;
    private String trMode;
    private String trRemarks;
    private String createdBy;
    private String trDate;
    private String createdDate;
    /**
     * Null until set, because nothing here assigns it.
     */
    private String transactionId;
    private String entryApprovalStatus;
    private String debitAccId;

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
