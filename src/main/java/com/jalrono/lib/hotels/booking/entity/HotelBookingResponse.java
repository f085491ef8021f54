package com.jalrono.lib.hotels.booking.entity;

import java.io.Serializable;

public class HotelBookingResponse implements Serializable {

    private boolean success;
    private String errorMessage;
    private String bookingId;
    private Integer total;
    private String presentationMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public String getPresentationMessage() {
        return presentationMessage;
    }

    public void setPresentationMessage(String presentationMessage) {
        this.presentationMessage = presentationMessage;
    }
}
