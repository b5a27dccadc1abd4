/*
 * Holds one transfer report row: id, date, material, unit, transferred quantity and approval
 * status. All are text stored as given and null until set, with no parsing of the date or
 * quantity.
 */
package com.zallador.smartbuild.model;

/**
 * One row of the transfer report.
 */
public class TransferReportListModel {

    private String id;
    private String date;
    private String material;
    private String unit;
    /**
     * Text, so summing rows means parsing each value.
     */
    private String transferredQty;
    /**
     * Utils.setApprovalBadge takes a status like this: "0" gives an amber dot, "2" a red one, and
     * others none.
     */
    private String entryApprovalStatus;

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTransferredQty() {
        return transferredQty;
    }

    public void setTransferredQty(String transferredQty) {
        this.transferredQty = transferredQty;
    }

    public String getEntryApprovalStatus() {
        return entryApprovalStatus;
    }

    public void setEntryApprovalStatus(String entryApprovalStatus) {
        this.entryApprovalStatus = entryApprovalStatus;
    }
}
