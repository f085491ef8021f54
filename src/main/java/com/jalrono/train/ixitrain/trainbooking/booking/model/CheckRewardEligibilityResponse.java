/*
 * Holds a reward-eligibility flag and an error reason text behind plain getters and setters; @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model;

import androidx.annotation.Keep;

@Keep
public class CheckRewardEligibilityResponse {

    private boolean eligible;

    private String errorReason;

    public String getErrorReason() {
        return errorReason;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }
}
