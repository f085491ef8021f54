/*
 * Booking states for a bus itinerary and for each booked seat.
 */
package com.jalrono.lib.bus.booking.entity;

public enum BusBookingStatusEnum
{
    BLOCKED,
    BOOKED,
    CANCELLED,
    PARTIALLY_CANCELLED
}
