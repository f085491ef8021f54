package com.jalrono.train.ixitrain.trainbooking.booking.model;

/** Where a booking stands after payment and the railway's booking step. */
public enum TrainBookingStatus {
    BOOKING_SUCCESS,
    BOOKING_FAILURE,
    BOOKING_PENDING,
    PAYMENT_FAILURE,
    PAYMENT_PENDING,
    PAYMENT_SUCCESS_BOOKING_FAILURE,
    PAYMENT_SUCCESS_BOOKING_PENDING,
    /** The railway page gave no answer. */
    NO_RESPONSE,
    RETRY_TIMEOUT,
    /** The railway refused the booking; it can be tried again with the payment made. */
    MANUAL_BOOKING_FAILED;

    /** The constant of that name, or null for an unknown or null name. */
    public static TrainBookingStatus fromString(String name) {
        for (TrainBookingStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return null;
    }
}
