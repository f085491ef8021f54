package com.jalrono.train.ixitrain.trainbooking.refunds.ui.model;

/** Whether a payment's refund can go back at once (instant refund), how much, and what is said about it. */
public class InstantRefund {

    private boolean eligible;
    private double amount;
    private String message;

    public boolean isEligible() {
        return eligible;
    }

    public double getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }
}
