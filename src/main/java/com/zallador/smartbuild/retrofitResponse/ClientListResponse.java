/*
 * Maps the company list into a status flag and a list of companies, each with its id, name, logo,
 * key and the base URL of its own server. A URL read through getWebappUrl that lacks a trailing
 * "/" gains one when passed to ApiClient.changeApiBaseUrl.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the company list: each company's key and the base URL of its own server.
 */
public class ClientListResponse {

    /**
     * Gson reads a JSON true or false here, and a string through Boolean.parseBoolean, so "TRUE"
     * is true and "yes" is false; a missing key leaves null, and unboxing that null in a condition
     * throws.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;

    /**
     * The explicit null is only a starting value; Gson replaces it when "data" is present and
     * leaves it null otherwise.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public Boolean getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        @SerializedName("client_id")
        @Expose
        private String clientId;

        @SerializedName("client_name")
        @Expose
        private String clientName;

        @SerializedName("webapp_url")
        @Expose
        private String webappUrl;

        @SerializedName("client_key")
        @Expose
        private String clientKey;

        @SerializedName("logo")
        @Expose
        private String logo;

        public String getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public String getWebappUrl() {
            return webappUrl;
        }

        public String getClientKey() {
            return clientKey;
        }

        public String getLogo() {
            return logo;
        }

    }

}
