package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;

/** The detail of a payment transaction. */
public class TransactionDetail implements Serializable {

    private PaymentInfo paymentInfo;

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }
}
