/*
 * A mutable, serializable record of one flight leg: airline, flight number, departure and arrival
 * airports and times, a schedule text and a stored duration. Two strings are derived from it:
 * getCode for display and getKey for identification, and toString joins the key with the schedule
 * text. equals and hashCode use the same six fields and leave scheduleData and duration out.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;
import java.util.Date;

public class Flight implements Serializable {

    private Airline airline;

    private int number;

    private Airport departAirport;

    private Airport arriveAirport;

    private Date departTime;

    private Date arriveTime;

    /**
     * Free text used only by toString; it plays no part in equality or in the key.
     */
    private String scheduleData;

    /**
     * Set independently. Nothing here computes it from departTime and arriveTime, so the two can
     * disagree.
     */
    private long duration;

    public Airline getAirline() {
        return airline;
    }

    public void setAirline(Airline airline) {
        this.airline = airline;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Airport getDepartAirport() {
        return departAirport;
    }

    public void setDepartAirport(Airport departAirport) {
        this.departAirport = departAirport;
    }

    public Airport getArriveAirport() {
        return arriveAirport;
    }

    public void setArriveAirport(Airport arriveAirport) {
        this.arriveAirport = arriveAirport;
    }

    public Date getDepartTime() {
        return departTime;
    }

    public void setDepartTime(Date departTime) {
        this.departTime = departTime;
    }

    public Date getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(Date arriveTime) {
        this.arriveTime = arriveTime;
    }

    /**
     * Airline code, a space, then the number: code "AB" with number 12 gives "AB 12". Throws
     * NullPointerException if airline is unset.
     */
    public String getCode() {
        return airline.getCode() + " " + number;
    }

    public String getScheduleData() {
        return scheduleData;
    }

    public void setScheduleData(String scheduleData) {
        this.scheduleData = scheduleData;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Unlike getCode, there is no space before the number: airports "AAA" and "BBB", airline "AB"
     * and number 12 give "AAA-BBB-AB12". Needs both airports and airline set. Times are not part
     * of the key, so two flights with equal keys can still be unequal.
     */
    public String getKey() {
        return getDepartAirport().getCode()
                + "-" + getArriveAirport().getCode()
                + "-" + airline.getCode() + number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Flight flight = (Flight) o;

        if (number != flight.number) return false;
        if (airline != null ? !airline.equals(flight.airline)
                : flight.airline != null) return false;
        if (departAirport != null ? !departAirport.equals(flight.departAirport)
                : flight.departAirport != null)
            return false;
        if (arriveAirport != null ? !arriveAirport.equals(flight.arriveAirport)
                : flight.arriveAirport != null)
            return false;
        if (departTime != null ? !departTime.equals(flight.departTime)
                : flight.departTime != null)
            return false;
        return !(arriveTime != null ? !arriveTime.equals(flight.arriveTime)
                : flight.arriveTime != null);

    }

    /**
     * Uses the multiplier 31 over the same fields, in the same order, as equals, so equal flights
     * hash alike; each null field counts as 0.
     */
    @Override
    public int hashCode() {
        int result = (airline != null ? airline.hashCode() : 0);
        result = 31 * result + (number);
        result = 31 * result + (departAirport != null ? departAirport.hashCode() : 0);
        result = 31 * result + (arriveAirport != null ? arriveAirport.hashCode() : 0);
        result = 31 * result + (departTime != null ? departTime.hashCode() : 0);
        result = 31 * result + (arriveTime != null ? arriveTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getKey() + ":" + getScheduleData();
    }
}
