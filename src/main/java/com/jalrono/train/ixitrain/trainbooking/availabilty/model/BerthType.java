package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;

/** A berth a passenger may ask for (LB lower, UB upper, ...); equal by code. */
public class BerthType implements Serializable {

    private String code;

    private String name;

    public BerthType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BerthType && code != null && code.equals(((BerthType) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
