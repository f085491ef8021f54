/*
 * Updates a saved passenger profile by sending its JSON in a PUT request to the traveller
 * endpoint. It reports the result the same way the add loader does: the "data" string on success,
 * the "errors" message as an Exception, or a generic localized error for any other reply or an I/O
 * or JSON failure.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.R;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTravellerLoader extends AsyncTaskLoader<LoaderResult<String>> {

	public static final String TAG = EditTravellerLoader.class.getSimpleName();

	private PassengerProfile traveller;

	public EditTravellerLoader(Context context, PassengerProfile traveller) {
		super(context);
		this.traveller = traveller;
	}

	@Override
	public LoaderResult<String> loadInBackground() {
		try {
			RequestBody body = RequestBody.create(NetworkClient.MediaTypes.JSON, traveller.toJsonObject()
					.toString());
			Request request = NetworkClient.getInstance()
					.url(FlightUrlBuilder.buildTravellerUrl())
					.put(body)
					.build();
			JSONObject json = NetworkClient.getInstance().execute(JSONObject.class, request);
			// "data" is checked first, so a reply containing both keys is treated as success.
			if (JsonUtils.has(json, "data")) {
				return new LoaderResult<String>(JsonUtils.getString(json, "data"));
			} else if (JsonUtils.has(json, "errors")) {
				JSONObject jsonObject = JsonUtils.getJSONObject(json, "errors");
				// If "errors" lacks a "message" key, the Exception carries whatever
				// JsonUtils.getString returns for a missing key.
				return new LoaderResult<String>(new Exception(JsonUtils.getString(jsonObject,
						"message")));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Guarantees a non-null LoaderResult whenever neither key is present or an exception was
		// caught.
		return new LoaderResult<String>(new Exception(getContext().getString(R.string.ifl_error_general)));
	}


}
