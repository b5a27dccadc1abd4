package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the documents of one project.
 */
public class DocumentsResponse {

    @SerializedName("data")
    @Expose
    private List<DataItem> data = null;

    public List<DataItem> getData() {
        return data;
    }

}
