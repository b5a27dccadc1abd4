/*
 * Holds one stock location's id, name and type as text stored as given; it does not override
 * toString.
 */
package com.zallador.smartbuild.model;

/**
 * One stock location of the location dropdown.
 */
public class StockLocationListModel {

    private String locationId;
    private String locationName;
    /**
     * Any type text is kept as given.
     */
    private String locationType;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
