package com.jalrono.mypnrlib.entity;

/**
 * The type of flights tracking operation.
 */
public enum TrackFlightOperation
{
	/**
	 * Constants pair a lookup basis with an optional airline filter.
	 */
	STATUS_BY_FLIGHT_NO,
	STATUS_BY_ROUTE,
	STATUS_BY_AIRLINE_ROUTE,
	STATUS_BY_TAKE_OFF,
	STATUS_BY_AIRLINE_TAKE_OFF,
	STATUS_BY_LANDING,
	STATUS_AIRLINE_LANDING;
}
