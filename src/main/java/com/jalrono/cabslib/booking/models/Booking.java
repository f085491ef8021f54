/*
 * Holds the state of one cab booking as a serializable bean. It is filled through setters, or with
 * request details by copyFromRequest, and toJsonObject turns it into a JSON object that nests the
 * JSON of its fare segments and trip info. The BookingStatus enum maps status code strings to
 * constants and display labels. isTerminalStatus, isBookingActive and isRideOngoing classify the
 * current status, and isBookingExpired adds a check of the booking time against the clock.
 * getDisplayCarName and getSurchargeText build display strings from the car and surcharge fields.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.models.Surcharge;
import com.jalrono.lib.components.result.JsonConvertible;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.ARRIVING;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.BOOKED;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.BOOKING_EXPIRED;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.BOOKING_FAILURE;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.CALL_DRIVER;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.CANCELLED;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.DRIVER_ASSIGNED;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.IN_PROGRESS;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.NO_BOOKING;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.PAYMENT_FAILURE;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.REJECTED;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.RIDE_COMPLETE;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.RIDE_END;
import static com.jalrono.cabslib.booking.models.Booking.BookingStatus.RIDE_STARTED;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * All the getters in this class with datatype String must be checked for null in
 * the calling function.
 */
public class Booking implements com.jalrono.lib.auth.common.AuthResult, JsonConvertible, Serializable {

    /**
     * Changing this value makes previously serialized Booking instances fail to deserialize with
     * InvalidClassException. For writing to succeed, every non-transient field's runtime object,
     * list elements and the CabResult and Surcharge objects included, must itself be serializable,
     * so a new field type has to be Serializable or marked transient.
     */
    private static final long serialVersionUID = -5347760241294821325L;

    private List<WayPoint> wayPoints;
    private boolean activeBooking;
    private HashMap<String, Object> redirectParmas;
    private List<Rider> riders;
    private List<FareBreakupSegment> fareBreakup;
    private String displayText;
    private String dropAddress;
    private String bookingId;
    /**
     * Starts as an empty string rather than null, so getMessage returns a non-null value until a
     * caller sets null; toJsonObject leaves the key out while it is empty.
     */
    private String message = "";
    private String driverName;
    private String cabNumber;
    private String driverNumber;
    private Location driverLocation;
    private String carModel;
    private String carType;
    private List<String> viaCities;
    private Quantity distance;
    private boolean error;
    /**
     * Null until set. Every status check treats null as not terminal, not active and not ongoing,
     * so isBookingExpired then decides on the time test alone.
     */
    private BookingStatus bookingStatus;
    private Double eta;
    private int tripDurationDays;
    private boolean cancellationReasonRequired;
    private Double dropEta;
    private Quantity duration;
    private boolean bookingConfirmed;
    /**
     * Two-element coordinate array. copyFromRequest stores longitude at index 0 and latitude at
     * index 1, the reverse of the Location constructor's order, and toJsonObject emits it in that
     * same order.
     */
    private double[] pickUpLocation;
    /**
     * Same longitude-then-latitude layout as pickUpLocation.
     */
    private double[] dropLocation;
    /**
     * Epoch milliseconds of the pick-up time as copyFromRequest sets it; isBookingExpired reads it
     * through a Date.
     */
    private long bookingDate;
    /**
     * CancelCabRequest.buildFromBooking treats 0 here as unset and falls back to parsing
     * providerMongoId.
     */
    private int providerId;
    private boolean app;
    private String pickupAddress;
    private String id;
    private String email;
    private String mobile;
    private String providerMongoId;
    private String providerNumber;
    private String providerName;
    private boolean rideTrackingSupported;
    private String cabDisplayName;
    private Long dropDate;
    /**
     * Read only through getSurchargeText, which returns null while this is null.
     */
    private Surcharge surcharge;
    private Double grandTotal;
    private Double providerBalance;
    private String destinationCity;
    private long originCityId;
    private String originCity;
    private long destinationCityId;
    private long queryDate;
    private boolean wait;
    private boolean myfSearch;
    private String couponApplied;
    private String carTypeId;
    private String redirectionUrl;
    private String callId;
    private CancellationType cancellationType;
    private ProductType productType;
    private CabResult cabResult;
    private String surgeConfirmId;
    private String surgeConfirmUrl;
    private boolean driverCancelled;
    private String driverPic;
    private double driverRating;
    private boolean editDestinationSupported;
    private String disclaimer;
    private TripInfo tripInfo;
    private String tripStartOtp;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public Location getDriverLocation() {
        return this.driverLocation;
    }

