/*
 * Carries the bus booking being made: the chosen seats mapped to passenger data, plus route, fare,
 * pickup and drop points, contact details and the seat block result. It is Serializable so it can
 * travel as an intent extra, which is how the web view screen receives it. getContactJson,
 * getPickupPointJson and getSeatsJson turn parts of it into small JSON objects for a form post and
 * return null when a put fails or the part is absent. toBookingJson builds the full booking
 * request and instead lets JSONException escape to the caller. UserBookingDetail is a non-static
 * inner class, so instances are made through newUserBookingDetail and hold a reference to the
 * detail that created them.
 */
package com.jalrono.lib.bus.detail.entity;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusBookingDetail implements Serializable {

    public static final String TAG = BusBookingDetail.class.getSimpleName();

    /**
     * Each seat maps to the passenger on it; it starts empty, but setSeatMap can replace it, even
     * with null. HashMap order is unspecified, so the seat order in the JSON output need not match
     * the order seats were picked.
     */
    private Map<BusSeatDetail, UserBookingDetail> seatMap = new HashMap<BusSeatDetail, UserBookingDetail>();

    private long originId;

    private long destinationId;

    private String busType;

    private String busOperator;

    private BusFare busFare;

    private PickupDropPoint pickupPoint;

    private PickupDropPoint dropPoint;

    private SeatBlock seatBlock;

    private String email;

    private String mobileNumber;

    /**
     * Sent only as the prefix in the primary traveller's contact block.
     */
    private String prefix;

    private String origin;

    private String destination;

    /**
     * Written into the booking request as text in the pattern yyyy-MM-dd HH:mm:ss.
     */
    private Date leaveDate;

    public void setDropPoint(PickupDropPoint dropPoint) {
        this.dropPoint = dropPoint;
    }

    public Map<BusSeatDetail, UserBookingDetail> getSeatMap() {
        return seatMap;
    }

    public long getOriginId() {
        return originId;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(long destinationId) {
        this.destinationId = destinationId;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public SeatBlock getSeatBlock() {
        return seatBlock;
    }

    public void setSeatBlock(SeatBlock seatBlock) {
        this.seatBlock = seatBlock;
    }

    public String getOrigin() {
        return origin;
    }

    public String getBusOperator() {
        return busOperator;
    }

    public void setBusOperator(String busOperator) {
        this.busOperator = busOperator;
    }

    public BusFare getBusFare() {
        return busFare;
    }

    public void setBusFare(BusFare busFare) {
        this.busFare = busFare;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Date getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(Date leaveDate) {
        this.leaveDate = leaveDate;
    }

    public void setSeatMap(Map<BusSeatDetail, UserBookingDetail> seatMap) {
        this.seatMap = seatMap;
    }

    public PickupDropPoint getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(PickupDropPoint pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Builds {"email": ..., "mobile": ...}; in org.json, putting a null value removes the key, so
     * a missing email gives an object without "email". It returns null only if a put throws.
     */
    public JSONObject getContactJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("mobile", mobileNumber);
        } catch (JSONException e) {
            object = null;
            Crashlytics.logException(e);
        }
        return object;

    }

    /**
     * Returns null when no pickup point is set. The "" + prefix turns each value into text, so ids
     * are sent as strings and a null field becomes the text "null". PickupTime is put as its own
     * type.
     */
    public JSONObject getPickupPointJson() {
        JSONObject object = null;
        if (getPickupPoint() != null) {
            object = new JSONObject();
            try {
                object.put("ProviderId", "" + pickupPoint.getProviderPickupDropId());
                object.put("PickupId", "" + pickupPoint.getPickUpDropId());
                object.put("PickupName", "" + pickupPoint.getLocality());
                object.put("PickupTime", (pickupPoint.getPickupDropPointTime()));
                object.put("Address", "" + pickupPoint.getAddress());
                object.put("Landmark", "" + pickupPoint.getLandmark());
                object.put("Phone", "" + pickupPoint.joinPhoneNos());
            } catch (JSONException e) {
                object = null;
                Crashlytics.logException(e);
            }
        }
        return object;
    }

    /**
     * Returns null for a null or empty seat map. Otherwise it returns one entry per seat, keyed by
     * seat number, e.g. {"A1": {"seatNo": "A1", "fare": ..., ...}}. A failed put makes the whole
     * result null and stops the loop, so callers get all seats or none.
     */
    public JSONObject getSeatsJson() {
        JSONObject object = null;
        if ((getSeatMap() != null) && (getSeatMap().size() > 0)) {
            object = new JSONObject();
            for (BusSeatDetail busSeatDetail : getSeatMap().keySet()) {
                UserBookingDetail userBookingDetail = getSeatMap().get(busSeatDetail);
                JSONObject seatJson = new JSONObject();
                try {
                    seatJson.put("seatNo", busSeatDetail.getSeatNumber());
                    seatJson.put("fare", busSeatDetail.getSeatFare());
                    // True only for SLEEPER seats; every other seat type gives false.
                    seatJson.put("isSleeper", busSeatDetail.getSeatType() == BusSeatDetail.SeatType.SLEEPER);
                    seatJson.put("gender", userBookingDetail.getGender());
                    seatJson.put("name", userBookingDetail.getName());
                    seatJson.put("age", userBookingDetail.getAge());
                    seatJson.put("primary", userBookingDetail.isPrimary());
                    // Keyed by seat number, so a later seat with the same number replaces an
                    // earlier one.
                    object.put(busSeatDetail.getSeatNumber(), seatJson);
                } catch (JSONException e) {
                    object = null;
                    Crashlytics.logException(e);
                    break;
                }
            }
        }
        return object;
    }

    /**
     * Needs busFare, pickupPoint and leaveDate set, and a passenger with a gender for every seat,
     * because these are read directly without null checks.
     */
    public JSONObject toBookingJson() throws JSONException {
        JSONObject bookingRequestJson = new JSONObject();

        JSONArray travellerSeatDetails = new JSONArray();
        JSONObject travellerSeatDetailsJson = null;
        // Adds one array element per seat, each holding a "busSeat" and a "traveller" object.
        for (BusSeatDetail busSeatDetail : seatMap.keySet()) {
            travellerSeatDetailsJson = new JSONObject();

            JSONObject busSeatDetailJson = new JSONObject();
            busSeatDetailJson.put("seatNumber", busSeatDetail.getSeatNumber());
            busSeatDetailJson.put("column", busSeatDetail.getColumn());
            busSeatDetailJson.put("row", busSeatDetail.getRow());

            if (busSeatDetail.getSeatType() == BusSeatDetail.SeatType.SLEEPER) {
                busSeatDetailJson.put("seatType", "sleeper");
            } else {
                busSeatDetailJson.put("seatType", "seat");
            }

            // Any status other than AVAILABLE is written as "B".
            if (busSeatDetail.getSeatStatus() == com.jalrono.lib.bus.common.entity.BusSeatDetail.Availability.AVAILABLE) {
                busSeatDetailJson.put("seatStatus", "A");
            } else {
                busSeatDetailJson.put("seatStatus", "B");
            }

            // Only a FEMALE reservation writes "F"; no reservation, or any other value, writes
            // "M".
            if (busSeatDetail.getReservedFor() != null && busSeatDetail.getReservedFor() == com.jalrono.lib.bus.common.entity.BusSeatDetail.Gender.FEMALE) {
                busSeatDetailJson.put("gender", "F");
            } else {
                busSeatDetailJson.put("gender", "M");
            }

            busSeatDetailJson.put("seatDeck", busSeatDetail.getSeatDeck());
            busSeatDetailJson.put("seatFare", busSeatDetail.getSeatFare());
            busSeatDetailJson.put("operatorServiceCharge", busSeatDetail.getOperatorServiceCharge());
            busSeatDetailJson.put("totalFare", (busSeatDetail.getTotalFare()));
            busSeatDetailJson.put("verticalBerth", busSeatDetail.getVerticalBerth());
            // With no reservation, the MALE abbreviation is used, matching the "M" default above.
            if (busSeatDetail.getReservedFor() != null) {
                busSeatDetailJson.put("reservedFor", (busSeatDetail.getReservedFor().getAbbreviation()));
            } else {
                busSeatDetailJson.put("reservedFor", (com.jalrono.lib.bus.common.entity.BusSeatDetail.Gender.MALE.getAbbreviation()));
            }

            JSONObject travellerJson = new JSONObject();
            travellerJson.put("title", "");
            // The passenger gender is free text compared ignoring case, so "Female" or "FEMALE"
            // gives "F" and anything else gives "M".
            if (seatMap.get(busSeatDetail).getGender().equalsIgnoreCase("female")) {
                travellerJson.put("gender", "F");
            } else {
                travellerJson.put("gender", "M");
            }

            travellerJson.put("firstName", seatMap.get(busSeatDetail).getName());
            travellerJson.put("age", seatMap.get(busSeatDetail).getAge());
            travellerJson.put("primary", seatMap.get(busSeatDetail).isPrimary());
            // Contact details go only on a traveller marked primary; other travellers carry name,
            // age and gender only.
            if (seatMap.get(busSeatDetail).isPrimary()) {
                JSONObject contactNumberJson = new JSONObject();
                // putOpt leaves out a null number or email instead of writing a key.
                contactNumberJson.putOpt("number", getMobileNumber());
                contactNumberJson.putOpt("emailId", getEmail());
                contactNumberJson.put("prefix", getPrefix());
                // The alternate number and the ID fields are added only when the passenger has a
                // non-empty ID type.
                if (StringUtils.isNotEmpty(seatMap.get(busSeatDetail).getIdType())) {
                    contactNumberJson.putOpt("alternateNumber", seatMap.get(busSeatDetail).getAltNumber());
                }
                travellerJson.put("contactNumber", contactNumberJson);
                if (StringUtils.isNotEmpty(seatMap.get(busSeatDetail).getIdType())) {
                    travellerJson.put("idType", seatMap.get(busSeatDetail).getIdType());
                    travellerJson.put("idNumber", seatMap.get(busSeatDetail).getIdNumber());
                    travellerJson.putOpt("address", seatMap.get(busSeatDetail).getAddress());
                }
            }

            travellerSeatDetailsJson.put("busSeat", busSeatDetailJson);
            travellerSeatDetailsJson.put("traveller", travellerJson);
            travellerSeatDetails.put(travellerSeatDetailsJson);
        }

        bookingRequestJson.put("travellerSeatDetails", travellerSeatDetails);
        // Provider, total and route id all come from the selected fare.
        bookingRequestJson.put("providerId", getBusFare().getProviderId());
        bookingRequestJson.put("total", getBusFare().getTotalFare());
        bookingRequestJson.put("originCityId", getOriginId());
        bookingRequestJson.put("destinationCityId", getDestinationId());
        bookingRequestJson.put("providerRouteId", getBusFare().getBusId());
        // The boarding point id is sent as a string, e.g. 123 becomes "123".
        bookingRequestJson.put("providerBoardingPointId", "" + getPickupPoint().getProviderPickupDropId());
        bookingRequestJson.put("providerBusOperator", getBusOperator());
        bookingRequestJson.put("providerBusType", getBusType());
        // Seconds are always included, as :00 when the date has none.
        bookingRequestJson.put("departureTime", DateFormatter.format(leaveDate, "yyyy-MM-dd HH:mm:ss"));

        return bookingRequestJson;
    }

    /**
     * An inner-class instance needs an enclosing object, so passengers are created through this
     * method and tied to this booking.
     */
    public UserBookingDetail newUserBookingDetail() {
        return new UserBookingDetail();
    }

    /**
     * Passenger data for one seat. Serializing it also writes the enclosing BusBookingDetail,
     * because an inner class keeps a reference to it.
     */
    public class UserBookingDetail implements Serializable {

        private static final long serialVersionUID = 7085697460429819825L;

        private String name;

        /**
         * Kept as text and sent unchanged in both JSON forms.
         */
        private String age;

        /**
         * Defaults to false; only a primary passenger gets the contact block in toBookingJson.
         */
        private boolean primary = false;

        /**
         * Free text; toBookingJson maps "female" in any letter case to "F" and every other value
         * to "M".
         */
        private String gender;

        private String idNumber;

        /**
         * A non-empty value is what makes toBookingJson include the ID number, address and
         * alternate number.
         */
        private String idType;

        private String altNumber;

        private String address;

        public String getIdType() {
            return idType;
        }

        public void setIdType(String idType) {
            this.idType = idType;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }

        public String getAltNumber() {
            return altNumber;
        }

        public void setAltNumber(String altNumber) {
            this.altNumber = altNumber;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * @return the gender
         */
        public String getGender() {
            return gender;
        }

        /**
         * @param gender the gender to set
         */
        public void setGender(String gender) {
            this.gender = gender;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the age
         */
        public String getAge() {
            return age;
        }

        /**
         * @param age the age to set
         */
        public void setAge(String age) {
            this.age = age;
        }

        /**
         * @return the primary
         */
        public boolean isPrimary() {
            return primary;
        }

        /**
         * @param primary the primary to set
         */
        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

    }
}
