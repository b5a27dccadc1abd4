/*
 * Holds one task as nine text values fixed by the constructor. Since there are no setters, a
 * changed task needs a new instance. Implementing Serializable lets it be written with Java
 * serialization.
 */
package com.zallador.smartbuild.model;

import java.io.Serializable;

public class TaskInfo implements Serializable {

    private String title, status, desc, progress, id, psd, ped, asd, aed;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPsd() {
        return psd;
    }

    public String getPed() {
        return ped;
    }

    public String getAsd() {
        return asd;
    }

    public String getAed() {
        return aed;
    }

    public String getDesc() {
        return desc;
    }

    public String getProgress() {
        return progress;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The argument order differs from the field declaration order: desc comes third, and progress
     * and status come last. All parameters are Strings, so a swapped pair still compiles, and
     * callers must follow this signature exactly.
     */
    public TaskInfo(String id, String title, String desc, String psd, String ped, String asd, String aed, String progress, String status) {
        this.id = id;
        this.title = title;
        this.psd = psd;
        this.ped = ped;
        this.asd = asd;
        this.aed = aed;
        this.desc = desc;
        this.progress = progress;
        this.status = status;
    }

}
