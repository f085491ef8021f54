/*
 * Fetches the user's saved passenger profiles for a reference date, which goes into the request
 * URL. Each element of the "data" array is turned into a PassengerProfile. The loader never
 * returns null.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTravellersLoader extends AsyncTaskLoader<List<PassengerProfile>> {

	public static final String TAG = FetchTravellersLoader.class.getSimpleName();
	
	private Date referenceDate;
	
	public FetchTravellersLoader(Context context, Date referenceDate) {
		super(context);
		this.referenceDate = referenceDate;
	}

	@Override
	public List<PassengerProfile> loadInBackground() {
		// The list is created before the request, so any failure still returns a list, which may
		// be empty.
		List<PassengerProfile> travellers = new ArrayList<PassengerProfile>();
		String url = FlightUrlBuilder.buildTravellersUrl(referenceDate);
		try {
			JSONObject json = NetworkClient.getInstance().get(JSONObject.class, url);
			if(JsonUtils.has(json, "data")) {
				JSONArray jsonArray = JsonUtils.getJSONArray(json, "data");
				// Elements are added one by one; if a later element fails with a JSONException,
				// the profiles parsed before it are still returned.
				for(int i=0; i<jsonArray.length(); i++) {
					travellers.add(PassengerProfile.fromJSONObject(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return travellers;
	}
}
