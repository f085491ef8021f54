/*
 * Holds fare details keyed by date. Each FareDetail carries an airline name and code, a date, a
 * whole-number fare and a colour band of green, yellow or red. FareDetail is Serializable but the
 * outer class is not, and every member is a plain getter or setter with no checks.
 */
package com.jalrono.lib.flights.core.fares.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class FlightOutlookFares {

    /**
     * Date keys match through Date.equals, so a lookup must hit the same millisecond as the stored
     * key.
     */
    public Map<Date, FareDetail> faresByDate;

    public static class FareDetail implements Serializable {
        private String airline;

        private String airlineCode;

        private Date date;

        public static enum Color {
            GREEN,
            YELLOW,
            RED
        }

        private Color color;

        /**
         * Stays 0 until setFare is called.
         */
        private int fare;

        public String getAirline() {
            return airline;
        }

        public String getAirlineCode() {
            return airlineCode;
        }

        public Date getDate() {
            return date;
        }

        public Color getColor() {
            return color;
        }

        public int getFare() {
            return fare;
        }

        public void setAirline(String airline) {
            this.airline = airline;
        }

        public void setAirlineCode(String airlineCode) {
            this.airlineCode = airlineCode;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public void setFare(int fare) {
            this.fare = fare;
        }
    }
}
