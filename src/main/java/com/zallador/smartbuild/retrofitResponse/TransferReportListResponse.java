/*
 * Holds the stock transfer history as Gson reads it: a status flag and one row per transfer with
 * its id, date, material, unit, quantity moved and approval status.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for stock/transfer_history.
 */
public class TransferReportListResponse {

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

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("date")
        @Expose
        private String date;
        /**
         * Material and unit keys carry no id suffix, unlike material_id and unit_id in the
         * material list.
         */
        @SerializedName("material")
        @Expose
        private String material;
        @SerializedName("unit")
        @Expose
        private String unit;
        /**
         * Quantity as text; totals need a parse that tolerates null.
         */
        @SerializedName("transferred_qty")
        @Expose
        private String transferredQty;
        /**
         * Approval state of the transfer entry, read as text.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getMaterial() {
            return material;
        }

        public String getUnit() {
            return unit;
        }

        public String getTransferredQty() {
            return transferredQty;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }
    }
}
