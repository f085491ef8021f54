/*
 * A mutable, serializable holder of calendar query parameters: two airport codes, a travel class,
 * a return-mode flag with an outbound date and fare, and a CalendarDates value. Nothing here
 * validates or links the fields; each setter just stores its argument.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;
import java.util.Date;

public class FlightCalendarRequest implements Serializable {
    /**
     * Two separate airport code strings. Neither setter checks the other, so either or both may
     * stay null.
     */
    private String arriveAirportCode;

    private String destinationAirportCode;

    private String travelClass;

    private boolean returnMode;

    private Date outBoundDate;

    /**
     * The fare is kept as text; no number parsing happens here.
     */
    private String outBoundFare;

    private CalendarDates calendarDates;

    public boolean isReturnMode() {
        return returnMode;
    }

    public void setReturnMode(boolean returnMode) {
        this.returnMode = returnMode;
    }

    public Date getOutBoundDate() {
        return outBoundDate;
    }

    public void setOutBoundDate(Date outBoundDate) {
        this.outBoundDate = outBoundDate;
    }

    public String getOutBoundFare() {
        return outBoundFare;
    }

    public void setOutBoundFare(String outBoundFare) {
        this.outBoundFare = outBoundFare;
    }

    public String getDestinationAirportCode() {
        return destinationAirportCode;
    }

    public void setDestinationAirportCode(String destinationAirportCode) {
        this.destinationAirportCode = destinationAirportCode;
    }

    public String getArriveAirportCode() {
        return arriveAirportCode;
    }

    public void setArriveAirportCode(String arriveAirportCode) {
        this.arriveAirportCode = arriveAirportCode;
    }

    public String getTravelClass() {
        return travelClass;
    }

    public void setTravelClass(String travelClass) {
        this.travelClass = travelClass;
    }

    public CalendarDates getCalendarDates() {
        return calendarDates;
    }

    public void setCalendarDates(CalendarDates calendarDates) {
        this.calendarDates = calendarDates;
    }
}
