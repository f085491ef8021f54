/*
 * Fetches the country mapping from the country URL on a background thread. It turns each entry of
 * data.countryMapping into a KeyValue built from its "k" and "v" strings, stored under its "k".
 * The map is returned even when the request or parsing fails, so callers get an empty or partly
 * filled map rather than null.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.entity.KeyValue;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCountryListLoader extends AsyncTaskLoader<HashMap<String, KeyValue>>{

	public static final String TAG = GetCountryListLoader.class.getSimpleName();

	public GetCountryListLoader(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, KeyValue> loadInBackground() {
		// Created before the request so that every path, including the exception path, returns a
		// non-null map.
		HashMap<String, KeyValue> items = new HashMap<>();

		String url = FlightUrlBuilder.buildCountryUrl();

		try {
			JSONObject response = NetworkClient.getInstance().get(JSONObject.class, url);
			response.toString();

			if(response.has("data")) {
				JSONArray jArray = response.getJSONObject("data").getJSONArray("countryMapping");
				items.clear();
				for(int i=0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					// A repeated "k" overwrites the earlier entry, so the map holds the last pair
					// seen for each code.
					items.put(jObject.getString("k"), new KeyValue(jObject.getString("k"), jObject.getString("v")));
				}
			} else {
				items.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
}
