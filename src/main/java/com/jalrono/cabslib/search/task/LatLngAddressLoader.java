/*
 * Turns a free-text address into coordinates plus a readable address, on a loader thread. It first
 * asks a named-entity service, scoped by country, for the coordinates. It then passes them to
 * ReverseGeocodeLoader.reverseGeocode, whose place text becomes the address. An empty address, a
 * failed request or an unparseable reply gives null.
 */
package com.jalrono.cabslib.search.task;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.common.location.LatLng;
import com.jalrono.cabslib.common.location.LatLngAddress;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LatLngAddressLoader extends AsyncTaskLoader {
	
	public static String TAG = LatLngAddressLoader.class.getSimpleName();

	private String address;
	private String country;
	private Context context;

	@Override
	public LatLngAddress loadInBackground() {
		return loadLatLngAddress();
	}

	public LatLngAddressLoader(Context context, String address, String country) {
		super(context);
		this.context = context;
		this.address = address;
		this.country = country;
	}

	public LatLngAddress loadLatLngAddress() {
		LatLngAddress latLngAddress = null;
		
		if(StringUtils.isNotEmpty(address)) {
			LatLng latLng = geocodeAddress(address);
			if (latLng != null) {
				// The coordinates are resolved back to an address, so the result carries the
				// geocoder's wording rather than the text the user typed.
				PlacesEntity placesEntity = ReverseGeocodeLoader.reverseGeocode(context, latLng.getLatitude(), latLng.getLongitude());
				latLngAddress = new LatLngAddress(latLng.getLatitude(), latLng.getLongitude(),
						placesEntity.getAddress());
			}
		}

		return latLngAddress;
	}

	private LatLng geocodeAddress(String address) {

		LatLng latLong = null;

		if (StringUtils.isNotEmpty(address)) {

			// The country is sent along with the address to narrow the lookup.
			String url = CabUrls.getNamedEntityByCodeUrl(address, country);

			try {
				String response = CacheManager.getInstance().fetch(String.class,url);
				if (StringUtils.isNotEmpty(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (JsonUtils.hasValue(jsonObject, "data")) {
						JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
						// A missing "ln" or "la" keeps its 0.0 default. So a "data" object lacking
						// both still yields a LatLng of (0, 0), which is then reverse geocoded.
						double longitude = 0.0;
						double latitude = 0.0;

						if (JsonUtils.hasValue(data, "ln")) {
							longitude = JsonUtils.getDouble(data, "ln");
						}
						if (JsonUtils.hasValue(data, "la")) {
							latitude = JsonUtils.getDouble(data, "la");
						}

						latLong = new LatLng(latitude, longitude);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		}

		return latLong;
	}

}
