/*
 * Holds the data for a cow listing or bulk sale and carries it between screens through Parceler.
 * Parceler needs the no-argument constructor and reaches the package-visible fields directly.
 * Unset fields keep Java defaults: 0 for id, ageRaw and price, and null for the strings and the
 * date.
 */
package com.lorrofen.gomu.model;

import java.util.Date;

import org.parceler.Parcel;

/**
 * A cow, or a bulk sale shown as a card. The marker tells which list it came from.
 */
@Parcel
public class CowModel {
    /**
     * BulkSaleTest hands the lock screen a model with only this and tag set.
     */
    int id;
    String tag;
    String from;
    String picture;
    /**
     * Stored as a number, so each screen does its own display formatting, as in RM1500.00 on the
     * bulk page.
     */
    double price;
    String compliance;
    String weight;
    String height;
    String age;
    /**
     * Age as an int beside the age text; the two are set separately and nothing here keeps them in
     * step.
     */
    int ageRaw;
    Date datePosted;
    String marker;
    String sellerId;

    public CowModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCompliance() {
        return compliance;
    }

    public void setCompliance(String compliance) {
        this.compliance = compliance;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getAgeRaw() {
        return ageRaw;
    }

    public void setAgeRaw(int ageRaw) {
        this.ageRaw = ageRaw;
    }

    public Date getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(Date datePosted) {
        this.datePosted = datePosted;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }
}
