/*
 * Holds the user record that a user details call returns: identity, contact fields, a message,
 * attendance and sign-in flags, and per-project sign-in data. Gson fills it through the explicit
 * no-argument constructor, so the initial values below remain whenever their keys are missing from
 * the JSON. Boxed fields start as null, while the int fields and the two project-wise strings
 * start at fixed defaults. The getters and setters only read and write single fields.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetailsResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("attendance_marked")
    @Expose
    private Integer attendanceMarked;
    @SerializedName("attendance_status")
    @Expose
    private Integer attendanceStatus;
    @SerializedName("signed_in_status")
    @Expose
    private Integer signedInStatus;
    @SerializedName("signed_off_status")
    @Expose
    private Integer signedOffStatus;
    @SerializedName("project_access_without_duty_sign")
    @Expose
    private String allAccess;
    @SerializedName("acc_status")
    @Expose
    private int accountStatus = 1;
    @SerializedName("projectwise_sign")
    @Expose
    private String projectWiseSign = "";
    @SerializedName("projectwise_sign_in_status")
    @Expose
    private int projectWiseSignStatus = 1;
    @SerializedName("projectwise_sign_in_project_id")
    @Expose
    private int projectWiseSignedProject = 1;
    @SerializedName("projectwise_sign_in_project_name")
    @Expose
    private String projectWiseSignedProjectName = "";

    /**
     * Gson calls this constructor, which keeps the field defaults above in place before the JSON
     * values are copied over them.
     */
    public UserDetailsResponse() {
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getAttendanceMarked() {
        return attendanceMarked;
    }

    public void setAttendanceMarked(Integer attendanceMarked) {
        this.attendanceMarked = attendanceMarked;
    }

    public Integer getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(Integer attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public Integer getSignedInStatus() {
        return signedInStatus;
    }

    public void setSignedInStatus(Integer signedInStatus) {
        this.signedInStatus = signedInStatus;
    }

    public Integer getSignedOffStatus() {
        return signedOffStatus;
    }

    public void setSignedOffStatus(Integer signedOffStatus) {
        this.signedOffStatus = signedOffStatus;
    }

    public String getAllAccess() {
        return allAccess;
    }

    public void setAllAccess(String allAccess) {
        this.allAccess = allAccess;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getProjectWiseSign() {
        return projectWiseSign;
    }

    public void setProjectWiseSign(String projectWiseSign) {
        this.projectWiseSign = projectWiseSign;
    }

    public int getProjectWiseSignStatus() {
        return projectWiseSignStatus;
    }

    public void setProjectWiseSignStatus(int projectWiseSignStatus) {
        this.projectWiseSignStatus = projectWiseSignStatus;
    }

    public int getProjectWiseSignedProject() {
        return projectWiseSignedProject;
    }

    public void setProjectWiseSignedProject(int projectWiseSignedProject) {
        this.projectWiseSignedProject = projectWiseSignedProject;
    }

    public String getProjectWiseSignedProjectName() {
        return projectWiseSignedProjectName;
    }

    public void setProjectWiseSignedProjectName(String projectWiseSignedProjectName) {
        this.projectWiseSignedProjectName = projectWiseSignedProjectName;
    }
}
