/*
 * Abstract base for stored trips, holding the database fields shared by every itinerary type and
 * their defaults. Subclasses supply the start date and the canceled and active checks. Natural
 * ordering is by start date, with trips lacking a date first and hotel stays treated as starting
 * at 23:59 on their start day.
 */
package com.jalrono.mypnrlib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrono.lib.components.result.JsonConvertible;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public abstract class Itinerary implements JsonConvertible, Serializable, Comparable<Itinerary> {

	public static final String TAG = Itinerary.class.getSimpleName();

	/**
	 * parse ignores case when matching constant names and returns null for null or unknown input
	 * rather than throwing.
	 */
	public static enum CreationSource {
		APP, CASHBACK, IXIBOOK;

		public static CreationSource parse(String value) {
			CreationSource enumVal = null;
			for (CreationSource e : CreationSource.values()) {
				if (e.name().equalsIgnoreCase(value)) {
					enumVal = e;
					break;
				}
			}
			return enumVal;
		}
	}

	@DatabaseField(columnName = "id", generatedId = true)
	protected int id;

	@DatabaseField(columnName = "creationDate2", dataType = DataType.DATE_LONG)
	protected Date creationDate;

	@DatabaseField(columnName = "lastUpdated2", dataType = DataType.DATE_LONG)
	protected Date lastUpdated;

	@DatabaseField(columnName = "typeVersion")
	protected int typeVersion;

	/**
	 * New objects start as not deleted in the constructor; the column default covers rows inserted
	 * without a value.
	 */
	@DatabaseField(columnName = "deleted", defaultValue = "false")
	protected Boolean deleted;

	@JsonProperty
	("creationSrc")
	@DatabaseField(columnName = "creationSource")
	protected CreationSource creationSource;

	/**
	 * A new itinerary is stamped with the current time, type version 1, not deleted and source
	 * APP; lastUpdated stays null until set.
	 */
	protected Itinerary() {
		creationDate = DateUtils.now();
		typeVersion = 1;
		deleted = false;
		creationSource = CreationSource.APP;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeVersion() {
		return typeVersion;
	}

	public void setTypeVersion(int typeVersion) {
		this.typeVersion = typeVersion;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public CreationSource getCreationSource() {
		return creationSource;
	}

	public void setCreationSource(CreationSource creationSource) {
		this.creationSource = creationSource;
	}

	/**
	 * @return the start date of the trip.
	 */
	public abstract Date getTripStartDate();

	/**
	 * @return true if the itinerary is CANCELED
	 */
	public abstract boolean isCanceled();

	/**
	 * @return true if the itinerary is active.
	 */
	public abstract boolean isActive();

	@Override
	public int compareTo(Itinerary itinerary) {
		if (getTripStartDate() == null
				&& itinerary.getTripStartDate() == null) {
			return 0;
		} else if (getTripStartDate() == null) {
			return -1;
		} else if (itinerary.getTripStartDate() == null) {
			return 1;
		}

		if (!(this instanceof HotelItinerary)
				&& !(itinerary instanceof HotelItinerary)) {
			return getTripStartDate().compareTo(itinerary.getTripStartDate());
		} else {
			if (this instanceof HotelItinerary
					&& itinerary instanceof HotelItinerary) {
				return getDateWithMidnightTime(getTripStartDate()).compareTo(
						getDateWithMidnightTime(itinerary.getTripStartDate()));
			} else if (this instanceof HotelItinerary) {
				return getDateWithMidnightTime(getTripStartDate()).compareTo(
						itinerary.getTripStartDate());
			} else {
				return getTripStartDate().compareTo(
						getDateWithMidnightTime(itinerary.getTripStartDate()));
			}
		}
	}

	/**
	 * Keeps the calendar day in the default time zone and sets hour 23 and minute 59; seconds and
	 * milliseconds stay as they were.
	 */
	private Date getDateWithMidnightTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		return cal.getTime();
	}
}
