/*
 * Holds the parts of a fare as whole-number ints: base fare and railway, service, tatkal, catering
 * and other charges, each with a plain getter and setter. No total is computed here, so callers
 * add the parts they need. Every part reads 0 until its setter runs.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Fare implements Serializable {

    private static final long serialVersionUID = -1868491502712251L;

    /**
     * Being an int, each part holds whole amounts only, so any fraction has to be rounded before
     * it is set.
     */
    private int               baseFare;

    private int               railwayCharges;

    private int               serviceCharge;

    private int               tatkalCharges;

    private int               cateringCharges;

    private int               otherCharges;

    public int getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(int baseFare) {
        this.baseFare = baseFare;
    }

    public int getRailwayCharges() {
        return railwayCharges;
    }

    public void setRailwayCharges(int railwayCharges) {
        this.railwayCharges = railwayCharges;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public int getTatkalCharges() {
        return tatkalCharges;
    }

    public void setTatkalCharges(int tatkalCharges) {
        this.tatkalCharges = tatkalCharges;
    }

    public int getCateringCharges() {
        return cateringCharges;
    }

    public void setCateringCharges(int cateringCharges) {
        this.cateringCharges = cateringCharges;
    }

    public int getOtherCharges() {
        return otherCharges;
    }

    public void setOtherCharges(int otherCharges) {
        this.otherCharges = otherCharges;
    }

}
