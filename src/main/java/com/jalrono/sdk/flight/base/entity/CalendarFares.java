package com.jalrono.sdk.flight.base.entity;

import java.util.Date;
import java.util.Map;

/**
 * The fare calendar of a route: the cheapest fare of each day between two dates.
 */
public class CalendarFares {

    /** One day of the calendar: its cheapest fare and airline, and whether it is the cheapest day. */
    public static class CalendarFareEntry {
        private Date date;
        private Integer fare;
        private String airline;
        private boolean cheapest;

        public Date getDate() { return date; }
        public void setDate(Date date) { this.date = date; }
        public Integer getFare() { return fare; }
        public void setFare(Integer fare) { this.fare = fare; }
        public String getAirline() { return airline; }
        public void setAirline(String airline) { this.airline = airline; }
        public boolean isCheapest() { return cheapest; }
        public void setCheapest(boolean cheapest) { this.cheapest = cheapest; }
    }

    private Map<Date, CalendarFareEntry> fareMap;
    private Date startDate;
    private Date endDate;

    public Map<Date, CalendarFareEntry> getFareMap() { return fareMap; }
    public void setFareMap(Map<Date, CalendarFareEntry> fareMap) { this.fareMap = fareMap; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
}
