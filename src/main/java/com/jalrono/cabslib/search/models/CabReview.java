/*
 * Carries one review of a cab product and provider: four separate integer scores for cleanliness,
 * car, driver and punctuality, plus free-text comments. It exposes them through plain getters and
 * setters and is serializable, so it can be passed between components as a single object.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;

public class CabReview implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after recompiling, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = -7398950629718606020L;
    /**
     * The product is keyed by an int while the provider uses a long.
     */
    private int productId;
    private long providerId;
    private int cleanliness;
    private int car;
    private int driver;
    private int punctuality;
    private String reviewComments;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public int getCleanliness() {
        return cleanliness;
    }

    public void setCleanliness(int cleanliness) {
        this.cleanliness = cleanliness;
    }

    public int getCar() {
        return car;
    }

    public void setCar(int car) {
        this.car = car;
    }

    public int getDriver() {
        return driver;
    }

    public void setDriver(int driver) {
        this.driver = driver;
    }

    public int getPunctuality() {
        return punctuality;
    }

    public void setPunctuality(int punctuality) {
        this.punctuality = punctuality;
    }

    public String getReviewComments() {
        return reviewComments;
    }

    public void setReviewComments(String reviewComments) {
        this.reviewComments = reviewComments;
    }
}
