package com.jalrono.lib.flights.core.search.db.entity;

import com.jalrono.lib.flights.entity.common.TravelClass;

import java.util.Date;

/**
 * A flight search as stored: its route, dates, travellers, class and when it was last made.
 */
public class FlightSearchRecord {

    private long id;
    private final AirportRecord departAirport;
    private final AirportRecord arriveAirport;
    private final Date departDate;
    private final Date returnDate;
    private final int adultCount;
    private final int childCount;
    private final int infantCount;
    private final TravelClass travelClass;
    private final Date searchDate;

    public FlightSearchRecord(AirportRecord departAirport, AirportRecord arriveAirport, Date departDate, Date returnDate,
                              int adultCount, int childCount, int infantCount, TravelClass travelClass, Date searchDate) {
        this.departAirport = departAirport;
        this.arriveAirport = arriveAirport;
        this.departDate = departDate;
        this.returnDate = returnDate;
        this.adultCount = adultCount;
        this.childCount = childCount;
        this.infantCount = infantCount;
        this.travelClass = travelClass;
        this.searchDate = searchDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AirportRecord getDepartAirport() {
        return departAirport;
    }

    public AirportRecord getArriveAirport() {
        return arriveAirport;
    }

    public Date getDepartDate() {
        return departDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getInfantCount() {
        return infantCount;
    }

    public TravelClass getTravelClass() {
        return travelClass;
    }

    public Date getSearchDate() {
        return searchDate;
    }
}
