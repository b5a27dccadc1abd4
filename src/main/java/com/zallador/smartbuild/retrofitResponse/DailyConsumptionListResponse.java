/*
 * Maps stock/current_stock into a status flag and a list of stock rows, each tying a material and
 * its unit to the quantity available at a location. One row type serves both the per-project and
 * the per-location query; if a query's body leaves out a key, that field simply stays null.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for stock/current_stock, read both by project (consumption) and by location
 * (transfer).
 */
public class DailyConsumptionListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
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

        /**
         * stock_id and material_id are separate keys: the stock row and the material it holds each
         * have their own id.
         */
        @SerializedName("stock_id")
        @Expose
        private String stockId;
        @SerializedName("material_id")
        @Expose
        private String materialId;
        @SerializedName("stock_name")
        @Expose
        private String stockName;
        @SerializedName("unit_id")
        @Expose
        private String unitId;
        @SerializedName("unit_name")
        @Expose
        private String unitName;
        /**
         * Text, not a number: a JSON number such as 40 is read as "40", so compare or subtract
         * quantities only after parsing them.
         */
        @SerializedName("available_qty")
        @Expose
        private String availableQty;
        /**
         * Every row carries its own location id and name, so the rows of one list are not assumed
         * to share a single location.
         */
        @SerializedName("location_id")
        @Expose
        private String locationId;
        @SerializedName("location_name")
        @Expose
        private String locationName;
        /**
         * Kept as the raw text the server sends; its values are not interpreted here.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getStockId() {
            return stockId;
        }

        public String getMaterialId() {
            return materialId;
        }

        public String getStockName() {
            return stockName;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getUnitName() {
            return unitName;
        }

        public String getAvailableQty() {
            return availableQty;
        }

        public String getLocationId() {
            return locationId;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }
    }
}
