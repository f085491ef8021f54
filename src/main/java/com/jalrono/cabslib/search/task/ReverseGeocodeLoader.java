/*
 * Turns coordinates into a PlacesEntity with a readable address, on a loader thread or directly
 * through the static reverseGeocode. It first asks the platform Geocoder, in the default locale,
 * for one address. When that gives nothing or fails, it falls back to a reverse-geocoding web
 * service fetched through CacheManager. If both fail, the result is null.
 */
package com.jalrono.cabslib.search.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeLoader extends AsyncTaskLoader {

	public static String TAG = ReverseGeocodeLoader.class.getSimpleName();
	
	/**
	 * The context is needed both by the Geocoder and by loadPlace's null check.
	 */
	Context context;
	private double latitude;
	private double longitude;

	@Override
	public PlacesEntity loadInBackground() {
		return loadPlace();
	}

	public ReverseGeocodeLoader(Context context, double latitude, double longitude) {
		super(context);
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public PlacesEntity loadPlace() {
		// Without a context no Geocoder can be built, so the load gives null.
		return context == null ? null : reverseGeocode(context, latitude, longitude);
	}

	/**
	 * Also called directly by LatLngAddressLoader, outside any loader.
	 */
	public static PlacesEntity reverseGeocode(Context context, double latitude, double longitude) {
		Geocoder geocoder;
		List<Address> addresses = null;
		PlacesEntity placesEntity = null;
		
		geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// At most one address is requested. An IOException or an IllegalArgumentException from
			// out-of-range coordinates leaves the list null, which sends control to the
			// web-service fallback.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException exception) {
			exception.printStackTrace();
		}
		
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			// Missing parts become empty strings but their separators stay, e.g. ", , Pune,
			// India". The first address line is used only when the max line index is 0 or above.
			String addressText = String.format("%s, %s, %s, %s",
			address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
			address.getSubLocality() != null ? address.getSubLocality() : "",
			address.getLocality() != null ? address.getLocality() : "",
			address.getCountryName() != null ? address.getCountryName() : "");

			placesEntity = PlacesEntity.create(addressText, latitude,
					longitude);
		} else {
			// The platform geocoder found nothing, so ask the geocoding service
			placesEntity = fetchPlaceByCoordinates(latitude, longitude);
		}
		return placesEntity;
	}

	/**
	 * Reads only the "formatted_address" of the first entry in "results". A null body, missing or
	 * empty results, an IOException or bad JSON all return null.
	 */
	private static PlacesEntity fetchPlaceByCoordinates(double latitude, double longitude) {

		PlacesEntity entity = null;
		String url = CabUrls.getReverseGeocodeUrl(latitude, longitude);

		try {
			String response = CacheManager.getInstance().fetch(String.class,url, 1);

			if (response != null) {
				try {
					JSONObject placeJSON = new JSONObject(response);
					if (JsonUtils.hasValue(placeJSON, "results")) {
						JSONArray results = JsonUtils.getJsonArray(placeJSON, "results");
						if (results.length() > 0) {
							JSONObject result = results.getJSONObject(0);
							String address = JsonUtils.getString(result, "formatted_address");
							entity = PlacesEntity.create(address,
									latitude, longitude);
						}
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return entity;
	}
}
