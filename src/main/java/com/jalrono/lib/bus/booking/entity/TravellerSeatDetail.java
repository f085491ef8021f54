/*
 * Links one traveller to the seat they occupy and records the payment and booking status for that
 * pair. This lets the status differ from seat to seat within one BusItinerary.
 */
package com.jalrono.lib.bus.booking.entity;

import java.io.Serializable;

public class TravellerSeatDetail implements Serializable
{

    private static final long serialVersionUID = -7572229883568190613L;

    private Traveller traveller;

    private BusSeat busSeat;

    private PaymentStatusEnum paymentStatus;

    private BusBookingStatusEnum bookingStatus;

    public BusBookingStatusEnum getBookingStatus()
    {
        return bookingStatus;
    }

    public void setBookingStatus(
        BusBookingStatusEnum bookingStatus)
    {
        this.bookingStatus = bookingStatus;
    }

    public void setPaymentStatus(PaymentStatusEnum paymentStatus)
    {
        this.paymentStatus = paymentStatus;
    }

    public BusSeat getBusSeat()
    {
        return busSeat;
    }

    public void setBusSeat(BusSeat busSeat)
    {
        this.busSeat = busSeat;
    }

    public Traveller getTraveller()
    {
        return traveller;
    }

    public void setTraveller(Traveller traveller)
    {
        this.traveller = traveller;
    }
}
