/*
 * Serializable holder for one flight's schedule, estimated and actual times, terminals, gates,
 * aircraft, airline and airports. The derived methods pick the most current known time, actual
 * first, then estimated, then scheduled, and measure delay in milliseconds against the scheduled
 * time. An early flight gives a negative delay, and one with only a schedule gives zero.
 */
package com.jalrono.mypnrlib.entity;

import com.jalrono.mypnrlib.model.flight.FlightStatus;

import java.io.Serializable;
import java.util.Date;

public class FlightDetail implements Serializable
{
	private int        flightNumber;
	private Date       scheduledDeparture;
	private Date       scheduledArrival;
	private FlightStatus flightStatus;
	private String     aircraftName;
	private String		arriveTerminal;
	private String 		departTerminal;
	private String departGate;
	private String arriveGate;

	public Date getScheduledDeparture()
	{
		return scheduledDeparture;
	}

	public void setScheduledDeparture(Date scheduledDeparture)
	{
		this.scheduledDeparture = scheduledDeparture;
	}

	public Date getScheduledArrival()
	{
		return scheduledArrival;
	}

	public void setScheduledArrival(Date scheduledArrival)
	{
		this.scheduledArrival = scheduledArrival;
	}

	/**
	 * Estimated and actual times may be null while unknown, and the updated-time methods fall back
	 * past a null.
	 */
	private Date          estimatedDeparture;
	private Date          estimatedArrival;
	private Date          actualDeparture;
	private Date          actualArrival;
	private AirlineDetail airlineDetail;
	private AirportDetail departAirportDetail;
	private AirportDetail arriveAirportDetail;

	public FlightStatus getFlightStatus()
	{
		return flightStatus;
	}

	public void setFlightStatus(FlightStatus flightStatus)
	{
		this.flightStatus = flightStatus;
	}

	public String getAircraftName()
	{
		return aircraftName;
	}

	public void setAircraftName(String aircraftName)
	{
		this.aircraftName = aircraftName;
	}

	public AirportDetail getArriveAirportDetail()
	{
		return arriveAirportDetail;
	}

	public void setArriveAirportDetail(AirportDetail arriveAirportDetail)
	{
		this.arriveAirportDetail = arriveAirportDetail;
	}

	public AirportDetail getDepartAirportDetail()
	{
		return departAirportDetail;
	}

	public void setDepartAirportDetail(AirportDetail departAirPortDetail)
	{
		this.departAirportDetail = departAirPortDetail;
	}

	public AirlineDetail getAirlineDetail()
	{
		return airlineDetail;
	}

	public void setAirlineDetail(AirlineDetail airlineDetail)
	{
		this.airlineDetail = airlineDetail;
	}

	public void setFlightNumber(int flightNumber)
	{
		this.flightNumber = flightNumber;
	}

	public int getFlightNumber()
	{
		return flightNumber;
	}

	public Date getEstimatedDeparture()
	{
		return estimatedDeparture;
	}

	public void setEstimatedDeparture(Date estimatedDeparture)
	{
		this.estimatedDeparture = estimatedDeparture;
	}

	public Date getEstimatedArrival()
	{
		return estimatedArrival;
	}

	public void setEstimatedArrival(Date estimatedArrival)
	{
		this.estimatedArrival = estimatedArrival;
	}

	public Date getActualDeparture()
	{
		return actualDeparture;
	}

	public void setActualDeparture(Date actualDeparture)
	{
		this.actualDeparture = actualDeparture;
	}

	public Date getActualArrival()
	{
		return actualArrival;
	}

	public void setActualArrival(Date actualArrival)
	{
		this.actualArrival = actualArrival;
	}

	/**
	 * Example: actual null, estimated 10:20, scheduled 10:00 gives 10:20; the result is null only
	 * when all three are null.
	 */
	public Date getUpdatedDepartTime() {
		return actualDeparture != null ? actualDeparture :
				estimatedDeparture != null ? estimatedDeparture :
						scheduledDeparture;
	}

	public Date getUpdatedArriveTime() {
		return actualArrival != null ? actualArrival :
				estimatedArrival != null ? estimatedArrival :
						scheduledArrival;
	}

	public String getArriveTerminal() {
		return arriveTerminal;
	}

	public void setArriveTerminal(String arriveTerminal) {
		this.arriveTerminal = arriveTerminal;
	}

	public String getDepartTerminal() {
		return departTerminal;
	}

	public void setDepartTerminal(String departTerminal) {
		this.departTerminal = departTerminal;
	}

	public String getArriveGate() {
		return arriveGate;
	}

	public void setArriveGate(String arriveGate) {
		this.arriveGate = arriveGate;
	}

	public String getDepartGate() {
		return departGate;
	}

	public void setDepartGate(String departGate) {
		this.departGate = departGate;
	}

	/**
	 * Example: arrival estimated at 10:20 against 10:00 scheduled gives 1,200,000; a null
	 * scheduled arrival throws NullPointerException.
	 */
	public long getArriveDelay() {
		return getUpdatedArriveTime().getTime() - getScheduledArrival().getTime();
	}

	/**
	 * Uses the same fallback as arrival; for example, an actual departure at 09:55 against 10:00
	 * scheduled gives -300,000.
	 */
	public long getDepartDelay() {
		return getUpdatedDepartTime().getTime() - getScheduledDeparture().getTime();
	}

	/**
	 * Only a strictly positive delay counts, so an on-time flight or one with only scheduled times
	 * is not delayed.
	 */
	public boolean isDepartureDelayed() {
		return getDepartDelay() > 0;
	}

	/**
	 * Carries the same null-schedule precondition as getArriveDelay.
	 */
	public boolean isArrivalDelayed() {
		return getArriveDelay() > 0;
	}
}
