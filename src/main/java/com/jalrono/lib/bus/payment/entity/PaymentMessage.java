/*
 * Carries a single message string as an AuthResult, so a successful coupon-apply reply fits the
 * same result type as an AuthError.
 */
package com.jalrono.lib.bus.payment.entity;

import com.jalrono.lib.auth.common.AuthResult;

public final class PaymentMessage implements AuthResult {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
