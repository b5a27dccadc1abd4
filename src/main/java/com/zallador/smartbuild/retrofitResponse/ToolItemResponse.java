/*
 * Carries the detail view of a single tool: a status flag and one ToolItem, which Gson fills with
 * the tool's name, price, stock totals and several nested lists. Those lists hold the sites where
 * the tool is available or may be sent, the transfer-in and transfer-out history, and the rent
 * history, with each rent record holding its own list of returns. All quantities, totals and
 * prices arrive as strings already computed by the server; the classes only store them and derive
 * nothing. The nested types are inner classes used as list elements, reached through their parent
 * ToolItem or RentLog.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ToolItemResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * data is one object, not a list as in the list responses. It stays null when the key is
     * absent, so getData must be null-checked before use.
     */
    @SerializedName("data")
    @Expose
    private ToolItem data = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public ToolItem getData() {
        return data;
    }

    public void setData(ToolItem data) {
        this.data = data;
    }

    public class ToolItem implements Serializable {

        @SerializedName("tool_id")
        @Expose
        private String toolId;

        @SerializedName("name")
        @Expose
        private String name;

        /**
         * The total_ keys are mapped to site-oriented names: total_qty_remains fills
         * presentQtyAtSite, total_remains_rent fills rentedQtyAtSite and total_remains_transfer
         * fills transferQtyAtSite.
         */
        @SerializedName("total_qty_remains")
        @Expose
        private String presentQtyAtSite;

        @SerializedName("total_remains_rent")
        @Expose
        private String rentedQtyAtSite;

        @SerializedName("total_remains_transfer")
        @Expose
        private String transferQtyAtSite;

        public String getToolId() {
            return toolId;
        }

        public void setToolId(String toolId) {
            this.toolId = toolId;
        }

        @SerializedName("description")
        @Expose
        private String description;

        /**
         * Both location lists use AvailableLocations as their element type, so each entry exposes
         * id, name and available quantity. Wherever an entry lacks available_qty, getAvailableQty
         * returns null.
         */
        @SerializedName("available_locations")
        @Expose
        private List<AvailableLocations> availableLocations;


        @SerializedName("transfer_to_locations")
        @Expose
        private List<AvailableLocations> targetLocations;

        /**
         * One TransferLog type serves both directions, and the in and out lists come from separate
         * keys. Each starts null, so an absent key leaves getTransferInLogs or getTransferOutLogs
         * returning null rather than an empty list.
         */
        @SerializedName("transfer_in_log")
        @Expose
        private List<TransferLog> transferInLogs = null;

        @SerializedName("transfer_out_log")
        @Expose
        private List<TransferLog> transferOutLogs = null;

        @SerializedName("rent_log")
        @Expose
        private List<RentLog> rentLog;

        /**
         * The in and out totals are separate strings sent by the server. They are not summed from
         * the log lists, so reading a total does not need the matching log to be present.
         */
        @SerializedName("total_transferred_in")
        @Expose
        private String totalTransferIn;

        @SerializedName("total_transferred_out")
        @Expose
        private String totalTransferOut;

        /**
         * price is text too; for example, "250" needs parsing before it can be multiplied by a
         * quantity such as a rented count.
         */
        @SerializedName("price")
        @Expose
        private String price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTransferQtyAtSite() {
            return transferQtyAtSite;
        }

        public void setTransferQtyAtSite(String transferQtyAtSite) {
            this.transferQtyAtSite = transferQtyAtSite;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<AvailableLocations> getAvailableLocations() {
            return availableLocations;
        }

        public void setAvailableLocations(List<AvailableLocations> availableLocations) {
            this.availableLocations = availableLocations;
        }

        public String getPresentQtyAtSite() {
            return presentQtyAtSite;
        }

        public void setPresentQtyAtSite(String presentQtyAtSite) {
            this.presentQtyAtSite = presentQtyAtSite;
        }

        public List<AvailableLocations> getTargetLocations() {
            return targetLocations;
        }

        public void setTargetLocations(List<AvailableLocations> targetLocations) {
            this.targetLocations = targetLocations;
        }

        public List<TransferLog> getTransferInLogs() {
            return transferInLogs;
        }

        public void setTransferInLogs(List<TransferLog> transferInLogs) {
            this.transferInLogs = transferInLogs;
        }

        public List<TransferLog> getTransferOutLogs() {
            return transferOutLogs;
        }

        public void setTransferOutLogs(List<TransferLog> transferOutLogs) {
            this.transferOutLogs = transferOutLogs;
        }

        public List<RentLog> getRentLog() {
            return rentLog;
        }

        public void setRentLog(List<RentLog> rentLog) {
            this.rentLog = rentLog;
        }

        public String getTotalTransferIn() {
            return totalTransferIn;
        }

        public void setTotalTransferIn(String totalTransferIn) {
            this.totalTransferIn = totalTransferIn;
        }

        public String getTotalTransferOut() {
            return totalTransferOut;
        }

        public void setTotalTransferOut(String totalTransferOut) {
            this.totalTransferOut = totalTransferOut;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * A plain id and name pair for a site. Gson's reflective parsing includes fields declared in
     * superclasses, so AvailableLocations entries get their id and name from here.
     */
    public class TargetLocations implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Adds available_qty to the inherited id and name; one JSON object such as
     * {"id":"3","name":"Yard","available_qty":"12"} fills all three fields.
     */
    public class AvailableLocations extends TargetLocations implements Serializable {

        @SerializedName("available_qty")
        @Expose
        private String availableQty;

        public String getAvailableQty() {
            return availableQty;
        }

        public void setAvailableQty(String availableQty) {
            this.availableQty = availableQty;
        }
    }

    public class TransferLog implements Serializable {

        @SerializedName("transferred_qty")
        @Expose
        private String transferredQty;


        @SerializedName("transfer_date")
        @Expose
        private String transferDate;

        @SerializedName("remarks")
        @Expose
        private String remarks;

        /**
         * The location key is stored as transferFrom in every TransferLog, whichever of the two
         * lists the entry came from.
         */
        @SerializedName("location")
        @Expose
        private String transferFrom;

        /**
         * entry_approval_status recurs on TransferLog and RentLog under the same key as on
         * subcontract bills and payments, and is kept as an uninterpreted string.
         */
        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getTransferredQty() {
            return transferredQty;
        }

        public void setTransferredQty(String transferredQty) {
            this.transferredQty = transferredQty;
        }

        public String getTransferDate() {
            return transferDate;
        }

        public void setTransferDate(String transferDate) {
            this.transferDate = transferDate;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getTransferFrom() {
            return transferFrom;
        }

        public void setTransferFrom(String transferFrom) {
            this.transferFrom = transferFrom;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }
    }

    /**
     * One rental of the tool. rented_qty, total_returned_qty and balance_to_return are each read
     * straight from the JSON. For example, a rental of 10 with 4 returned shows a balance of 6
     * only if the server sends 6, since no subtraction happens here.
     */
    public class RentLog implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("rented_from")
        @Expose
        private String rentedFrom;

        @SerializedName("rented_qty")
        @Expose
        private String rentedQty;

        @SerializedName("rented_date")
        @Expose
        private String rentedDate;

        @SerializedName("rent_price")
        @Expose
        private String rentPrice;

        /**
         * total_returned_qty fills returnQty, which is separate from the returnedQty field of each
         * ReturnQtyLog entry: this field holds the total key, while those hold individual return
         * entries.
         */
        @SerializedName("total_returned_qty")
        @Expose
        private String returnQty;

        @SerializedName("balance_to_return")
        @Expose
        private String balanceQty;

        /**
         * returned_log nests one ReturnQtyLog per return, and a missing key leaves it null.
         */
        @SerializedName("returned_log")
        @Expose
        private List<ReturnQtyLog> returnedLog = null;

        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getReturnQty() {
            return returnQty;
        }

        public void setReturnQty(String returnQty) {
            this.returnQty = returnQty;
        }

        public String getRentedFrom() {
            return rentedFrom;
        }

        public void setRentedFrom(String rentedFrom) {
            this.rentedFrom = rentedFrom;
        }

        public String getRentedQty() {
            return rentedQty;
        }

        public void setRentedQty(String rentedQty) {
            this.rentedQty = rentedQty;
        }

        public String getRentedDate() {
            return rentedDate;
        }

        public void setRentedDate(String rentedDate) {
            this.rentedDate = rentedDate;
        }

        public String getRentPrice() {
            return rentPrice;
        }

        public void setRentPrice(String rentPrice) {
            this.rentPrice = rentPrice;
        }

        public String getBalanceQty() {
            return balanceQty;
        }

        public void setBalanceQty(String balanceQty) {
            this.balanceQty = balanceQty;
        }

        public List<ReturnQtyLog> getReturnedLog() {
            return returnedLog;
        }

        public void setReturnedLog(List<ReturnQtyLog> returnedLog) {
            this.returnedLog = returnedLog;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }

        /**
         * An inner class of RentLog, so it sits two levels deep in ToolItemResponse; each entry
         * holds only a returned quantity and date as strings.
         */
        public class ReturnQtyLog implements Serializable {

            @SerializedName("returned_qty")
            @Expose
            private String returnedQty;

            @SerializedName("returned_date")
            @Expose
            private String returnedDate;

            public String getReturnedQty() {
                return returnedQty;
            }

            public void setReturnedQty(String returnedQty) {
                this.returnedQty = returnedQty;
            }

            public String getReturnedDate() {
                return returnedDate;
            }

            public void setReturnedDate(String returnedDate) {
                this.returnedDate = returnedDate;
            }
        }
    }


}
