/*
 * Holds one JSON entry that Gson fills by key: a numeric slno, a title, a name and a list of
 * sub-icon strings. The accessors are plain and perform no checks.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeIconData {

    /**
     * Boxed Integer, so it is null when slno is absent; unboxing it would throw.
     */
    @SerializedName("slno")
    @Expose
    private Integer slno;

    @SerializedName("icon_title")
    @Expose
    private String iconTitle;

    @SerializedName("icon_name")
    @Expose
    private String iconName;

    /**
     * Null when sub_icons is missing, while an empty JSON array gives an empty list, so callers
     * must handle both.
     */
    @SerializedName("sub_icons")
    @Expose
    private List<String> subIcons = null;

    public Integer getSlno() {
        return slno;
    }

    public void setSlno(Integer slno) {
        this.slno = slno;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public List<String> getSubIcons() {
        return subIcons;
    }

    public void setSubIcons(List<String> subIcons) {
        this.subIcons = subIcons;
    }

}
