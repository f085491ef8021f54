package com.jalrono.train.ixitrain.seatavailability.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.seatavailability.models.Fare2;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads per-class fares for one train, origin station, journey date and quota. Each map key is a
 * key of the "fares" object.
 */
public final class FareLoader extends AsyncTaskLoader<HashMap<String, Fare2>> {

	private String trainNumber;
	private String fromStation;
	private String quota;
	private Date journeyDate;

	public FareLoader(Context context, String trainNumber, String fromStation, Date date, String quota) {
		super(context);
		this.trainNumber = trainNumber;
		this.fromStation = fromStation;
		journeyDate = date;
		this.quota = quota;
	}

	@Override
	public HashMap<String, Fare2> loadInBackground() {
		return loadFares();
	}

	/**
	 * Null means no fare data: an empty body, an IOException or a parse failure.
	 */
	public HashMap<String, Fare2> loadFares() {
		String url = TrainUrls.getFareUrl(trainNumber, fromStation, journeyDate, quota);

		String faresString = null;
		try {
			faresString = CacheManager.getInstance().fetch(String.class, url, 1);
			if (StringUtils.isNotEmpty(faresString)) {
				return parseFares(faresString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs both "data" and "data.fares". If either is missing this returns null, not an empty
	 * map.
	 */
	private HashMap<String, Fare2> parseFares(String faresString) {
		try {
			JSONObject fareResult = new JSONObject(faresString);
			if (JsonUtils.hasKey(fareResult, "data")) {
				JSONObject dataJson = JsonUtils.getJsonObject(fareResult, "data");
				if (JsonUtils.hasKey(dataJson, "fares")) {
					JSONObject faresJson = JsonUtils.getJsonObject(dataJson, "fares");
					Iterator<String> iterator = faresJson.keys();
					HashMap<String,Fare2> fareHashMap = new HashMap<String,Fare2>();

					while (iterator.hasNext()) {
						String key = iterator.next();
						// Fields absent from the JSON stay at 0, so a 0 here can mean "not
						// provided" as well as a zero amount.
						Fare2 fare = new Fare2();
						JSONObject classFare = JsonUtils.getJsonObject(faresJson, key);
						if (JsonUtils.hasKey(classFare, "normalFare")) {
							fare.setNormalFare(JsonUtils.getInteger(classFare, "normalFare").intValue());
						}
						if (JsonUtils.hasKey(classFare, "tatkalCharges")) {
							fare.setTatkalCharges(JsonUtils.getInteger(classFare, "tatkalCharges").intValue());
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
