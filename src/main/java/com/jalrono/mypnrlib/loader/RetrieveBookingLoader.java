/*
 * Fetches a booking's server data for a PNR and provider, runs a trip sync, then loads the stored
 * flight itinerary for that PNR and rebuilds the passenger list of each matched segment. The work
 * runs in three passes over the response: flight segments keyed by the server's segmentIndex,
 * passengers keyed by the server's index, and pricing entries that join the two and attach a
 * booking status per passenger per segment. Null is returned when the response has no "data"
 * object, when no itinerary is stored for the PNR, or when an IOException occurs.
 */
package com.jalrono.mypnrlib.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader that retrieves booking details from the server and attaches the
 * passengers' booking statuses to the synced itinerary's segments.
 * 
 */
public class RetrieveBookingLoader extends AsyncTaskLoader<FlightItinerary> {

	/**
	 * PNR and provider id passed to the booking URL builder; providerId is unboxed with
	 * intValue(), so it must not be null.
	 */
	private String pnr;
	private Integer providerId;

	public RetrieveBookingLoader(Context context, String pnr,
			Integer providerId) {
		super(context);
		this.pnr = pnr;
		this.providerId = providerId;
	}

	@Override
	public FlightItinerary loadInBackground() {
		// Fetch the booking data from the server
		JSONObject dataJson;
		try {
			dataJson = JsonUtils.getJSONObject(
					CacheManager.getInstance().get(JSONObject.class,
							UrlBuilder.getRetrieveBookingUrl(pnr, providerId.intValue())),
					"data");
			if (dataJson == null) {
				return null;
			}

			// The sync runs before the itinerary lookup, so the itinerary read below is taken from
			// the store after syncing.
			TripSyncHelper syncHelper = new TripSyncHelper(getContext());
			syncHelper.sync();

			FlightItinerary itinerary = ItineraryHelper.getItinerary(
					getContext(), FlightItinerary.class, pnr);

			if (itinerary == null) {
				return null;
			}

			itinerary.setBookingClass(JsonUtils.getString(dataJson, "cabinType"));

			// Map of segments against their segmentIndex
			Map<Integer, FlightSegment> segMap = new HashMap<Integer, FlightSegment>();

			JSONArray flightJsonArr = JsonUtils.getJSONArray(
					JsonUtils.getJSONObject(dataJson, "flights"), "flightList");

			for (int i = 0; i < flightJsonArr.length(); i++) {
				// The try sits inside each flight, so a malformed flight entry is logged and
				// skipped while the remaining flights are still processed.
				try {
					JSONArray segmentJsonArr = JsonUtils.getJSONArray(JsonUtils
							.getJSONObject(flightJsonArr.getJSONObject(i),
									"segments"), "segmentList");

					for (int j = 0; j < segmentJsonArr.length(); j++) {
						JSONObject segObj = segmentJsonArr.getJSONObject(j);
						FlightSegment segment = findSegment(
								itinerary,
								JsonUtils.getString(segObj, "departAirportCode"),
								JsonUtils.getString(segObj, "arriveAirportCode"),
								JsonUtils.getString(segObj, "airlineCode"),
								JsonUtils.getInt(segObj, "flightNumber"));
						if (segment != null) {
							// Clearing the list means a matched segment ends up with only the
							// passengers this response assigns to it; segments with no match keep
							// their earlier list.
							segment.setPaxList(null);
							segMap.put(JsonUtils.getInt(segObj, "segmentIndex"), segment);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Map<Integer, FlightPax> paxMap = new HashMap<Integer, FlightPax>();

			JSONArray paxJsonArr = JsonUtils.getJSONArray(dataJson,
					"paxInfoList");
			for (int i = 0; i < paxJsonArr.length(); i++) {
				try {
					JSONObject paxObj = paxJsonArr.getJSONObject(i);
					FlightPax pax = new FlightPax();
					// The id is the position in paxInfoList, while the map key is the server's own
					// index field, and the two need not be equal.
					pax.setId(i);
					// Title, first name and last name are joined with single spaces, so a title
					// "Mr" with names "A" and "B" gives "Mr A B".
					pax.setName(JsonUtils.getString(paxObj, "title") + " "
							+ JsonUtils.getString(paxObj, "firstName") + " "
							+ JsonUtils.getString(paxObj, "lastName"));
					paxMap.put(JsonUtils.getInt(paxObj, "index"), pax);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			JSONArray segPaxJsonArr = JsonUtils.getJSONArray(dataJson,
					"paxPricingInfoList");

			for (int i = 0; i < segPaxJsonArr.length(); i++) {
				try {
					JSONObject segPaxObj = segPaxJsonArr.getJSONObject(i);
					FlightPax basePax = paxMap.get(JsonUtils.getInt(segPaxObj,
							"paxInfoIndex"));

					if (basePax != null) {
						JSONArray bookingJSONArray = JsonUtils.getJSONArray(segPaxObj, "bookingInfoList");
						for (int j = 0; j < bookingJSONArray.length(); j++) {
							JSONObject bookingJson = bookingJSONArray.getJSONObject(j);
							FlightSegment segment = segMap.get(JsonUtils.getInt(bookingJson, "segmentIndex"));
							if (segment != null) {
								// Each segment gets its own clone so that the booking status set
								// next belongs to that segment alone and does not overwrite the
								// status on other segments for the same passenger.
								FlightPax pax = basePax.clone();
								pax.setBookingStatus(BookingStatus.parse(JsonUtils.getString(bookingJson, "ixiBookingStatus")));
								if (segment.getPaxList() == null) {
									segment.setPaxList(new ArrayList<FlightPax>());
								}
								segment.getPaxList().add(pax);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			return itinerary;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first itinerary segment whose depart code, arrive code, airline code and flight
	 * number all match ignoring case, or null. The flight number is turned into a decimal string
	 * first, so 9 becomes "9" and matches a stored "9" but not a stored "09".
	 */
	private static FlightSegment findSegment(FlightItinerary flightItinerary,
			String departCity, String arriveCity, String airline,
			int flightNumber) {
		for (FlightSegment segment : flightItinerary.getSegments()) {
			if (departCity.equalsIgnoreCase(segment.getDepartAirportCode())
					&& arriveCity.equalsIgnoreCase(segment
							.getArriveAirportCode())
					&& airline.equalsIgnoreCase(segment.getAirlineCode())
					&& Integer.toString(flightNumber).equalsIgnoreCase(
							segment.getFlightNumber())) {
				return segment;
			}
		}
		return null;
	}
}
