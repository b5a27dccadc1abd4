/*
 * Holds a user's travel allowance entries as Gson reads them: a status flag and an item list under
 * the data key, each item giving the vehicle type, from and to places, distance, amount, remarks,
 * date, an editable flag and an approval status.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a user's travel allowance entries.
 */
public class TAResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;

    /**
     * Java name differs from the JSON key: data is read into itemList, so a rename here must keep
     * the annotation.
     */
    @SerializedName("data")
    @Expose
    private List<Item> itemList = null;

    public Boolean getStatus() {
        return status;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public static class Item {

        @SerializedName("ta_id")
        @Expose
        private String taId;

        /**
         * The getter below is getvType with a lower-case v, following the field name.
         */
        @SerializedName("v_type")
        @Expose
        private String vType;

        @SerializedName("from")
        @Expose
        private String from;

        @SerializedName("to")
        @Expose
        private String to;

        /**
         * Distance and amount stay text; a caller computing totals must parse both and handle
         * null.
         */
        @SerializedName("distance")
        @Expose
        private String distance;

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("remarks")
        @Expose
        private String remarks;

        /**
         * Primitive int: an absent key reads 0.
         */
        @SerializedName("is_editable")
        @Expose
        private int isEditable;

        @SerializedName("ta_date")
        @Expose
        private String taDate;

        /**
         * Approval status of the entry as text, separate from isEditable.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getTaId() {
            return taId;
        }

        public String getvType() {
            return vType;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getDistance() {
            return distance;
        }

        public String getAmount() {
            return amount;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getIsEditable() {
            return isEditable;
        }

        public String getTaDate() {
            return taDate;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

    }

}
