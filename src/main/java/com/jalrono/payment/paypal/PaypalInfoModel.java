/*
 * Serializable holder for one PayPal payment option's logo, name, payment method and payment
 * reference, with plain getters and setters and no validation.
 */
package com.jalrono.payment.paypal;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class PaypalInfoModel implements Serializable {
    private String logo;
    private String name;
    private String paymentMethod;
    private String paymentReference;

    public final String getLogo() {
        return this.logo;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPaymentMethod() {
        return this.paymentMethod;
    }

    public final String getPaymentReference() {
        return this.paymentReference;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public final void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }
}
