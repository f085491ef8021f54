/*
 * Stores a past hotel search as a row of the saved_search_requests table through ORMLite, keyed by
 * the time of the search. The check-in date is copied out of the request into its own column, and
 * the request itself is written through HotelSearchRequestPersister. compareTo sorts the newest
 * searches first, so a sorted list has the latest search at index 0.
 */
package com.jalrono.lib.hotels.common.entity;

import androidx.annotation.Keep;

import com.jalrono.lib.hotels.common.db.HotelSearchRequestPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "saved_search_requests")
@Keep
public class SavedSearchRequest implements Comparable<SavedSearchRequest> {

	public static final String TAG = SavedSearchRequest.class.getSimpleName();

	/**
	 * This is the primary key, so two saves with the same searchDate address the same row.
	 */
	@DatabaseField(columnName = "search_date", dataType = DataType.DATE_LONG,
			canBeNull = false, id = true)
	private Date searchDate;

	@DatabaseField(columnName = "check_in_date", dataType = DataType.DATE_LONG,
			canBeNull = false)
	private Date checkInDate;

	@DatabaseField(columnName = "hotel_search_request", persisterClass = HotelSearchRequestPersister.class)
	private HotelSearchRequest hotelSearchRequest;

	public static SavedSearchRequest build(Date searchDate,
			HotelSearchRequest hotelSearchRequest) {
		return new SavedSearchRequest(searchDate, hotelSearchRequest);
	}

	/**
	 * ORMLite builds instances from rows through this no-argument constructor and then fills the
	 * fields.
	 */
	public SavedSearchRequest() {
	}

	public SavedSearchRequest(Date searchDate,
			HotelSearchRequest hotelSearchRequest) {
		super();
		this.searchDate = searchDate;
		// Copied once, at construction. Later changes to the request's check-in date, or a later
		// setHotelSearchRequest call, do not update this column. A null request throws
		// NullPointerException.
		this.checkInDate = hotelSearchRequest.getCheckInDate();
		this.hotelSearchRequest = hotelSearchRequest;
	}

	public Date getSearchDate() {
		return searchDate;
	}

	public void setSearchDate(Date searchDate) {
		this.searchDate = searchDate;
	}

	public Date getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	public HotelSearchRequest getHotelSearchRequest() {
		return hotelSearchRequest;
	}

	public void setHotelSearchRequest(HotelSearchRequest hotelSearchRequest) {
		this.hotelSearchRequest = hotelSearchRequest;
	}

	// Orders the most recent searches first.
	@Override
	public int compareTo(SavedSearchRequest other) {
		// Example: if other was saved at 10:00 and this at 11:00, the method returns -1 and this
		// sorts first. A null searchDate on either side throws NullPointerException.
		if (other.getSearchDate().before(this.searchDate)) {
			return -1;
		} else if (other.getSearchDate().after(this.searchDate)) {
			return 1;
		} else {
			return 0;
		}
	}

}
