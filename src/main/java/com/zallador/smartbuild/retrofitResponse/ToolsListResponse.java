/*
 * Wraps a status flag and the list of tools from the data key, and builds a plain-text listing of
 * their names.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ToolsListResponse {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private List<ToolsListData> data = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<ToolsListData> getData() {
        return data;
    }

    public void setData(List<ToolsListData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Appends one line per tool. For example, tools named Drill and Saw give "Tool Name :
        // Drill \n" then "Tool Name : Saw \n". An empty list gives "", and data must not be null
        // because the loop reads it directly.
        StringBuilder stringBuilder = new StringBuilder();
        for (ToolsListData toolsListDatum:data){
            stringBuilder.append("Tool Name : ");
            stringBuilder.append(toolsListDatum.getName());
            stringBuilder.append(" \n");
        }
        return stringBuilder.toString();
    }
}
