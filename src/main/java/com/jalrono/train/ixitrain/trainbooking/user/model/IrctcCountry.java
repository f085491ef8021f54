package com.jalrono.train.ixitrain.trainbooking.user.model;

/** Nationalities the railway books for, by its codes. */
public enum IrctcCountry {
    INDIA("IN");

    private final String code;

    IrctcCountry(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
