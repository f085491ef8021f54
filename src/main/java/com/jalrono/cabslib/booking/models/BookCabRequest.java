/*
 * Holds the details of one cab booking and turns them into the JSON body used to book the ride.
 * buildFromSearch is the entry point: it fills in the signed-in customer's contact details, then
 * populate copies in pickup and drop coordinates, fare figures, provider data and, when one is
 * valid, the provider access token from a search request and the chosen CabResult. Later
 * assignments in populate overwrite earlier ones, so the intercity branch near its end sets the
 * final drop address, pickup date and city fields for intercity searches. toJson reads the fields
 * back through the getters. It adds optional keys only when they have a value, and extra keys only
 * when the product type is not INTRACITY.
 */
package com.jalrono.cabslib.booking.models;

import android.content.Context;

import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.cabslib.common.location.Location;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.CityEntity;
import com.jalrono.cabslib.search.models.IntercityCabSearchRequest;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCabRequest implements Serializable {

    private long providerId;
    private String providerName;
    private String city;
    private String landmark;
    private String customerPhoneNumber;
    private String customerName;
    private String customerEmail;
    private String pickUpArea;
    private String pickUpAddress;
    private String dropArea;
    private String dropAddress;
    private double pickUpLatitude;
    private double pickUpLongitude;
    private double dropLatitude;
    private double dropLongitude;
    private String dropLandmark;
    private String displayName;
    private String providerPhoneNumber;

    private String accessToken;
    /**
     * populate sets this to now plus the ride duration in minutes for pick-now bookings. For
     * pick-later bookings it stays unset, unless the search is intercity, in which case it takes
     * the departure date.
     */
    private Date pickUpDate;
    private Location pickUpLocation;

    private String baseFare;
    private String baseKm;
    private String extraKmFare;
    private double estimatedFare;
    /**
     * Boxed so that it can stay null until populate fills it from the result's distance from the
     * driver.
     */
    private Double distance;
    private boolean app;
    private boolean pickLater;
    private CabFilter cabFilter;
    private String cabType;
    private String cabTypeFormatted;

    /**
     * toJson sends this as cabType, but for any product type other than INTRACITY that key is then
     * replaced by the upper-cased cabType.
     */
    private String cabTypeFilterName;
    private boolean destinationRequired;

    /**
     * Kept as text: populate stores the result's duration, or "5" when the duration is 0, and
     * toJson sends it unchanged as eta.
     */
    private String estimatedArrivelTime;

    private boolean rideTrackingSupported;

    private String fareId;

    /**
     * Must be non-null before toJson, which always writes its product-type string and uses
     * INTRACITY versus the other values to decide which keys are added.
     */
    private ProductType productType;

    private String cabId;

    private boolean cancellationReasonRequired;

    private int acType;

    private String surgeConfirmId;

    /**
     * toJson sends its id, and the paymentMethodId key drops out when this is null.
     */
    private PaymentMethod paymentMethod;

    private double tripTimePulserate;

    private String couponCode;

    private String typeId;

    /**
     * populate always sets this to 1.
     */
    private int seatCount;

    /**
     * Serialized only for INTERCITY and MULTIWAY_INTERCITY products; populate takes it from the
     * intercity return date.
     */
    private Date dropDate;

    private List<CityEntity> viaCities;

    private CityEntity originCity;

    private CityEntity destinationCity;

    private boolean editDestinationSupported;

    public boolean isEditDestinationSupported() {
        return editDestinationSupported;
    }

    public void setEditDestinationSupported(boolean editDestinationSupported) {
        this.editDestinationSupported = editDestinationSupported;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getSurgeConfirmId() {
        return surgeConfirmId;
    }

    public void setSurgeConfirmId(String surgeConfirmId) {
        this.surgeConfirmId = surgeConfirmId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTripTimePulserate(double tripTimePulserate) {
        this.tripTimePulserate = tripTimePulserate;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDestinationCity(CityEntity destinationCity) {
        this.destinationCity = destinationCity;
    }

    public CityEntity getDestinationCity() {
        return destinationCity;
    }

    public CityEntity getOriginCity() {
        return originCity;
    }

    public void setOriginCity(CityEntity originCity) {
        this.originCity = originCity;
    }

    public void setViaCities(List<CityEntity> viaCities) {
        this.viaCities = viaCities;
    }

    public void setProviderPhoneNumber(String providerPhoneNumber) {
        this.providerPhoneNumber = providerPhoneNumber;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getCabId() {
        return cabId;
    }

    public void setCabId(String cabId) {
        this.cabId = cabId;
    }

    public Date getDropDate() {
        return dropDate;
    }

    public void setDropDate(Date dropDate) {
        this.dropDate = dropDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCabTypeFilterName() {
        return cabTypeFilterName;
    }

    public boolean isDestinationRequired() {
        return destinationRequired;
    }

    public void setDestinationRequired(boolean destinationRequired) {
        this.destinationRequired = destinationRequired;
    }

    public void setCabTypeFilterName(String cabTypeFilterName) {
        this.cabTypeFilterName = cabTypeFilterName;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Date getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(Date pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public Location getPickUpLocation() {
        return pickUpLocation;
    }

    public double getPickUpLatitude() {
        return pickUpLatitude;
    }

    public void setPickUpLatitude(double pickUpLatitude) {
        this.pickUpLatitude = pickUpLatitude;
    }

    public double getPickUpLongitude() {
        return pickUpLongitude;
    }

    public void setPickUpLongitude(double pickUpLongitude) {
        this.pickUpLongitude = pickUpLongitude;
    }

    public String getPickUpArea() {
        return pickUpArea;
    }

    public void setPickUpArea(String pickUpArea) {
        this.pickUpArea = pickUpArea;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getDropArea() {
        return dropArea;
    }

    public void setDropArea(String dropArea) {
        this.dropArea = dropArea;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public double getDropLatitude() {
        return dropLatitude;
    }

    public void setDropLatitude(double dropLatitude) {
        this.dropLatitude = dropLatitude;
    }

    public double getDropLongitude() {
        return dropLongitude;
    }

    public void setDropLongitude(double dropLongitude) {
        this.dropLongitude = dropLongitude;
    }

    public void setDropLandmark(String dropLandmark) {
        this.dropLandmark = dropLandmark;
    }

    public CabFilter getCabFilter() {
        return cabFilter;
    }

    public void setCabFilter(CabFilter cabFilter) {
        this.cabFilter = cabFilter;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public void setBaseKm(String baseKm) {
        this.baseKm = baseKm;
    }

    public void setExtraKmFare(String extraKmFare) {
        this.extraKmFare = extraKmFare;
    }

    public double getEstimatedFare() {
        return estimatedFare;
    }

    public void setEstimatedFare(double estimatedFare) {
        this.estimatedFare = estimatedFare;
    }


    public boolean isRideTrackingSupported() {
        return rideTrackingSupported;
    }

    public void setRideTrackingSupported(boolean rideTrackingSupported) {
        this.rideTrackingSupported = rideTrackingSupported;
    }


    public String getFareId() {
        return fareId;
    }

    public void setFareId(String fareId) {
        this.fareId = fareId;
    }

    public boolean isCancellationReasonRequired() {
        return cancellationReasonRequired;
    }

    public void setCancellationReasonRequired(boolean cancellationReasonRequired) {
        this.cancellationReasonRequired = cancellationReasonRequired;
    }

    /**
     * Takes the customer's phone, name and email from the IxiAuth singleton, then hands the trip
     * fields to populate. pickLater decides whether populate computes a pickup time from the
     * result's duration.
     */
    public static BookCabRequest buildFromSearch(Context context, CabSearchRequest cabSearchRequest, CabResult cabResult,
                                                 boolean pickLater) {
        BookCabRequest bookCabRequest = new BookCabRequest();

        bookCabRequest.setCustomerPhoneNumber(IxiAuth.getInstance().getPhoneNumber());
        bookCabRequest.setCustomerName(IxiAuth.getInstance().getName());

        // An empty email, or the literal text "null" in any letter case, falls back to the device
        // email from FeedbackUtils.
        String emailId = IxiAuth.getInstance().getEmail();
        if (StringUtils.isEmpty(emailId) || "null".equalsIgnoreCase(emailId)) {
            emailId = FeedbackUtils.getDeviceEmail(context);
        }

        bookCabRequest.setCustomerEmail(emailId);

        // For intercity, there is no drop Address, so putting destination city name as drop address
        if (cabSearchRequest instanceof IntercityCabSearchRequest) {
            // The drop address is written again in populate, first from the search's destination
            // address and then, for the same intercity case, from the destination city name.
            bookCabRequest.setDropAddress(((IntercityCabSearchRequest) cabSearchRequest).getDestinationCity().getCity());
        }

        return populate(context, bookCabRequest, cabSearchRequest, cabResult, pickLater);
    }

    /**
     * Fills the given request in place and returns the same instance. cabResult, its provider and
     * cabSearchRequest are dereferenced without checks, so all must be non-null.
     */
    private static BookCabRequest populate(Context context, BookCabRequest bookCabRequest, CabSearchRequest cabSearchRequest, CabResult cabResult,
                                           boolean pickLater) {

        bookCabRequest.setCity(cabResult.getCity());
        bookCabRequest.setProviderId(cabResult.getCabProvider().getCabProviderId());
        bookCabRequest.setProviderName(cabResult.getCabProvider().getCabProviderName());
        // This display name is replaced further down by the result's own display name.
        bookCabRequest.setDisplayName(cabResult.getCabProvider().getCabProviderName());
        bookCabRequest.setProviderPhoneNumber(cabResult.getCabProvider().getPhoneNumber());

        // Landmarks are always blank, and area and address on each side get the same search text.
        bookCabRequest.setLandmark("");
        bookCabRequest.setPickUpAddress(cabSearchRequest.getAddress());
        bookCabRequest.setPickUpArea(cabSearchRequest.getAddress());
        bookCabRequest.setDropAddress(cabSearchRequest.getDestinationAddress());
        bookCabRequest.setDropArea(cabSearchRequest.getDestinationAddress());
        bookCabRequest.setDropLatitude(cabSearchRequest.getDestinationLatitude());
        bookCabRequest.setDropLongitude(cabSearchRequest.getDestinationLongitude());
        bookCabRequest.setDropLandmark("");
        bookCabRequest.setPickUpLatitude(cabSearchRequest.getLatitude());
        bookCabRequest.setPickUpLongitude(cabSearchRequest.getLongitude());
        bookCabRequest.setCabFilter(cabResult.getCabFilter());

        bookCabRequest.setTripTimePulserate(cabResult.getPerMinuteRate());

        bookCabRequest.setExtraKmFare(String.valueOf(cabResult.getBaseFare()));
        bookCabRequest.setBaseKm(String.valueOf(cabResult.getMinimumKM()));
        bookCabRequest.setBaseFare(String.valueOf(cabResult.getMinimumFare()));
        bookCabRequest.setPickLater(pickLater);
        bookCabRequest.setCabType(cabResult.getCabCategory());
        bookCabRequest.setCabTypeFormatted(cabResult.getDisplayNameOrProvider());
        bookCabRequest.setCabTypeFilterName(cabResult.getFilterDisplayName());

        bookCabRequest.setDisplayName(cabResult.getDisplayName());
        bookCabRequest.setDestinationRequired(cabResult.isDestinationRequired());
        // Boxes the result's distance from the driver into the Double field.
        bookCabRequest.setDistance(Double.valueOf(cabResult.getDistanceFromDriver()));
        bookCabRequest.setEditDestinationSupported(cabResult.isEditDestinationSupported());

        // fareId stays null when the result has no fare estimate, and toJson then leaves the
        // fareId key out.
        bookCabRequest.setFareId(cabResult.getFareEstimate() != null ? cabResult.getFareEstimate().getFareId() : null);
        bookCabRequest.setSeatCount(1);

        // Only the ETA text gets the fixed "5" when the duration is 0; the pickup-time calculation
        // below still adds the raw duration, so that case gets the current time.
        if (cabResult.getDuration() == 0) {
            bookCabRequest.setEstimatedArrivelTime("5");
        } else {
            bookCabRequest.setEstimatedArrivelTime(String.valueOf(cabResult.getDuration()));
        }
        // For pick-now bookings the pickup time is the current time plus the duration in minutes.
        // For example, a request at 10:00 with duration 7 gets 10:07, while provider 203 gets
        // 10:16.
        if (!pickLater) {
            Calendar pickUpDateCalendar = Calendar.getInstance();
            // Provider 203 always gets a fixed 16 minute lead time
            if (bookCabRequest.getProviderId() == 203L) {
                pickUpDateCalendar.add(Calendar.MINUTE, 16);
            } else {
                pickUpDateCalendar.add(Calendar.MINUTE, cabResult.getDuration());
            }
            bookCabRequest.setPickUpDate(pickUpDateCalendar.getTime());
        }

        // The token manager takes an int id, so the long provider id is narrowed first. The token
        // is copied only when hasValidToken reports one; otherwise accessToken stays null and
        // toJson sends an empty string.
        int providerId = (int) cabResult.getCabProvider().getCabProviderId();

        if (com.jalrono.cabslib.login.AuthTokenManager.getInstance(context).hasValidToken(providerId)) {
            bookCabRequest.setAccessToken(com.jalrono.cabslib.login.AuthTokenManager.getInstance(context).getAccessToken(providerId).getAccessTokenValue());
        }

        bookCabRequest.setProductType(cabSearchRequest.getProductType());

        // Each link in the chain is checked: a missing country map, a null or empty contact list,
        // or a null first contact keeps the phone number set earlier from the provider. Otherwise
        // the first contact's number replaces it.
        if (cabResult.getCabProvider().getCountryToContactNumber() != null &&
                cabResult.getCabProvider().getCountryToContactNumber().getCabProviderContactList() != null &&
                !cabResult.getCabProvider().getCountryToContactNumber().getCabProviderContactList().isEmpty() &&
                cabResult.getCabProvider().getCountryToContactNumber().getCabProviderContactList().get(0) != null)
        {
            bookCabRequest.setProviderPhoneNumber(cabResult.getCabProvider().getCountryToContactNumber().getCabProviderContactList().get(0).getNumber());
        }

        // Intercity searches override values set above. The drop address becomes the destination
        // city name, and the pickup date becomes the departure date, replacing any
        // now-plus-duration time. Only this branch sets cabId and the city fields.
        if (cabSearchRequest instanceof IntercityCabSearchRequest) {
            IntercityCabSearchRequest intercityRequest = (IntercityCabSearchRequest) cabSearchRequest;
            bookCabRequest.setCabId(cabResult.getCabId());

            bookCabRequest.setDestinationCity(intercityRequest.getDestinationCity());
            bookCabRequest.setDropAddress(intercityRequest.getDestinationCity().getCity());
            bookCabRequest.setOriginCity(intercityRequest.getOriginCity());
            bookCabRequest.setViaCities(intercityRequest.getViaCities());
            bookCabRequest.setDropDate(intercityRequest.getReturnDate());
            bookCabRequest.setPickUpDate(intercityRequest.getDepartureDate());

        }

        bookCabRequest.setAcType(cabResult.getAcType());

        bookCabRequest.setEstimatedFare(cabResult.getEstimatedFare());
        bookCabRequest.setTypeId(cabResult.getTypeId());

        bookCabRequest.setCancellationReasonRequired(cabResult.getCabProvider().isCancellationReasonRequired());
        bookCabRequest.setRideTrackingSupported(cabResult.getCabProvider().isRideTrackingSupported());

        return bookCabRequest;
    }

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    public boolean isPickLater() {
        return pickLater;
    }

    public void setPickLater(boolean pickLater) {
        this.pickLater = pickLater;
    }

    public void setCabType(String cabType) {
        this.cabType = cabType;
    }

    public void setCabTypeFormatted(String cabTypeFormatted) {
        this.cabTypeFormatted = cabTypeFormatted;
    }

    public String getCabType() {
        return cabType;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getDistance() {
        return distance;
    }

    public String getEstimatedArrivelTime() {
        return estimatedArrivelTime;
    }

    public void setEstimatedArrivelTime(String estimatedArrivelTime) {
        this.estimatedArrivelTime = estimatedArrivelTime;
    }

    public void setAcType(int acType) {
        this.acType = acType;
    }

    public int getAcType() {
        return acType;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    /**
     * Builds the booking body from the getters. productType must be non-null. For any product type
     * other than INTRACITY, cabType, originCity and destinationCity must also be non-null, because
     * they are dereferenced without checks.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject o = new JSONObject();
        o.put("providerId", getProviderId());
        // Dates go out as the ddMMyyyy date directly followed by CabUtils.formatTime's text for
        // the same Date, with no separator between them.
        o.put("pickUpDate", DateFormatter.format(getPickUpDate(), "ddMMyyyy") + CabUtils.formatTime(getPickUpDate()));
        o.put("pickUpLatitude", getPickUpLatitude());
        o.put("pickUpLongitude", getPickUpLongitude());
        o.put("pickUpArea", getPickUpArea());
        o.put("pickUpAddress", getPickUpAddress());
        // A missing drop area or address becomes an empty string, so both keys are always present.
        o.put("dropArea", getDropArea() != null ? getDropArea() : "");
        o.put("dropAddress", getDropAddress() != null ? getDropAddress() : "");
        o.put("dropLatitude",  getDropLatitude());
        o.put("dropLongitude", getDropLongitude());
        o.put("pickUpMode", isPickLater() ? "LATER" : "NOW");
        o.put("cabType", getCabTypeFilterName());
        o.put("accessToken", getAccessToken() != null ? getAccessToken() : "");
        o.put("destinationRequired", isDestinationRequired());
        o.put("productSubType", getProductType().getProductType());
        // acType is sent as a string even though the field is an int.
        o.put("acType", String.valueOf(getAcType()));
        o.put("estimatedFare", getEstimatedFare());
        o.put("displayName", getDisplayName());
        o.put("eta", getEstimatedArrivelTime());
        // When no payment method is set, the null value makes org.json leave this key out instead
        // of writing a null entry.
        o.put("paymentMethodId", getPaymentMethod() !=null ? getPaymentMethod().getPaymentMethodId() : null);
        o.put("seats", getSeatCount());

        // fareId, couponCode, typeId and surgeConfirmId are added only when non-empty, so the
        // receiver must treat all four as optional.
        if (StringUtils.isNotEmpty(getFareId())) {
            o.put("fareId", getFareId());
        }

        if (StringUtils.isNotEmpty(getCouponCode())) {
            o.put("couponCode", getCouponCode());
        }

        if (StringUtils.isNotEmpty(getTypeId())) {
            o.put("typeId", getTypeId());
        }

        if (StringUtils.isNotEmpty(getSurgeConfirmId())) {
            o.put("surgeConfirmId", getSurgeConfirmId());
        }

        // put overwrites an existing name, so for non-INTRACITY products the cabType written above
        // becomes the upper-cased cab category. id falls back to an empty string, and the origin
        // and destination city xids are added.
        if(getProductType()!=ProductType.INTRACITY) {
            o.put("cabType", getCabType().toUpperCase());
            o.put("id", StringUtils.isNotEmpty(getCabId()) ? getCabId() : "");
            o.put("originCityId", getOriginCity().getXid());
            o.put("destinationCityId", getDestinationCity().getXid());
            // Only these two product types carry a return date, so dropDate must be set for them
            // before serializing.
            if (getProductType() == ProductType.INTERCITY || getProductType() == ProductType.MULTIWAY_INTERCITY) {
                o.put("dropDate", DateFormatter.format(getDropDate(), "ddMMyyyy") + CabUtils.formatTime(getDropDate()));
            }
        }

        return o;
    }

}
