/*
 * Holds one stock row (stock, material, unit, location, available quantity and approval status)
 * plus the quantity the user asks for. Every field is a String, so serializing the object carries
 * all of them. Only quantity has a default; the rest stay null until their setters run. Values are
 * stored as given, with no check that quantity is a number or within availableQty.
 */
package com.zallador.smartbuild.model;

import java.io.Serializable;

/**
 * One stock row; Serializable because the ticked rows go to the cart in an intent.
 */
public class DailyConsumptionListModel implements Serializable {

    private String stockId;
    private String materialId;
    private String stockName;
    private String unitId;
    private String unitName;
    /**
     * Text as given; nothing here compares it with quantity, so a quantity above it is kept.
     */
    private String availableQty;
    private String locationId;
    private String locationName;
    /**
     * Utils.setApprovalBadge reads a status like this: "0" gives an amber dot, "2" a red one, and
     * any other value none.
     */
    private String entryApprovalStatus;
    /**
     * Starts at "1": the cart only stores a quantity when its field is edited, so an untouched row
     * is sent with one unit.
     */
    private String quantity = "1";

    public String getStockId() {
        return stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(String availableQty) {
        this.availableQty = availableQty;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getEntryApprovalStatus() {
        return entryApprovalStatus;
    }

    public void setEntryApprovalStatus(String entryApprovalStatus) {
        this.entryApprovalStatus = entryApprovalStatus;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
