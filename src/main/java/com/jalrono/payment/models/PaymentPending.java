/*
 * Holds the data of a pending payment, a URL to act on and a message, as a serializable bean that
 * PaymentStatus carries in its pending slot; @Keep stops the class and its members from being
 * removed when the app is shrunk.
 */
package com.jalrono.payment.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PaymentPending implements Serializable {

    private static final long serialVersionUID = -442946667421089047L;
    private String actionUrl;
    private PaymentMessage message;

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("PaymentPending{");
        sb.append("actionUrl='").append(actionUrl).append('\'');
        sb.append(", message=").append(message);
        sb.append('}');
        return sb.toString();
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public PaymentMessage getMessage() {
        return message;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setMessage(PaymentMessage message) {
        this.message = message;
    }
}
