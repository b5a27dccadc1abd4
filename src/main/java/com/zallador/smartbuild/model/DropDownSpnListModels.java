package com.zallador.smartbuild.model;

/**
 * An id and a name for a spinner entry; a spinner that holds the object itself shows the name.
 */
public class DropDownSpnListModels {

    private String id;
    private String name;

    public DropDownSpnListModels() {
    }

    public DropDownSpnListModels(String id, String name) {
        this.id = id;
        this.name = name;
    }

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

    @Override
    public String toString() {
        return name;
    }

}
