package com.jalrono.lib.hotels.booking.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The booking user: names, e-mail, the contact for the booking and the guests, as the booking request sends them. */
public class User implements Serializable {

    @JsonProperty
    private String fn;

    @JsonProperty
    private String mn;

    @JsonProperty
    private String ln;

    @JsonProperty
    private String e;

    @JsonProperty
    private String contactName;

    @JsonProperty
    private String contactNumber;

    @JsonProperty
    private List<Traveller> travellers = new ArrayList<>();

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getLn() {
        return ln;
    }

    public void setLn(String ln) {
        this.ln = ln;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setContactNumber(String contactName, String contactNumber) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
    }

    public void addToTravellers(Traveller traveller) {
        travellers.add(traveller);
    }
}
