/*
 * Holds the stock locations Gson reads: a status flag and rows of location id, name and type, all
 * kept as text.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for stock/locations.
 */
public class StockLocationListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Null if the reply has no data key, so callers check before use.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public Boolean getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        @SerializedName("location_id")
        @Expose
        private String locationId;
        @SerializedName("location_name")
        @Expose
        private String locationName;
        /**
         * Location type as sent; the values it can take are set by the server, not here.
         */
        @SerializedName("location_type")
        @Expose
        private String locationType;

        public String getLocationId() {
            return locationId;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getLocationType() {
            return locationType;
        }
    }
}
