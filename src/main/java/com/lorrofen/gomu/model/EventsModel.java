/*
 * Holds one event filled by SubPageActivity.readEvents and passed to the detail screen through
 * Parceler.
 */
package com.lorrofen.gomu.model;

import org.parceler.Parcel;

/**
 * An event; phone may be null.
 */
@Parcel
public class EventsModel {
    String title;
    String info;
    String location;
    String organiser;
    /**
     * The detail screen reads this as "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    String dateStart;
    /**
     * Kept as the server's text and shown unchanged after the formatted date.
     */
    String timeStart;
    /**
     * Null when the server sends JSON null, never the text "null", since readEvents checks isNull
     * before getString.
     */
    String phone;

    public EventsModel() {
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrganiser() {
        return organiser;
    }

    public void setOrganiser(String organiser) {
        this.organiser = organiser;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
