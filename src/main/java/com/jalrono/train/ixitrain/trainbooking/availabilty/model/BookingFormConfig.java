package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;

/** What the booking form of a route asks for: how many passengers at most, and whether travel insurance is offered. */
public class BookingFormConfig implements Serializable {

    private int maxPassengers;

    private boolean travelInsuranceOffered;

    public int getMaxPassengers() {
        return maxPassengers;
    }

    public boolean isTravelInsuranceOffered() {
        return travelInsuranceOffered;
    }
}
