/*
 * Abstract itinerary for bookings captured from an SMS. It carries the booking reference, the
 * message details, the booking website, the user's contact data, and flags for notification,
 * update-in-progress and failure count. The trip start date comes from the subclass's journey
 * date, and the default date text uses a fixed pattern. Equality and hashing use only the concrete
 * class and the booking reference, while the inherited ordering uses the start date.
 */
package com.jalrono.sdk.flight.base.entity.trip;

import androidx.annotation.Keep;

import java.util.Date;

@Keep
public abstract class TravelItinerary extends Itinerary {
    private static final long serialVersionUID = 7368847481230922742L;

    public abstract boolean requiresUserData();

    protected String pnr;
    protected String uniqueKey;
    protected Date smsDate;
    protected String smsSender;
    protected String smsText;
    protected String bookingWebsite;
    protected String userPhone;
    protected String userEmail;
    protected int failureCount;
    /**
     * Notification is on by default for a new instance.
     */
    protected boolean notify = true;
    protected boolean underUpdation;
    protected boolean newTrip;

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

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isUnderUpdation() {
        return underUpdation;
    }

    public void setUnderUpdation(boolean underUpdation) {
        this.underUpdation = underUpdation;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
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

    public String getBookingWebsite() {
        return bookingWebsite;
    }

    public void setBookingWebsite(String bookingWebsite) {
        this.bookingWebsite = bookingWebsite;
    }

    public abstract boolean isValid();

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public boolean isNewTrip() {
        return newTrip;
    }

    public void setNewTrip(boolean newTrip) {
        this.newTrip = newTrip;
    }

    /**
     * Satisfies the base class's start date by delegating to getJourneyDate. A subclass changes
     * its sort position only through that method.
     */
    public Date getTripStartDate() {
        return getJourneyDate();
    }

    @Deprecated
    public abstract Date getJourneyDate();

    /**
     * Uses the pattern "dd MMM, HH:mm", which gives text such as "05 Mar, 14:30". The formatting
     * itself is done by the subclass overload.
     */
    public String getJourneyDateStr() {
        return getJourneyDateStr("dd MMM, HH:mm");
    }

    public abstract String getJourneyDateStr(String format);

    public static final String TRIP_INFO = "com.jalrono.mypnr.TRIP";

    /**
     * Lists the concrete class name and the core fields. It leaves out id, the deleted flag, the
     * creation source and the update and new-trip flags.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(getClass().getSimpleName())
                .append(", typeVersion=").append(typeVersion)
                .append(", creationDate=").append(creationDate)
                .append(", pnr=").append(pnr)
                .append(", uniqueKey=").append(uniqueKey)
                .append(", lastUpdated=").append(lastUpdated)
                .append(", smsDate=").append(smsDate)
                .append(", smsSender=").append(smsSender)
                .append(", smsText=").append(smsText)
                .append(", notify=").append(notify)
                .append(", failureCount=").append(failureCount)
                .append(", userPhone=").append(userPhone)
                .append(", userEmail=").append(userEmail)
                .append(", bookingWebsite=").append(bookingWebsite);
        return sb.toString();
    }

    /**
     * Two itineraries are equal only when they have the same concrete class and the same pnr.
     * Other fields, including the dates, are ignored. pnr must be non-null here, or the call
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TravelItinerary that = (TravelItinerary) o;

        return pnr.equals(that.pnr);

    }

    /**
     * Consistent with equals, because both use only pnr. It too needs a non-null pnr.
     */
    @Override
    public int hashCode() {
        return pnr.hashCode();
    }

}
