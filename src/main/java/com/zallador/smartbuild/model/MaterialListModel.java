package com.zallador.smartbuild.model;

/**
 * One material line of a purchase slip being built, viewed or edited.
 */
public class MaterialListModel {

    /**
     * Null for lines added on the device, so the update sends them without an item id.
     */
    private String itemId;
    private String materialId;
    private String materialName;
    private String unitId;
    private String unitName;
    private String qty;
    /**
     * Price and tax start at "0": lines added from a category get neither, and the running total
     * parses both when such a line is edited or deleted.
     */
    private String unitPrice = "0";
    private String taxPercent = "0";
    private String description;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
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

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(String taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
