package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One document: a title and the URL of its file.
 */
public class DataItem {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("file")
    @Expose
    private String file;

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

}
