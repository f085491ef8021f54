/*
 * Plain serializable bean that describes one payment option by id, description, type, name and
 * icon URL, each a String with a matching getter and setter.
 */
package com.jalrono.cabslib.booking.models;

import java.io.Serializable;

public class PaymentMethod implements Serializable {
    /**
     * No setter validates its input, so any of these five fields may be null or empty when read.
     */
    private String paymentMethodId;
    private String description;
    private String type;
    private String name;
    private String iconUrl;

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String aPaymentMethodId) {
        paymentMethodId = aPaymentMethodId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String aIconUrl) {
        iconUrl = aIconUrl;
    }
}
