/*
 * Holds a fare quote for one cab product, and calculate builds one from a provider's rate card.
 * calculate picks night or day rates by whether CabUtils.isTimeInRange accepts the night window.
 * It then adds a time charge and a per-km charge beyond the included distance, and finally applies
 * the provider's surcharges in list order. The result lands in lowEstimate and in a display string
 * prefixed with the currency; duration and distance echo the inputs.
 */
package com.jalrono.cabslib.search.models;

import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.Iterator;

public class FareEstimate implements Serializable {

    private String productId;
    private String currencyCode;
    private String displayName;

    /**
     * Display text made of the currency, a space and the amount, as built at the end of calculate.
     */
    private String estimate;
    private int lowEstimate;
    private int highEstimate;
    private double surgeMultiplier;
    private int duration;
    private double distance;

    private String fareId;
    private long expiresAt;
    private String disclaimer;
    private String fareDiscount;
    private String actualCost;
    private String cabCategory;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEstimate() {
        return estimate;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }


    public int getLowEstimate() {
        return lowEstimate;
    }

    public void setLowEstimate(int lowEstimate) {
        this.lowEstimate = lowEstimate;
    }

    public void setHighEstimate(int highEstimate) {
        this.highEstimate = highEstimate;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCabCategory(String cabCategory) {
        this.cabCategory = cabCategory;
    }

    public String getFareId() {
        return fareId;
    }

    public void setFareId(String fareId) {
        this.fareId = fareId;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getFareDiscount() {
        return fareDiscount;
    }

    public void setFareDiscount(String fareDiscount) {
        this.fareDiscount = fareDiscount;
    }

    public String getActualCost() {
        return actualCost;
    }

    public void setActualCost(String actualCost) {
        this.actualCost = actualCost;
    }

    /**
     * Rates come from cabResult; kms and minutes drive the distance and time charges and are
     * copied into the estimate.
     */
    public static FareEstimate calculate(CabResult cabResult, double kms,
                                         int minutes, CabSearchRequest request, BookCabRequest bookCabRequest) {
        FareEstimate fareEstimate = new FareEstimate();
        fareEstimate.setDuration(minutes);
        fareEstimate.setDistance(kms);
        int totalCost = 0;
        // The night window defaults to 22:00:00 through 05:00:00. A provider's value gets ":00"
        // appended, so "23:30" becomes "23:30:00".
        String nightFareStart = "22:00:00";
        if (StringUtils.isNotEmpty(cabResult.getNightFrom()))
            nightFareStart = cabResult.getNightFrom() + ":00";

        String nightFareEnd = "05:00:00";
        if (StringUtils.isNotEmpty(cabResult.getNightTo()))
            nightFareEnd = cabResult.getNightTo() + ":00";

        // Night and day each have their own minimum fare and per-km rate, while the included
        // distance and the per-minute rate are shared by both.
        double nightBaseFare = cabResult.getNightMinimumFare();
        double minuteRate = cabResult.getPerMinuteRate();
        double nightBaseKmFare = cabResult.getNightBaseFare();
        double baseKMs = cabResult.getMinimumKM();
        double baseFare = cabResult.getMinimumFare();
        double normalBaseKmFare = cabResult.getBaseFare();

        // base part is truncated to whole units before the distance part is added
        int fare = 0;

        // Night example: a minimum of 100 plus 20 minutes at 1.5 gives 130. Then 12 km against 8
        // included km at 10 per km adds 40, giving 170.
        if (CabUtils.isTimeInRange(nightFareStart, nightFareEnd)) {
            fare = (int) (nightBaseFare + (minutes * minuteRate));
            // The distance charge is added only when the product is positive, so with a positive
            // rate a trip within the included kilometres pays no distance charge.
            if ((kms - baseKMs) * nightBaseKmFare > 0) {
                fare = (int) (fare + ((kms - baseKMs) * nightBaseKmFare));
            }
            totalCost = fare;

        } else {
            fare = (int) (baseFare + (minutes * minuteRate));
            if ((kms - baseKMs) * normalBaseKmFare > 0) {
                fare = (int) (fare + ((kms - baseKMs) * normalBaseKmFare));
            }
            totalCost = fare;

        }

        // If any surcharge step throws, the loop stops and the total reached so far is kept.
        try {
            // Surcharges apply in list order, and the order changes the result. A total of 250
            // with a multiplier of 2 and then a fixed 30 gives 530, while applying the fixed 30
            // first gives 560.
            if (cabResult.getSurcharges() != null && cabResult.getSurcharges().size() > 0) {
                Iterator<Surcharge> itr = cabResult.getSurcharges().iterator();
                while (itr.hasNext()) {
                    Surcharge surcharge = itr.next();
                    if (surcharge.getSurchargeType() == Surcharge.SURCHARGETYPE.MULITPLIER) {
                        // The compound assignment casts back to int, so totalCost stays a whole
                        // number after each step.
                        totalCost *= surcharge.getValue();
                    }

                    if (surcharge.getSurchargeType() == Surcharge.SURCHARGETYPE.FIXED) {
                        totalCost += surcharge.getValue();
                    }
                }
            }
        } catch (Exception e) {
            // ignore exception for surcharges
        }
        // Only the low estimate is filled. For example, a total of 530 with currency "USD" shows
        // as "USD 530".
        fareEstimate.setLowEstimate(totalCost);
        fareEstimate.setEstimate(cabResult.getCurrency() + " " + String.valueOf(totalCost));
        return fareEstimate;
    }
}
