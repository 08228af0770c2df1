package com.lorrofen.gomu.model;

import org.parceler.Parcel;

/**
 * One planner entry; the marker (buy, sell, transfer) picks its icon.
 */
@Parcel
public class PlannerModel {
    String info;
    String marker;

    public PlannerModel() {
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }
}
