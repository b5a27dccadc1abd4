/*
 * Holds one travel expense entry whose values are all fixed by the constructor, except remarks,
 * which setRemarks may replace afterwards. Distances and amounts are kept as text, so any total is
 * computed by the caller after parsing.
 */
package com.zallador.smartbuild.model;

public class TravelExpenseItem {

    private final String taId;
    private final String vehicleType;
    private final String fromLoc;
    private final String toLoc;
    private final String kms;
    private final String amount;
    /**
     * This is the only non-final field, so remarks is the only value that can change after
     * construction.
     */
    private String remarks;
    /**
     * A primitive int rather than a boolean, read back exactly as passed; the class does not
     * define which values mean editable.
     */
    private final int isEditable;
    private final String taDate;
    private final String entryApprovalStatus;

    /**
     * Ten positional parameters, most of them Strings, must be passed in this order, because a
     * swapped pair of Strings still compiles.
     */
    public TravelExpenseItem(String taId, String vehicleType, String fromLoc, String toLoc, String kms, String amount, String remarks, int isEditable, String taDate, String entryApprovalStatus) {
        this.taId = taId;
        this.vehicleType = vehicleType;
        this.fromLoc = fromLoc;
        this.toLoc = toLoc;
        this.kms = kms;
        this.amount = amount;
        this.remarks = remarks;
        this.isEditable = isEditable;
        this.taDate = taDate;
        this.entryApprovalStatus = entryApprovalStatus;
    }

    public String getTaId() {
        return taId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getFromLoc() {
        return fromLoc;
    }

    public String getToLoc() {
        return toLoc;
    }

    public String getKms() {
        return kms;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public String getTaDate() {
        return taDate;
    }

    public String getEntryApprovalStatus() {
        return entryApprovalStatus;
    }
}
