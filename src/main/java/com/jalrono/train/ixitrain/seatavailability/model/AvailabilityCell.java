package com.jalrono.train.ixitrain.seatavailability.model;

import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;

import java.util.Date;

/**
 * Bundles one availability result with the date and class it belongs to. This object is handed
 * back unchanged through the view callbacks.
 */
public final class AvailabilityCell {
	private Date date;
	private String classCode;
	private TrainAvailabilityResponse response;
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getClassCode() {
		return classCode;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	public TrainAvailabilityResponse getResponse() {
		return response;
	}
	public void setResponse(TrainAvailabilityResponse response) {
		this.response = response;
	}
}
