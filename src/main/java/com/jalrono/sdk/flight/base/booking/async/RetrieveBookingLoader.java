/*
 * Merges a server booking-retrieve response into the locally stored FlightItinerary for the PNR.
 * It first sets the cabin type. It then matches server segments to itinerary segments, builds
 * passengers from paxInfoList and, from paxPricingInfoList, attaches a per-segment copy of each
 * passenger carrying that segment's booking status. If there is no stored itinerary the result is
 * null; if the response has no usable "data", the itinerary is returned without these details.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.itinerary.ItineraryStore;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.RetrieveBookingResponse;
import com.jalrono.sdk.flight.base.entity.booking.BookingStatus;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightPax;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.exception.TripParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveBookingLoader extends AsyncTaskLoader<RetrieveBookingResponse> {
	
	private Integer providerId;
	private String pnr;
	
	public RetrieveBookingLoader(Context context, String pnr, Integer providerId) {
		super(context);
		this.pnr = pnr;
		this.providerId = providerId;
	}

	@Override
	public RetrieveBookingResponse loadInBackground() {
		String url = FlightUrlBuilder.buildRetrieveUrl(pnr, providerId);
		try {
			JSONObject response = NetworkClient.getInstance().get(JSONObject.class, url);
			// From here on the response means only its "data" object; when that comes back null,
			// the else branch returns the itinerary unchanged.
			response = JsonUtils.getObject(response, "data");
			// The stored Itinerary is cast to FlightItinerary; any other subtype throws
			// ClassCastException, which none of the catch blocks here handle.
			FlightItinerary flightItinerary = (FlightItinerary) new ItineraryStore(getContext()).fetchItinerary(pnr);
			if (flightItinerary != null && response != null) {
				flightItinerary.setBookingClass(JsonUtils.getString(response, "cabinType"));
				// Keyed by the server's "segmentIndex", so the pricing loop below can reach the
				// matching itinerary segment from a bookingInfo entry.
				Map<Integer, FlightSegment> segments = new HashMap<Integer, FlightSegment>();
				JSONArray jFlights = JsonUtils.getArray(JsonUtils.getObject(response, "flights"), "flightList");
				for (int i = 0 ; i < jFlights.length() ; i++) {
					// The try is inside the loop, so a JSONException skips only the rest of the
					// current flight.
					try {
						JSONObject jFlight = jFlights.getJSONObject(i);
						JSONObject jSegments = JsonUtils.getObject(jFlight, "segments");
						JSONArray jSegmentList = JsonUtils.getArray(jSegments, "segmentList");
						for (int j = 0 ; j < jSegmentList.length() ; j++) {
							JSONObject jSegment = jSegmentList.getJSONObject(j);
							FlightSegment segment = findSegment(
									flightItinerary, 
									JsonUtils.getString(jSegment, "departAirportCode"), 
									JsonUtils.getString(jSegment, "arriveAirportCode"), 
									JsonUtils.getString(jSegment, "airlineCode"), 
									JsonUtils.getInt(jSegment, "flightNumber"));
							if (segment != null) {
								// Clears any earlier passengers so the segment holds only those
								// attached from this response; a matched segment with no pricing
								// entry ends with a null pax list.
								segment.setPaxList(null);
								segments.put(JsonUtils.getInt(jSegment, "segmentIndex"), segment);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Map<Integer, FlightPax> paxMap = new HashMap<Integer, FlightPax>();
				JSONArray jPax = JsonUtils.getArray(response, "paxInfoList");
				for (int i = 0 ; i < jPax.length() ; i++) {
					try {
						JSONObject jP = jPax.getJSONObject(i);
						FlightPax fp = new FlightPax();
						// The id is the position in paxInfoList, while the map key is the server's
						// "index"; the two can differ.
						fp.setId(i);
						fp.setName(
								JsonUtils.getString(jP, "title") + " " + 
								JsonUtils.getString(jP, "firstName") + " " + 
								JsonUtils.getString(jP, "lastName"));
						paxMap.put(JsonUtils.getInt(jP, "index"), fp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				JSONArray jPaxPricings = JsonUtils.getArray(response, "paxPricingInfoList");
				for (int i = 0 ; i < jPaxPricings.length() ; i++) {
					try {
						JSONObject jPaxPricing = jPaxPricings.getJSONObject(i);
						// Pricing entries whose paxInfoIndex names no parsed passenger are
						// skipped.
						FlightPax fp = paxMap.get(JsonUtils.getInt(jPaxPricing, "paxInfoIndex"));
						if (fp == null) {					
							continue;
						}
						JSONArray jBookingInfos = JsonUtils.getArray(jPaxPricing, "bookingInfoList");
						for (int j = 0 ; j < jBookingInfos.length() ; j++) {
							JSONObject jBookingInfo = jBookingInfos.getJSONObject(j);
							FlightSegment seg = segments.get(JsonUtils.getInt(jBookingInfo, "segmentIndex"));
							if (seg == null) {
								continue;
							}
							// Each segment gets its own clone, so one passenger on two segments
							// can hold a different status on each; for example, two bookingInfo
							// entries for passenger 0 give two separate FlightPax objects.
							FlightPax lpax = (FlightPax) fp.clone();
							lpax.setBookingStatus(BookingStatus.parse(JsonUtils.getString(jBookingInfo, "ixiBookingStatus")));
							if (seg.getPaxList() == null) {
								seg.setPaxList(new ArrayList<FlightPax>());
							}
							seg.getPaxList().add(lpax);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				String earnMessage = JsonUtils.hasKey(response, "earnMessage")? JsonUtils.getString(response, "earnMessage") : null;
				return new RetrieveBookingResponse(flightItinerary, earnMessage);
			} else if (flightItinerary == null) {
				return null;
			} else {
				return new RetrieveBookingResponse(flightItinerary, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TripParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Scans the trip's segments in order and returns the first one whose airport codes, airline
	 * and flight number match, with case ignored, or null. The number is compared in its decimal
	 * form, so 302 matches "302" but not "0302".
	 */
	public static FlightSegment findSegment(FlightItinerary trip, String departAirportCode, String arriveAirportCode, String airlineCode, int flightNumber) {
		for (FlightSegment segment : trip.getSegments()) {
			if (departAirportCode.equalsIgnoreCase(segment.getDepartAirportCode()) &&
					arriveAirportCode.equalsIgnoreCase(segment.getArriveAirportCode()) &&
					airlineCode.equalsIgnoreCase(segment.getAirlineCode()) &&
					Integer.toString(flightNumber).equalsIgnoreCase(segment.getFlightNumber())) {
				return segment;
			}
		}
		return null;
	}
}
