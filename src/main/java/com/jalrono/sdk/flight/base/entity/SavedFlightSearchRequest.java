/*
 * Search request stored in the saved searches table, keyed by the moment of the search. It copies
 * every field of a FlightSearchRequest and sorts newest first.
 */
package com.jalrono.sdk.flight.base.entity;

import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.database.SavedFlightSearchRequestDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "saved_flight_search_requests", daoClass = SavedFlightSearchRequestDaoImpl.class)
@Keep
public class SavedFlightSearchRequest extends FlightSearchRequest implements Comparable<SavedFlightSearchRequest> {

    public static final String TAG = SavedFlightSearchRequest.class.getSimpleName();

    /**
     * Primary key, so two saves with the same date refer to the same row.
     */
    @DatabaseField(canBeNull = false, columnName = "search_date", id = true)
    private Date searchDate;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    public SavedFlightSearchRequest() {
    }

    public static SavedFlightSearchRequest build(FlightSearchRequest flightSearchRequest, Date searchDate) {
        return new SavedFlightSearchRequest(flightSearchRequest, searchDate);
    }

    /**
     * Copies field values, so Airport and Date objects are shared with the given request.
     */
    public SavedFlightSearchRequest(FlightSearchRequest flightSearchRequest, Date searchDate) {
        setDepartAirport(flightSearchRequest.getDepartAirport());
        setArriveAirport(flightSearchRequest.getArriveAirport());
        setDepartDate(flightSearchRequest.getDepartDate());
        setReturnDate(flightSearchRequest.getReturnDate());
        setAdultCount(flightSearchRequest.getAdultCount());
        setChildCount(flightSearchRequest.getChildCount());
        setInfantCount(flightSearchRequest.getInfantCount());
        setTravelClass(flightSearchRequest.getTravelClass());
        this.searchDate = searchDate;
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }

    @Override
    public int compareTo(SavedFlightSearchRequest o) {
        // Newest first: if this was searched at 10:00 and o at 09:00, o is before this, giving -1
        // so this sorts ahead. A null date on either side throws NullPointerException.
        if (o.getSearchDate().before(searchDate))
            return -1; // latest items to be on top
        else if (o.getSearchDate().after(searchDate))
            return 1;
        else
            return 0;
    }
}
