/*
 * Defines the ORMLite row for the saved_search_requests table. Each row is keyed by the moment of
 * the search, stored as epoch milliseconds, and holds the full request serialized through
 * HotelSearchRequestPersister, plus a copy of its check-in date in a separate column. The
 * no-argument constructor lets ORMLite create instances reflectively, and build is shorthand for
 * the two-argument constructor. compareTo sorts the newest search first.
 */
package com.jalrono.lib.hotels.core.search.db;

import androidx.annotation.Keep;

import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Holds {@link HotelSearchRequest} entity along with the date the request was made.
 */

@DatabaseTable(tableName = "saved_search_requests")
@Keep
public class SavedSearchRequest implements Comparable<SavedSearchRequest> {

    public static final String TAG = "SavedSearchRequest";

    /**
     * searchDate is the primary key, so two saves with the same millisecond timestamp resolve to
     * the same row.
     */
    @DatabaseField(id = true,
            columnName = "search_date",
            canBeNull = false,
            dataType = DataType.DATE_LONG)
    private Date searchDate;

    @DatabaseField(columnName = "hotel_search_request",
            persisterClass = HotelSearchRequestPersister.class)
    private HotelSearchRequest hotelSearchRequest;

    /**
     * Copied from the request when the object is constructed. setHotelSearchRequest does not
     * refresh it, so after replacing the request it must be updated separately through
     * setCheckInDate.
     */
    @DatabaseField(columnName = "check_in_date",canBeNull = false,dataType = DataType.DATE_LONG)
    private Date checkInDate;

    public SavedSearchRequest() {

    }

    public SavedSearchRequest(Date searchDate, HotelSearchRequest hotelSearchRequest) {

        this.searchDate = searchDate;
        // A null request throws NullPointerException here.
        this.checkInDate = hotelSearchRequest.getCheckInDate();
        this.hotelSearchRequest = hotelSearchRequest;
    }

    @Override
    public int compareTo(SavedSearchRequest otherSearchRequest) {

        // The comparison is reversed so that ordering is descending. Example: this search at 10:00
        // and the other at 09:00 gives -1, so this one sorts first. A null date on either side
        // throws NullPointerException.
        if (otherSearchRequest.getSearchDate().before(this.searchDate)) {
            return -1;
        } else if (otherSearchRequest.getSearchDate().after(this.searchDate)) {
            return 1;
        }

        return 0;
    }

    public static SavedSearchRequest build(Date searchDate, HotelSearchRequest hotelSearchRequest) {
        return new SavedSearchRequest(searchDate, hotelSearchRequest);
    }

    public Date getCheckInDate() {
        return checkInDate;
    }

    public HotelSearchRequest getHotelSearchRequest() {
        return hotelSearchRequest;
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setHotelSearchRequest(HotelSearchRequest hotelSearchRequest) {
        this.hotelSearchRequest = hotelSearchRequest;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }
}
