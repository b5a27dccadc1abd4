/*
 * Holds one labourer entry for a selection list, combining text details with two numeric balances.
 * Most fields are Strings, but the balances use boxed types. Every field, the numeric ones
 * included, is therefore null until its setter runs.
 */
package com.zallador.smartbuild.model;

public class LabourSpnListModel {

    private String labourId;
    private String labourName;
    private String workType;
    private String fixedWageStatus;
    private String dailyWage;
    private String labourType;
    private String groupPosition;
    /**
     * A boxed Float: assigning getCurrentBalancePersonal() to a primitive float before it is set
     * throws NullPointerException, so callers check for null first.
     */
    private Float currentBalancePersonal;
    /**
     * The group balance is a boxed Integer and holds whole numbers only, unlike the Float personal
     * balance. The same null check applies before unboxing.
     */
    private Integer currentBalanceGroup;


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

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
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

    public String getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(String groupPosition) {
        this.groupPosition = groupPosition;
    }

    public Float getCurrentBalancePersonal() {
        return currentBalancePersonal;
    }

    public void setCurrentBalancePersonal(Float currentBalancePersonal) {
        this.currentBalancePersonal = currentBalancePersonal;
    }

    public Integer getCurrentBalanceGroup() {
        return currentBalanceGroup;
    }

    public void setCurrentBalanceGroup(Integer currentBalanceGroup) {
        this.currentBalanceGroup = currentBalanceGroup;
    }
}
