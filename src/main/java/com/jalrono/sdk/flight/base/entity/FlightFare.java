/*
 * Holds one priced option for a flight result: the fare amounts, loyalty burn and earn amounts,
 * refund type and per-flight baggage info, all filled through setters after construction. Callers
 * rank fares through compareTo, which hands off to the shared FlightFareComparator, and read the
 * price shown to the user from getEffectiveFare. Equality and hashing use the provider, the
 * loyalty amounts, the fare, the total fare and the refund type.
 */
package com.jalrono.sdk.flight.base.entity;

import com.jalrono.sdk.flight.base.util.FlightFareComparator;

import java.util.HashMap;
import java.util.Map;

public class FlightFare implements IFlightFare, Comparable<FlightFare> {

	private Provider provider;
    private Integer base;
    private Integer taxes;
    private Integer fee;
    private Integer discount;
    private int burnAmount;
    private Integer totalFare;
    private int earnAmount;

    private int fare;
    private String key;

    //fares provider keys
    private String providerFareKey;
    private int totalBurnAmount;

    private RefundType refundType;

    private double score;

    /**
     * Created empty in the constructor and has no setter, so callers fill it through the map that
     * getFlightToBaggageInfo returns.
     */
    private Map<Flight, BaggageInfo> flightToBaggageInfo;

    /**
     * Only the provider and key are set here; every amount stays null or 0 until its setter runs.
     */
    public FlightFare(Provider provider, String key) {
        this.provider = provider;
        this.key = key;
        this.flightToBaggageInfo = new HashMap<>();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public String getProviderFareKey() {
        return providerFareKey;
    }

    public void setProviderFareKey(String providerFareKey) {
        this.providerFareKey = providerFareKey;
    }

    @Override
    public Integer getBase() {
        return base;
    }

    public void setBase(Integer base) {
        this.base = base;
    }

    @Override
    public Integer getTaxes() {
        return taxes;
    }

    public void setTaxes(Integer taxes) {
        this.taxes = taxes;
    }

    @Override
    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    @Override
    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public void setBurnAmount(int burnAmount) {
        this.burnAmount = burnAmount;
    }

    @Override
    public int getBurnAmount() {
        return burnAmount;
    }

    public void setTotalBurnAmount(int totalBurnAmount) {
        this.totalBurnAmount = totalBurnAmount;
    }

    @Override
    public int getTotalBurnAmount() {
        return totalBurnAmount;
    }

    @Override
    public int getFare() {
        return fare;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    @Override
    public Integer getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(Integer totalFare) {
        this.totalFare = totalFare;
    }

    @Override
    public int getEarnAmount() {
        return earnAmount;
    }

    public void setEarnAmount(int earnAmount) {
        this.earnAmount = earnAmount;
    }

    /**
     * Subtracts the burned amount from the fare, e.g. fare 5000 with burnAmount 1200 gives 3800.
     */
    @Override
    public int getEffectiveFare() {
        return fare - burnAmount;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public RefundType getRefundType() {
        return refundType;
    }

    /**
     * True as soon as any flight's baggage info is hand-baggage-only; an empty map gives false.
     */
    @Override
    public boolean isHandBaggageOnly() {
        for (BaggageInfo baggageInfo : getFlightToBaggageInfo().values()) {
            if (baggageInfo.isHandBaggageOnly()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Map<Flight, BaggageInfo> getFlightToBaggageInfo() {
        return flightToBaggageInfo;
    }

    public void setRefundType(RefundType refundType) {
        this.refundType = refundType;
    }

    /**
     * Ignores key, providerFareKey, base, taxes, fee, discount, score and baggage, so two fares
     * that differ only in those fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FlightFare that = (FlightFare) o;

        if (burnAmount != that.burnAmount) return false;
        if (totalBurnAmount != that.totalBurnAmount) return false;
        if (fare != that.fare) return false;
        if (earnAmount != that.earnAmount) return false;
        if (provider != null ? !provider.equals(that.provider) : that.provider != null) return false;
        if (totalFare != null ? !totalFare.equals(that.totalFare) : that.totalFare != null) return false;

        return refundType == that.refundType;
    }

    /**
     * Combines exactly the fields that equals compares, so equal fares hash the same.
     */
    @Override
    public int hashCode() {
        int result = provider != null ? provider.hashCode() : 0;
        result = 31 * result + burnAmount;
        result = 31 * result + totalBurnAmount;
        result = 31 * result + fare;
        result = 31 * result + (totalFare != null ? totalFare.hashCode() : 0);
        result = 31 * result + earnAmount;
        result = 31 * result + (refundType != null ? refundType.hashCode() : 0);
        return result;
    }

    /**
     * The order comes entirely from the comparator singleton, so sorted collections of fares
     * follow whatever rule it applies.
     */
    @Override
    public int compareTo(FlightFare another) {
        return FlightFareComparator.INSTANCE.compare(this, another);
    }

    /**
     * Prints only the effective fare, e.g. "3800".
     */
    @Override
    public String toString() {
        return String.valueOf(getEffectiveFare());
    }

    /**
     * Meant to be used for parsing possible refund values
     */
    public enum RefundType {
        REFUNDABLE("Refundable", "REFUNDABLE"),
        NON_REFUNDABLE("Non-Refundable", "NONREFUNDABLE"),
        DATA_NOT_AVAILABLE("N/A", "DATA_NOT_AVAILABLE");

        /**
         * The display label, e.g. "Non-Refundable" for NON_REFUNDABLE; it is separate from the
         * constant's own name().
         */
        private String name;
        private String apiConstant;

        RefundType(String name, String apiConstant) {
            this.name = name;
            this.apiConstant = apiConstant;
        }

        public final String getName() {
            return name;
        }

        public final String getApiConstant() {
            return apiConstant;
        }

        /**
         * Compares against the API constant ignoring case, so "nonrefundable" gives
         * NON_REFUNDABLE; an unknown or null value gives null rather than DATA_NOT_AVAILABLE.
         */
        public static RefundType parseRefundType(String apiValue) {
            for (RefundType refundType : RefundType.values()) {
                if (refundType.getApiConstant().equalsIgnoreCase(apiValue)) {
                    return refundType;
                }
            }
            return null;
        }

    }
}
