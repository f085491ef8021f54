/*
 * Holds one flight price entry: travel date, airline name and code, a whole-number fare and its
 * ColorRange band. Only fare and color can be read back; the other fields have setters alone.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;
import java.util.Date;

public class FlightPriceResponse implements Serializable {

	private Date date;
	private String day;
	private String airline;

	private String airlineCode;

	/**
	 * Fare is an int, so callers must pass a whole amount.
	 */
	private int fare;
	private ColorRange color;

	public FlightPriceResponse() {
	}

	public void setDate(Date date){
		this.date= date;
	}

	public void setAirline(String airline){
		this.airline = airline;
	}

	public void setAirlineCode(String airlineCode){
		this.airlineCode = airlineCode;
	}

	public int getFare() {
		return fare;
	}

	public void setFare(int fare) {
		this.fare = fare;
	}

	public ColorRange getColor() {
		return color;
	}

	public void setColor(ColorRange color) {
		this.color = color;
	}
}
