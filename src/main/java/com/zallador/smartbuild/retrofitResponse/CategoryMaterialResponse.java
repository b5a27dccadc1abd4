/*
 * Maps the response of purchase/select_material_categories into a two-level tree: a list of
 * categories, each holding its own materials with their unit. Gson fills the private fields by
 * reflection through the @SerializedName keys, and callers walk getData, then getMaterials, then
 * each material's getters.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for purchase/select_material_categories: categories with their materials.
 */
public class CategoryMaterialResponse {

    /**
     * Left null when the body has no "data" key, so callers must check before iterating; an empty
     * JSON array gives an empty list instead. There is no status field, so a status key in the
     * body is skipped.
     */
    @SerializedName("data")
    @Expose
    private List<CategoryItem> data;

    public List<CategoryItem> getData() {
        return data;
    }

    /**
     * Shown in the category spinner through toString().
     */
    public static class CategoryItem {

        @SerializedName("category_name")
        @Expose
        private String categoryName;
        @SerializedName("materials")
        @Expose
        private List<MaterialItem> materials;

        public List<MaterialItem> getMaterials() {
            return materials;
        }

        @Override
        public String toString() {
            return categoryName;
        }

        /**
         * Each material carries its own unit id and unit name, so the unit always comes from the
         * same row as the material.
         */
        public static class MaterialItem {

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
        }
    }
}
