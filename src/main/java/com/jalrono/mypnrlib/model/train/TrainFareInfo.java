package com.jalrono.mypnrlib.model.train;

import java.io.Serializable;

/** The amounts of a train fare: the total, what is left to pay, and the charges within it. */
public class TrainFareInfo implements Serializable {

    private double totalFare;

    private Double netAmount;

    private Double freeCancellationCharge;

    private Double jalronoServiceCharge;

    private String pgMessage;

    public double getTotalFare() {
        return totalFare;
    }

    public Double getNetAmount() {
        return netAmount;
    }

    public Double getFreeCancellationCharge() {
        return freeCancellationCharge;
    }

    public Double getJalronoServiceCharge() {
        return jalronoServiceCharge;
    }

    public String getPgMessage() {
        return pgMessage;
    }
}
