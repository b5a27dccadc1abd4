/*
 * Describes one labourer in a list as a mutable bean whose getters return what their setters
 * stored, with no checks or conversions. Wage and balance figures are text, so callers parse them
 * before any arithmetic. A String field that has not been set reads as null.
 */
package com.zallador.smartbuild.model;

public class LabourListModel {

    private String labourId;
    private String labourName;
    private String contactNo;
    private String workType;
    /**
     * Independent of workType: setting one does not update the other, so a caller that changes the
     * type must set both to keep them consistent.
     */
    private String workTypeId;
    private String opBalance;
    private String fixedWageStatus;
    private String dailyWage;
    private String labourType;
    /**
     * Unlike the String fields, editable is a primitive int, so it reads as 0 rather than null
     * until setEditable is called.
     */
    private int editable;

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public String getLabourId() {
        return labourId;
    }

    public void setLabourId(String labourId) {
        this.labourId = labourId;
    }

    public String getLabourName() {
        return labourName;
    }

    public void setLabourName(String labourName) {
        this.labourName = labourName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(String workTypeId) {
        this.workTypeId = workTypeId;
    }


    public String getOpBalance() {
        return opBalance;
    }

    public void setOpBalance(String opBalance) {
        this.opBalance = opBalance;
    }

    public String getFixedWageStatus() {
        return fixedWageStatus;
    }

    public void setFixedWageStatus(String fixedWageStatus) {
        this.fixedWageStatus = fixedWageStatus;
    }

    public String getDailyWage() {
        return dailyWage;
    }

    public void setDailyWage(String dailyWage) {
        this.dailyWage = dailyWage;
    }

    public String getLabourType() {
        return labourType;
    }

    public void setLabourType(String labourType) {
        this.labourType = labourType;
    }

}
