/*
 * A value object for one fare of a bus from one provider, with further amount fields. Equality and
 * hashing use fare, providerId and busId, while ordering uses fare alone.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;

public class BusFare implements Serializable, Comparable {
    private static final long serialVersionUID = 1891643286153750287L;
    private int providerId;
    private double fare;
    private String busId;
    private double totalFare;
    private double baseFare;
    private double serviceTax;
    private double serviceCharge;
    private double offer;

    /**
     * Raw Comparable, so passing anything other than a BusFare throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByFare((BusFare) another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BusFare busFare = (BusFare) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits hash below.
        if (Double.compare(busFare.fare, fare) != 0) return false;
        if (providerId != busFare.providerId) return false;
        return busId != null ? busId.equals(busFare.busId) : busFare.busId == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal fares hash alike. The field order
        // differs from equals, but only which fields are used matters.
        int result = 0;
        long temp;
        temp = Double.doubleToLongBits(fare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (busId != null ? busId.hashCode() : 0);
        result = 31 * result + providerId;
        return result;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public double getOffer() {
        return offer;
    }

    public void setOffer(double offer) {
        this.offer = offer;
    }

    /**
     * Orders by fare only, so 450.0 comes before 500.0. Two fares with the same amount compare as
     * 0 even when providerId or busId differ, so a set sorted by this ordering keeps only one of
     * them.
     */
    public int compareByFare(BusFare another) {
        return Double.valueOf(this.fare).compareTo(another.getFare());
    }
}
