/*
 * Describes one named surcharge on a fare, whose value has the kind given by SURCHARGETYPE, either
 * MULITPLIER or FIXED.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and field changes
 * break older serialized forms.
 */
public class Surcharge implements Serializable {

    public enum SURCHARGETYPE {
        MULITPLIER, FIXED
    }

    private String description;

    private SURCHARGETYPE surchargeType;

    private String name;

    private double value;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public SURCHARGETYPE getSurchargeType() {
        return surchargeType;
    }

    public void setSurchargeType(SURCHARGETYPE surchargeType) {
        this.surchargeType = surchargeType;
    }
}
