/*
 * Carries everything a train pre-booking needs and turns it into the request JSON. That covers the
 * journey, quota, contact details, preferences, passengers, GST and address details, and the
 * insurance and refund breakdowns. Instances come only from Builder. toJsonObject reads the class
 * rules from reservationClassDetail's BookingConfig and splits passengers into infants and full
 * passengers. Per-passenger fields are added only when that config calls for them. The
 * free-cancellation flag can change after building through its setter, but toJsonObject never
 * writes it.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.BerthType;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.BookingConfig;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.user.model.IrctcCountry;

import shared.app.train.core.booking.passenger.rules.PassengerRules;
import com.jalrono.lib.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TrainPreBookRequest implements Serializable {

    private Date travelDate;

    private Quota quota;

    private String loginId;

    private ReservationClassDetail reservationClassDetail;

    private String mobileNumber;

    private Integer berthPreference;

    private boolean travelInsurance;

    private boolean autoUpgradation;

    private boolean ignoreBookingIfWaiting;

    private List<Passenger> passengers;

    private BoardingStation boardingStation;

    private UserGSTDetail userGstDetail;

    private TrainInfo trainInfo;

    private String email;

    private String preferredCoachId;

    private TicketAddress ticketAddress;

    /**
     * Transient, so both breakdowns are left out of Java serialization and, by default, out of
     * Gson as well. A copy restored that way has them null, and they then vanish from the JSON.
     */
    private transient JsonObject travellerWiseInsuranceCharge;

    private transient JsonObject travellerWiseRefundAmount;

    private boolean optedForFreeCancellation;

    /** The trip this one books again, if it is a rebooking. */
    private String parentTripId;

    public String getParentTripId() {
        return parentTripId;
    }


    public Integer getBerthPreference() {
        return berthPreference;
    }

    public BoardingStation getBoardingStation() {
        return boardingStation;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

    public Quota getQuota() {
        return quota;
    }

    public ReservationClassDetail getReservationClassDetail() {
        return reservationClassDetail;
    }

    public TicketAddress getTicketAddress() {
        return ticketAddress;
    }

    public TrainInfo getTrainInfo() {
        return trainInfo;
    }

    public Date getTravelDate() {
        return travelDate;
    }

    public JsonObject getTravellerWiseInsuranceCharge() {
        return travellerWiseInsuranceCharge;
    }

    public UserGSTDetail getUserGstDetail() {
        return userGstDetail;
    }

    public boolean isAutoUpgradation() {
        return autoUpgradation;
    }

    public boolean isIgnoreBookingIfWaiting() {
        return ignoreBookingIfWaiting;
    }

    /** The free cancellation choice as changed on the payment screen. */
    public void setUpdatedOptedForFreeCancellation(boolean optedForFreeCancellation) {
        this.optedForFreeCancellation = optedForFreeCancellation;
    }

    public boolean isOptedForFreeCancellation() {
        return optedForFreeCancellation;
    }

    public boolean isTravelInsurance() {
        return travelInsurance;
    }

    public JSONObject toJsonObject() {
        try {
            // A null reservationClassDetail throws rather than being caught. A missing booking
            // config returns {}, the same result a JSONException gives, so callers cannot tell the
            // two apart.
            BookingConfig bookingConfig = reservationClassDetail.getBookingConfig();
            if (bookingConfig == null) {
                return new JSONObject();
            }

            JSONObject jsonObject = new JSONObject();

            // travelDate, trainInfo, quota and boardingStation must be non-null. Only
            // JSONException is caught, so a null here throws a NullPointerException out of the
            // method.
            jsonObject.put("travelDate", DateUtils.formatDate(travelDate, "yyyy-MM-dd"));
            jsonObject.put("trainCode", trainInfo.getTrainNumber());
            jsonObject.put("srcCode", trainInfo.getOriginCode());
            jsonObject.put("destCode", trainInfo.getDestinationCode());

            jsonObject.put("quota", quota.getQuota());
            jsonObject.put("userLoginId", loginId);
            jsonObject.put("reservationClass", reservationClassDetail.getReservationClass().getCode());
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("email", email);
            // The null check leaves berthPreference out entirely when nothing was chosen.
            if (berthPreference != null) {
                jsonObject.put("berthPreference", berthPreference);
            }
            jsonObject.put("travelInsuranceOpted", travelInsurance);
            jsonObject.put("autoUpgradation", autoUpgradation);
            jsonObject.put("ignoreBookingIfWaiting", ignoreBookingIfWaiting);
            jsonObject.put("boardingStation", boardingStation.getCode());

            JSONObject travellersJsonObject = new JSONObject();
            JSONArray infantsJsonArray = new JSONArray();
            JSONArray passengersJsonArray = new JSONArray();

            // passengers must be non-null. Each entry lands in exactly one of the two arrays.
            for (Passenger passenger : passengers) {
                JSONObject passengerJsonObject = new JSONObject();

                // The age test is strict. With a minimum of 5, age 4 goes to infants with only
                // name, age and gender, while age 5 becomes a full passenger.
                if (passenger.getAge() < bookingConfig.getMinPassengerAge()) {
                    passengerJsonObject.put("name", passenger.getName());
                    passengerJsonObject.put("age", passenger.getAge());
                    passengerJsonObject.put("gender", passenger.getGender().getCode());

                    infantsJsonArray.put(passengerJsonObject);

                    continue;
                }

                passengerJsonObject.put("name", passenger.getName());
                passengerJsonObject.put("age", passenger.getAge());
                passengerJsonObject.put("gender", passenger.getGender().getCode());
                passengerJsonObject.put("nationality", passenger.getNationality());

                ReservationClass ruleReservationClass = reservationClassDetail.getReservationClass();

                PassengerRules berthRule =
                        new PassengerRules(bookingConfig, passenger, ruleReservationClass);

                if (berthRule.isChildBerthApplicable()) {
                    // A child berth is requested when the config makes it mandatory, even if the
                    // passenger did not opt for one.
                    passengerJsonObject.put("childBerthRequired",
                            bookingConfig.getChildBerthMandatory() || passenger.isChildBerthOpted());
                }

                // When opted, gender code M (any case) sends SRCTZN and F sends SRCTNW. Not
                // opting, or any other gender code, sends NOCONC. The key is written only when
                // both the config and the passenger rules allow the concession.
                if (bookingConfig.getSeniorCitizenApplicable() && berthRule.isSeniorCitizenConcessionApplicable()) {
                    if (passenger.isSeniorCitizenConcessionOpted() && passenger.getGender().getCode().
                            equalsIgnoreCase("M")) {
                        passengerJsonObject.put("concession", "SRCTZN");
                    } else if (passenger.isSeniorCitizenConcessionOpted() && passenger.getGender().getCode().
                            equalsIgnoreCase("F")) {
                        passengerJsonObject.put("concession", "SRCTNW");
                    } else {
                        passengerJsonObject.put("concession", "NOCONC");
                    }
                }

                if (bookingConfig.getFoodChoiceRequired()) {
                    // When the config needs a food choice, the meal preference must be non-null or
                    // this throws.
                    passengerJsonObject.put("foodChoice", passenger.getMealPreference().getCode());
                }

                // ID details are sent only if the card-type list matching the passenger's
                // nationality is non-empty: the foreign list for non-Indian passengers, the
                // domestic list for Indian ones. Nationality must be non-null, since equals is
                // called on it.
                if ((!(bookingConfig.getValidForeignIdCardTypes().isEmpty()) &&
                        !(passenger.getNationality().equals(IrctcCountry.INDIA.getCode())))
                        || (!(bookingConfig.getValidIdCardTypes().isEmpty()) &&
                        (passenger.getNationality().equals(IrctcCountry.INDIA.getCode())))
                ) {
                    passengerJsonObject.put("cardNumber", passenger.getIdNumber());
                    passengerJsonObject.put("idCardType", passenger.getIdType().getCode());
                }

                // Date of birth depends only on the foreign card-type list and the passenger
                // rules, not on this passenger's nationality.
                if (!bookingConfig.getValidForeignIdCardTypes().isEmpty() && berthRule.isDateOfBirthRequired()) {
                    passengerJsonObject.put("dob", passenger.getInternationPaxDOB());
                }

                if (bookingConfig.getBedRollChoiceRequired()) {
                    passengerJsonObject.put("bedrollChoice", passenger.getBedRollRequired());
                }

                ReservationClass reservationClass = reservationClassDetail.getReservationClass();

                BerthType berthType=null;

                // If user has selected berth preference for a class of which quota is available then send selected berth else send the default selected berth
                if (passenger.getReservationClassBerthMap() != null && passenger.getReservationClassBerthMap()
                        .containsKey(reservationClass.getCode())) {
                    // The map holds a berth code, matched by code against the config's applicable
                    // types. A stored code that is not in that list leaves berthType null. It does
                    // not fall back to the passenger's default preference, so no berthChoice is
                    // sent.
                    for (BerthType outerBerthType : bookingConfig.getApplicableBerthTypes()) {
                        if (Objects.equals(outerBerthType.getCode(), passenger.getReservationClassBerthMap().get(reservationClass.getCode()))) {
                            berthType = outerBerthType;
                            break;
                        }
                    }
                } else {
                    berthType=passenger.getBerthPreference();
                }


                if (berthType != null) {

                    // A berth not offered for this class is dropped silently. The contains check
                    // relies on BerthType's equals.
                    if (bookingConfig.getApplicableBerthTypes().contains(berthType)) {
                        passengerJsonObject.put("berthChoice", berthType.getCode());
                    }
                }

                passengersJsonArray.put(passengerJsonObject);
            }
            // Both arrays are always present, even when empty.
            travellersJsonObject.put("passengers", passengersJsonArray);
            travellersJsonObject.put("infants", infantsJsonArray);
            jsonObject.put("travellers", travellersJsonObject);
            if (userGstDetail != null) {
                // The optional sections go through Gson and are parsed back so they nest as JSON
                // objects rather than strings. Their keys are the Gson field names of those
                // classes.
                jsonObject.put("gstDetails", new JSONObject(new Gson().toJson(userGstDetail)));
            }

            if (preferredCoachId != null) {
                jsonObject.put("preferredCoachId", preferredCoachId);
            }

            if (ticketAddress != null) {
                jsonObject.put("ticketAddress", new JSONObject(new Gson().toJson(ticketAddress)));
            }

            if (travellerWiseInsuranceCharge != null) {
                // For a JsonObject, Gson's output is simply its JSON text, so the breakdown is
                // copied as it stands.
                jsonObject.put("travellerWiseInsuranceCharge", new JSONObject(new Gson().toJson(travellerWiseInsuranceCharge)));
            }

            if (travellerWiseRefundAmount != null) {
                jsonObject.put("travellerWiseRefundAmount", new JSONObject(new Gson().toJson(travellerWiseRefundAmount)));
            }

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private TrainPreBookRequest(Date travelDate, Quota quota, String loginId, ReservationClassDetail reservationClassDetail,
                                String mobileNumber, Integer berthPreference, boolean travelInsurance, boolean isAutoUpgradeSelected,
                                boolean ignoreBookingIfWaiting, List<Passenger> passengers, BoardingStation boardingStation,
                                UserGSTDetail userGstDetail, TrainInfo trainInfo, String email,
                                String preferredCoachId, TicketAddress ticketAddress,
                                JsonObject travellerWiseInsuranceCharge, JsonObject travellerWiseRefundAmount,
                                boolean optedForFreeCancellation) {
        this.travelDate = travelDate;
        this.quota = quota;
        this.loginId = loginId;
        this.reservationClassDetail = reservationClassDetail;
        this.mobileNumber = mobileNumber;
        this.berthPreference = berthPreference;
        this.travelInsurance = travelInsurance;
        // The builder's autoUpgradation value arrives here under the isAutoUpgradeSelected
        // parameter name.
        autoUpgradation = isAutoUpgradeSelected;
        this.ignoreBookingIfWaiting = ignoreBookingIfWaiting;
        this.passengers = passengers;
        this.boardingStation = boardingStation;
        this.userGstDetail = userGstDetail;
        this.trainInfo = trainInfo;
        this.email = email;
        this.preferredCoachId = preferredCoachId;
        this.ticketAddress = ticketAddress;
        this.travellerWiseInsuranceCharge = travellerWiseInsuranceCharge;
        this.travellerWiseRefundAmount = travellerWiseRefundAmount;
        this.optedForFreeCancellation = optedForFreeCancellation;
    }


    /**
     * Public mutable fields with no validation. build passes references unchanged, so the
     * passenger list object is shared between the builder and the request.
     */
    public static class Builder {

        public Date travelDate;

        public Quota quota;

        public String loginId;

        public ReservationClassDetail reservationClassDetail;

        public String mobileNumber;

        public Integer berthPreference;

        public boolean travelInsurance;

        public boolean autoUpgradation;

        public boolean ignoreBookingIfWaiting;

        public List<Passenger> passengers;

        public BoardingStation boardingStation;

        public UserGSTDetail userGstDetail;

        public TrainInfo trainInfo;

        public String email;

        public String preferredCoachId;

        public TicketAddress ticketAddress;

        public JsonObject travellerWiseInsuranceCharge;

        public JsonObject travellerWiseRefundAmount;

        public boolean optedForFreeCancellation;


        public TrainPreBookRequest build() {
            return new TrainPreBookRequest(travelDate, quota, loginId, reservationClassDetail,
                    mobileNumber, berthPreference, travelInsurance, autoUpgradation,
                    ignoreBookingIfWaiting, passengers, boardingStation, userGstDetail,
                    trainInfo, email, preferredCoachId, ticketAddress, travellerWiseInsuranceCharge, travellerWiseRefundAmount, optedForFreeCancellation);
        }
    }
}
