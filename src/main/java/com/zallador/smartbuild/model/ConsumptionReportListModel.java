/*
 * Holds one consumption report row as text: id, date, material, unit and consumed quantity. Each
 * value is set and read as given with no parsing, so a bad number or date never fails here.
 */
package com.zallador.smartbuild.model;

/**
 * One row of the consumption report.
 */
public class ConsumptionReportListModel {

    private String id;
    private String date;
    private String material;
    private String unit;
    /**
     * Text, not a number, so summing rows means parsing each value.
     */
    private String consumedQty;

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

    public String getConsumedQty() {
        return consumedQty;
    }

    public void setConsumedQty(String consumedQty) {
        this.consumedQty = consumedQty;
    }
}
