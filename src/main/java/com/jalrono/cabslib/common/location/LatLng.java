package com.jalrono.cabslib.common.location;

/**
 * A point given by its coordinates, one of the kinds of location a pickup can be.
 */
public class LatLng implements Location {

    private double latitude;

    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
