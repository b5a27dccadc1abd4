/*
 * Holds the purchase slip list as Gson reads it: a status flag and one row per slip, with its
 * type, supplier, vehicle, date and approval fields. Two int fields carry flags and read 0 when
 * their key is missing, while every other field is text or a boxed Boolean and reads null when
 * absent.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for purchase/orders: slips of every type for the project.
 */
public class PurchaseSlipListResponse {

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
         * Slip id as text; together with type it names one order, bill or request.
         */
        @SerializedName("order_id")
        @Expose
        private String orderId;
        /**
         * "order", "bill" or "request"; each list tab keeps only its own type.
         */
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("supplier_id")
        @Expose
        private String supplierId;
        @SerializedName("supplier_name")
        @Expose
        private String supplierName;
        /**
         * Vehicle number as sent, null when the reply leaves the key out.
         */
        @SerializedName("vehicle_no")
        @Expose
        private String vehicleNo;
        @SerializedName("order_date")
        @Expose
        private String orderDate;
        /**
         * Approval state of the slip as text; entryApprovalStatus below is a separate field.
         */
        @SerializedName("approval_status")
        @Expose
        private String approvalStatus;
        /**
         * 1 when the user may review the request, 0 otherwise (also when the key is absent).
         */
        @SerializedName("approval_enabled")
        @Expose
        private int approvalEnabled;
        /**
         * Primitive int like approvalEnabled: an absent key reads 0, so a non-zero value can only
         * come from the reply.
         */
        @SerializedName("show_created_user")
        @Expose
        private int showCreatedUser;
        /**
         * Creator as sent in the reply, text only.
         */
        @SerializedName("created_by")
        @Expose
        private String createdBy;
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getOrderId() {
            return orderId;
        }

        public String getType() {
            return type;
        }

        public String getSupplierId() {
            return supplierId;
        }

        public String getSupplierName() {
            return supplierName;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public String getApprovalStatus() {
            return approvalStatus;
        }

        public int getApprovalEnabled() {
            return approvalEnabled;
        }

        public int getShowCreatedUser() {
            return showCreatedUser;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }
    }
}
