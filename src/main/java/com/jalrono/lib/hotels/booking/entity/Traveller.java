package com.jalrono.lib.hotels.booking.entity;

import com.jalrono.sdk.flight.base.entity.Country;

import java.io.Serializable;

/**
 * The guest a hotel room is booked for, with the contact details the booking carries.
 */
public class Traveller implements Serializable {

    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String number;
    private Country country;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
