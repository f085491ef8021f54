/*
 * Holds one flight search: departure and arrival airports, a departure date and an optional return
 * date, adult, child and infant counts, and a travel class. A request is a round trip exactly when
 * both dates are set, and setRoundTrip adds or clears the return date to match. equals and
 * hashCode cover all eight fields, so requests with equal values act as the same map key. clone
 * makes a shallow copy, so the copies share their Airport and Date objects.
 */
package com.jalrono.lib.flights.core.search.data;

import com.jalrono.lib.flights.entity.common.Airport;
import com.jalrono.lib.flights.entity.common.TravelClass;
import com.jalrono.lib.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class FlightSearchRequest implements Serializable, Cloneable {

    private int adultCount;

    private Airport arriveAirport;

    private int childCount;

    private Airport departAirport;

    private Date departDate;

    private int infantCount;

    private Date returnDate;

    private TravelClass travelClass;

    /**
     * Returns the default search request.
     */
    public static FlightSearchRequest createDefault() {
      System.currentTimeMillis();
      Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      FlightSearchRequest request = new FlightSearchRequest();
      // Defaults to one adult, no children or infants, economy class, the date from
      // DateUtils.getCurrentDate, no airports and no return date, so the default request is
      // one-way.
      request.adultCount = 1;
      request.arriveAirport = null;
      request.childCount = 0;
      request.departAirport = null;
      request.departDate = DateUtils.getCurrentDate();
      request.infantCount = 0;
      request.travelClass = TravelClass.ECONOMY;
      return request;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain FlightSearchRequest.
        if (o == null || getClass() != o.getClass()) return false;

        FlightSearchRequest request = (FlightSearchRequest) o;

        if (adultCount != request.adultCount) return false;
        if (childCount != request.childCount) return false;
        if (infantCount != request.infantCount) return false;
        // Two null airports match, while one null and one set airport do not; the dates below
        // follow the same rule.
        if (departAirport != null ? !departAirport.equals(request.departAirport) : request.departAirport != null) {
            return false;
        }
        if (arriveAirport != null ? !arriveAirport.equals(request.arriveAirport) : request.arriveAirport != null) {
            return false;
        }
        if (departDate != null ? !departDate.equals(request.departDate) : request.departDate != null) return false;
        if (returnDate != null ? !returnDate.equals(request.returnDate) : request.returnDate != null) return false;
        // Enum constants are singletons, so identity comparison is enough here.
        return travelClass == request.travelClass;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash alike. With every reference null,
        // one adult and no children or infants, the steps give 0, 0, 0, 0, 1, 31, 961 and then
        // 29791.
        int result = departAirport != null ? departAirport.hashCode() : 0;
        result = 31 * result + (arriveAirport != null ? arriveAirport.hashCode() : 0);
        result = 31 * result + (departDate != null ? departDate.hashCode() : 0);
        result = 31 * result + (returnDate != null ? returnDate.hashCode() : 0);
        result = 31 * result + adultCount;
        result = 31 * result + childCount;
        result = 31 * result + infantCount;
        result = 31 * result + (travelClass != null ? travelClass.hashCode() : 0);
        return result;
    }

    public int getTotalPassengerCount() {
        // Infants count too: 2 adults, 1 child and 1 infant give 4.
        return adultCount + childCount + infantCount;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public Airport getArriveAirport() {
        return arriveAirport;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return (FlightSearchRequest) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    public int getChildCount() {
        return childCount;
    }

    public Airport getDepartAirport() {
        return departAirport;
    }

    public Date getDepartDate() {
        return departDate;
    }

    public int getInfantCount() {
        return infantCount;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public TravelClass getTravelClass() {
        return travelClass;
    }

    public boolean isRoundTrip() {
        // A departure date alone is not enough; both dates must be set.
        return (departDate != null) && (returnDate != null);
    }

    /**
     * A round trip keeps its return date, or returns the day after the departure when it has none;
     * a one-way trip has no return date.
     */
    public void setRoundTrip(boolean roundTrip) {
        if (!roundTrip) {
            returnDate = null;
        } else if (returnDate == null && departDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(departDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            returnDate = calendar.getTime();
        }
    }

    /**
     * Counts are stored as given, with no range check.
     */
    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public void setArriveAirport(Airport arriveAirport) {
        this.arriveAirport = arriveAirport;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setDepartAirport(Airport departAirport) {
        this.departAirport = departAirport;
    }

    /**
     * Leaves returnDate untouched, so an existing return date does not move with the departure.
     */
    public void setDepartDate(Date departDate) {
        this.departDate = departDate;
    }

    public void setInfantCount(int infantCount) {
        this.infantCount = infantCount;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public void setTravelClass(TravelClass travelClass) {
        this.travelClass = travelClass;
    }

    /**
     * Empty nested class with no members.
     */
    public static class FlightSearchUrlBuilder {}
}
