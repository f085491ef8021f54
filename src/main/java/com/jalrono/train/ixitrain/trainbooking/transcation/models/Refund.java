package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;
import java.util.Date;

/** A refund of a payment: when, how much, where it stands and the bank's reference number (ARN). */
public class Refund implements Serializable {

    private Date refundDate;
    private double amount;
    private String status;
    private String arn;

    public Date getRefundDate() {
        return refundDate;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getArn() {
        return arn;
    }
}
