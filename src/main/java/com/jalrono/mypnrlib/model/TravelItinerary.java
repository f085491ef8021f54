/*
 * Abstract base for a stored trip that is identified by its PNR and remembers the SMS it came
 * from, whether to notify, and the booking website, with fields mapped to database columns by
 * OrmLite. Notification trackers belong to the trip. getOrCreateNotifTracker finds one by type and
 * key or builds a new one linked back to the concrete flight or train subclass. Equality and
 * hashing use only the PNR, so pnr must be set before a trip is compared or put in a hash-based
 * collection.
 */
package com.jalrono.mypnrlib.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public abstract class TravelItinerary extends Itinerary {

    public static final String TRIP_INFO = "com.jalrono.mypnr.TRIP";

    private static final long serialVersionUID = 7368847481230922742L;

    protected boolean newTrip;

    @JsonIgnore
    @ForeignCollectionField(eager = true)
    protected Collection<NotificationTracker> notifTrackers = new ArrayList<>();

    /**
     * The unique constraint makes the database reject a second row with the same PNR, which
     * matches equals and hashCode treating the PNR as identity.
     */
    @DatabaseField(columnName = "pnr", unique = true, index = true)
    protected String pnr;

    /**
     * Defaults to true both in the column definition and for newly built objects.
     */
    @DatabaseField(columnName = "notify", defaultValue = "true", canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean notify = true;

    /**
     * DATE_LONG stores the date as a long millisecond value rather than a date string.
     */
    @DatabaseField(columnName = "smsDate2", dataType = DataType.DATE_LONG)
    protected Date smsDate;

    @DatabaseField(columnName = "smsSender")
    protected String smsSender;

    @DatabaseField(columnName = "smsText")
    protected String smsText;

    @DatabaseField(columnName = "bookingWebsite", dataType = DataType.STRING, canBeNull = true)
    protected String bookingWebsite;

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isNotify() {
        return notify;
    }

    public Date getSmsDate() {
        return smsDate;
    }

    public void setSmsDate(Date smsDate) {
        this.smsDate = smsDate;
    }

    public String getSmsSender() {
        return smsSender;
    }

    public void setSmsSender(String smsSender) {
        this.smsSender = smsSender;
    }

    public abstract String getJourneyDateStr(String format);

    public abstract boolean requiresUserData();

    public abstract boolean isValid();

    public String getBookingWebsite() {
        return bookingWebsite;
    }

    public void setBookingWebsite(String bookingWebsite) {
        this.bookingWebsite = bookingWebsite;
    }

    public boolean isNewTrip() {
        return newTrip;
    }

    public void setNewTrip(boolean newTrip) {
        this.newTrip = newTrip;
    }

    public Collection<NotificationTracker> getNotifTrackers() {
        return notifTrackers;
    }

    public void setNotifTrackers(
            Collection<NotificationTracker> notifTrackers) {
        this.notifTrackers = notifTrackers;
    }

    /**
     * The search is linear, and both type and uniqueKey must match, so neither may be null. A new
     * tracker is only added to the in-memory collection; this method does not save it.
     */
    public NotificationTracker getOrCreateNotifTracker(String type,
                                                       String uniqueKey) {
        for (NotificationTracker tracker : getNotifTrackers()) {
            if (type.equals(tracker.getType())
                    && uniqueKey.equals(tracker.getUniqueKey())) {
                return tracker;
            }
        }
        NotificationTracker tracker = new NotificationTracker();
        tracker.setType(type);
        tracker.setUniqueKey(uniqueKey);
        // The back-reference is picked by the runtime subclass. A FlightItinerary sets only the
        // flight link, a TrainItinerary only the train link, and any other subclass gets a tracker
        // with neither.
        if (this instanceof FlightItinerary) {
            tracker.setFlightItinerary((FlightItinerary) this);
        } else if (this instanceof TrainItinerary) {
            tracker.setTrainItinerary((TrainItinerary) this);
        }
        getNotifTrackers().add(tracker);
        return tracker;
    }

    @Deprecated
    public enum TripType {
        TRAIN,
        FLIGHT
    }

    @Deprecated
    public abstract Date getJourneyDate();

    /**
     * A trip starts on the journey date that each subclass supplies.
     */
    @Override
    public Date getTripStartDate() {
        return getJourneyDate();
    }

    @Override
    public String toString() {
        return "type=" + this.getClass().getSimpleName() + ", typeVersion=" + typeVersion + ", creationDate="
                + creationDate + ", pnr=" + pnr + ", lastUpdated="
                + lastUpdated + ", smsDate=" + smsDate + ", smsSender="
                + smsSender + ", smsText=" + smsText + ", notify=" + notify
                + ", bookingWebsite=" + bookingWebsite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a flight and a train trip with the
        // same PNR are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        TravelItinerary that = (TravelItinerary) o;

        return pnr.equals(that.pnr);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, and throws NullPointerException while pnr is still null.
        return pnr.hashCode();
    }

}
