/*
 * Holds one flight search query (airports, dates, passenger counts and travel class) as a
 * serializable, cloneable value. Instances come only from the nested Builder, whose build returns
 * null unless both airport codes are present. Nothing sets the fields after construction; the
 * getters only read them. Copies come from copy, which clone also uses, and they share the same
 * Date objects with the source.
 */
package com.jalrono.sdk.flight.ui.searchresults;

import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest.TravelClass;

import java.io.Serializable;
import java.util.Date;

public class FlightSearchRequest implements Serializable, Cloneable {

    public static final String TAG = FlightSearchRequest.class.getSimpleName();
    private String departAirportCode;
    private String arriveAirportCode;
    private Date departDate;
    private Date returnDate;
    private int adultCount;
    private int childCount;
    private int infantCount;
    private TravelClass travelClass;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Private, so the Builder is the only way to create an instance; counts and dates are stored
     * without checks.
     */
    private FlightSearchRequest(String departAirportCode, String arriveAirportCode, Date departDate, Date returnDate, int adultCount, int childCount, int infantCount, TravelClass travelClass) {
        this.departAirportCode = departAirportCode;
        this.arriveAirportCode = arriveAirportCode;
        this.departDate = departDate;
        this.returnDate = returnDate;
        this.adultCount = adultCount;
        this.childCount = childCount;
        this.infantCount = infantCount;
        this.travelClass = travelClass;
    }

    public String getDepartAirportCode() {
        return this.departAirportCode;
    }

    public String getArriveAirportCode() {
        return this.arriveAirportCode;
    }

    public Date getDepartDate() {
        return this.departDate;
    }

    public Date getReturnDate() {
        return this.returnDate;
    }

    public int getAdultCount() {
        return this.adultCount;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public int getInfantCount() {
        return this.infantCount;
    }

    public TravelClass getTravelClass() {
        return this.travelClass;
    }

    /**
     * Object.clone makes a shallow field-by-field copy, so the strings, dates and travel class are
     * the same references as in this request. Because the class implements Cloneable, super.clone
     * does not throw here, and the catch is not reached.
     */
    public FlightSearchRequest copy() {
        FlightSearchRequest request = null;

        try {
            request = (FlightSearchRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            ;
        }

        return request;
    }

    public static final class Builder {
        private String departAirportCode;
        private String arriveAirportCode;
        private Date departDate = new Date();
        private Date returnDate;
        private int adultCount;
        private int childCount;
        private int infantCount;
        private TravelClass travelClass;

        /**
         * Defaults are departure now, one adult, no children or infants, no return date and
         * economy class.
         */
        public Builder() {
            this.departDate = new Date();
            this.adultCount = 1;
            this.travelClass = TravelClass.ECONOMY;
        }

        public FlightSearchRequest.Builder departAirport(String code) {
            this.departAirportCode = code;
            return this;
        }

        public FlightSearchRequest.Builder arriveAirport(String code) {
            this.arriveAirportCode = code;
            return this;
        }

        public FlightSearchRequest.Builder departDate(Date departDate) {
            this.departDate = departDate;
            return this;
        }

        public FlightSearchRequest.Builder returnDate(Date returnDate) {
            this.returnDate = returnDate;
            return this;
        }

        public FlightSearchRequest.Builder adultCount(int adultCount) {
            this.adultCount = adultCount;
            return this;
        }

        public FlightSearchRequest.Builder childCount(int childCount) {
            this.childCount = childCount;
            return this;
        }

        public FlightSearchRequest.Builder infantCount(int infantCount) {
            this.infantCount = infantCount;
            return this;
        }

        public FlightSearchRequest.Builder travelClass(TravelClass travelClass) {
            this.travelClass = travelClass;
            return this;
        }

        /**
         * Both airport codes must pass the StringUtils.isNullOrEmpty check, otherwise null is
         * returned and callers must handle it. For example, setting only departAirport yields
         * null.
         */
        public FlightSearchRequest build() {
            FlightSearchRequest request = null;
            if(!StringUtils.isNullOrEmpty(this.departAirportCode) && !StringUtils.isNullOrEmpty(this.arriveAirportCode)) {
                request = new FlightSearchRequest(this.departAirportCode, this.arriveAirportCode, this.departDate, this.returnDate, this.adultCount, this.childCount, this.infantCount, this.travelClass);
            } else {
                String tag = FlightSearchRequest.TAG;
            }

            return request;
        }
    }
}
