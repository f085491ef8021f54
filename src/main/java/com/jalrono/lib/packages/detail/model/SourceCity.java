/*
 * Serializable record of a city's identifiers, name, state, country and international flag, read
 * and written through getters and setters. DestinationCity extends it, so fields added here are
 * inherited there and take part in its serialization.
 */
package com.jalrono.lib.packages.detail.model;

import java.io.Serializable;

public class SourceCity implements Serializable {
    private String mid;
    private String name;
    private String xid;
    private String state;
    private String country;
    private int price;
    /**
     * As a Java boolean field, this is false until setInternational is called.
     */
    private boolean international;
    private boolean sourceOnly;

    public boolean isInternational() {
        return international;
    }

    public void setInternational(boolean international) {
        this.international = international;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
