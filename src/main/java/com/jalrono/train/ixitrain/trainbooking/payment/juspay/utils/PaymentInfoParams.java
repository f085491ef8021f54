/*
 * Holds a title and description pair as a serializable value. The constructor rejects a null for
 * either argument before assigning anything, so a newly built instance never holds null, although
 * the public fields can still be reassigned afterwards.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.utils;

import h.d.b.f_2;

import java.io.Serializable;

/**
 *
 * Model object holding the title and description of a payment information entry
 */
public final class PaymentInfoParams implements Serializable {

    public String title;

    public String description;

    public PaymentInfoParams(String title, String description) {
        if (title == null) {
            f_2.a("title");
            throw null;
        }
        if (description == null) {
            f_2.a("description");
            throw null;
        }
        this.title = title;
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final String getTitle() {
        return title;
    }
}
