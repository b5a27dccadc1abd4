/*
 * Holds one purchase slip as text: order and supplier ids, supplier name, vehicle number, order
 * date, approval status, creator and entry approval status. It also holds two int switches. The
 * text fields start null and the int fields start at 0 until their setters run.
 */
package com.zallador.smartbuild.model;

/**
 * One purchase slip row.
 */
public class PurchaseSlipModel {

    private String orderId;
    private String supplierId;
    private String supplierName;
    private String vehicleNo;
    private String orderDate;
    /**
     * Separate from entryApprovalStatus; the two are stored and read independently.
     */
    private String approvalStatus;
    /**
     * An int, not text, so an unset value reads as 0 rather than null. For example,
     * getApprovalEnabled() returns 0 for a slip built without calling the setter.
     */
    private int approvalEnabled;
    private int showCreatedUser;
    private String createdBy;
    /**
     * Utils.setApprovalBadge takes a status like this: "0" gives an amber dot, "2" a red one, and
     * others none.
     */
    private String entryApprovalStatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public int getApprovalEnabled() {
        return approvalEnabled;
    }

    public void setApprovalEnabled(int approvalEnabled) {
        this.approvalEnabled = approvalEnabled;
    }

    public void setShowCreatedUser(int showCreatedUser) {
        this.showCreatedUser = showCreatedUser;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getEntryApprovalStatus() {
        return entryApprovalStatus;
    }

    public void setEntryApprovalStatus(String entryApprovalStatus) {
        this.entryApprovalStatus = entryApprovalStatus;
    }
}
