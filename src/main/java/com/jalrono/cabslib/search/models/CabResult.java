/*
 * Describes one cab option from a search: its provider and filter, day, night, airport and
 * per-minute fares, surge data, and the text shown for it. Fares missing from the response can be
 * filled from the provider's product rates. loadRatesFromProvider does this when no base fare
 * arrived, and applyProductRates does it through findRates; both end in applyRates, which
 * overwrites many fields at once. The text getters then format these fields. They scale by
 * getSurchargeMultiplier when asked, and switch to night rates when the current time falls in the
 * night window. Equality uses provider id, filter type and display name.
 */
package com.jalrono.cabslib.search.models;

import com.jalrono.cabslib.CabsContextHolder;
import com.jalrono.cabslib.R;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CabResult implements Serializable
{
    /**
     * A fixed serialVersionUID lets serialized results be read back; changing it breaks
     * deserialization of stored instances.
     */
    private static final long serialVersionUID = -785480070257233115L;

    private String city;
    private String cabNumber;
    private String distanceUnit;
    private double baseFare;
    private double minimumFare;
    private double baseFareAirport;
    private double minimumFareAirport;
    private double nightBaseFare;
    private double nightBaseFareAirport;
    private double nightMinimumFare;
    private double nightMinimumFareAirport;
    private double perMinuteRate;
    private double perMinuteRateAirport;
    private double driverCharge;
    private double estimatedFare;
    private double minimumKM;
    private double otherTaxes;
    private double advance;
    private String cabId;
    private double cancellationCharge;
    private double latitude;
    private double longitude;
    private String carModel;
    private CabProvider cabProvider;
    private CabFilter cabFilter;
    private String logo;
    private String displayName;
    private String currency;
    private boolean fareEstimateFormulaBased;
    private int noOfSeats;
    private boolean isAirportPickup;
    private String redirectUrl;
    private double distanceFromDriver;
    private List<Object> garageAddresses;
    private int duration;
    private ProductType productType;
    private double minBaseFare;
    private double maxBaseFare;
    private double minEstimatedFare;
    private double maxEstimatedFare;
    private float orientationDegree;
    private String cabAddress;
    private int acType;
    private String nightTo;
    private String nightFrom;
    private int minuimumKnAirport;
    private String cabOperator;
    private FareEstimate fareEstimate;
    private List<Surcharge> surcharges;
    private String description;
    private String typeId;
    private boolean shared;
    private String cabCategory;
    private boolean destinationRequired;
    private double nightCharges;
    private double advanceAmount;
    private String paymentLink;
    private double roundTripDistance;
    /**
     * This is boxed, so unlike the other fare fields it can be null; applyRates sets it from the
     * rates' included kilometres.
     */
    private Double includedDistance;
    /**
     * Starts true, so a result counts as online-available unless the field is set otherwise.
     */
    private boolean onlineAvaliablity = true;
    private boolean editDestinationSupported;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getCabCategory() {
        return cabCategory;
    }

    public void setCabCategory(String cabCategory) {
        this.cabCategory = cabCategory;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public boolean isDestinationRequired() {
        return destinationRequired;
    }

    public void setDestinationRequired(boolean destinationRequired) {
        this.destinationRequired = destinationRequired;
    }

    public void setPerMinuteRate(double perMinuteRate) {
        this.perMinuteRate = perMinuteRate;
    }

    public double getPerMinuteRate() {
        return perMinuteRate;
    }

    public boolean isFareEstimateFormulaBased() {
        return fareEstimateFormulaBased;
    }

    public FareEstimate getFareEstimate() {
        return fareEstimate;
    }

    public void setFareEstimate(FareEstimate fareEstimate) {
        this.fareEstimate = fareEstimate;
    }

    public int getAcType() {
        return acType;
    }

    public void setAcType(int acType) {
        this.acType = acType;
    }

    public String getNightTo() {
        return nightTo;
    }

    public void setNightTo(String nightTo) {
        this.nightTo = nightTo;
    }

    public List<Surcharge> getSurcharges() {
        return surcharges;
    }

    public void setSurcharges(List<Surcharge> surcharges) {
        this.surcharges = surcharges;
    }

    public boolean isOnlineAvailable() {
        return onlineAvaliablity;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDriverCharge(double driverCharge) {
        this.driverCharge = driverCharge;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public double getNightBaseFare() {
        return nightBaseFare;
    }

    public void setNightBaseFare(double nightBaseFare) {
        this.nightBaseFare = nightBaseFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public void setMinimumFare(double minimumFare) {
        this.minimumFare = minimumFare;
    }

    public double getNightMinimumFare() {
        return nightMinimumFare;
    }

    public void setNightMinimumFare(double nightMinimumFare) {
        this.nightMinimumFare = nightMinimumFare;
    }

    public double getMinimumKM() {
        return minimumKM;
    }

    public void setMinimumKM(double minimumKM) {
        this.minimumKM = minimumKM;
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

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public double getDistanceFromDriver() {
        return distanceFromDriver;
    }

    public void setDistanceFromDriver(double distanceFromDriver) {
        this.distanceFromDriver = distanceFromDriver;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public int getNoOfSeats() {
        return noOfSeats;
    }

    public void setNoOfSeats(int noOfSeats) {
        this.noOfSeats = noOfSeats;
    }

    public void setOtherTaxes(double otherTaxes) {
        this.otherTaxes = otherTaxes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCabAddress(String cabAddress) {
        this.cabAddress = cabAddress;
    }

    public void setCabOperator(String cabOperator) {
        this.cabOperator = cabOperator;
    }

    public CabFilter getCabFilter() {
        return cabFilter;
    }

    public void setCabFilter(CabFilter cabFilter) {
        this.cabFilter = cabFilter;
    }

    public void setAdvance(double advance) {
        this.advance = advance;
    }

    public String getCabId() {
        return cabId;
    }

    public void setCabId(String cabId) {
        this.cabId = cabId;
    }

    public void setCabNumber(String cabNumber) {
        this.cabNumber = cabNumber;
    }

    public String getCity() {
        return city;
    }

    /**
     * With no filter this falls back to the provider name, so cabProvider must be non-null in that
     * case.
     */
    public String getFilterType() {
        return cabFilter != null ? cabFilter.getType() : getCabProvider().getCabProviderName();
    }

    /**
     * An empty or null display name falls back to the provider name, which then requires a
     * provider.
     */
    public String getDisplayNameOrProvider() {
        return StringUtils.isNotEmpty(getDisplayName()) ? getDisplayName() : getCabProvider().getCabProviderName();
    }

    public String getFilterDisplayName() {
        return cabFilter != null ? cabFilter.getDisplayName() : getCabProvider().getCabProviderName();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNightFrom() {
        return nightFrom;
    }

    public void setNightFrom(String nightFrom) {
        this.nightFrom = nightFrom;
    }

    public CabProvider getCabProvider() {
        return cabProvider;
    }

    public void setCabProvider(CabProvider cabProvider) {
        this.cabProvider = cabProvider;
    }

    public void setRoundTripDistance(double roundTripDistance) {
        this.roundTripDistance = roundTripDistance;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMinBaseFare(double minBaseFare) {
        this.minBaseFare = minBaseFare;
    }

    public void setMaxBaseFare(double maxBaseFare) {
        this.maxBaseFare = maxBaseFare;
    }

    public void setMinEstimatedFare(double minEstimatedFare) {
        this.minEstimatedFare = minEstimatedFare;
    }

    public void setMaxEstimatedFare(double maxEstimatedFare) {
        this.maxEstimatedFare = maxEstimatedFare;
    }

    // Fills in fares from the provider's product rates when no base fare was received
    public void loadRatesFromProvider() {
        // A base fare of 0 counts as "not received", so a real zero fare also triggers loading
        // from the provider.
        if (getBaseFare() == 0) {
            Map<String, Rates> ratesMap = null;
            // cabProvider must be set, and productType must be non-null whenever the product map
            // is present, because it is dereferenced here to build the key.
            if (cabProvider.getProductMap() != null && cabProvider
                    .getProductMap().containsKey(productType.getProductType())) {
                Product product = cabProvider
                        .getProductMap().get(productType.getProductType());
                if (product.getRatesMap() != null) {
                    ratesMap = product.getRatesMap();
                }
            }

            // The lookup key is this result's display name, or the filter's display name when that
            // is empty, upper-cased. For example, "Mini" looks up "MINI", so rate map keys must be
            // stored upper-case. The filter's display name must be non-null when this result has
            // none.
            if (null != ratesMap && getCabFilter() != null) {
                String key = getDisplayName();
                if (StringUtils.isEmpty(key)) {
                    key = getCabFilter().getDisplayName();
                }
                if (ratesMap.containsKey(key.toUpperCase())) {
                    Rates rates = ratesMap.get(key.toUpperCase());
                    Map<Integer, Double> costPerKm = rates.getFixedCostPerKm();
                    Map<Integer, Double> costPerKmNight = rates.getFixedCostPerKmNight();
                    Set<Integer> keysSet = costPerKm.keySet();
                    // Each key overwrites minimumKM and minimumFare, so the last key in the map's
                    // iteration order wins. For example, {4: 80.0} gives a minimum of 4 km and a
                    // minimum fare of 80. The night minimum changes only for keys that also appear
                    // in the night map.
                    for (Integer minimumKMKey : keysSet) {
                        setMinimumKM(minimumKMKey);
                        setMinimumFare(costPerKm.get(minimumKMKey));
                        if (costPerKmNight.containsKey(minimumKMKey)) {
                            setNightMinimumFare(costPerKmNight.get(minimumKMKey));
                        }
                    }
                    // applyRates runs after the loop and replaces minimumKM with the rates'
                    // minimum chargeable distance cut to an int. A value of 4.7 becomes 4, so the
                    // loop's minimumKM does not survive. Display name, currency and base fare are
                    // replaced too.
                    applyRates(rates);
                }
            }
        }
    }

    /**
     * A null rates object changes nothing. Otherwise every listed field is overwritten, even with
     * zeros or nulls from the rates, and the distance unit is forced to "km".
     */
    private void applyRates(Rates rates) {
        if (rates != null) {
            setCurrency(rates.getCurrency());
            setBaseFare(rates.getAcPerKm());
            setNoOfSeats(rates.getNoOfSeats());
            setDisplayName(rates.getDisplayName());
            setMinimumKM((int) rates.getMinChargeableKm());
            setDriverCharge(rates.getDriverCharges());
            setEstimatedFare(rates.getEstimatedFare());
            setCancellationCharge(rates.getCancellationCharge());
            setOtherTaxes(rates.getOtherCharges());
            setNightCharges(rates.getNightCharges());
            setAdvanceAmount(rates.getAdvanceAmount());
            setPaymentLink(rates.getPaymentLink());
            setRoundTripDistance(rates.getRoundTripDistance());
            setIncludedDistance(rates.getIncludedKilometres());
            setNightBaseFare(rates.getAcPerKmNight());
            setDistanceUnit("km");
            setNightTo(rates.getNightTo());
            setNightFrom(rates.getNightFrom());
        }
    }

    /**
     * Unlike loadRatesFromProvider, this applies rates even when a base fare is already set, and
     * it leaves minimumFare and nightMinimumFare untouched.
     */
    public void applyProductRates() {
        applyRates(findRates());
    }

    /**
     * The value comes from the first product's rating, not from any fare. The overall quality is
     * doubled and rounded, so 4.3 gives 8.6 and then 9. Without a rating it returns 0. The
     * provider must have at least one product, or the call throws.
     */
    public int getRoundedPrice() {
        Product product = getCabProvider().findFirstProduct(getCabProvider().getProductMap());
        if (product.getRating() != null) {
            return (int) Math.round(product.getRating().getOverallQuality() * 2.0);
        } else {
            return 0;
        }
    }

    /**
     * Gives the same doubled and rounded rating as getRoundedPrice, but as a double holding a
     * whole number, such as 9.0.
     */
    public double getRoundedPriceValue() {
        Product product = getCabProvider().findFirstProduct(getCabProvider().getProductMap());
        if (product.getRating() != null) {
            return Math.round(product.getRating().getOverallQuality() * 2.0);
        } else {
            return 0;
        }
    }

    public void setNightCharges(double nightCharges) {
        this.nightCharges = nightCharges;
    }

    /**
     * Starts from the first product and switches to the product keyed by productType when one is
     * set. That key must exist in the map, or product becomes null and the next check throws. With
     * no display name it takes the product's first rates; otherwise it takes the rates under the
     * upper-cased display name. It returns null when the product has no rates or none match that
     * name.
     */
    public Rates findRates() {
        Product product = getCabProvider().findFirstProduct(getCabProvider().getProductMap());
        if (getProductType() != null) {
            product = getCabProvider().getProductMap().get(getProductType().getProductType());
        }
        Rates rate = null;
        if (product.getRatesMap() != null && product.getRatesMap().size() > 0) {
            if (StringUtils.isEmpty(displayName)) {
                rate = product.getFirstRates(product.getRatesMap());
            } else {
                rate = product.getRatesMap().get(getDisplayName().toUpperCase());
            }
        }

        return rate;
    }

    /**
     * The INR symbol is the default when no currency is set. When CurrencyUtils returns an empty
     * symbol for the currency code, the code itself is shown instead.
     */
    public String getCurrencySymbol() {
        String currencySymbol = CurrencyUtils.getInstance().getCurrencySymbol("INR");
        if (StringUtils.isNotEmpty(getCurrency())) {
            String temp = CurrencyUtils.getInstance().getCurrencySymbol(getCurrency());
            if (StringUtils.isNotEmpty(temp)) {
                currencySymbol = temp;
            } else {
                currencySymbol = getCurrency();
            }
        }
        return currencySymbol;
    }

    /**
     * A surge above 1.0 in the fare estimate is taken first, but a non-empty surcharge list
     * overrides it. The first MULITPLIER surcharge's value wins; otherwise the last surcharge's
     * value, of any type, is returned. For example, a surge of 1.5 with surcharges [flat 20]
     * returns 20. A result of 0 means no surcharge, and the fare text getters skip scaling in that
     * case.
     */
    public double getSurchargeMultiplier() {
        double surchargeValue = 0;
        if (getFareEstimate() != null) {
            if (getFareEstimate().getSurgeMultiplier() > 1.0) {
                surchargeValue = getFareEstimate().getSurgeMultiplier();
            }
        }
        if (getSurcharges() != null && getSurcharges().size() > 0) {
            for (Surcharge surcharge : getSurcharges()) {
                if (surcharge.getSurchargeType() == Surcharge.SURCHARGETYPE.MULITPLIER) {
                    surchargeValue = surcharge.getValue();
                    break;
                }
                surchargeValue = surcharge.getValue();
            }
        } else {
            return surchargeValue;
        }

        return surchargeValue;
    }

    /**
     * Here the surge estimate takes precedence, and the list is read only when the surge is 1.0 or
     * less. A multiplier of 1.5 prints "1.5x". Any other type prints "+" and its value, so 20
     * becomes "+20.0", with the last one winning. The method returns null when there is neither a
     * surge nor a surcharge.
     */
    public String getSurchargeText() {
        String surchargeText = null;
        if (getFareEstimate() != null && getFareEstimate().getSurgeMultiplier() > 1.0) {
            surchargeText = String.valueOf(getFareEstimate().getSurgeMultiplier()) + "x";
        } else if (getSurcharges() != null && getSurcharges().size() > 0) {
            for (Surcharge surcharge : getSurcharges()) {
                if (surcharge.getSurchargeType() == Surcharge.SURCHARGETYPE.MULITPLIER) {
                    surchargeText = String.valueOf(surcharge.getValue()) + "x";
                    break;
                }
                surchargeText = "+" + String.valueOf(surcharge.getValue());
            }
        } else {
            return surchargeText;
        }

        return surchargeText;
    }

    public void setAdvanceAmount(double advanceAmount) {
        this.advanceAmount = advanceAmount;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public void setIncludedDistance(Double includedDistance) {
        this.includedDistance = includedDistance;
    }

    public boolean isEditDestinationSupported() {
        return editDestinationSupported;
    }

    public void setEditDestinationSupported(boolean editDestinationSupported) {
        this.editDestinationSupported = editDestinationSupported;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof CabResult))
        {
            return false;
        }

        final CabResult cabResult = (CabResult) o;
        // The ternary reduces to plain id equality: a 0 id matches only another 0. Both results
        // must have a non-null provider.
        if (!(getCabProvider().getCabProviderId() != 0 ? getCabProvider().getCabProviderId() == cabResult.getCabProvider().getCabProviderId() : cabResult.getCabProvider().getCabProviderId() == 0))
        {
            return false;
        }
        else if (cabFilter != null ? !cabFilter.equals(cabResult.cabFilter) : cabResult.cabFilter != null)
        {
            // Filters compare through CabFilter.equals, which looks only at type; two null filters
            // are equal.
            return false;
        }
        else if (StringUtils.isNotEmpty(displayName) ? !displayName.equals(cabResult.getDisplayName()) :
                StringUtils.isNotEmpty(cabResult.getDisplayName()))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Display name is left out of the hash, which still agrees with equals; results that
        // differ only by name share a hash. For example, with no filter and provider id 5 the hash
        // is 0*31+5 = 5.
        int result = cabFilter != null ? cabFilter.hashCode() : 0;
        result = (result * 31) + (this.getCabProvider().getCabProviderId() != 0 ?
                Long.valueOf(this.getCabProvider().getCabProviderId()).hashCode() : 0);


        return result;
    }

    /**
     * A duration of 1 gives "1 min", 5 gives "5 mins", and 0 gives "0 min".
     */
    public String getDurationText() {
        StringBuilder duration = new StringBuilder(String.valueOf(getDuration())).append(" min");
        if(this.duration > 1){
            duration.append("s");
        }
        return duration.toString();
    }

    /**
     * Uses the minimum fares. The night window defaults to 22:00:00 through 05:00:00, and
     * nightFrom and nightTo replace it when set. They get ":00" appended, so they must be HH:mm,
     * for example "23:30" becomes "23:30:00".
     */
    public String getNightFareText(boolean includeSurcharge) {
        double nightDistFare = getNightMinimumFare();
        double distFare = getMinimumFare();
        String strStartTime = "22:00:00";
        String strEndTime = "05:00:00";
        if (StringUtils.isNotEmpty(getNightFrom())) {
            strStartTime = getNightFrom() + ":00";
        }
        if (StringUtils.isNotEmpty(getNightTo())) {
            strEndTime = getNightTo() + ":00";
        }
        DecimalFormat fmt = new DecimalFormat("###.##");
        // Both fares are scaled only when requested and the multiplier is non-zero. For example,
        // 100 with 1.5 shows "₹ 150", because "###.##" drops trailing zeros and keeps at most two
        // decimals.
        if (includeSurcharge && getSurchargeMultiplier() != 0) {
            nightDistFare = nightDistFare * getSurchargeMultiplier();
        }
        if (includeSurcharge && getSurchargeMultiplier() != 0) {
            distFare = distFare * getSurchargeMultiplier();
        }
        // The night fare is shown only when it is positive and the current time is in the window.
        // Otherwise the day fare is shown if positive, and null is returned when neither is.
        if (nightDistFare > 0 && CabUtils.isTimeInRange(strStartTime, strEndTime)) {
            return getCurrencySymbol() + " " + fmt.format(nightDistFare);
        } else if (distFare > 0) {
            return getCurrencySymbol() + " " + fmt.format(distFare);
        }
        return null;
    }

    /**
     * Unlike the other fare text, no space separates the symbol from the amount.
     */
    public String getPerMinuteFareText(boolean includeSurcharge) {
        DecimalFormat fmt = new DecimalFormat("###.##");
        double fareValue = getPerMinuteRate();
        if (includeSurcharge && getSurchargeMultiplier() != 0) {
            fareValue = fareValue * getSurchargeMultiplier();
        }
        // The positivity check reads the unscaled rate. The suffix comes from an Android string
        // resource, so the context holder must already have a context.
        if (getPerMinuteRate() > 0) {
            return getCurrencySymbol() + fmt.format(fareValue) + " /"+ CabsContextHolder.getInstance().getContext().getString(R.string.space_min);
        }
        return null;
    }

    /**
     * This follows the same night-window rules as getNightFareText, but uses the per-distance base
     * fares and appends the distance unit.
     */
    public String getNightDistanceFareText(boolean includeSurcharge) {
        double nightDistFare = getNightBaseFare();
        double distFare = getBaseFare();
        String strStartTime = "22:00:00";
        String strEndTime = "05:00:00";
        if (StringUtils.isNotEmpty(getNightFrom())) {
            strStartTime = getNightFrom() + ":00";
        }
        if (StringUtils.isNotEmpty(getNightTo())) {
            strEndTime = getNightTo() + ":00";
        }
        DecimalFormat fmt = new DecimalFormat("###.##");
        String distUnit = "km";
        // Any unit other than "km", in any case, prints as "mi"; an empty unit prints as "km".
        if (StringUtils.isNotEmpty(getDistanceUnit()) && !getDistanceUnit().equalsIgnoreCase("km")) {
            distUnit = "mi";
        }
        if (includeSurcharge && getSurchargeMultiplier() != 0) {
            nightDistFare = nightDistFare * getSurchargeMultiplier();
        }
        if (includeSurcharge && getSurchargeMultiplier() != 0) {
            distFare = distFare * getSurchargeMultiplier();
        }
        if (nightDistFare > 0 && CabUtils.isTimeInRange(strStartTime, strEndTime)) {
            return getCurrencySymbol() + " " + fmt.format(nightDistFare) + " / " + distUnit;
        } else if (distFare > 0) {
            return getCurrencySymbol() + " " + fmt.format(distFare) + " / " + distUnit;
        }
        return null;
    }

    public String getMinimumFareText() {
        double minKm = getMinimumKM();
        String distUnit = "km";
        if (StringUtils.isNotEmpty(getDistanceUnit()) && !getDistanceUnit().equalsIgnoreCase("km")) {
            distUnit = "mi";
        }
        // A minimum of 4 gives "first 4 km" and 2.5 gives "first 2.5 mi" for a non-km unit. A
        // minimum of 0 or less falls back to the min_fare string resource.
        if (minKm > 0) {
            DecimalFormat fmt = new DecimalFormat("###.##");
            return "first " + fmt.format(minKm) + " " + distUnit;
        }
        return CabsContextHolder.getInstance().getContext().getResources().getString(R.string.min_fare) ;
    }

}
