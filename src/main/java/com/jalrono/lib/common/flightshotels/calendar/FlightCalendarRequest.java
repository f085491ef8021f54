package com.jalrono.lib.common.flightshotels.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * What a flight fare calendar is opened with: the route and class whose fares it shows, one way or
 * round trip, and its dates. The departure date and fare are set when the return fares are asked
 * for against the chosen departure.
 */
public class FlightCalendarRequest implements Serializable
{
    private String origin;
    private String destination;
    private String travelClass;
    private boolean roundTrip;
    private Date departDate;
    private String departFare;
    private CalendarDates calendarDates;

    public String getOrigin()
    {
        return origin;
    }

    public void setOrigin( String origin )
    {
        this.origin = origin;
    }

    public String getDestination()
    {
        return destination;
    }

    public void setDestination( String destination )
    {
        this.destination = destination;
    }

    public String getTravelClass()
    {
        return travelClass;
    }

    public void setTravelClass( String travelClass )
    {
        this.travelClass = travelClass;
    }

    public boolean isRoundTrip()
    {
        return roundTrip;
    }

    public void setRoundTrip( boolean roundTrip )
    {
        this.roundTrip = roundTrip;
    }

    public Date getDepartDate()
    {
        return departDate;
    }

    public void setDepartDate( Date departDate )
    {
        this.departDate = departDate;
    }

    public String getDepartFare()
    {
        return departFare;
    }

    public void setDepartFare( String departFare )
    {
        this.departFare = departFare;
    }

    public CalendarDates getCalendarDates()
    {
        return calendarDates;
    }

    public void setCalendarDates( CalendarDates calendarDates )
    {
        this.calendarDates = calendarDates;
    }
}
