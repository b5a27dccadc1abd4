/*
 * Holds the four values Gson maps from a JSON object by their @SerializedName keys. Each getter
 * returns the stored field as is, and each setter replaces it with no checks.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpdateResponse {

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * This is a boxed Integer, so a missing or JSON-null updation_status leaves it null. Unboxing
     * it to int without a null check would throw NullPointerException.
     */
    @SerializedName("updation_status")
    @Expose
    private Integer updationStatus;

    @SerializedName("updation_type")
    @Expose
    private String updationType;

    @SerializedName("updation_link")
    @Expose
    private String updationLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getUpdationStatus() {
        return updationStatus;
    }

    public void setUpdationStatus(Integer updationStatus) {
        this.updationStatus = updationStatus;
    }

    public String getUpdationType() {
        return updationType;
    }

    public void setUpdationType(String updationType) {
        this.updationType = updationType;
    }

    public String getUpdationLink() {
        return updationLink;
    }

    public void setUpdationLink(String updationLink) {
        this.updationLink = updationLink;
    }


}
