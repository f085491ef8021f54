package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The availability of a class on one day: the railway's status text ("AVAILABLE-0042",
 * "GNWL12/WL10"), whether it can be booked, and the chance of confirmation in percent. The date
 * carries the departure time from the boarding station.
 */
public class TrainAvailability implements Serializable {

    private Date date;

    private String status;

    private boolean bookable;

    private double prediction;

    public Date getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public boolean isBookable() {
        return bookable;
    }

    public double getPrediction() {
        return prediction;
    }
}
