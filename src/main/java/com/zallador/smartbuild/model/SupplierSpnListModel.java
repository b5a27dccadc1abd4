/*
 * Holds a supplier id and name as text.
 */
package com.zallador.smartbuild.model;

/**
 * One supplier; the supplier dropdown shows it through toString().
 */
public class SupplierSpnListModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name unchanged, so a supplier with no name set gives null here.
     */
    @Override
    public String toString() {
        return name;
    }
}
