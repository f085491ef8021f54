package com.jalrono.mypnrlib.model.flight;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jalrono.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * One flight of a flight booking: airline, flight number, airports with their time zones and terminals, scheduled, estimated and actual times, check-in window and status.
 */
@DatabaseTable(tableName = "FlightSegment")
public class FlightSegment implements Serializable, Comparable<FlightSegment> {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "flightItinerary_id", foreign = true)
    @JsonIgnore
    private FlightItinerary flightItinerary;

    @DatabaseField(columnName = "pnr")
    private String pnr;

    @DatabaseField(columnName = "origin")
    private String origin;

    @DatabaseField(columnName = "destination")
    private String destination;

    @DatabaseField(columnName = "departAirportCode")
    private String departAirportCode;

    @DatabaseField(columnName = "departAirport")
    private String departAirport;

    @DatabaseField(columnName = "departTimezone")
    private String departTimezone;

    @DatabaseField(columnName = "departureTerminal")
    private String departureTerminal;

    @DatabaseField(columnName = "arriveAirportCode")
    private String arriveAirportCode;

    @DatabaseField(columnName = "arriveAirport")
    private String arriveAirport;

    @DatabaseField(columnName = "arriveTimezone")
    private String arriveTimezone;

    @DatabaseField(columnName = "arrivalTerminal")
    private String arrivalTerminal;

    @DatabaseField(columnName = "airlineName")
    private String airlineName;

    @DatabaseField(columnName = "airlineCode")
    private String airlineCode;

    @DatabaseField(columnName = "airlinePhone")
    private String airlinePhone;

    @DatabaseField(columnName = "flightNumber")
    private String flightNumber;

    @DatabaseField(columnName = "aircraft")
    private String aircraft;

    @DatabaseField(columnName = "stops")
    private int stops;

    @DatabaseField(columnName = "scheduledDeparture", dataType = DataType.DATE_LONG)
    private Date scheduledDeparture;

    @DatabaseField(columnName = "scheduledArrival", dataType = DataType.DATE_LONG)
    private Date scheduledArrival;

    @DatabaseField(columnName = "estimatedDeparture", dataType = DataType.DATE_LONG)
    private Date estimatedDeparture;

    @DatabaseField(columnName = "estimatedArrival", dataType = DataType.DATE_LONG)
    private Date estimatedArrival;

    @DatabaseField(columnName = "actualDeparture", dataType = DataType.DATE_LONG)
    private Date actualDeparture;

    @DatabaseField(columnName = "actualArrival", dataType = DataType.DATE_LONG)
    private Date actualArrival;

    @DatabaseField(columnName = "checkinUrl")
    private String checkinUrl;

    @DatabaseField(columnName = "bookingClass")
    private String bookingClass;

    @DatabaseField(columnName = "webCheckinStart", dataType = DataType.DATE_LONG)
    private Date webCheckinStart;

    @DatabaseField(columnName = "webCheckinEnd", dataType = DataType.DATE_LONG)
    private Date webCheckinEnd;

    @DatabaseField(columnName = "flightStatus")
    private FlightStatus flightStatus;

    private ArrayList<FlightPax> paxList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FlightItinerary getFlightItinerary() {
        return flightItinerary;
    }

    public void setFlightItinerary(FlightItinerary flightItinerary) {
        this.flightItinerary = flightItinerary;
    }

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDepartAirportCode() {
        return departAirportCode;
    }

    public void setDepartAirportCode(String departAirportCode) {
        this.departAirportCode = departAirportCode;
    }

    public String getDepartAirport() {
        return departAirport;
    }

    public void setDepartAirport(String departAirport) {
        this.departAirport = departAirport;
    }

    public String getDepartTimezone() {
        return departTimezone;
    }

    public void setDepartTimezone(String departTimezone) {
        this.departTimezone = departTimezone;
    }

    public String getDepartureTerminal() {
        return departureTerminal;
    }

    public void setDepartureTerminal(String departureTerminal) {
        this.departureTerminal = departureTerminal;
    }

    public String getArriveAirportCode() {
        return arriveAirportCode;
    }

    public void setArriveAirportCode(String arriveAirportCode) {
        this.arriveAirportCode = arriveAirportCode;
    }

    public String getArriveAirport() {
        return arriveAirport;
    }

    public void setArriveAirport(String arriveAirport) {
        this.arriveAirport = arriveAirport;
    }

    public String getArriveTimezone() {
        return arriveTimezone;
    }

    public void setArriveTimezone(String arriveTimezone) {
        this.arriveTimezone = arriveTimezone;
    }

    public String getArrivalTerminal() {
        return arrivalTerminal;
    }

    public void setArrivalTerminal(String arrivalTerminal) {
        this.arrivalTerminal = arrivalTerminal;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getAirlinePhone() {
        return airlinePhone;
    }

    public void setAirlinePhone(String airlinePhone) {
        this.airlinePhone = airlinePhone;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getAircraft() {
        return aircraft;
    }

    public void setAircraft(String aircraft) {
        this.aircraft = aircraft;
    }

    public int getStops() {
        return stops;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }

    public Date getScheduledDeparture() {
        return scheduledDeparture;
    }

    public void setScheduledDeparture(Date scheduledDeparture) {
        this.scheduledDeparture = scheduledDeparture;
    }

    public Date getScheduledArrival() {
        return scheduledArrival;
    }

    public void setScheduledArrival(Date scheduledArrival) {
        this.scheduledArrival = scheduledArrival;
    }

    public Date getEstimatedDeparture() {
        return estimatedDeparture;
    }

    public void setEstimatedDeparture(Date estimatedDeparture) {
        this.estimatedDeparture = estimatedDeparture;
    }

    public Date getEstimatedArrival() {
        return estimatedArrival;
    }

    public void setEstimatedArrival(Date estimatedArrival) {
        this.estimatedArrival = estimatedArrival;
    }

    public Date getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(Date actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public Date getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(Date actualArrival) {
        this.actualArrival = actualArrival;
    }

    public String getCheckinUrl() {
        return checkinUrl;
    }

    public void setCheckinUrl(String checkinUrl) {
        this.checkinUrl = checkinUrl;
    }

    public String getBookingClass() {
        return bookingClass;
    }

    public void setBookingClass(String bookingClass) {
        this.bookingClass = bookingClass;
    }

    public Date getWebCheckinStart() {
        return webCheckinStart;
    }

    public void setWebCheckinStart(Date webCheckinStart) {
        this.webCheckinStart = webCheckinStart;
    }

    public Date getWebCheckinEnd() {
        return webCheckinEnd;
    }

    public void setWebCheckinEnd(Date webCheckinEnd) {
        this.webCheckinEnd = webCheckinEnd;
    }

    public FlightStatus getFlightStatus() {
        return flightStatus;
    }

    public void setFlightStatus(FlightStatus flightStatus) {
        this.flightStatus = flightStatus;
    }

    public ArrayList<FlightPax> getPaxList() {
        return paxList;
    }

    public void setPaxList(ArrayList<FlightPax> paxList) {
        this.paxList = paxList;
    }
    /** The departure as now known: actual, else estimated, else scheduled. */
    public Date getUpdatedDepart() {
        return actualDeparture != null ? actualDeparture : estimatedDeparture != null ? estimatedDeparture : scheduledDeparture;
    }

    public Date getUpdatedArrive() {
        return actualArrival != null ? actualArrival : estimatedArrival != null ? estimatedArrival : scheduledArrival;
    }

    /** Departure delay in milliseconds. */
    public long getDepartDelay() {
        return getUpdatedDepart() == null || scheduledDeparture == null ? 0 : getUpdatedDepart().getTime() - scheduledDeparture.getTime();
    }

    public long getArriveDelay() {
        return getUpdatedArrive() == null || scheduledArrival == null ? 0 : getUpdatedArrive().getTime() - scheduledArrival.getTime();
    }

    public boolean isDepartureDelayed() {
        return getDepartDelay() > 0;
    }

    public boolean isArrivalDelayed() {
        return getArriveDelay() > 0;
    }

    public boolean isDelayed() {
        return isDepartureDelayed() || isArrivalDelayed();
    }

    /** Local departure time, "HH:mm" in the airport's zone. */
    public String getDepartTime() {
        return DateUtils.formatDate(getUpdatedDepart(), "HH:mm", departTimezone);
    }

    public String getArriveTime() {
        return DateUtils.formatDate(getUpdatedArrive(), "HH:mm", arriveTimezone);
    }

    public String getDurationPretty() {
        return DateUtils.formatDurationBetween(getUpdatedDepart(), getUpdatedArrive());
    }

    public boolean isActive() {
        return getUpdatedArrive() != null && getUpdatedArrive().after(DateUtils.now());
    }

    public boolean isValid() {
        return airlineCode != null && flightNumber != null && scheduledDeparture != null && scheduledArrival != null;
    }

    /** Live status is tracked from a day before departure until arrival. */
    public boolean isWithinTrackingWindow() {
        Date now = DateUtils.now();
        return now.after(DateUtils.addHours(getUpdatedDepart(), -24)) && now.before(getUpdatedArrive());
    }


    /** Segments sort by their scheduled departure. */
    @Override
    public int compareTo(FlightSegment another) {
        return getScheduledDeparture().compareTo(another.getScheduledDeparture());
    }
}
