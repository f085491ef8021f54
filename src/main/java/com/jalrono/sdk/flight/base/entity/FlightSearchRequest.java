/*
 * Describes one flight search: route, dates, passenger counts and cabin class, persisted through
 * ORMLite column mappings. build fills every field from its arguments. buildDefault derives a
 * one-way economy search for one adult, departing today or, from 18:00 local time onward,
 * tomorrow. A request counts as a return search only when both dates are set. clone gives a
 * shallow copy, so the Airport and Date objects are shared with the original.
 */
package com.jalrono.sdk.flight.base.entity;

import androidx.annotation.Keep;
import android.text.format.DateUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

@Keep
public class FlightSearchRequest implements Serializable, Cloneable {

    public static final String TAG = FlightSearchRequest.class.getSimpleName();

    /**
     * Cabin classes, each pairing the short code used with the backend and a label for display.
     */
    public enum TravelClass {

        ECONOMY("e", "Economy"),
        PREMIUM_ECONOMY("w", "Premium Economy"),
        BUSINESS("b", "Business");

        /**
         * Name of the travel class that is used to communicate with backend.
         */
        private String apiName;

        private String displayName;

        TravelClass(String apiName, String displayName) {
            this.apiName = apiName;
            this.displayName = displayName;

        }

        public final String getApiName() {
            return apiName;
        }


        public final String getDisplayName() {
            return displayName;
        }

        /**
         * Matches the codes e, w and b without regard to case; any other value, including null,
         * throws IllegalArgumentException. For example "B" gives BUSINESS.
         */
        public static TravelClass parse(String value) throws IllegalArgumentException {

            TravelClass eTravelClass;
            if ("e".equalsIgnoreCase(value)) {
                eTravelClass = ECONOMY;
            } else if ("w".equalsIgnoreCase(value)) {
                eTravelClass = PREMIUM_ECONOMY;
            } else if ("b".equalsIgnoreCase(value)) {
                eTravelClass = BUSINESS;
            } else {
                throw new IllegalArgumentException("Can't recognize the travel class: " + value);
            }

            return eTravelClass;
        }
    }

    /**
     * Stored as a foreign key to the airport row; ORMLite creates that row when saving if it has
     * no id yet, and loads its fields when reading this request.
     */
    @DatabaseField(columnName = "depart_airport", canBeNull = false, foreign = true,
            foreignAutoRefresh = true, foreignAutoCreate = true)
    private Airport departAirport;

    @DatabaseField(columnName = "arrive_airport", canBeNull = false, foreign = true,
            foreignAutoRefresh = true, foreignAutoCreate = true)
    private Airport arriveAirport;

    /**
     * Saved as a long of epoch milliseconds; null is allowed, and a null return date marks a
     * one-way search.
     */
    @DatabaseField(columnName = "depart_date", dataType = DataType.DATE_LONG)
    private Date departDate;

    @DatabaseField(columnName = "return_date", dataType = DataType.DATE_LONG)
    private Date returnDate;

    @DatabaseField(columnName = "adult_count", canBeNull = false)
    private int adultCount;

    @DatabaseField(columnName = "child_count", canBeNull = false)
    private int childCount;

    @DatabaseField(columnName = "infant_count", canBeNull = false)
    private int infantCount;

    /**
     * Required column, so a null travel class cannot be saved.
     */
    @DatabaseField(columnName = "travel_class", canBeNull = false)
    private TravelClass travelClass;

    public FlightSearchRequest() {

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

    public Date getDepartDate() {
        return departDate;
    }

    public void setDepartDate(Date departDate) {
        this.departDate = departDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getInfantCount() {
        return infantCount;
    }

    public void setInfantCount(int infantCount) {
        this.infantCount = infantCount;
    }

    public TravelClass getTravelClass() {
        return travelClass;
    }

    public void setTravelClass(TravelClass travelClass) {
        this.travelClass = travelClass;
    }

    /**
     * Needs both dates; a return date with no departure date still counts as one-way.
     */
    public boolean isReturnSearch() {
        return departDate != null && returnDate != null;
    }

    /**
     * Keeps the current time of day rather than midnight. For example, at 19:30 the hour is 19, so
     * departure becomes now plus 24 hours, while at 17:59 it stays today. Airports are left null.
     */
    public static FlightSearchRequest buildDefault() {
        long today = System.currentTimeMillis();
        long currentDate;

        //If after 6PM use tomorrow
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18) {
            currentDate = today + DateUtils.DAY_IN_MILLIS;
        } else {
            currentDate = today;
        }

        return FlightSearchRequest.build(null, null, new Date(currentDate), null, 1, 0, 0, TravelClass.ECONOMY);
    }

    /**
     * Sets each field through its setter; no checks are made on counts, dates or nulls.
     */
    public static FlightSearchRequest build(Airport departAirport, Airport arriveAirport, Date departDate, Date returnDate,
                                            int adultCount, int childCount, int infantCount, TravelClass travelClass) {
        FlightSearchRequest request = new FlightSearchRequest();
        request.setDepartAirport(departAirport);
        request.setArriveAirport(arriveAirport);
        request.setDepartDate(departDate);
        request.setReturnDate(returnDate);
        request.setAdultCount(adultCount);
        request.setChildCount(childCount);
        request.setInfantCount(infantCount);
        request.setTravelClass(travelClass);
        return request;
    }

    @Override
    public FlightSearchRequest clone() {
        FlightSearchRequest searchRequest = null;
        try {
            // Object.clone copies field values only, so both requests point at the same Airport
            // and Date instances; mutating a Date through one changes the other.
            searchRequest = (FlightSearchRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            //eat and return null
        }
        return searchRequest;
    }

}
