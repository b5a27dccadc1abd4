/*
 * Holds the material lines of one purchase slip as Gson reads them: a status flag and an items
 * list, each item naming a material, its unit, the quantity and a description, all as text.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for purchase/order_details: the material lines of one slip, under "items".
 */
public class PurchaseSlipMaterialListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Key is items, not data as in the other list replies; renaming it here breaks the read
     * silently, leaving the list null.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items;

    public Boolean getStatus() {
        return status;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {

        /**
         * Id of the line within the slip; materialId names the material the line refers to.
         */
        @SerializedName("item_id")
        @Expose
        private String itemId;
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
         * Quantity as text; a caller that adds quantities must parse it and handle an empty or
         * null value.
         */
        @SerializedName("quantity")
        @Expose
        private String quantity;
        @SerializedName("description")
        @Expose
        private String description;

        public String getItemId() {
            return itemId;
        }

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

        public String getQuantity() {
            return quantity;
        }

        public String getDescription() {
            return description;
        }
    }
}
