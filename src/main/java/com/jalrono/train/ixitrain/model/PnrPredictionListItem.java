/*
 * One row of a prediction list: a travel date as a Date, booking class, seat status, a double
 * prediction and a RequestStatus, each with a plain getter and setter.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.Date;

public class PnrPredictionListItem implements Serializable {


    private static final long serialVersionUID = 1313781701558800838L;

    /**
     * A mutable java.util.Date; the getter hands out the stored instance itself, so changing it
     * changes this item.
     */
    private Date              travelDate;

    private String            bookingClass;

    private String            seatStatus;

    private double            prediction;

    /**
     * Null until set; RequestStatus offers ERROR, REQUESTED, RESULT and CACHED.
     */
    private RequestStatus     status;

    public Date getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(Date travelDate) {
        this.travelDate = travelDate;
    }

    public String getBookingClass() {
        return bookingClass;
    }

    public void setBookingClass(String bookingClass) {
        this.bookingClass = bookingClass;
    }

    public String getSeatStatus() {
        return seatStatus;
    }

    public void setSeatStatus(String seatStatus) {
        this.seatStatus = seatStatus;
    }

    public double getPrediction() {
        return prediction;
    }

    public void setPrediction(double prediction) {
        this.prediction = prediction;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

}