    public void setDriverLocation(Location location) {
        this.driverLocation = location;
    }

    public Double getEta() {
        return eta;
    }

    public void setEta(Double eta) {
        this.eta = eta;
    }

    public Surcharge getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(Surcharge surcharge) {
        this.surcharge = surcharge;
    }

    public Double getGrandTotal() {
        return this.grandTotal;
    }

    public void setGrandTotal(final Double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setProviderBalance(final Double providerBalance) {
        this.providerBalance = providerBalance;
    }

    public TripInfo getTripInfo() {
        return tripInfo;
    }

    public void setTripInfo(TripInfo tripInfo) {
        this.tripInfo = tripInfo;
    }

    public List<FareBreakupSegment> getFareBreakup() {
        return fareBreakup;
    }

    public void setFareBreakup(List<FareBreakupSegment> fareBreakup) {
        this.fareBreakup = fareBreakup;
    }

    public Quantity getDuration() {
        return duration;
    }

    public void setDuration(Quantity duration) {
        this.duration = duration;
    }

    public void setDistance(Quantity distance) {
        this.distance = distance;
    }

    public CabResult getCabResult() {
        return cabResult;
    }

    public void setCabResult(CabResult cabResult) {
        this.cabResult = cabResult;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        this.redirectionUrl = redirectionUrl;
    }


    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setDropDate(Long dropDate) {
        this.dropDate = dropDate;
    }

    public Long getDropDate() {
        return dropDate;
    }


    public void setViaCities(List<String> viaCities) {
        this.viaCities = viaCities;
    }

    public List<String> getViaCities() {
        return viaCities;
    }

    public String getProviderNumber() {
        return providerNumber;
    }

    public void setProviderNumber(String providerNumber) {
        this.providerNumber = providerNumber;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }


    public boolean isMyfSearch() {
        return myfSearch;
    }

    public void setMyfSearch(boolean myfSearch) {
        this.myfSearch = myfSearch;
    }

    public void setActiveBooking(boolean activeBooking) {
        this.activeBooking = activeBooking;
    }

    public boolean isActiveBooking() {
        return activeBooking;
    }

    public boolean isWait() {
        return wait;
    }

    public void setWait(boolean wait) {
        this.wait = wait;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCabDisplayName() {
        return cabDisplayName;
    }

    public void setCabDisplayName(String cabDisplayName) {
        this.cabDisplayName = cabDisplayName;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public String getTripStartOtp() {
        return tripStartOtp;
    }

    public void setTripStartOtp(String tripStartOtp) {
        this.tripStartOtp = tripStartOtp;
    }

    public double[] getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(double[] dropLocation) {
        this.dropLocation = dropLocation;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCabNumber() {
        return cabNumber;
    }

    public void setCabNumber(String cabNumber) {
        this.cabNumber = cabNumber;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public long getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(long bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public double[] getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(double[] pickUpLoaction) {
        this.pickUpLocation = pickUpLoaction;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isBookingConfirmed() {
        return bookingConfirmed;
    }

    public void setBookingConfirmed(boolean bookingConfirmed) {
        this.bookingConfirmed = bookingConfirmed;
    }


    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public BookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(BookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    public String getProviderMongoId() {
        return providerMongoId;
    }

    public CancellationType getCancellationType() {
        return cancellationType;
    }

    public void setCancellationType(CancellationType cancellationType) {
        this.cancellationType = cancellationType;
    }

    public void setProviderMongoId(String providerMongoId) {
        this.providerMongoId = providerMongoId;
    }

    public long getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(long queryDate) {
        this.queryDate = queryDate;
    }

    public long getDestinationCityId() {
        return destinationCityId;
    }

    public void setDestinationCityId(long destinationCityId) {
        this.destinationCityId = destinationCityId;
    }

    public long getOriginCityId() {
        return originCityId;
    }

    public void setOriginCityId(long originCityId) {
        this.originCityId = originCityId;
    }

    public void setTripDurationDays(int tripDuration) {
        this.tripDurationDays = tripDuration;
    }

    public boolean isRideTrackingSupported() {
        return rideTrackingSupported;
    }

    public void setRideTrackingSupported(boolean rideTrackingSupported) {
        this.rideTrackingSupported = rideTrackingSupported;
    }

    public String getOriginCity() {
        return originCity;
    }

    public void setOriginCity(String originCity) {
        this.originCity = originCity;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public void setCouponApplied(String couponApplied) {
        this.couponApplied = couponApplied;
    }

    public Double getDropEta() {
        return dropEta;
    }

    public void setDropEta(Double dropEta) {
        this.dropEta = dropEta;
    }

    /**
     * Narrower than isBookingActive: DRIVER_ASSIGNED is active there but not ongoing here, so a
     * booking whose driver has just been assigned gives true from isBookingActive and false from
     * this method.
     */
    public boolean isRideOngoing() {
        BookingStatus status = getBookingStatus();

        if (status == null) {
            return false;
        }

        boolean rideOngoing = (status == BookingStatus.BOOKED
                || status == BookingStatus.CALL_DRIVER
                || status == BookingStatus.IN_PROGRESS
                || status == BookingStatus.RIDE_STARTED
                || status == BookingStatus.ARRIVING);

        return rideOngoing;
    }

    public void setSurgeConfirmId(String surgeConfirmId) {
        this.surgeConfirmId = surgeConfirmId;
    }

    public String getSurgeConfirmUrl() {
        return surgeConfirmUrl;
    }

    public void setSurgeConfirmUrl(String surgeConfirmUrl) {
        this.surgeConfirmUrl = surgeConfirmUrl;
    }

    public void setDriverCancelled(boolean driverCancelled) {
        this.driverCancelled = driverCancelled;
    }

    public String getDriverPic() {
        return driverPic;
    }

    public void setDriverPic(String driverPic) {
        this.driverPic = driverPic;
    }

    public double getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    public void setEditDestinationSupported(boolean editDestinationSupported) {
        this.editDestinationSupported = editDestinationSupported;
    }

    public boolean isCancellationReasonRequired() {
        return cancellationReasonRequired;
    }

    public void setCancellationReasonRequired(boolean cancellationReasonRequired) {
        this.cancellationReasonRequired = cancellationReasonRequired;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public List<Rider> getRiders() {
        return riders;
    }

    public void setRiders(List<Rider> riders) {
        this.riders = riders;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * Starts from cabDisplayName, else carType, else an empty string, then adds carModel only when
     * it is non-empty and differs, ignoring case, from that base. Display name Sedan with model
     * Dzire gives Sedan (Dzire), model sedan gives just Sedan, and no display name or type with
     * model Dzire gives Dzire.
     */
    public String getDisplayCarName() {
        StringBuilder displayCarType = new StringBuilder();
        displayCarType.append(StringUtils.isNotEmpty(getCabDisplayName()) ? getCabDisplayName()
                : (getCarType() != null ? getCarType() : ""));

        // The short-circuit matters: getCarModel is only dereferenced for the comparison after
        // StringUtils reports it non-empty.
        if (!StringUtils.isNotEmpty(getCarModel()) || getCarModel().equalsIgnoreCase(displayCarType.toString())) {
            return displayCarType.toString();
        }

        // Reached only with a distinct non-empty model; an empty base takes the model alone, which
        // avoids a leading space and parentheses.
        if (StringUtils.isEmpty(displayCarType.toString())) {
            displayCarType.append(getCarModel());
        } else {
            displayCarType.append(" (" + getCarModel() + ")");
        }

        return displayCarType.toString();
    }

    /**
     * Returns null when there is no surcharge. A MULITPLIER surcharge shows its value followed by
     * x, so a value rendered as 1.5 becomes 1.5x. Any other type, a null type included, shows the
     * value after a plus sign, exactly as String.valueOf renders it.
     */
    public String getSurchargeText() {
        String surcharge = null;
        Surcharge surchargeObj = getSurcharge();
        if (surchargeObj != null) {
            if (surchargeObj.getSurchargeType() == Surcharge.SURCHARGETYPE.MULITPLIER) {
                surcharge = String.valueOf(surchargeObj.getValue()) + "x";
            } else {
                surcharge = "+" + String.valueOf(surchargeObj.getValue());
            }
        }
        return surcharge;
    }

    public boolean hasTripInfo() {
        return getTripInfo() != null ? true : false;
    }

    public List<WayPoint> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject bookingObject = new JSONObject();

        bookingObject.put("id", getId());
        bookingObject.put("bookingId", getBookingId());
        bookingObject.put("providerId", getProviderId());
        bookingObject.put("email", getEmail());
        bookingObject.put("mobile", getMobile());
        if (StringUtils.isNotEmpty(getCallId())) {
            bookingObject.put("callId", getCallId());
        }

        if (StringUtils.isNotEmpty(getMessage())) {
            bookingObject.put("message", getMessage());
        }

        bookingObject.put("error", isError());
        bookingObject.put("bookingConfirmed", isBookingConfirmed());

        if (StringUtils.isNotEmpty(getDriverName())) {
            bookingObject.put("driverName", getDriverName());
        }

        if (StringUtils.isNotEmpty(getCabNumber())) {
            bookingObject.put("cabNumber", getCabNumber());
        }

        if (StringUtils.isNotEmpty(getDriverNumber())) {
            bookingObject.put("driverNumber", getDriverNumber());
        }

        if (StringUtils.isNotEmpty(getCarType())) {
            // The JSON key is cabType although the field is carType; readers of this object must
            // use that name.
            bookingObject.put("cabType", getCarType());
        }

        JSONArray pickUpLoactionArray = new JSONArray();
        // Indexes 0 and 1 are read directly, so pickUpLocation must be set to an array of at least
        // two entries before this call. A null array throws NullPointerException and a shorter one
        // throws ArrayIndexOutOfBoundsException.
        pickUpLoactionArray.put(getPickUpLocation()[0]);
        pickUpLoactionArray.put(getPickUpLocation()[1]);

        bookingObject.put("bookingDate", getBookingDate());
        bookingObject.put("pickupAddress", getPickupAddress());
        bookingObject.put("pickupLocation", pickUpLoactionArray);
        bookingObject.put("dropAddress", getDropAddress());

        JSONArray dropLocationArray = new JSONArray();
        // dropLocation carries the same two-entry precondition as pickUpLocation.
        dropLocationArray.put(getDropLocation()[0]);
        dropLocationArray.put(getDropLocation()[1]);
        bookingObject.put("dropLocation", dropLocationArray);

        // The status is written lower-cased, so BOOKED becomes booked, and customerCancelled is
        // true only for CANCELLED. With a null status both keys are omitted.
        if (getBookingStatus() != null) {
            if (getBookingStatus().getStatusCode() != null) {
                bookingObject.put("status", getBookingStatus().getStatusCode().toLowerCase());
                if (BookingStatus.CANCELLED.getStatusCode().equalsIgnoreCase(getBookingStatus().getStatusCode())) {
                    bookingObject.put("customerCancelled", true);
                } else {
                    bookingObject.put("customerCancelled", false);
                }
            }
        }

        bookingObject.put("app", true);
        bookingObject.put("productSubType", ProductType.INTRACITY.getProductType());
        bookingObject.put("providerMongoId", getProviderMongoId());
        bookingObject.put("dropDate", getDropDate());
        bookingObject.put("queryDate", getQueryDate());
        bookingObject.put("originCityId", getOriginCityId());
        bookingObject.put("destinationCityId", getDestinationCityId());
        bookingObject.put("carModel", getCarModel());
        // Emits the enum's code, Server or CALL, which fromCancelType maps back
        // case-insensitively.
        if (getCancellationType() != null) {
            bookingObject.put("cancelType", getCancellationType().getCancelType());
        }

        bookingObject.put("providerNumber", getProviderNumber());
        bookingObject.put("providerName", getProviderName());

        // viaCities is written only when the list has at least one entry; a null or empty list
        // leaves the key out.
        if (this.viaCities != null) {
            JSONArray viaCitiesJson = new JSONArray();
            for (String v : this.viaCities) {
                viaCitiesJson.put(v);
            }

            if (viaCitiesJson.length() > 0) {
                bookingObject.put("viaCities", viaCitiesJson);
            }
        }

        bookingObject.put("eta", getEta());
        bookingObject.put("grandTotal", getGrandTotal());
        // Only the numeric value of duration goes out under tripDuration; its units are not
        // written.
        if (getDuration() != null) {
            bookingObject.put("tripDuration", getDuration().getValue());
        }

        // fareBreakup is always present, as an empty array when the list is null, unlike viaCities
        // which is left out.
        JSONArray fareBreakupList = new JSONArray();
        if(this.fareBreakup!=null) {
            for (FareBreakupSegment fareBreakup : this.fareBreakup) {
                fareBreakupList.put(fareBreakup.toJsonObject());
            }
        }

        bookingObject.put("fareBreakup", fareBreakupList);


        // tripInfo is nested as its own object, with snake_case keys, only when set.
        if(this.tripInfo!=null){
            bookingObject.put("tripInfo",tripInfo.toJsonObject());
        }


        return bookingObject;
    }



    /**
     * A booking in a terminal status, or whose booking time lies more than four hours
     * in the past, counts as expired.
     */
    public boolean isBookingExpired() {
        // Terminal statuses return before any clock read, so a cancelled booking counts as expired
        // even with a future pick-up time.
        if (isTerminalStatus()) {
            return true;
        }

        Calendar now = Calendar.getInstance();
        Calendar bookingDateCalendar = Calendar.getInstance();
        bookingDateCalendar.setTime(new Date(getBookingDate()));

        // Seconds from now until the booking time: positive means still ahead, zero or negative
        // means it has passed. MILLISECONDS.toSeconds truncates toward zero, so a booking less
        // than a second away yields 0 and takes the past branch, where it is not expired.
        long timeLaspedInBooking = MILLISECONDS.toSeconds(bookingDateCalendar.getTimeInMillis() - now.getTimeInMillis());
        if (timeLaspedInBooking > 0) {
            return false;
        } else {
            // Expired only strictly beyond 4 hours, or 14400 seconds. A booking 5 hours old gives
            // 18000 > 14400 and is expired, while one exactly 4 hours old gives 14400 and is not.
            // Statuses that are neither terminal nor active, such as PROCESSING or
            // PAYMENT_PENDING, reach this test too.
            return java.lang.Math.abs(timeLaspedInBooking) > HOURS.toSeconds(4);
        }
    }

    /**
     * Eight statuses count as terminal, and a null status matches none and yields false. A status
     * added to BookingStatus that should end a booking must be listed here, or isBookingExpired
     * applies only the four-hour rule to it.
     */
    public boolean isTerminalStatus() {
        return CANCELLED.equals(getBookingStatus()) || RIDE_COMPLETE.equals(getBookingStatus())
                || RIDE_END.equals(getBookingStatus()) || NO_BOOKING.equals(getBookingStatus())
                || REJECTED.equals(getBookingStatus()) || PAYMENT_FAILURE.equals(getBookingStatus())
                || BOOKING_FAILURE.equals(getBookingStatus()) || BOOKING_EXPIRED.equals(getBookingStatus());
    }

    /**
     * Six statuses count as active, DRIVER_ASSIGNED among them, and none of them is terminal.
     * PROCESSING, APPROVED, SUPPLIER_ACCEPTED, PAYMENT_PENDING, SURGE_PRICING and
     * ALLOTMENT_RETRYING are neither active nor terminal; a null status gives false.
     */
    public boolean isBookingActive() {
        return BOOKED == getBookingStatus() || CALL_DRIVER == getBookingStatus() || IN_PROGRESS == getBookingStatus()
                || RIDE_STARTED == getBookingStatus() || DRIVER_ASSIGNED == getBookingStatus()
                || ARRIVING == getBookingStatus();
    }

    /**
     * Copies the details of the request onto the given booking.
     */
    public static Booking copyFromRequest(Booking booking, BookCabRequest bookCabRequest) {
        // Mutates and returns the same booking instance. Fields the request does not cover, such
        // as bookingId or status, keep their prior values. The request's pick-up date must be
        // non-null, since getTime is called on it directly.
        booking.setBookingDate(bookCabRequest.getPickUpDate().getTime());
        booking.setPickupAddress(bookCabRequest.getPickUpAddress());
        // Longitude goes first and latitude second; toJsonObject and any reader of
        // getPickUpLocation rely on this order.
        booking.setPickUpLocation(new double[]{bookCabRequest.getPickUpLongitude(), bookCabRequest.getPickUpLatitude()});

        // Without a cab filter, carType and cabDisplayName keep whatever the booking already held.
        if (bookCabRequest.getCabFilter() != null) {
            booking.setCarType(bookCabRequest.getCabFilter().getType());
            booking.setCabDisplayName(bookCabRequest.getCabFilter().getDisplayName());
        }

        // Applied after the cab filter, so a non-empty display name on the request overrides the
        // filter's.
        if (StringUtils.isNotEmpty(bookCabRequest.getDisplayName())) {
            booking.setCabDisplayName(bookCabRequest.getDisplayName());
        }

        booking.setDropAddress(bookCabRequest.getDropAddress());
        // Same longitude-first order as the pick-up array.
        booking.setDropLocation(new double[]{bookCabRequest.getDropLongitude(), bookCabRequest.getDropLatitude()});
        booking.setMobile(bookCabRequest.getCustomerPhoneNumber());
        booking.setEmail(bookCabRequest.getCustomerEmail());
        booking.setProductType(bookCabRequest.getProductType());
        booking.setRideTrackingSupported(bookCabRequest.isRideTrackingSupported());
        booking.setCarTypeId(bookCabRequest.getTypeId());
        booking.setEditDestinationSupported(bookCabRequest.isEditDestinationSupported());
        return booking;
    }

    /**
     * Immutable label-and-amount pair. Its JSON uses the snake_case keys display_text and value,
     * and Booking.toJsonObject collects these objects into the fareBreakup array.
     */
    public static class FareBreakupSegment implements JsonConvertible,Serializable {

        private String displayText;
        private Double value;

        public FareBreakupSegment(String displayText, Double value) {
            this.displayText = displayText;
            this.value = value;
        }

        public String getDisplayText() {
            return displayText;
        }

        public Double getValue() {
            return value;
        }

        @Override
        public JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("display_text", getDisplayText());
            jsonObject.put("value", getValue());
            return jsonObject;
        }
    }

    /**
     * Immutable coordinate pair taking latitude first, opposite to the longitude-first arrays used
     * for pick-up and drop. It has no JSON form, and toJsonObject does not write driverLocation.
     */
    public static class Location implements Serializable {
        private Double latitude;
        private Double longitude;

        public Location(final Double latitude, final Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public Double getLatitude() {
            return this.latitude;
        }

        public Double getLongitude() {
            return this.longitude;
        }
    }

    /**
     * Immutable number with a unit string, used for distance, duration and wait time. Its JSON key
     * is unit, singular, though the getter is getUnits.
     */
    public static class Quantity implements JsonConvertible, Serializable {

        private Double value;
        private String units;


        public Quantity(final Double value, final String units) {
            this.value = value;
            this.units = units;
        }

        public Double getValue() {
            return this.value;
        }

        public String getUnits() {
            return this.units;
        }

        @Override
        public JSONObject toJsonObject() throws JSONException {
            final JSONObject reqJsonObj = new JSONObject();
            reqJsonObj.put("value", getValue());
            reqJsonObj.put("unit", getUnits());
            return reqJsonObj;
        }
    }

    /**
     * Mutable trip summary attached to a booking. Its JSON carries only the four amounts and the
     * nested distance and wait time, so description, display amount, ride time, convenience charge
     * and the billing flag stay out of it.
     */
    public static class TripInfo implements JsonConvertible, Serializable {

        private String tripInfoDescription;
        private String displayAmount;
        private Double amount;
        private Double payableAmount;
        private Long rideTime;
        private Double discount;
        private Double advance;
        private Double convienceCharge;
        /**
         * Defaults to true, so a new TripInfo counts as billable until set otherwise.
         */
        private boolean billingEnabled = true;

        private Quantity distance;

        /**
         * time waited by a rider
         */
        private Quantity waitTime;


        public Long getRideTime() {
            return rideTime;
        }

        public void setRideTime(Long rideTime) {
            this.rideTime = rideTime;
        }

        public String getDisplayAmount() {
            return displayAmount;
        }

        public void setDisplayAmount(String displayAmount) {
            this.displayAmount = displayAmount;
        }


        public Quantity getDistance() {
            return distance;
        }

        public void setDistance(Quantity distance) {
            this.distance = distance;
        }

        public Quantity getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(Quantity waitTime) {
            this.waitTime = waitTime;
        }

        public Double getAmount() {
            return amount;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public Double getPayableAmount() {
            return payableAmount;
        }

        public void setPayableAmount(Double payableAmount) {
            this.payableAmount = payableAmount;
        }

        public Double getDiscount() {
            return discount;
        }

        public void setDiscount(Double discount) {
            this.discount = discount;
        }

        public Double getAdvance() {
            return advance;
        }

        public void setAdvance(Double advance) {
            this.advance = advance;
        }

        public Double getConvienceCharge() {
            return convienceCharge;
        }

        public void setConvienceCharge(Double convienceCharge) {
            this.convienceCharge = convienceCharge;
        }

        public String getTripInfoDescription() {
            return tripInfoDescription;
        }

        public void setTripInfoDescription(String tripInfoDescription) {
            this.tripInfoDescription = tripInfoDescription;
        }

        public boolean isBillingEnabled() {
            return billingEnabled;
        }

        public void setBillingEnabled(boolean billingEnabled) {
            this.billingEnabled = billingEnabled;
        }

        @Override
        public JSONObject toJsonObject() throws JSONException {
            // Null amounts drop out through org.json's put, and distance and wait_time are nested
            // only when set.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", getAmount());
            jsonObject.put("payable_amount", getPayableAmount());
            jsonObject.put("discount", getDiscount());
            jsonObject.put("advance", getAdvance());
            if (getDistance() != null) {
                jsonObject.put("distance", getDistance().toJsonObject());
            }
            if (getWaitTime() != null) {
                jsonObject.put("wait_time", getWaitTime().toJsonObject());
            }

            return jsonObject;
        }
    }


    /**
     * Two cancel kinds with their wire strings. The codes differ in case, Server and CALL, which
     * is harmless because lookups ignore case.
     */
    public enum CancellationType {
        SERVER("Server"),
        CALL("CALL");

        public String cancelType;

        private CancellationType(String cancelType) {
            this.cancelType = cancelType;
        }

        public String getCancelType() {
            return cancelType;
        }

        /**
         * Matches case-insensitively, so call gives CALL. A null or unknown string falls back to
         * SERVER instead of failing, since equalsIgnoreCase returns false for null.
         */
        public static CancellationType fromCancelType(String cancelType) {
            for (CancellationType t : values()) {
                if (t.getCancelType().equalsIgnoreCase(cancelType)) {
                    return t;
                }
            }

            return SERVER;
        }
    }

    /**
     * Each constant pairs a status code with a display label. BOOKED, CANCELLED and PROCESSING
     * have upper-case codes and the rest lower-case, but every lookup ignores case. Labels repeat,
     * for example RIDE_END and RIDE_COMPLETE both read Ride completed, so a label cannot be mapped
     * back to one status.
     */
    public enum BookingStatus {
        BOOKED("BOOKED", "Active"),
        CANCELLED("CANCELLED", "Booking cancelled"),
        PROCESSING("PROCESSING", "Booking in process"),
        PAYMENT_FAILURE("payment_failure", "Payment failed"),
        RIDE_STARTED("ride_started", "Ride in progress"),
        RIDE_END("ride_end", "Ride completed"),
        RIDE_COMPLETE("ride_complete", "Ride completed"),
        NO_BOOKING("no_booking", "Booking rejected"),
        CALL_DRIVER("call_driver", "Driver enroute"),
        ARRIVING("arriving", "Driver enroute"),
        IN_PROGRESS("in_progress", "Ride in progress"),
        APPROVED("approved", "Payment pending"),

        REJECTED("rejected", "No cabs found"),

        SUPPLIER_ACCEPTED("supplier_accepted", "Payment pending"),
        DRIVER_ASSIGNED("driver_assigned", "Driver assigned"),
        PAYMENT_PENDING("payment_pending","Payment pending"),
        BOOKING_FAILURE("booking_failure", "Booking failed"),
        BOOKING_EXPIRED("booking_expired", "Booking timed out"),
        SURGE_PRICING("surge_pricing", "Surcharge"),
        ALLOTMENT_RETRYING("allotment_retrying", "Searching Driver");

        private String bookingStatus;
        private String displayName;

        BookingStatus(String bookingStatus, String displayName) {
            this.bookingStatus = bookingStatus;
            this.displayName = displayName;
        }

        public String getStatusCode() {
            return bookingStatus;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Linear case-insensitive search over all twenty constants, so ride_started and
         * RIDE_STARTED both give RIDE_STARTED. A null, empty or unknown code gives REJECTED, which
         * is terminal, so such a booking reads as expired.
         */
        public static BookingStatus fromStatusCode(String statusCode) {
            for (BookingStatus t : values()) {
                if (t.getStatusCode().equalsIgnoreCase(statusCode)) {
                    return t;
                }
            }
            return REJECTED;
        }
    }
}
