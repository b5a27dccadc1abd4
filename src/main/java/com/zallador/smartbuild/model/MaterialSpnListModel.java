/*
 * Holds one material choice with its unit id, unit name and unit price, all as text stored as
 * given. Unlike the classes here that override toString, it does not supply the material name as
 * its own text.
 */
package com.zallador.smartbuild.model;

/**
 * One material of the material dropdown.
 */
public class MaterialSpnListModel {

    private String materialId;
    private String materialName;
    private String unitId;
    private String unitName;
    /**
     * Text as given; nothing here parses it.
     */
    private String unitPrice;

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

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }
}
