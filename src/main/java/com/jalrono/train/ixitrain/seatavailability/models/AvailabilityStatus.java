package com.jalrono.train.ixitrain.seatavailability.models;

import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;

import java.util.Date;

/**
 * Bundles one availability result with the date and quota it belongs to. This object is handed
 * back unchanged through the view callbacks.
 */
public final class AvailabilityStatus {
	private Date date;
	private String quota;
	private TrainAvailabilityResponse response;
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getQuota() {
		return quota;
	}
	public void setQuota(String quota) {
		this.quota = quota;
	}
	public TrainAvailabilityResponse getResponse() {
		return response;
	}
	public void setResponse(TrainAvailabilityResponse response) {
		this.response = response;
	}
}
