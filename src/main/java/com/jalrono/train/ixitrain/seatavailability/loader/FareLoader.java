/*
 * Fetches the fare breakdown for one train, route and journey date and turns the "fares" object of
 * the JSON reply into a map of FareAvailability values. loadInBackground runs on the loader's
 * worker thread and delegates to loadFares. loadFares fetches the text through CacheManager and
 * passes non-empty text to parseFares. An IOException, empty text, a missing "data" or "fares"
 * key, or a JSONException each yield null instead of a map.
 */
package com.jalrono.train.ixitrain.seatavailability.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.seatavailability.model.FareAvailability;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads per-class fares for one train between two stations on a journey date. Each map key is a
 * key of the "fares" object.
 */
public final class FareLoader extends AsyncTaskLoader<HashMap<String, FareAvailability>> {

	private String trainNumber;
	private String fromStation;
	private String toStation;
	private Date journeyDate;

	/**
	 * Parameters run stations, then date, then train number, unlike CalendarAvailabilityLoader.
	 */
	public FareLoader(Context context, String fromStation, String toStation, Date date, String trainNumber) {
		super(context);
		this.trainNumber = trainNumber;
		this.fromStation = fromStation;
		journeyDate = date;
		this.toStation = toStation;
	}

	@Override
	public HashMap<String, FareAvailability> loadInBackground() {
		return loadFares();
	}

	public HashMap<String, FareAvailability> loadFares() {
		// The journey date is part of the URL, so each date needs its own loader instance.
		String url = TrainUrls.getFareUrl(fromStation, toStation, journeyDate, trainNumber);

		String faresString = null;
		try {
			faresString = CacheManager.getInstance().fetch(String.class, url, 1);
			// Text that fails StringUtils.isNotEmpty returns null without any parsing.
			if (StringUtils.isNotEmpty(faresString)) {
				return parseFares(faresString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private HashMap<String, FareAvailability> parseFares(String faresString) {
		try {
			JSONObject fareResult = new JSONObject(faresString);
			if (JsonUtils.hasKey(fareResult, "data")) {
				JSONObject dataJson = JsonUtils.getJsonObject(fareResult, "data");
				if (JsonUtils.hasKey(dataJson, "fares")) {
					JSONObject faresJson = JsonUtils.getJsonObject(dataJson, "fares");
					Iterator<String> iterator = faresJson.keys();
					HashMap<String,FareAvailability> fareHashMap = new HashMap<String,FareAvailability>();

					// Each entry gets a fresh FareAvailability. baseFare and extraFare are set
					// only when present, so an entry lacking one keeps that field at
					// FareAvailability's default.
					while (iterator.hasNext()) {
						String key = iterator.next();
						FareAvailability fare = new FareAvailability();
						JSONObject classFare = JsonUtils.getJsonObject(faresJson, key);
						if (JsonUtils.hasKey(classFare, "baseFare")) {
							fare.setBaseFare(JsonUtils.getInteger(classFare, "baseFare").intValue());
						}
						if (JsonUtils.hasKey(classFare, "extraFare")) {
							fare.setExtraFare(JsonUtils.getInteger(classFare, "extraFare").intValue());
						}
						fareHashMap.put(key,fare);
					}
					return fareHashMap;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
