/*
 * Holds one news item filled by SubPageActivity.readNews; date is text in "yyyy-MM-dd HH:mm:ss"
 * form read as UTC, and picture is a file name under the server's storage/activities/ path.
 */
package com.lorrofen.gomu.model;

import org.parceler.Parcel;

/**
 * A news item, dated in UTC.
 */
@Parcel
public class NewsModel {
    String title;
    String date;
    String picture;
    String info;

    public NewsModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
