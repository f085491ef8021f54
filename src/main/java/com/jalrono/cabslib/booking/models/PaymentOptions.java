/*
 * Result object carrying a list of payment methods and a token string, both set and read through
 * plain accessors with no checks, so either may be null until set.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.lib.auth.common.AuthResult;

import java.util.List;

public final class PaymentOptions implements AuthResult {

    private List<PaymentMethod> paymentMethods;
    private String token;

    public List<PaymentMethod> getPaymentMethods() {
        return this.paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> ipaymentMethods) {
        this.paymentMethods = ipaymentMethods;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String itoken) {
        this.token = itoken;
    }

}
