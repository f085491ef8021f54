/*
 * Booking states, each tied to the status string an API reports. parse maps such a string back to
 * its state.
 */
package com.jalrono.mypnrlib.model.flight;

public enum BookingStatus {

    CONFIRMED("BOOKING_COMPLETE"),
    PARTIALLY_CONFIRMED("PARTIAL_CONFIRMED"),
    FAILED("FAILED"),
    PENDING("PAYMENT_SUCCESS_BOOKING_PENDING"),
    CANCELLED("CANCELLED"),
    REFUNDED("REFUNDED");

    private String apiConstant;

    BookingStatus(String apiConstant) {
        this.apiConstant = apiConstant;
    }

    public String getApiConstant() {
        return apiConstant;
    }

    /**
     * Case-insensitive linear search over values(). For example, parse("booking_complete") gives
     * CONFIRMED, while an unknown or null status returns null.
     */
    public static BookingStatus parse(String status) {
        for (BookingStatus bookingStatus : values()) {
            if (bookingStatus.getApiConstant().equalsIgnoreCase(status)) {
                return bookingStatus;
            }
        }
        return null;
    }
}
