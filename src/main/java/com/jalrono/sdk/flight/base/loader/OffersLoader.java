/*
 * Fetches promotional offers over the network on a background loader thread and turns the JSON
 * reply into AddressBlock objects. loadInBackground delegates to loadOffers, which builds the URL,
 * fetches the body as a string and hands non-empty text to parseOffers. A network or JSON failure
 * yields an empty list rather than null.
 */
package com.jalrono.sdk.flight.base.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.AddressBlock;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersLoader extends AsyncTaskLoader<List<AddressBlock>> {

	@Override
	public List<AddressBlock> loadInBackground() {
		return loadOffers();
	}

	public static final String TAG = OffersLoader.class.getSimpleName();

	/**
	 * Instantiates a new flight Offers loader.
	 * 
	 * @param context
	 *            the context
	 */

	public OffersLoader(Context context) {
		super(context);
	}

	/**
	 * Load Offers.
	 * 
	 * @return Offers
	 */
	public List<AddressBlock> loadOffers() {
		String offersUrl = FlightUrlBuilder.buildOffersUrl();
		List<AddressBlock> offers;
		try {
			// A null or empty body, like an IOException, produces an immutable empty list instead
			// of a parse attempt.
			String response = NetworkClient.getInstance().fetchWithMode(String.class, offersUrl, 1);
			if (StringUtils.isNotNullOrEmpty(response)) {
				offers = parseOffers(response);
			} else {
				offers = Collections.emptyList();
			}
		} catch (IOException e) {
			e.printStackTrace();
			offers = Collections.emptyList();
		}
		return offers;
	}

	private List<AddressBlock> parseOffers(String response) {
		List<AddressBlock> offers = null;
		try {
			JSONObject reposnseJsonObj = new JSONObject(response);
			if (JsonUtils.hasValue(reposnseJsonObj, "data")) {
				JSONArray data = reposnseJsonObj.getJSONArray("data");
				// A present but empty "data" array gives a mutable empty list, while a missing one
				// gives the immutable list below.
				offers = new ArrayList<AddressBlock>();
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						AddressBlock block = new AddressBlock();
						if (JsonUtils.hasValue(obj, "title")) {
							block.setLine1(obj.getString("title"));
						}
						if (JsonUtils.hasValue(obj, "description")) {
							block.setLine3(obj.getString("description"));
						}
						if (JsonUtils.hasValue(obj, "redirectLink")) {
							block.setLine4(obj.getString("redirectLink"));
						}
						if (JsonUtils.hasValue(obj, "imageUrlMobile")) {
							block.setLine2(obj.getString("imageUrlMobile"));
						}
						offers.add(block);
					}
				}
			} else {
				offers = Collections.emptyList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			offers = Collections.emptyList();
		}
		return offers;
	}
}
