package com.jalrono.train.ixitrain.trainbooking.booking.model;

import java.io.Serializable;
import java.util.Date;

/** A station where the traveller may board the booked train, and the train's departure from it. */
public class BoardingStation implements Serializable {

    private String code;

    private String name;

    private Date departureDate;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    @Override
    public String toString() {
        return name + " (" + code + ")";
    }
}
