/*
 * Profile data read from the "info" object of a successful login, plus the raw "places" JSON.
 * AuthResponseParser fills it through the setters, and isProfileUpdateRequired looks at three of
 * the fields to decide whether the profile is complete.
 */
package com.jalrono.lib.auth.common;

import com.jalrono.lib.utils.StringUtils;

import org.json.JSONObject;

/**
 * User Profile related information after a successful login
 */
public final class UserInfo {
    private String name;
    private String firstName;
    private String lastName;
    private String mobile;
    private String prefix;
    private String email;
    private String alias;
    private boolean phoneVerified;
    /**
     * Kept as the raw JSONObject taken from data's "places", with no further parsing.
     */
    private JSONObject places;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setPlaces(JSONObject places) {
        this.places = places;
    }

    /** A profile needs updating while it lacks a name, an email or a mobile number. */
    public boolean isProfileUpdateRequired() {
        // Only firstName, email and mobile are checked; name, lastName and prefix play no part.
        // For example, a profile with fn and email but no mobile returns true. Whether null or
        // blank strings count as empty depends on StringUtils.isEmpty.
        return StringUtils.isEmpty(firstName) || StringUtils.isEmpty(email) || StringUtils.isEmpty(mobile);
    }
}
