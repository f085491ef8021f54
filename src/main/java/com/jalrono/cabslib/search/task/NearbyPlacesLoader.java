/*
 * Loads places near a coordinate from a remote service, on a loader thread, and turns them into
 * PlacesEntity items with category icons. loadNearbyPlaces builds the URL with a fixed field list
 * and fetches through the shared CacheManager. parseNearbyPlaces walks the category objects in the
 * "data" array, and parsePlaceArray builds one entity per place. A failed fetch or empty body
 * gives null. An "exception" flag set to true, or malformed JSON, gives an empty list.
 */
package com.jalrono.cabslib.search.task;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlacesLoader extends AsyncTaskLoader {

	public static final String TAG = NearbyPlacesLoader.class.getSimpleName();
	private Double latitude;
	private Double longitude;
	private String fields;

	@Override
	public List<PlacesEntity> loadInBackground() {
		return loadNearbyPlaces();
	}

	public NearbyPlacesLoader(Context context, Double latitude, Double longitude) {
		super(context);
		this.latitude = latitude;
		this.longitude = longitude;
		// The requested fields are the same keys parsePlaceArray reads: "r", "la", "ln" and "cn".
		this.fields = "count,r,la,ln,cn";
	}

	public List<PlacesEntity> loadNearbyPlaces() {
		List<PlacesEntity> placesEntities = null;

		String url = CabUrls.getNearbyPlacesUrl(latitude, longitude, fields);

		try {
			String response = CacheManager.getInstance().fetch(String.class,url, 1);
			if (StringUtils.isNotEmpty(response)) {
				placesEntities = parseNearbyPlaces(response);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return placesEntities;
	}

	private List<PlacesEntity> parseNearbyPlaces(String response) {
		List<PlacesEntity> placesEntities;

		try {
			JSONObject jsonObject = new JSONObject(response);
			// getBoolean throws when "exception" is absent, so a reply without the flag ends in
			// the empty list below.
			boolean exception = jsonObject.getBoolean("exception");
			if (!exception) {

				// "data" holds a JSON array serialized as a string, so it is read as text and
				// parsed a second time.
				String data = jsonObject.getString("data");
				JSONArray jsonArray = new JSONArray(data);
				JSONObject jsonObjectData;
				JSONObject items;

				int arrayLength = jsonArray.length();
				placesEntities = new ArrayList<>();

				for (int i = 0; i < arrayLength; i++) {
					jsonObjectData = jsonArray.getJSONObject(i);

					// Categories are tested in a fixed order, and only the first key found in an
					// entry is used. An entry with none of the three keys adds nothing.
					int icon = 0;
					if (jsonObjectData.has("Places To Visit")) {
						items = jsonObjectData.getJSONObject("Places To Visit");
						icon = CabsLibResources.IconResources.ic_location;
					} else if (jsonObjectData.has("Train Station")) {
						items = jsonObjectData.getJSONObject("Train Station");
						icon = CabsLibResources.IconResources.ic_railway_station;
					} else if (jsonObjectData.has("Airport")) {
						items = jsonObjectData.getJSONObject("Airport");
						icon = CabsLibResources.IconResources.ic_airport;
					} else {
						items = null;
					}

					if (items != null) {
						JSONArray placesArray = items.getJSONArray("items");
						placesEntities.addAll(parsePlaceArray(placesArray, icon));
					}
				}
				// The list is returned even when no entry matched, which gives an empty list.
				return placesEntities;
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		return Collections.emptyList();
	}

	private List<PlacesEntity> parsePlaceArray(JSONArray placesArray, int icon)
			throws JSONException {
		List<PlacesEntity> placesEntities = new ArrayList<>();

		for (int i = 0; i < placesArray.length(); i++) {
			JSONObject jsonObject = placesArray.getJSONObject(i);
			PlacesEntity placesEntity = new PlacesEntity();
			// Every place must have an "_id" object with "$oid". If one is missing, the
			// JSONException aborts the whole parse and the caller returns an empty list.
			placesEntity.setPlaceId(jsonObject.getJSONObject("_id").getString("$oid"));
			if (jsonObject.has("r")) {
				placesEntity.setAddress(jsonObject.getString("r"));
			}
			if (jsonObject.has("la")) {
				placesEntity.setLatitude(jsonObject.getDouble("la"));
			}
			if (jsonObject.has("ln")) {
				placesEntity.setLongitude(jsonObject.getDouble("ln"));
			}
			// The country is appended to any address already set. For example, r "Station Road"
			// and cn "India" give "Station Road, India", while cn alone gives just "India".
			if (jsonObject.has("cn")) {
				String countryName = jsonObject.getString("cn");
				String area = placesEntity.getAddress();

				if (StringUtils.isNotEmpty(area)) {
					countryName = area + ", " + countryName;
				}
				
				placesEntity.setAddress(countryName);
			}
			placesEntity.setIcon(icon);
			placesEntities.add(placesEntity);
		}
		return placesEntities;
	}


}
