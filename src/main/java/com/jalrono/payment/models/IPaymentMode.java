package com.jalrono.payment.models;

import java.io.Serializable;

/**
 * One payment mode of the options a transaction offers (card, UPI, net banking, ...). Modes pass
 * through fragment arguments, so they are Serializable.
 */
public interface IPaymentMode extends Serializable {

    default String getPaymentGatewayReferenceId() {
        return null;
    }

    default String getPaymentMethodType() {
        return null;
    }
}
