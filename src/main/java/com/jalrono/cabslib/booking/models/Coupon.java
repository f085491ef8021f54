/*
 * Serializable holder for the result of a coupon check: a validity flag, the code, a description
 * message, and amount, category and fare details filled in through setters.
 */
package com.jalrono.cabslib.booking.models;

import java.io.Serializable;

public class Coupon implements Serializable {

    private boolean isValid;
    private String couponCode;
    private String descMessage;
    /**
     * Kept as text rather than a number, so any parsing or formatting is left to the caller.
     */
    private String couponAmount;
    private String category;
    /**
     * Boxed Double, so null means the value was never set, where a primitive would read as 0.0.
     */
    private Double advanceAmount;
    private Double estimatedFare;

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean aValid) {
        isValid = aValid;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String aCouponCode) {
        couponCode = aCouponCode;
    }

    public String getDescMessage() {
        return descMessage;
    }

    public void setDescMessage(String aDescMessage) {
        descMessage = aDescMessage;
    }

    public void setCouponAmount(String aCouponAmount) {
        this.couponAmount = aCouponAmount;
    }

    public void setCategory(String aCategory) {
        this.category = aCategory;
    }

    public void setAdvanceAmount(Double aAdvanceAmount) {
        this.advanceAmount = aAdvanceAmount;
    }

    public void setEstimatedFare(Double aEstimatedFare) {
        this.estimatedFare = aEstimatedFare;
    }
}
