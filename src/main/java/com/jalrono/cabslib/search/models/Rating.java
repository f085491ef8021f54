/*
 * Serializable holder for five rating scores of a cab (car, driver, punctuality, cleanliness and
 * overall), of which only the overall score can be read back through this class.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;

public class Rating implements Serializable {

    /**
     * Pinned so serialized ratings stay readable after fields are added.
     */
    private static final long serialVersionUID = -2715982921114297148L;

    private double carQuality;
    private double driverQuality;
    private double punctualityQuality;
    private double cleanlinessQuality;
    private double overallQuality;

    public double getOverallQuality() {
        return overallQuality;
    }

    public void setOverallQuality(double overallQuality) {
        this.overallQuality = overallQuality;
    }

    public void setCarQuality(double carQuality) {
        this.carQuality = carQuality;
    }

    public void setDriverQuality(double driverQuality) {
        this.driverQuality = driverQuality;
    }

    public void setPunctualityQuality(double punctualityQuality) {
        this.punctualityQuality = punctualityQuality;
    }

    public void setCleanlinessQuality(double cleanlinessQuality) {
        this.cleanlinessQuality = cleanlinessQuality;
    }
}
