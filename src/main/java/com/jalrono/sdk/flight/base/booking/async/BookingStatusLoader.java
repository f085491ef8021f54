/*
 * Looks up a booking's status by booking id and provider id and copies "booking_status",
 * "statusDetails" and the nested "contactDetail.email" into a BookingStatusResponse. Each of these
 * fields is optional in the response. The loader returns null when the response lacks "data" or
 * the request throws an IOException.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.entity.booking.BookingStatusResponse;

import java.io.IOException;

import org.json.JSONObject;

public class BookingStatusLoader extends AsyncTaskLoader<BookingStatusResponse> {
	private String bookingId;
	private int providerId;

	public BookingStatusLoader(Context context, String bookingId, int providerId) {
		super(context);
		this.bookingId = bookingId;
		this.providerId = providerId;
	}

	@Override
	public BookingStatusResponse loadInBackground() {
		String url = FlightUrlBuilder.buildBookingStatusUrl(bookingId, providerId);
		try {
			JSONObject json = NetworkClient.getInstance().get(JSONObject.class, url);
			if(JsonUtils.has(json, "data")) {
				BookingStatusResponse response = new BookingStatusResponse();
				json = JsonUtils.getJSONObject(json, "data");
				
				// A field absent from the response is simply not set, leaving the response
				// object's default for it.
				if(JsonUtils.has(json, "booking_status"))
					response.setStatus(JsonUtils.getString(json, "booking_status"));
				if(JsonUtils.has(json, "statusDetails"))
					response.setStatusDetails(JsonUtils.getString(json, "statusDetails"));
				
				// The email is read only when both the contactDetail object and its email key are
				// present.
				if(JsonUtils.has(json, "contactDetail")) {
					JSONObject jsonObject = JsonUtils.getJSONObject(json, "contactDetail");
					if(JsonUtils.has(jsonObject, "email")) {
						response.setEmail(JsonUtils.getString(jsonObject, "email"));
					}
				}
				return response;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null is returned both for I/O failure and for a response without "data".
		return null;
	}
}
