/*
 * Loads a list of flight status entries in the background and picks which status lookup to run
 * from the operation given at construction. The landing and take-off lookups use only the single
 * airport code; the route lookups add the arrival code and date; the flight-number lookup uses the
 * airline filter, number and date.
 */
package com.jalrono.mypnrlib.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.entity.TrackFlightOperation;
import com.jalrono.mypnrlib.http.FlightStatusHelper;

import java.util.Date;
import java.util.List;

public class TrackFlightDataLoader extends AsyncTaskLoader<List<FlightDetail>> {

	private TrackFlightOperation operation;
	/**
	 * Departure airport for the route lookups, and the only airport for the landing and take-off
	 * lookups.
	 */
	private String airportOrAirlineCode;
	private String arriveAirportCode;
	private Date departDate;
	private String flightNumber;
	private String airlineFilter;

	public TrackFlightDataLoader(Context context, TrackFlightOperation operation,
			String airportOrAirlineCode, String arriveAirportCode, Date departDate,
			String flightNumber, String airlineFilter) {
		super(context);
		this.operation = operation;
		this.arriveAirportCode = arriveAirportCode;
		this.airportOrAirlineCode = airportOrAirlineCode;
		this.departDate = departDate;
		this.flightNumber = flightNumber;
		this.airlineFilter = airlineFilter;
	}

	@Override
	public List<FlightDetail> loadInBackground() {
		List<FlightDetail> response  = null;
		// Any operation without a case here leaves the result null; a null operation throws when
		// the switch runs.
		switch (operation) {
		case STATUS_BY_LANDING:
			response = FlightStatusHelper.getCurrentFlightsArrivingAt(airportOrAirlineCode);
			break;
		case STATUS_BY_TAKE_OFF:
			response = FlightStatusHelper.getCurrentFlightsDepartingFrom(airportOrAirlineCode);
			break;
		case STATUS_BY_ROUTE:
			response = FlightStatusHelper.getFlightsByRoute(airportOrAirlineCode, arriveAirportCode,
					departDate);
			break;
		case STATUS_BY_AIRLINE_ROUTE:
			response = FlightStatusHelper.getFlightsByRouteAndAirline(airlineFilter, airportOrAirlineCode, arriveAirportCode, departDate);
			break;
		case STATUS_BY_FLIGHT_NO:
			response = FlightStatusHelper.getFlightsByFlightNumber(airlineFilter, flightNumber, departDate);
			break;
		}
		return response;
	}
}
