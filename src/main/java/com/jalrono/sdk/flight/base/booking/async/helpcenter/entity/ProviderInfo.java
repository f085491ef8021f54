/*
 * Serializable holder for a provider's contact strings, each copied as-is from the matching key of
 * the response's contactInfo object; a field whose key is absent stays null.
 */
package com.jalrono.sdk.flight.base.booking.async.helpcenter.entity;

import java.io.Serializable;

public class ProviderInfo implements Serializable {

    /**
     * Filled from the contactProvider key, not from a key spelled like this field.
     */
    private String providerContact;
    private String manageBooking;
    /**
     * Filled from the webCheckin key, with a lowercase i.
     */
    private String webCheckIn;
    private String website;
    private String email;

    public String getProviderContact() {
        return providerContact;
    }

    public void setProviderContact(String providerContact) {
        this.providerContact = providerContact;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebCheckIn(String webCheckIn) {
        this.webCheckIn = webCheckIn;
    }

    public String getManageBooking() {
        return manageBooking;
    }

    public void setManageBooking(String manageBooking) {
        this.manageBooking = manageBooking;
    }
}
