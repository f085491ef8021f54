/*
 * Abstract base for stored itineraries. It holds identity, version, timestamps, a deleted flag and
 * where the record came from. Subclasses supply the trip start date and the canceled and active
 * checks. The natural ordering compares trip start dates, so sorting a list of itineraries orders
 * them by when the trip begins.
 */
package com.jalrono.sdk.flight.base.entity.trip;

import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.util2.JsonConvertible;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The entity object for base class of all types of itineraries
 */
@Keep
public abstract class Itinerary implements JsonConvertible, Serializable, Comparable<Itinerary> {
    public static final String TAG = Itinerary.class.getSimpleName();

    protected int id;
    protected int typeVersion;
    /**
     * Each instance is stamped with the current time when it is constructed. A setter can
     * overwrite it, for example when restoring a saved record.
     */
    protected Date creationDate = DateUtils.now();
    protected Date lastUpdated;
    protected Boolean deleted = false;
    protected CreationSource creationSource = CreationSource.APP;

    public enum CreationSource {
        APP,
        CASHBACK,
        IXIBOOK;

        /**
         * The lookup ignores case and returns null, not a default, for an unknown or null name.
         * Callers must handle that null themselves.
         */
        public static CreationSource fromName(String name) {
            for (CreationSource source : CreationSource.values()) {
                if (source.name().equalsIgnoreCase(name))
                    return source;
            }
            return null;
        }
    }

    public Itinerary() {
        typeVersion = 1;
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

    public abstract Date getTripStartDate();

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

    public abstract boolean isCanceled();

    public abstract boolean isActive();

    /**
     * A null start date sorts before any real date, and two nulls compare equal. For example, with
     * start dates [null, 5 May, 1 May] a sort gives [null, 1 May, 5 May].
     */
    @Override
    public int compareTo(Itinerary another) {
        if (getTripStartDate() == null && another.getTripStartDate() == null) {
            return 0;
        } else if (getTripStartDate() == null) {
            return -1;
        } else if (another.getTripStartDate() == null) {
            return 1;
        }
        return getTripStartDate().compareTo(another.getTripStartDate());
    }

    /**
     * Moves the given date to 23:59 on the same day in the default time zone. Seconds and
     * milliseconds are kept from the input.
     */
    private Date getDateWithMidnightTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        return calendar.getTime();
    }
}
