/*
 * Turns a booking record in JSON into a BusItinerary, with its seat details, travellers and
 * boarding point. parseItinerary reads the top-level keys and hands nested parts to helpers: the
 * "boardingPoint" object goes to parsePickupDropPoint, and each "travellerSeatDetails" element
 * goes through parseBusSeat and parseTraveller. statusOf turns status strings into enum constants.
 * Required keys are read with getX calls, which throw JSONException when a key is missing or has
 * the wrong type. Optional keys are first checked with has() or JsonUtils.hasValue. The class
 * holds no state, so every call builds fresh objects.
 */
package com.jalrono.lib.bus.common;

import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.entity.BusSeat;
import com.jalrono.lib.bus.booking.entity.PaymentStatusEnum;
import com.jalrono.lib.bus.booking.entity.Traveller;
import com.jalrono.lib.bus.booking.entity.TravellerSeatDetail;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can be shared and reused across any number of parses.
 */
public final class BusItineraryParser {

    /**
     * Any missing or mistyped required key aborts the whole parse with JSONException, so callers
     * never get a half-filled itinerary. Optional keys that are absent leave their setters
     * uncalled, so those properties keep whatever BusItinerary starts with.
     */
    public BusItinerary parseItinerary(JSONObject jsonObject) throws JSONException {
        BusItinerary busItinerary = new BusItinerary();

        busItinerary.setId(jsonObject.getString("_id"));
        busItinerary.setUserEmail(jsonObject.getString("email"));
        // A status outside the enum throws JSONException, as a wrong type does.
        busItinerary.setPaymentStatus(statusOf(PaymentStatusEnum.class, jsonObject, "paymentStatus"));
        busItinerary.setPartialCancellable(jsonObject.getBoolean("partialCancellable"));
        busItinerary.setCancellable(jsonObject.getBoolean("cancellable"));
        // Guarding with has() makes busOperator, busType, both city Mongo ids, ticketNumber and
        // pnr optional, unlike the bare getString reads around them.
        if (jsonObject.has("busOperator")) {
            busItinerary.setBusOperator(jsonObject.getString("busOperator"));
        }
        if (jsonObject.has("busType")) {
            busItinerary.setBusType(jsonObject.getString("busType"));
        }

        if (jsonObject.has("originCityMongoId")) {
            busItinerary.setOriginCityMongoId(jsonObject.getString("originCityMongoId"));
        }
        if (jsonObject.has("destinationCityMongoId")) {
            busItinerary.setDestinationCityMongoId(jsonObject.getString("destinationCityMongoId"));
        }
        busItinerary.setMobile(jsonObject.getString("mobile"));
        if (jsonObject.has("ticketNumber")) {
            busItinerary.setTicketNumber(jsonObject.getString("ticketNumber"));
        }
        if (jsonObject.has("pnr")) {
            busItinerary.setTicketPNR(jsonObject.getString("pnr"));
        }
        // Counts, ids and amounts are read with typed getters (getInt, getLong, getDouble), so a
        // value of the wrong JSON type throws here instead of being stored.
        busItinerary.setTotalSeats(jsonObject.getInt("totalSeats"));
        busItinerary.setProviderId(jsonObject.getInt("providerId"));
        busItinerary.setOriginCity(jsonObject.getString("originCity"));
        busItinerary.setDestinationCity(jsonObject.getString("destinationCity"));
        busItinerary.setTotalPrice(jsonObject.getDouble("totalPrice"));
        busItinerary.setTotalPriceCurrency(jsonObject.getString("totalPriceCurrency"));
        busItinerary.setIxiTransactionId(jsonObject.getString("ixiTransactionId"));
        busItinerary.setOriginCityId(jsonObject.getLong("originCityId"));
        busItinerary.setDestinationCityId(jsonObject.getLong("destinationCityId"));
        busItinerary.setUserMongoId(jsonObject.getString("userMongoId"));
        busItinerary.setBusBookingStatus(statusOf(BusBookingStatusEnum.class, jsonObject, "bookingStatus"));
        if (jsonObject.has("totalRefundAmount")) {
            busItinerary.setRefundAmount(jsonObject.getDouble("totalRefundAmount"));
        }
        if (jsonObject.has("totalCancellationCharge")) {
            busItinerary.setCancellationCharge(jsonObject.getDouble("totalCancellationCharge"));
        }
        busItinerary.setMobile(jsonObject.getString("mobile"));
        // When the key is absent the seat-detail list is never set. When it is present, every
        // element must be a well-formed object or the whole parse fails.
        if (jsonObject.has("travellerSeatDetails")) {
            busItinerary.setTravellerSeatDetails(parseTravellerSeatDetails(jsonObject.getJSONArray("travellerSeatDetails")));
        }

        busItinerary.setSeatBlockKey(jsonObject.getString("seatBlockKey"));

        // The key itself is required, since getString throws if it is missing, but the text is
        // parsed through DateUtils.parseDateOrNull with the pattern "yyyy-MM-dd HH:mm:ss". That
        // pattern is a date, a space, then 24-hour time. The same pattern is used for departure,
        // arrival and the boarding point time.
        busItinerary.setSeatBlockTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss",
                jsonObject.getString("seatBlockTime")));
        busItinerary.setPaymentRecordId(jsonObject.getString("paymentRecordId"));

        busItinerary.setDepartureTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss",
                jsonObject.getString("departureTime")));
        busItinerary.setArrivalTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss",
                jsonObject.getString("arrivalTime")));
        busItinerary.setPaymentModeType(jsonObject.getString("paymentModeType"));

        // "boardingPoint" is a required nested object, and it is stored as the itinerary's pickup
        // point. A missing key or a non-object value throws.
        busItinerary.setPickupPoint(parsePickupDropPoint(jsonObject.getJSONObject("boardingPoint")));
        if (jsonObject.has("refundDisplayText")) {
            busItinerary.setRefundDisplayText(jsonObject.getString("refundDisplayText"));
        }

        return busItinerary;
    }

    /**
     * Every field here is optional and checked with JsonUtils.hasValue rather than has(). An empty
     * input object therefore yields a PickupDropPoint with no setters called.
     */
    private PickupDropPoint parsePickupDropPoint(JSONObject jsonObject) throws JSONException {
        PickupDropPoint pickupDropPoint = new PickupDropPoint();
        if (JsonUtils.hasValue(jsonObject, "address")) {
            pickupDropPoint.setAddress(JsonUtils.getStringValue(jsonObject, "address"));
        }
        if (JsonUtils.hasValue(jsonObject, "landmark")) {
            pickupDropPoint.setLandmark(JsonUtils.getStringValue(jsonObject, "landmark"));
        }
        if (JsonUtils.hasValue(jsonObject, "locality")) {
            pickupDropPoint.setLocality(JsonUtils.getStringValue(jsonObject, "locality"));
        }
        if (JsonUtils.hasValue(jsonObject, "pickUpId")) {
            pickupDropPoint.setPickUpDropId(JsonUtils.getStringValue(jsonObject, "pickUpId"));
        }
        if (JsonUtils.hasValue(jsonObject, "phone")) {
            // Once hasValue passes, "phone" must be a JSON array, or getJSONArray throws. Each
            // element is read with getString into a new list, so ["123","456"] becomes a two-item
            // list in the same order.
            JSONArray phoneNumsJsonArray = jsonObject.getJSONArray("phone");
            ArrayList<String> phoneNUmbers = new ArrayList<>();
            for (int i = 0; i < phoneNumsJsonArray.length(); i++) {
                phoneNUmbers.add(phoneNumsJsonArray.getString(i));
            }
            pickupDropPoint.setPhoneNos(phoneNUmbers);
        }
        if (JsonUtils.hasValue(jsonObject, "providerPointId")) {
            pickupDropPoint.setProviderPickupDropId(JsonUtils.getStringValue(jsonObject, "providerPointId"));
        }
        // "time" is parsed into a date, while "pickupTime" below is kept as the raw string, so the
        // two can hold the same moment in different forms.
        if (JsonUtils.hasValue(jsonObject, "time")) {
            pickupDropPoint.setTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss",
                    JsonUtils.getStringValue(jsonObject, "time")));
        }
        if (JsonUtils.hasValue(jsonObject, "pickupTime")) {
            pickupDropPoint.setPickupDropPointTime(JsonUtils.getStringValue(jsonObject, "pickupTime"));
        }
        return pickupDropPoint;
    }

    /**
     * A null array returns null, and an empty array returns an empty list. Otherwise the list is
     * sized to the array length and filled in index order, one TravellerSeatDetail per element.
     * Any element that is not an object throws.
     */
    private List<TravellerSeatDetail> parseTravellerSeatDetails(JSONArray jsonArray) throws JSONException {
        List<TravellerSeatDetail> travellerSeatDetails = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            travellerSeatDetails = new ArrayList<>(length);

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TravellerSeatDetail travellerSeatDetail = new TravellerSeatDetail();

                // Both statuses are required for each seat detail, and an unknown name throws
                // through statusOf. The seat and traveller objects are optional.
                travellerSeatDetail.setPaymentStatus(statusOf(PaymentStatusEnum.class, jsonObject, "paymentStatus"));
                travellerSeatDetail.setBookingStatus(statusOf(BusBookingStatusEnum.class, jsonObject, "bookingStatus"));
                if (jsonObject.has("busSeat")) {
                    travellerSeatDetail.setBusSeat(parseBusSeat(jsonObject.getJSONObject("busSeat")));
                }
                if (jsonObject.has("traveller")) {
                    travellerSeatDetail.setTraveller(parseTraveller(jsonObject.getJSONObject("traveller")));
                }
                travellerSeatDetails.add(travellerSeatDetail);
            }
        }
        return travellerSeatDetails;
    }

    /**
     * Nine keys are required, up to and including verticalBerth. The four money fields after them
     * are optional and stay unset when absent.
     */
    private BusSeat parseBusSeat(JSONObject jsonObject) throws JSONException {
        BusSeat busSeat = new BusSeat();

        busSeat.setSeatNumber(jsonObject.getString("seatNumber"));
        busSeat.setColumn(jsonObject.getInt("column"));
        busSeat.setRow(jsonObject.getInt("row"));
        busSeat.setSeatType(jsonObject.getString("seatType"));
        busSeat.setSeatStatus(jsonObject.getString("seatStatus"));
        busSeat.setGender(jsonObject.getString("gender"));
        busSeat.setSeatDeck(jsonObject.getString("seatDeck"));
        busSeat.setSeatFare(jsonObject.getDouble("seatFare"));
        busSeat.setVerticalBerth(jsonObject.getBoolean("verticalBerth"));
        if (jsonObject.has("totalFare")) {
            busSeat.setTotalFare(jsonObject.getDouble("totalFare"));
        }
        if (jsonObject.has("operatorServiceCharge")) {
            busSeat.setOperatorServiceCharge(jsonObject.getDouble("operatorServiceCharge"));
        }
        if (jsonObject.has("cancellationCharge")) {
            busSeat.setCancellationCharge(jsonObject.getDouble("cancellationCharge"));
        }
        if (jsonObject.has("refundAmount")) {
            busSeat.setRefundAmount(jsonObject.getDouble("refundAmount"));
        }

        return busSeat;
    }

    /**
     * Only "lastName" is optional. Gender, age, first name, id, primary flag and title must all be
     * present with the right types.
     */
    private Traveller parseTraveller(JSONObject jsonObject) throws JSONException {
        Traveller traveller = new Traveller();

        traveller.setGender(jsonObject.getString("gender"));
        traveller.setAge(jsonObject.getInt("age"));
        traveller.setFirstName(jsonObject.getString("firstName"));
        if (jsonObject.has("lastName")) {
            traveller.setLastName(jsonObject.getString("lastName"));
        }
        traveller.setId(jsonObject.getString("id"));
        traveller.setPrimary(jsonObject.getBoolean("primary"));
        traveller.setTitle(jsonObject.getString("title"));

        return traveller;
    }

    /**
     * Enum.valueOf needs an exact, case-sensitive match with a constant name, so a value that
     * differs from a constant only in case is rejected. The IllegalArgumentException is rethrown
     * as JSONException, naming the key and the raw value, so callers catch a single exception
     * type. A missing key already throws from getString.
     */
    private static <E extends Enum<E>> E statusOf(Class<E> statusType, JSONObject jsonObject, String key) throws JSONException {
        String status = jsonObject.getString(key);
        try {
            return Enum.valueOf(statusType, status);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown " + key + ": " + status);
        }
    }

}
