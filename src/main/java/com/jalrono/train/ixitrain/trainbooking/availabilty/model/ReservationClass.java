package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;

/**
 * A class of travel (3A, SL, CC, ...). Two classes are equal when their codes are, so a class is a
 * key of the availability maps.
 */
public class ReservationClass implements Serializable {

    private String code;

    private String name;

    public ReservationClass(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReservationClass && code != null && code.equals(((ReservationClass) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
