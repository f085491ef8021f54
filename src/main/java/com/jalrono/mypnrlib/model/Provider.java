/*
 * Abstract base for a booking source typed by the itinerary kind it produces. It holds contact
 * details and an optional airline code, and subclasses implement fetching a new trip and
 * refreshing an existing one. The class declares itself Comparable but defines no compareTo, so
 * each concrete subclass must provide it.
 */
package com.jalrono.mypnrlib.model;

import android.content.Context;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public abstract class Provider<T extends TravelItinerary> implements
		Serializable, Comparable<Provider<? extends TravelItinerary>> {

	private String name;
	private String website;
	private String callCenterNo;
	private Integer id;
	private Map<String, String> bookingEmails;
	private String bookingEmail;
	private String airlineCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getCallCenterNo() {
		return callCenterNo;
	}

	public void setCallCenterNo(String callCenterNo) {
		this.callCenterNo = callCenterNo;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Map<String, String> getBookingEmails() {
		return bookingEmails;
	}

	public void setBookingEmails(Map<String, String> bookingEmails) {
		this.bookingEmails = bookingEmails;
	}

	public String getBookingEmail() {
		return bookingEmail;
	}

	public void setBookingEmail(String bookingEmail) {
		this.bookingEmail = bookingEmail;
	}

	public String getAirlineCode() {
		return airlineCode;
	}

	public void setAirlineCode(String airlineCode) {
		this.airlineCode = airlineCode;
	}

	/**
	 * A provider counts as an airline exactly when its airline code is not empty.
	 */
	public boolean isAirline() {
		return StringUtils.isNotEmpty(getAirlineCode());
	}

	/**
	 * Builds a trip from whichever lookup details the subclass needs; API and parse failures are
	 * reported as the two checked exceptions.
	 */
	public abstract T fetchTripDetails(Context context, String pnr,
			Integer providerId, String bookingId, String email, String phone,
			Date departDate, String departCity, String arriveCity)
			throws TripApiException, TripParseException;

	/**
	 * Refreshes the given trip using the context and the subclass's own lookup.
	 */
	public abstract void updateTripDetails(Context context, T trip)
			throws TripApiException, TripParseException;
}
