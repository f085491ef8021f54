/*
 * Sort orders for flight lists: fare, take-off time, duration or score.
 */
package com.jalrono.sdk.flight.base.entity;

public enum FlightSort {
    FARE,
    TAKE_OFF_TIME,
    DURATION,
    SCORE
}
