package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for subcontracts/select_activities: the activity reports of one contract.
 */
public class SubContractActivityResponse {

    @SerializedName("data")
    @Expose
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Filled from "description", the key the add and update calls send.
         */
        @SerializedName("description")
        @Expose
        private String desc;
        @SerializedName("date")
        @Expose
        private String date;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getDate() {
            return date;
        }
    }
}
