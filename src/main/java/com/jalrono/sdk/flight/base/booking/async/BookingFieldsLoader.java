/*
 * Fetches which booking form fields apply to each passenger type (adult, child, infant) for a
 * chosen fare. It gathers airline codes from the outbound combination and, for return results,
 * from the inbound one. It then builds a display URL from the provider id, the joined codes, the
 * domestic or international scope, the fare key and the search token. Each passenger-type object
 * in the response becomes a map from field name to BookingFields.Type. The loader returns null
 * when no fields could be loaded.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.jalrono.sdk.flight.base.booking.entity.BookingFields;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BookingFieldsLoader extends AsyncTaskLoader<BookingFields> {

	public static final String TAG = BookingFieldsLoader.class.getSimpleName();

	private FlightFare flightFare;
	private IFlightResult flightResult;
	private FlightSearchResponse flightSearchResponse;

	public BookingFieldsLoader(Context context, FlightFare flightFare,IFlightResult flightResult,FlightSearchResponse flightSearchResponse) {
		super(context);
		this.flightFare = flightFare;
		this.flightSearchResponse = flightSearchResponse;
		this.flightResult = flightResult;
	}

	@Override
	public BookingFields loadInBackground() {
		// Inbound airlines are added into this Set, so an airline equal to one already present is
		// kept once and its code is not repeated in the URL.
		final Set<Airline> airlines = flightResult.getFlightCombination().getAirlines();
		if(flightResult instanceof ReturnFlightResult)
			airlines.addAll(((ReturnFlightResult)flightResult).getInboundFlightCombination().getAirlines());

		List<String> airlineCodes = new ArrayList<String>();
		for (Airline airline : airlines) {
			airlineCodes.add(airline.getCode());
		}
		// For example, codes AI and 6E join to "AI,6E", and isInternational() selects the literal
		// "international" or "domestic" segment.
		String url = FlightUrlBuilder.buildDisplayUrl(flightFare.getProvider().getId(), TextUtils.join(",", airlineCodes), flightSearchResponse.isInternational() ? "international" : "domestic", flightFare.getKey(), flightSearchResponse.getSearchToken());

		try {
			JSONObject json = NetworkClient.getInstance().get(JSONObject.class, url);
			if(JsonUtils.has(json, "data")) {
				json = JsonUtils.getJSONObject(json, "data");
				BookingFields bookingFields = new BookingFields();

				// Each passenger-type key is optional; when it is missing, the matching setter is
				// not called and that type keeps whatever BookingFields holds by default.
				if(JsonUtils.has(json, "adult")) {
					bookingFields.setAdultFieldToType(parseMap(JsonUtils.getJSONObject(json, "adult")));
				}

				if(JsonUtils.has(json, "child")) {
					bookingFields.setChildFieldToType(parseMap(JsonUtils.getJSONObject(json, "child")));
				}

				if(JsonUtils.has(json, "infant")) {
					bookingFields.setInfantFieldToType(parseMap(JsonUtils.getJSONObject(json, "infant")));
				}

				return bookingFields;
			}else if(JsonUtils.has(json, "error")) {
				JSONObject jsonObject = JsonUtils.getJSONObject(json, "error");
				StringBuilder builder = new StringBuilder("Error checking controls visibility.");
				builder.append("\nCode: ").append(jsonObject.getInt("code"));
				builder.append("\nMsg: ").append(jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null covers a network failure, an error response, and a response without "data" alike,
		// so callers cannot tell these apart.
		return null;
	}

	/**
	 * Builds one entry per key of the given object, with the value's string passed through
	 * BookingFields.Type.parse. An empty object yields an empty map.
	 */
	private Map<String, BookingFields.Type> parseMap(JSONObject jsonObject) {
		Map<String, BookingFields.Type> controlVisibilityMap = new HashMap<String, BookingFields.Type>();
		// JSONObject.keys() returns a raw Iterator in org.json, hence the unchecked suppression on
		// the loop variable.
		for (@SuppressWarnings("unchecked") Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = iterator.next();
			controlVisibilityMap.put(key, BookingFields.Type.parse(JsonUtils.getString(jsonObject, key)));
		}
		return controlVisibilityMap;
	}
}
