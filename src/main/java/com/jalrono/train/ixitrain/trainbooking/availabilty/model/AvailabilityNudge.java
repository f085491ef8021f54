package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;

/** The note on how fast seats go ("3 of 12 left"), with its two counts. */
public class AvailabilityNudge implements Serializable {

    private int primaryCount;
    private int secondaryCount;
    private String text;

    public int getPrimaryCount() {
        return primaryCount;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public String getText() {
        return text;
    }
}
