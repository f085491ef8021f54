package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;

/** Where a booking transaction stands, with the title and message shown for it. */
public class TransactionStatus implements Serializable {

    public enum Status {
        BOOKING_SUCCESS,
        PARTIALLY_CANCELLED,
        CANCELLED,
        PAYMENT_PENDING,
        PAYMENT_FAILURE,
        PAYMENT_SUCCESS_BOOKING_FAILURE,
        PAYMENT_SUCCESS_BOOKING_PENDING
    }

    private Status status;
    private String title;
    private String message;

    public Status getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
