/*
 * Holds the material choices Gson reads from the reply: a status flag and rows that pair each
 * material with its unit and unit price, every value kept as a String.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for purchase/select_materials.
 */
public class MaterialSpnListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Null when the reply has no data key; an empty JSON array gives an empty list instead.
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

        @SerializedName("material_id")
        @Expose
        private String materialId;
        @SerializedName("material_name")
        @Expose
        private String materialName;
        @SerializedName("unit_id")
        @Expose
        private String unitId;
        @SerializedName("unit_name")
        @Expose
        private String unitName;
        /**
         * Price stays text; any sum on it needs a parse that can meet an empty or non-numeric
         * value.
         */
        @SerializedName("unit_price")
        @Expose
        private String unitPrice;

        public String getMaterialId() {
            return materialId;
        }

        public String getMaterialName() {
            return materialName;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getUnitName() {
            return unitName;
        }

        public String getUnitPrice() {
            return unitPrice;
        }
    }
}
