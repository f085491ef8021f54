/*
 * Carries the fare terms for one car type in a search result. These include base and per-minute
 * fares, per-km rates split by AC or non-AC and by day or night, and a night window kept as two
 * strings. They also cover waiting, driver, other and cancellation charges, advance and refundable
 * amounts, a seat count and four integer-keyed cost maps. Instances are Serializable, so the whole
 * rate travels as one object through Java serialization. Nearly every member is a plain accessor;
 * getCurrencySymbol is the only method with logic, turning the stored currency code into a display
 * symbol through CurrencyUtils.
 */
package com.jalrono.cabslib.search.models;

import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Rates implements Serializable {

    /**
     * Fixed explicitly so the serialized form stays readable after the class changes; altering
     * this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1266650589925665098L;

    private String carType;

    private double costPerMin;

    private double baseFare;

    private double estimatedFare;

    private String currency;

    private String logo;

    private String displayName;

    private double nonAcPerKm;

    private double acPerKm;

    /**
     * The night window is held as raw strings; nothing in this class parses them or checks that
     * nightFrom comes before nightTo, so their format is whatever the setter is given.
     */
    private String nightFrom;

    private String nightTo;

    private double nightCharges;

    private double advanceAmount;

    private double refundableAmount;

    private double nonAcPerKmNight;

    private double acPerKmNight;

    private double waitingCharges;

    private double waitingChanges;

    private double waitingChargesNight;

    private double minChargeableKm;

    private double roundTripDistance;

    private double driverCharges;

    private double otherCharges;

    private double cancellationCharge;

    private boolean includedTollTax;

    private boolean includedParking;

    private int noOfSeats;

    /**
     * The four maps are created here and have no setters, so they start out non-null. Their
     * getters hand back the live map rather than a copy, and callers fill or change these rates by
     * mutating it, which alters this object directly.
     */
    private Map<Integer, Double> fixedCostPerHour = new HashMap<Integer, Double>();

    private Map<Integer, Double> fixedCostPerKm = new HashMap<Integer, Double>();

    private Map<Integer, Double> fixedCostPerHourNight = new HashMap<Integer, Double>();

    private Map<Integer, Double> fixedCostPerKmNight = new HashMap<Integer, Double>();

    private String paymentLink;

    private double includedKilometres;

    public String getNightFrom() {
        return nightFrom;
    }

    public void setNightFrom(String nightFrom) {
        this.nightFrom = nightFrom;
    }

    public String getNightTo() {
        return nightTo;
    }

    public void setNightTo(String nightTo) {
        this.nightTo = nightTo;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public Map<Integer, Double> getFixedCostPerHour() {
        return fixedCostPerHour;
    }

    public Map<Integer, Double> getFixedCostPerKm() {
        return fixedCostPerKm;
    }

    public double getAcPerKm() {
        return acPerKm;
    }

    public Map<Integer, Double> getFixedCostPerHourNight() {
        return fixedCostPerHourNight;
    }

    public Map<Integer, Double> getFixedCostPerKmNight() {
        return fixedCostPerKmNight;
    }

    public void setWaitingChanges(double waitingChanges) {
        this.waitingChanges = waitingChanges;
    }

    public double getAcPerKmNight() {
        return acPerKmNight;
    }

    public void setAcPerKmNight(double acPerKmNight) {
        this.acPerKmNight = acPerKmNight;
    }

    public void setNonAcPerKmNight(double nonAcPerKmNight) {
        this.nonAcPerKmNight = nonAcPerKmNight;
    }

    public void setWaitingChargesNight(double waitingChargesNight) {
        this.waitingChargesNight = waitingChargesNight;
    }

    public void setAcPerKm(double acPerKm) {
        this.acPerKm = acPerKm;
    }

    public double getNonAcPerKm() {
        return nonAcPerKm;
    }

    public void setNonAcPerKm(double nonAcPerKm) {
        this.nonAcPerKm = nonAcPerKm;
    }

    public double getNightCharges() {
        return nightCharges;
    }

    public void setNightCharges(double nightCharges) {
        this.nightCharges = nightCharges;
    }

    public void setIncludedTollTax(boolean includedTollTax) {
        this.includedTollTax = includedTollTax;
    }

    public void setIncludedParking(boolean includedParking) {
        this.includedParking = includedParking;
    }

    public double getDriverCharges() {
        return driverCharges;
    }

    public void setDriverCharges(double driverCharges) {
        this.driverCharges = driverCharges;
    }

    public double getCancellationCharge() {
        return cancellationCharge;
    }

    public void setCancellationCharge(double cancellationCharge) {
        this.cancellationCharge = cancellationCharge;
    }

    public double getEstimatedFare() {
        return estimatedFare;
    }

    public void setEstimatedFare(double estimatedFare) {
        this.estimatedFare = estimatedFare;
    }

    public double getOtherCharges() {
        return otherCharges;
    }

    public void setOtherCharges(double otherCharges) {
        this.otherCharges = otherCharges;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public double getMinChargeableKm() {
        return minChargeableKm;
    }

    public void setMinChargeableKm(double minChargeableKm) {
        this.minChargeableKm = minChargeableKm;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setCostPerMin(double costPerMin) {
        this.costPerMin = costPerMin;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    /**
     * Resolves a display symbol in up to two lookups. It starts from the symbol for INR, so an
     * empty or null currency still yields one. When a currency is set, its own symbol replaces
     * that default, and if that lookup comes back empty the raw code is returned instead. Trace: a
     * null currency gives the INR symbol, while a code CurrencyUtils has no symbol for, such as
     * "XYZ", comes back as "XYZ".
     */
    public String getCurrencySymbol() {
        String currencySymbol = CurrencyUtils.getInstance().getCurrencySymbol("INR");
        if (StringUtils.isNotEmpty(getCurrency())) {
            currencySymbol = CurrencyUtils.getInstance()
                    .getCurrencySymbol(getCurrency());
            // This fallback keeps the result non-empty when a code is set but unknown to
            // CurrencyUtils, so callers show the code rather than a blank.
            if (!StringUtils.isNotEmpty(currencySymbol)) {
                currencySymbol = getCurrency();
            }
        }
        return currencySymbol;

    }

    public int getNoOfSeats() {
        return noOfSeats;
    }

    public void setNoOfSeats(int noOfSeats) {
        this.noOfSeats = noOfSeats;
    }

    public double getRoundTripDistance() {
        return roundTripDistance;
    }

    public void setRoundTripDistance(double roundTripDistance) {
        this.roundTripDistance = roundTripDistance;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public double getAdvanceAmount() {
        return advanceAmount;
    }

    public void setAdvanceAmount(double advanceAmount) {
        this.advanceAmount = advanceAmount;
    }

    public void setRefundableAmount(double refundableAmount) {
        this.refundableAmount = refundableAmount;
    }

    public double getIncludedKilometres() {
        return includedKilometres;
    }

    public void setIncludedKilometres(double includedKilometres) {
        this.includedKilometres = includedKilometres;
    }
}
