/*
 * Holds one wage slip: labour and work names and ids, and the work date. It also holds days,
 * labour count, daily, overtime and extra wages, overtime duration, total, remarks, creator
 * details and approval status. Every value is a String stored as given and null until set. No
 * arithmetic happens here, so totalWage holds whatever its setter received.
 */
package com.zallador.smartbuild.model;

/**
 * One wage slip row of the wage and payment list.
 */
public class LabourWageModel {

    private String wageId;
    private String labourId;
    private String labourName;
    /**
     * Date text stored unparsed.
     */
    private String workDate;
    private String workName;
    /**
     * Text as given, so values such as "1.5" or "" are kept unchanged.
     */
    private String noOfDays;
    private String noOfLabours;
    private String wagePerDay;
    private String overtimeWage;
    /**
     * Kept as text with no unit attached; nothing here ties it to overtimeWage.
     */
    private String overTimeDuration;
    private String extraWage;
    /**
     * Not computed from the other fields. Setting noOfDays "2", noOfLabours "3" and wagePerDay
     * "400" leaves totalWage exactly as setTotalWage last left it, or null.
     */
    private String totalWage;
    private String remarks;
    private String createdBy;
    private String createdDate;
    /**
     * Utils.setApprovalBadge takes a status like this: "0" gives an amber dot, "2" a red one, and
     * other values none.
     */
    private String entryApprovalStatus;

    public String getWageId() {
        return wageId;
    }

    public void setWageId(String wageId) {
        this.wageId = wageId;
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

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getNoOfDays() {
        return noOfDays;
    }

    public void setNoOfDays(String noOfDays) {
        this.noOfDays = noOfDays;
    }

    public String getNoOfLabours() {
        return noOfLabours;
    }

    public void setNoOfLabours(String noOfLabours) {
        this.noOfLabours = noOfLabours;
    }

    public String getWagePerDay() {
        return wagePerDay;
    }

    public void setWagePerDay(String wagePerDay) {
        this.wagePerDay = wagePerDay;
    }

    public String getOvertimeWage() {
        return overtimeWage;
    }

    public void setOvertimeWage(String overtimeWage) {
        this.overtimeWage = overtimeWage;
    }

    public String getOverTimeDuration() {
        return overTimeDuration;
    }

    public void setOverTimeDuration(String overTimeDuration) {
        this.overTimeDuration = overTimeDuration;
    }

    public String getExtraWage() {
        return extraWage;
    }

    public void setExtraWage(String extraWage) {
        this.extraWage = extraWage;
    }

    public String getTotalWage() {
        return totalWage;
    }

    public void setTotalWage(String totalWage) {
        this.totalWage = totalWage;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getEntryApprovalStatus() {
        return entryApprovalStatus;
    }

    public void setEntryApprovalStatus(String entryApprovalStatus) {
        this.entryApprovalStatus = entryApprovalStatus;
    }
}
