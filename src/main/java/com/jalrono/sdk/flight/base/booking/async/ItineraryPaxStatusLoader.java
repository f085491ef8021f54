/*
 * Adds per-segment passenger booking status to a locally stored itinerary, using the retrieve
 * response for the booking. The stored itinerary is read from ItineraryStore by booking id and
 * then changed in place: its booking class comes from "cabinType". Each response segment is
 * matched to a stored segment by airports, airline and flight number. Passengers from
 * "paxInfoList" are then attached, with their status, to the matched segments listed in
 * "paxPricingInfoList". The three passes are joined only through the response's segmentIndex and
 * index numbers, so segMap and paxMap must be filled before the pricing pass reads them. The
 * result is null when no itinerary is stored for the booking.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightPax;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.exception.TripParseException;
import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItineraryPaxStatusLoader extends AsyncTaskLoader<FlightItinerary> {

    /**
     * bookingId is used both for the retrieve URL and for the store lookup; providerId is used
     * only in the URL.
     */
    private String bookingId;
    private Integer providerId;

    public ItineraryPaxStatusLoader(Context context, String bookingId, Integer providerId) {
        super(context);
        this.bookingId = bookingId;
        this.providerId = providerId;
    }

    @Override
    public FlightItinerary loadInBackground() {
        return loadItinerary();
    }

    public FlightItinerary loadItinerary() {
        FlightItinerary itinerary = null;

        String url = FlightUrlBuilder.buildRetrieveUrl(bookingId, providerId);
        try {
            JSONObject root = NetworkClient.getInstance().fetch(JSONObject.class, url);
            // From here root is the "data" object. When it is null, the stored itinerary is
            // returned unchanged.
            root = JsonUtils.optJSONObject(root, "data");
            ItineraryStore itineraryStore = new ItineraryStore(getContext());
            itinerary = (FlightItinerary) itineraryStore.fetchItinerary(bookingId);
            // Nothing can be updated without a stored itinerary, so null is returned even if the
            // response has data.
            if (itinerary == null) return null;

            if (root != null) {
                // booking class
                String cabinType = JsonUtils.optString(root, "cabinType");
                itinerary.setBookingClass(cabinType);
                // Set pax status for each matched segment
                Map<Integer, FlightSegment> segMap = new HashMap<Integer, FlightSegment>();
                JSONArray flightsArr = JsonUtils.optJSONArray(JsonUtils.optJSONObject(root, "flights"), "flightList");
                for (int i = 0; i < flightsArr.length(); i++) {
                    try {
                        JSONObject flightObj = flightsArr.getJSONObject(i);
                        JSONArray segsObj = JsonUtils.optJSONArray(JsonUtils.optJSONObject(flightObj, "segments"), "segmentList");
                        for (int j = 0; j < segsObj.length(); j++) {
                            JSONObject segObj = segsObj.getJSONObject(j);
                            String departCode = JsonUtils.optString(segObj, "departAirportCode");
                            String arriveCode = JsonUtils.optString(segObj, "arriveAirportCode");
                            String carrierCode = JsonUtils.optString(segObj, "airlineCode");
                            int flightNumber = JsonUtils.optInt(segObj, "flightNumber");
                            FlightSegment segment = findSegment(itinerary, departCode, arriveCode, carrierCode, flightNumber);
                            // Response segments with no stored counterpart never enter segMap, so
                            // pricing entries that point to them are dropped later.
                            if (segment == null) continue;
                            segment.setPaxList(null);
                            // The key is the response's segmentIndex, not the loop position. If
                            // two matched segments share an index, the later one wins.
                            segMap.put(JsonUtils.optInt(segObj, "segmentIndex"), segment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Map pax index to pax
                Map<Integer, FlightPax> paxMap = new HashMap<Integer, FlightPax>();
                JSONArray paxMetaArr = JsonUtils.optJSONArray(root, "paxInfoList");
                for (int i = 0; i < paxMetaArr.length(); i++) {
                    try {
                        JSONObject paxObj = paxMetaArr.getJSONObject(i);
                        FlightPax pax = new FlightPax();
                        // The id is the position in paxInfoList, while the map key is the
                        // response's "index" field, so they can differ. For example, the second
                        // entry with index 5 gets id 1 under key 5.
                        pax.setId(i);
                        String paxName = JsonUtils.optString(paxObj, "title") + " " + JsonUtils.optString(paxObj, "firstName") + " " + JsonUtils.optString(paxObj, "lastName");
                        pax.setName(paxName);
                        paxMap.put(JsonUtils.optInt(paxObj, "index"), pax);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray paxArr = JsonUtils.optJSONArray(root, "paxPricingInfoList");
                for (int i = 0; i < paxArr.length(); i++) {
                    try {
                        JSONObject paxObj = paxArr.getJSONObject(i);
                        // Must equal an "index" value from paxInfoList; pricing entries with no
                        // matching passenger are skipped.
                        Integer paxIndex = JsonUtils.optInt(paxObj, "paxInfoIndex");
                        FlightPax pax = paxMap.get(paxIndex);
                        if (pax == null) continue;
                        JSONArray segObj = JsonUtils.optJSONArray(paxObj, "bookingInfoList");
                        for (int j = 0; j < segObj.length(); j++) {
                            JSONObject segInfoObj = segObj.getJSONObject(j);
                            Integer segIndex = JsonUtils.optInt(segInfoObj, "segmentIndex");
                            FlightSegment segment = segMap.get(segIndex);
                            if (segment == null) continue;
                            String bookingStatus = JsonUtils.optString(segInfoObj, "bookingStatus");
                            // The status is set on the clone, not on pax, so the entry in paxMap
                            // carries no status. A passenger booked on two segments adds one
                            // entry, with its own status, to each segment.
                            FlightPax newPax = pax.clone();
                            newPax.setBookingStatus(FlightPax.BookingStatus.parse(bookingStatus));
                            if (segment.getPaxList() == null) segment.setPaxList(new ArrayList<FlightPax>());
                            segment.getPaxList().add(newPax);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TripParseException e) {
            e.printStackTrace();
        }
        return itinerary;
    }

    /**
     * Scans the stored segments in order and returns the first match, or null. Airport and airline
     * codes are compared ignoring case. The flight number is turned into a decimal string before
     * comparing, so a stored "0123" does not match 123, which becomes "123".
     */
    public static FlightSegment findSegment(FlightItinerary trip, String departCode, String arriveCode, String carrierCode, int flightNumber) {
        for (FlightSegment seg : trip.getSegments()) {
            if ( departCode.equalsIgnoreCase(seg.getDepartAirportCode()) &&
                    arriveCode.equalsIgnoreCase(seg.getArriveAirportCode()) &&
                    carrierCode.equalsIgnoreCase(seg.getAirlineCode()) &&
                    Integer.toString(flightNumber).equalsIgnoreCase(seg.getFlightNumber()) ) {
                return seg;
            }
        }
        return null;
    }

}
