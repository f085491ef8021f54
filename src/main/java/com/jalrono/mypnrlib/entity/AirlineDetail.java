package com.jalrono.mypnrlib.entity;

import java.io.Serializable;

/**
 * The airline of a flight status record: its code and name.
 */
public class AirlineDetail implements Serializable {

	private String airlineCode;
	private String airlineName;

	public String getAirlineCode() {
		return airlineCode;
	}

	public void setAirlineCode(String airlineCode) {
		this.airlineCode = airlineCode;
	}

	public String getAirlineName() {
		return airlineName;
	}

	public void setAirlineName(String airlineName) {
		this.airlineName = airlineName;
	}
}
