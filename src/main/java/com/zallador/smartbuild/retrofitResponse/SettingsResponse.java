/*
 * Holds the settings reply as Gson reads it: a data list of name/value pairs with no status flag.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for settings/select_settings: a list of name/value pairs, values kept as text.
 */
public class SettingsResponse {

    @SerializedName("data")
    @Expose
    private List<SettingItem> data = null;

    public List<SettingItem> getData() {
        return data;
    }

    public static class SettingItem {

        @SerializedName("name")
        @Expose
        private String name;

        /**
         * Value as text whatever its JSON type; a caller looks a setting up by name and parses the
         * value itself.
         */
        @SerializedName("value")
        @Expose
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

    }

}
