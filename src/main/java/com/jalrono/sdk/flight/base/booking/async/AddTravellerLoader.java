/*
 * Sends a passenger profile to the traveller endpoint on a background thread and wraps the outcome
 * in a LoaderResult. On success the result holds the server's "data" string. If the server reports
 * "errors", the result holds an Exception carrying that message. In every other case it holds a
 * generic localized error.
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTravellerLoader extends AsyncTaskLoader<LoaderResult<String>> {

	public static final String TAG = AddTravellerLoader.class.getSimpleName();

	private PassengerProfile traveller;

	public AddTravellerLoader(Context context, PassengerProfile traveller) {
		super(context);
		this.traveller = traveller;
	}

	@Override
	public LoaderResult<String> loadInBackground() {
		try {
			// The body is the profile's JSON serialized to a string and tagged with the JSON media
			// type.
			JSONObject json = NetworkClient.getInstance().send(JSONObject.class, FlightUrlBuilder.buildTravellerUrl(), NetworkClient.MediaTypes.JSON, traveller.toJsonObject().toString());
			// "data" is tested before "errors", so a response carrying both keys counts as
			// success.
			if(JsonUtils.has(json, "data")) {
				return new LoaderResult<String>(JsonUtils.getString(json, "data"));
			}else if(JsonUtils.has(json, "errors")) {
				JSONObject jsonObject = JsonUtils.getJSONObject(json, "errors");
				return new LoaderResult<String>(new Exception(JsonUtils.getString(jsonObject, "message")));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the response has neither key, or after an I/O or JSON exception. The caller
		// therefore always receives a non-null LoaderResult.
		return new LoaderResult<String>(new Exception(getContext().getString(R.string.ifl_error_general)));
	}
}
