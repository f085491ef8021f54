package com.jalrono.sdk.flight.base.entity.booking;

/**
 * The state of a booking after payment, and the e-mail the ticket goes to.
 */
public class BookingStatusResponse {

    private String status;
    private String email;
    private String statusDetails;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
    }
}
