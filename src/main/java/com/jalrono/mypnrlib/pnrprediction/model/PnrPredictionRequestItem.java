package com.jalrono.mypnrlib.pnrprediction.model;

import java.io.Serializable;

/**
 * One seat-availability cell to predict: its class, its status and its travel date ("dd-MM-yyyy").
 */
public class PnrPredictionRequestItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookingClass;
    private String currentStatus;
    private String travelDate;

    public String getBookingClass() {
        return bookingClass;
    }

    public void setBookingClass(String bookingClass) {
        this.bookingClass = bookingClass;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }
}
