package com.jalrono.train.ixitrain.trainbooking.payment.model;

/** A booking tried again with the payment already made: its transaction and the railway booking page. */
public class TrainRebookResponse {

    private String paymentTransactionId;
    private String url;

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public String getUrl() {
        return url;
    }
}
