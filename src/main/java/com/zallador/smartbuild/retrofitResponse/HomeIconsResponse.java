package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the dashboard icons of one project.
 */
public class HomeIconsResponse {

    @SerializedName("data")
    @Expose
    private List<HomeIconData> data = null;

    public List<HomeIconData> getData() {
        return data;
    }

}
