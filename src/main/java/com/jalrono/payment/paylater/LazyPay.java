/*
 * A serializable data holder for one pay-later option that carries its display name and logo,
 * offers, payment method, payment reference and mode data, and is handed to screens through Bundle
 * arguments. Each field has a plain getter, and each except the payment reference also has a
 * setter; that getter refuses to return null.
 */
package com.jalrono.payment.paylater;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.jalrono.payment.models.Offers;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@Keep
public class LazyPay implements Serializable {
    private static final long serialVersionUID = 2713394515007423292L;

    private LazyPayData data;
    private String logo;
    private String name;
    private List<Offers> offers;
    private String paymentMethod;
    private String paymentReference;

    public LazyPayData getData() {
        return data;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @NonNull
    public String getPaymentReference() {
        // Throws NullPointerException when no reference was assigned, so callers get either a
        // value or an exception, never null.
        return Objects.requireNonNull(paymentReference);
    }

    public void setData(LazyPayData data) {
        this.data = data;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
