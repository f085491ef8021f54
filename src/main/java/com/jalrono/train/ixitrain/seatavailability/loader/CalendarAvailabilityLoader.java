/*
 * Fetches a month of seat availability for one train, route and quota, and turns the JSON reply
 * into a map from journey date to per-train responses. The loader framework calls loadInBackground
 * on a worker thread. That call delegates to loadAvailability, which fetches the text through
 * CacheManager and hands it to parseAvailability. An IOException from the fetch, empty text, a
 * missing "data" key or a JSONException each yield null rather than a partial map.
 */
package com.jalrono.train.ixitrain.seatavailability.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarAvailabilityLoader extends AsyncTaskLoader<Map<Date, Map<String, TrainAvailabilityResponse>>> {

	/**
	 * Fixed at construction and used only to build the request URL.
	 */
	private String trainNumber;
	private String fromStation;
	private String toStation;
	private String quota;

	/**
	 * Parameters run stations first, then train number, then quota; FareLoader takes its arguments
	 * in a different order.
	 */
	public CalendarAvailabilityLoader(Context context, String fromStation, String toStation, String trainNumber, String quota) {
		super(context);
		this.trainNumber = trainNumber;
		this.fromStation = fromStation;
		this.toStation = toStation;
		this.quota = quota;
	}

	@Override
	public Map<Date, Map<String, TrainAvailabilityResponse>> loadInBackground() {
		return loadAvailability();
	}

	public Map<Date, Map<String, TrainAvailabilityResponse>> loadAvailability() {

		String url = TrainUrls.getMonthlyAvailabilityUrl(fromStation, toStation, trainNumber, quota, "all");
		Map<Date, Map<String, TrainAvailabilityResponse>> availabilityMap = null;
		try {
			availabilityMap = parseAvailability(CacheManager.getInstance().fetch(String.class, url, 1));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return availabilityMap;
	}

	/**
	 * Walks two JSON levels. Each key of "data" is a ddMMyyyy date string whose object maps train
	 * keys to availability objects, and the single TrainJsonParser built above parses each of
	 * those.
	 */
	private Map<Date, Map<String, TrainAvailabilityResponse>> parseAvailability(String availabilityString) {
		TrainJsonParser parser = new TrainJsonParser();
		try {
			if (StringUtils.isNotEmpty(availabilityString)) {
				JSONObject response = new JSONObject(availabilityString);
				if (JsonUtils.hasKey(response, "data")) {
					Map<Date, Map<String, TrainAvailabilityResponse>> resultMap = new HashMap<Date, Map<String, TrainAvailabilityResponse>>();
					JSONObject data = JsonUtils.getJsonObject(response, "data");
					Iterator<String> dateIterator = data.keys();
					while (dateIterator.hasNext()) {
						String dateKey = dateIterator.next();
						// A value that is not a JSON object throws JSONException, which abandons
						// the whole parse and returns null, dropping dates already added.
						JSONObject trainsForDate = data.getJSONObject(dateKey);

						Map<String, TrainAvailabilityResponse> trainResponses = new HashMap<String, TrainAvailabilityResponse>();
						Iterator<String> trainAvailability = trainsForDate.keys();

						while (trainAvailability.hasNext()) {
							String trainNum = trainAvailability.next();
							JSONObject trainResponse = trainsForDate.getJSONObject(trainNum);
							TrainAvailabilityResponse availabilityResponse = parser.parseAvailability(trainResponse);
							// keys look like "<key>|<suffix>"; only the part before '|' is kept
							trainNum = trainNum.substring(0, trainNum.indexOf('|'));
							// For example, the key "12951|2A" is stored as "12951". When two keys
							// share the part before '|', the one iterated later replaces the
							// earlier.
							trainResponses.put(trainNum, availabilityResponse);
						}

						resultMap.put(DateUtils.parseDateOrNull("ddMMyyyy", dateKey), trainResponses);
					}
					return resultMap;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
