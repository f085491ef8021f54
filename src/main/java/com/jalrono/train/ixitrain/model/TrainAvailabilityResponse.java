/*
 * Holds an availability result as a seat status string and a double prediction, along with the
 * Date at which it was cached.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.Date;

public class TrainAvailabilityResponse implements Serializable {

    private static final long serialVersionUID = 8945754737335790404L;

    /**
     * Null unless set; the mutable Date is handed out directly, so changes made through the getter
     * alter the stored time.
     */
    private Date              timeOfCaching;

    private String            seatStatus;

    private double            prediction;

    public String getSeatStatus() {
        return seatStatus;
    }

    public void setSeatStatus(String seatStatus) {
        this.seatStatus = seatStatus;
    }

    public Date getTimeOfCaching() {
        return timeOfCaching;
    }

    public void setTimeOfCaching(Date timeOfCaching) {
        this.timeOfCaching = timeOfCaching;
    }

    public double getPrediction() {
        return prediction;
    }

    public void setPrediction(double prediction) {
        this.prediction = prediction;
    }

}
