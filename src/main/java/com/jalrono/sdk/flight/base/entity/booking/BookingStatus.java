/*
 * Maps each booking status to the exact string the server sends for it, and turns a server string
 * back into a status by case-insensitive match.
 */
package com.jalrono.sdk.flight.base.entity.booking;

/**
 * Accepted booking status values from server
 */
public enum BookingStatus {

    CONFIRMED("BOOKING_COMPLETE"),
    PARTIALLY_CONFIRMED("PARTIAL_CONFIRMED"),
    FAILED("FAILED"),
    PENDING("PAYMENT_SUCCESS_BOOKING_PENDING"),
    CANCELLED("CANCELLED"),
    REFUNDED("REFUNDED"),
    TO_BE_CANCELLED("TO_BE_CANCELLED"),
    ;

    private String apiConstant;

    BookingStatus(String apiConstant) {
        this.apiConstant = apiConstant;
    }

    public final String getApiConstant() {
        return apiConstant;
    }

    /**
     * Scans the values in declaration order; a null or unknown string matches none of them, so
     * callers must handle a null result.
     */
    public static BookingStatus parse(String status) {
        for (BookingStatus bookingStatus : BookingStatus.values()) {
            if (bookingStatus.getApiConstant().equalsIgnoreCase(status)) {
                return bookingStatus;
            }
        }
        return null;
    }
}
