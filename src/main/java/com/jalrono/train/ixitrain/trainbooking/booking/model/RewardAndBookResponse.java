/*
 * Holds a flag saying whether the user was rewarded, plus a message text, behind plain getters and
 * setters; @Keep stops shrinking from removing or renaming it.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model;

import androidx.annotation.Keep;

@Keep
public class RewardAndBookResponse {

    private String message;

    private boolean userRewarded;

    public String getMessage() {
        return message;
    }

    public boolean isUserRewarded() {
        return userRewarded;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserRewarded(boolean userRewarded) {
        this.userRewarded = userRewarded;
    }
}
