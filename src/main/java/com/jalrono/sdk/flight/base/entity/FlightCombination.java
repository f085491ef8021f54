/*
 * Models an itinerary as an ordered list of flights, from the first departing leg to the last
 * arriving leg. Trip facts (dates, time zones, stop count, duration) are read from the two ends of
 * that list. Equality, hashing and the key all follow the list itself.
 */
package com.jalrono.sdk.flight.base.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class FlightCombination
        implements Serializable, Cloneable {

    /**
     * Must hold at least one flight for the date, time-zone and duration methods, which read
     * element 0 and the last element.
     */
    protected List<Flight> flights;

    public FlightCombination(List<Flight> flights) {
        this.flights = flights;
    }

    public List<Flight> getFlights() {
        return flights;
    }

    public void setFlights(List<Flight> flights) {
        this.flights = flights;
    }

    public boolean hasMultipleFlights() {
        return flights.size() > 1;
    }

    /**
     * Counts distinct airlines through a HashSet, so the result relies on Airline's equals and
     * hashCode.
     */
    public boolean hasMultipleAirlines() {
        return getAirlines().size() > 1;
    }

    public Set<Airline> getAirlines() {
        Set<Airline> airlines = new HashSet<>();
        for (Flight flight : flights) {
            airlines.add(flight.getAirline());
        }

        return airlines;
    }

    public Date getDepartDate() {
        return flights.get(0).getDepartTime();
    }

    public Date getArriveDate() {
        return flights.get(flights.size() - 1).getArriveTime();
    }

    public TimeZone getDepartTimeZone() {
        return flights.get(0)
                .getDepartAirport()
                .getTimeZone();
    }

    public TimeZone getArriveTimeZone() {
        return flights.get(flights.size() - 1)
                .getArriveAirport()
                .getTimeZone();
    }

    /**
     * One leg gives 0 stops and three legs give 2; an empty list would give -1.
     */
    public int getStops() {
        return flights.size() - 1;
    }

    /**
     * Milliseconds between two absolute instants, layovers included, so time zones do not change
     * it. Departing 10:00 and arriving 13:30 in the same zone gives 12,600,000.
     */
    public long getDuration() {
        return getArriveDate().getTime() - getDepartDate().getTime();
    }

    public String getKey() {
        List<String> keys = new ArrayList<>();
        for (Flight flight : flights) {
            keys.add(flight.getKey());
        }

        // Joins the flight keys with "*", e.g. "AAA-BBB-AB12*BBB-CCC-CD34"; TextUtils is
        // Android's.
        return TextUtils.join("*", keys);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FlightCombination that = (FlightCombination) o;

        return !(flights != null ? !flights.equals(that.flights) : that.flights != null);

    }

    @Override
    public int hashCode() {
        return flights != null ? flights.hashCode() : 0;
    }

    /**
     * A shallow copy: the clone shares the same flights list. The catch cannot trigger, because
     * the class implements Cloneable.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }

}
