/*
 * Removes a saved passenger profile by sending a DELETE request to the traveller endpoint. The
 * JSON body is an array holding one object with the profile's id. The loader returns true when the
 * reply has "data". It returns false otherwise, including after an I/O or JSON failure.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletePaxLoader extends AsyncTaskLoader<Boolean> {

	public static final String TAG = DeletePaxLoader.class.getSimpleName();

	private PassengerProfile traveller;

	public DeletePaxLoader(Context context, PassengerProfile traveller) {
		super(context);
		this.traveller = traveller;
	}

	@Override
	public Boolean loadInBackground() {
		try {
			RequestBody body = RequestBody.create(NetworkClient.MediaTypes.JSON, getDeleteJsonString());
			Request request = NetworkClient.getInstance().url(FlightUrlBuilder.buildTravellerUrl()).delete(body).build();
			JSONObject json = NetworkClient.getInstance().execute(JSONObject.class, request);
			
			new StringBuilder("JSONObject: ").append(json);
			
			// Only the presence of "data" is checked; its content is ignored.
			return JsonUtils.has(json, "data");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Produces a single-element array of the form [{"id": ...}], matching the list shape the
	 * endpoint receives.
	 */
	private String getDeleteJsonString() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("id", traveller.getId());
		jsonArray.put(obj);
		return jsonArray.toString();
	}
}
