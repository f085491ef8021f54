package com.jalrono.sdk.flight.base.entity.trip;

import com.jalrono.sdk.flight.base.common.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One flight of a trip: airports, airline, scheduled, estimated and actual times, and its passengers.
 */
public class FlightSegment implements Serializable, Comparable<FlightSegment> {

    private int id;
    private transient FlightItinerary flightItinerary;
    private String pnr;
    private String origin;
    private String destination;
    private String departAirportCode;
    private String departAirport;
    private String departTimezone;
    private String departureTerminal;
    private String arriveAirportCode;
    private String arriveAirport;
    private String arriveTimezone;
    private String arrivalTerminal;
    private String airlineName;
    private String airlineCode;
    private String airlinePhone;
    private String flightNumber;
    private String aircraft;
    private String bookingClass;
    private String checkinUrl;
    private Date scheduledDeparture;
    private Date scheduledArrival;
    private Date estimatedDeparture;
    private Date estimatedArrival;
    private Date actualDeparture;
    private Date actualArrival;
    private Boolean delayInfoAvailable;
    private int delay;
    private String flightStatusCode;
    private boolean updated;
    private ArrayList<FlightPax> paxList;

    public int getId() { return id; }
    public void setFlightItinerary(FlightItinerary flightItinerary) { this.flightItinerary = flightItinerary; }
    public String getPnr() { return pnr; }
    public void setPnr(String pnr) { this.pnr = pnr; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getDepartAirportCode() { return departAirportCode; }
    public void setDepartAirportCode(String departAirportCode) { this.departAirportCode = departAirportCode; }
    public String getDepartAirport() { return departAirport; }
    public void setDepartAirport(String departAirport) { this.departAirport = departAirport; }
    public String getDepartTimezone() { return departTimezone; }
    public void setDepartTimezone(String departTimezone) { this.departTimezone = departTimezone; }
    public String getDepartureTerminal() { return departureTerminal; }
    public void setDepartureTerminal(String departureTerminal) { this.departureTerminal = departureTerminal; }
    public String getArriveAirportCode() { return arriveAirportCode; }
    public void setArriveAirportCode(String arriveAirportCode) { this.arriveAirportCode = arriveAirportCode; }
    public String getArriveAirport() { return arriveAirport; }
    public void setArriveAirport(String arriveAirport) { this.arriveAirport = arriveAirport; }
    public String getArriveTimezone() { return arriveTimezone; }
    public void setArriveTimezone(String arriveTimezone) { this.arriveTimezone = arriveTimezone; }
    public String getArrivalTerminal() { return arrivalTerminal; }
    public void setArrivalTerminal(String arrivalTerminal) { this.arrivalTerminal = arrivalTerminal; }
    public String getAirlineName() { return airlineName; }
    public void setAirlineName(String airlineName) { this.airlineName = airlineName; }
    public String getAirlineCode() { return airlineCode; }
    public void setAirlineCode(String airlineCode) { this.airlineCode = airlineCode; }
    public String getAirlinePhone() { return airlinePhone; }
    public void setAirlinePhone(String airlinePhone) { this.airlinePhone = airlinePhone; }
    public String getFlightNumber() { return flightNumber; }
    public void setFlightNumber(String flightNumber) { this.flightNumber = flightNumber; }
    public void setAircraft(String aircraft) { this.aircraft = aircraft; }
    public void setBookingClass(String bookingClass) { this.bookingClass = bookingClass; }
    public String getCheckinUrl() { return checkinUrl; }
    public void setCheckinUrl(String checkinUrl) { this.checkinUrl = checkinUrl; }
    public Date getScheduledDeparture() { return scheduledDeparture; }
    public void setScheduledDeparture(Date scheduledDeparture) { this.scheduledDeparture = scheduledDeparture; }
    public Date getScheduledArrival() { return scheduledArrival; }
    public void setScheduledArrival(Date scheduledArrival) { this.scheduledArrival = scheduledArrival; }
    public void setEstimatedDeparture(Date estimatedDeparture) { this.estimatedDeparture = estimatedDeparture; }
    public void setEstimatedArrival(Date estimatedArrival) { this.estimatedArrival = estimatedArrival; }
    public Date getActualDeparture() { return actualDeparture; }
    public void setActualDeparture(Date actualDeparture) { this.actualDeparture = actualDeparture; }
    public void setActualArrival(Date actualArrival) { this.actualArrival = actualArrival; }
    public Boolean isDelayInfoAvailable() { return delayInfoAvailable; }
    public void setDelayInfoAvailable(Boolean delayInfoAvailable) { this.delayInfoAvailable = delayInfoAvailable; }
    public void setDelay(int delay) { this.delay = delay; }
    public void setFlightStatusCode(String flightStatusCode) { this.flightStatusCode = flightStatusCode; }
    public FlightStatus getFlightStatus() { return flightStatusCode == null ? null : FlightStatus.getStatus(flightStatusCode); }
    public boolean isUpdated() { return updated; }
    public void setUpdated(boolean updated) { this.updated = updated; }
    public ArrayList<FlightPax> getPaxList() { return paxList; }
    public void setPaxList(ArrayList<FlightPax> paxList) { this.paxList = paxList; }

    /** The actual departure, else the estimated, else the scheduled one. */
    public Date getUpdatedDepart() {
        return actualDeparture != null ? actualDeparture : estimatedDeparture != null ? estimatedDeparture : scheduledDeparture;
    }

    public Date getUpdatedArrive() {
        return actualArrival != null ? actualArrival : estimatedArrival != null ? estimatedArrival : scheduledArrival;
    }

    /** The departure delay as "1h 5m" or "45m". */
    public String getDepartDelay() {
        return formatMinutes(minutesBetween(scheduledDeparture, getUpdatedDepart()));
    }

    public String getArriveDelay() {
        return formatMinutes(minutesBetween(scheduledArrival, getUpdatedArrive()));
    }

    public boolean isDepartureDelayed() {
        return minutesBetween(scheduledDeparture, getUpdatedDepart()) > 0;
    }

    public boolean isArrivalDelayed() {
        return minutesBetween(scheduledArrival, getUpdatedArrive()) > 0;
    }

    /** Departure time of day, in the departure airport's zone. */
    public String getDepartTime() {
        return formatTime(getUpdatedDepart(), departTimezone);
    }

    public String getArriveTime() {
        return formatTime(getUpdatedArrive(), arriveTimezone);
    }

    /** Flight time as "2h 5m". */
    public String getDurationPretty() {
        long minutes = minutesBetween(getUpdatedDepart(), getUpdatedArrive());
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    private static String formatMinutes(long minutes) {
        return minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m";
    }

    /** A segment is active until it has landed. */
    public boolean isActive() {
        Date arrive = getUpdatedArrive();
        return arrive == null || arrive.after(DateUtils.now());
    }

    public boolean isValid() {
        return departAirportCode != null && arriveAirportCode != null && scheduledDeparture != null && scheduledArrival != null;
    }

    /** Tracking is asked for an active segment whose flight leaves within a day. */
    public boolean isTrackingRequired() {
        Date depart = getUpdatedDepart();
        return isActive() && depart != null && depart.getTime() - DateUtils.now().getTime() < DateUtils.MILLIS_PER_DAY;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("segmentPNR", pnr);
        json.put("origin", origin);
        json.put("destination", destination);
        json.put("departAirportCode", departAirportCode);
        json.put("departAirport", departAirport);
        json.put("departTimezone", departTimezone);
        json.put("departureTerminal", departureTerminal);
        json.put("arriveAirportCode", arriveAirportCode);
        json.put("arriveAirport", arriveAirport);
        json.put("arriveTimezone", arriveTimezone);
        json.put("arrivalTerminal", arrivalTerminal);
        json.put("airlineName", airlineName);
        json.put("airlineCode", airlineCode);
        json.put("flightNumber", flightNumber);
        json.put("aircraft", aircraft);
        json.put("airlinePhone", airlinePhone);
        json.put("bookingClass", bookingClass);
        json.put("checkinUrl", checkinUrl);
        if (scheduledDeparture != null) json.put("scheduledDeparture", scheduledDeparture.getTime());
        if (scheduledArrival != null) json.put("scheduledArrival", scheduledArrival.getTime());
        if (estimatedDeparture != null) json.put("estimatedDeparture", estimatedDeparture.getTime());
        if (estimatedArrival != null) json.put("estimatedArrival", estimatedArrival.getTime());
        if (actualDeparture != null) json.put("actualDeparture", actualDeparture.getTime());
        if (actualArrival != null) json.put("actualArrival", actualArrival.getTime());
        return json;
    }

    private static long minutesBetween(Date from, Date to) {
        return from == null || to == null ? 0 : (to.getTime() - from.getTime()) / DateUtils.MILLIS_PER_MINUTE;
    }

    private static String formatTime(Date date, String zone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (zone != null && !zone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(zone));
        }
        return format.format(date);
    }

    /** Segments order by their scheduled departure. */
    @Override
    public int compareTo(FlightSegment another) {
        return Long.compare(scheduledDeparture == null ? 0 : scheduledDeparture.getTime(),
                another.scheduledDeparture == null ? 0 : another.scheduledDeparture.getTime());
    }
}
