/*
 * Holds the JSON body returned after a login request. Gson fills each field by matching its
 * @SerializedName key, and the getters hand the values to the rest of the app; nothing here is
 * computed. Boxed Boolean and Integer fields stay null when their key is missing. The four
 * projectwise fields are primitives or strings with initial values, and those values survive a
 * missing key.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogInResponse {

    /**
     * Boxed, so it is null rather than false when the key is absent, and unboxing it in a
     * condition would then throw.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_alias")
    @Expose
    private String userAlias;
    @SerializedName("user_type")
    @Expose
    private String userType;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * These four Integer flags are also null when absent, so callers that compare them with an int
     * must check for null first.
     */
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
    /**
     * The key project_access_without_duty_sign fills a field named allAccess and is kept as a
     * String, not a Boolean.
     */
    @SerializedName("project_access_without_duty_sign")
    @Expose
    private String allAccess;

    /**
     * Gson builds this class through its no-argument constructor, so these initial values stay in
     * place when the server leaves a key out: an absent projectwise_sign reads as "", and the
     * sign-in status and project id read as 1.
     */
    @SerializedName("projectwise_sign")
    @Expose
    private String projectWiseSign = "";
    @SerializedName("projectwise_sign_in_status")
    @Expose
    private int projectWiseSignStatus = 1       ;
    /**
     * The project is kept twice, as an int id here and as a display string in the next field, and
     * each keeps its initial placeholder until the server sends the matching key.
     */
    @SerializedName("projectwise_sign_in_project_id")
    @Expose
    private int projectWiseSignedProject = 1;
    @SerializedName("projectwise_sign_in_project_name")
    @Expose
    private String projectWiseSignedProjectName = "";

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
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
