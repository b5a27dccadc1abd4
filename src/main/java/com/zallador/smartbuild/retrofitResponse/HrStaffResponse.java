package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model shared by the HR employee list and the HR attendance list: each item is an id and a
 * name.
 */
public class HrStaffResponse {

    @SerializedName("data")
    @Expose
    private List<Item> items = null;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }

}
