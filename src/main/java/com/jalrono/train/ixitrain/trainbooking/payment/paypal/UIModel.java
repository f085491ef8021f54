/*
 * Serializable holder for a payment method type, a list of option entries and a list of offers,
 * all filled through setters. Offers are stored with a wildcard element type and getOffers casts
 * the list back, so callers read the same list object that was set.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.paypal;

import androidx.annotation.Keep;

import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.Offers;

import java.io.Serializable;
import java.util.List;

/**
 * Model class
 */
@Keep
public final class UIModel implements Serializable {
    public List<? extends Offers> offers;

    public final List<Offers> getOffers() {
        return (List<Offers>) offers;
    }
    public List<InfoModel> options;

    public final List<InfoModel> getOptions() {
        return this.options;
    }
    public String paymentMethodType;

    public final String getPaymentMethodType() {
        return this.paymentMethodType;
    }

    public final void setOffers(List<? extends Offers> offers) {
        this.offers = offers;
    }

    public final void setOptions(List<InfoModel> list) {
        this.options = list;
    }


    public final void setPaymentMethodType(String str) {
        this.paymentMethodType = str;
    }
}
