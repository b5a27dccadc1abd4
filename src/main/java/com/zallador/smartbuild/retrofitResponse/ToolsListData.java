/*
 * Holds one tool row as Gson reads it, with id, name, category, description, owned and present
 * quantities and an editable flag; setters on five of the fields let the same object be built by
 * hand and sent.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tool of tools/select (ToolsListResponse data); the edit dialog also builds one to send.
 */
public class ToolsListData {

    @SerializedName("tool_id")
    @Expose
    private String toolId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    /**
     * Category name has no setter: only the id is set when building a tool, the name comes from a
     * reply.
     */
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Owned quantity as text, settable for a hand-built tool.
     */
    @SerializedName("owned_qty")
    @Expose
    private String ownedQty;
    /**
     * Present quantity has no setter either; it is read only from a reply and stays null on a
     * hand-built tool.
     */
    @SerializedName("total_qty_present")
    @Expose
    private String totalQtyPresent;
    /**
     * 0 hides the edit and delete menu of the row.
     */
    @SerializedName("editable")
    @Expose
    private int editable;

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwnedQty() {
        return ownedQty;
    }

    public void setOwnedQty(String ownedQty) {
        this.ownedQty = ownedQty;
    }

    public String getTotalQtyPresent() {
        return totalQtyPresent;
    }

    public int getEditable() {
        return editable;
    }
}
