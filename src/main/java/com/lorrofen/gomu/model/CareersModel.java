/*
 * Holds one careers entry filled by SubPageActivity.readCareers; the no-argument constructor and
 * non-private fields let Parceler's generated code build and read it when it is passed in an
 * intent.
 */
package com.lorrofen.gomu.model;

import org.parceler.Parcel;

/**
 * A job opening; picture names its icon (Field or IT).
 */
@Parcel
public class CareersModel {
    String title;
    String info;
    String picture;

    public CareersModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
