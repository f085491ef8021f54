package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;
import java.util.List;

/** A payment for a trip and the booking attempts made with it, the first being the current one. */
public class TrainPaymentTransaction implements Serializable {

    private String transactionId;
    private List<TrainBookingTransaction> bookingTransactions;
    private boolean statusCheckAvailable;
    private String message;

    public String getTransactionId() {
        return transactionId;
    }

    public List<TrainBookingTransaction> getBookingTransactions() {
        return bookingTransactions;
    }

    /** Whether the payment's outcome is still unknown and can be asked for. */
    public boolean isStatusCheckAvailable() {
        return statusCheckAvailable;
    }

    public String getMessage() {
        return message;
    }
}
