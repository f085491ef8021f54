package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import com.jalrono.mypnrlib.model.train.TrainCharges;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A class of a train on a route: its availability by day, its fare, the money the user may use and its booking rules. */
public class ReservationClassDetail implements Serializable {

    private ReservationClass reservationClass;

    private List<TrainAvailability> availabilities = new ArrayList<>();

    private TrainCharges charges;

    private IxiMoneyInfo ixiMoneyInfo = new IxiMoneyInfo();

    private BookingConfig bookingConfig;

    public ReservationClass getReservationClass() {
        return reservationClass;
    }

    public List<TrainAvailability> getAvailabilities() {
        return availabilities;
    }

    public TrainCharges getCharges() {
        return charges;
    }

    public IxiMoneyInfo getIxiMoneyInfo() {
        return ixiMoneyInfo;
    }

    public BookingConfig getBookingConfig() {
        return bookingConfig;
    }
}
