/*
 * Flight trip entity built on TravelItinerary, holding contact, provider, fare, booking status,
 * passengers and ordered flight segments. getCurrentTripSegment picks a segment by comparing
 * segment times with the clock, and getJourneyDate, requiresUserData, getJourneyDateStr and
 * isActive all build on it, so their answers change as time passes. Round trips are detected by
 * matching end airports and split into onward and return parts at the longest connection.
 * requiresUserData gates isValid, isActive and the shape of the journey date string. toJsonObject
 * writes the fields out by hand.
 */
package com.jalrono.sdk.flight.base.entity.trip;

import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.booking.BookingStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity to store flight related information
 */
@Keep
public class FlightItinerary extends TravelItinerary {

    public static final String TAG = FlightItinerary.class.getSimpleName();

    private static final long serialVersionUID = -4281609730860312313L;

    /**
     * Boxed; isCanceled reads null as not cancelled.
     */
    private Boolean cancelled;
    private String providerEmail;
    private String firstName;
    private String lastName;
    private String email;
    private String bookingClass;
    private Integer providerId;
    private String providerPhone;
    /**
     * Both collections start as empty lists, so a fresh instance can be iterated at once.
     * Iteration order of segments is taken as flight order by isReturn, getOnwardSegments and
     * getCurrentTripSegment.
     */
    private Collection<FlightPax> passengers = new ArrayList<>();
    private Collection<FlightSegment> segments = new ArrayList<>();
    private FareSummary fareSummary;
    private String providerName;
    /**
     * Written to JSON under the key status as the enum itself, not as its server constant.
     */
    private BookingStatus bookingStatus;

    /**
     * Retrieves passengers from the booking
     *
     * @return passengers
     */
    public Collection<FlightPax> getPassengers() {
        return passengers;
    }

    /**
     * Sets the passengers in the booking
     *
     * @param passengers
     */
    public void setPassengers(Collection<FlightPax> passengers) {
        this.passengers = passengers;
    }

    public Collection<FlightSegment> getSegments() {
        return segments;
    }

    public void setSegments(Collection<FlightSegment> segments) {
        this.segments = segments;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public String getBookingClass() {
        return bookingClass;
    }

    public void setBookingClass(String bookingClass) {
        this.bookingClass = bookingClass;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public FareSummary getFareSummary() {
        return fareSummary;
    }

    public void setFareSummary(FareSummary fareSummary) {
        this.fareSummary = fareSummary;
    }

    /**
     * @return Current trip segment with respect to DateUtils.now()
     */
    public FlightSegment getCurrentTripSegment() {

        // Returns the first segment, in collection order, whose updated arrival or departure lies
        // after now, so a flight that has left but not landed stays current until it lands. For
        // example, with legs landing at 10:00 and 18:00, at 12:00 the second leg is returned. When
        // every segment is past, the first segment is returned; null or empty segments give null.
        if (getSegments() != null) {
            for (FlightSegment segment : getSegments()) {
                if ((segment.getUpdatedArrive() != null
                        && segment.getUpdatedArrive().after(DateUtils.now()))
                        || (segment.getUpdatedDepart() != null
                        && segment.getUpdatedDepart().after(DateUtils.now()))) {
                    return segment;
                }
            }
            if (getSegments() != null && getSegments().size() > 0) {
                return getSegments().iterator().next();
            }
        }
        return null;

    }

    public boolean isInternational() {
        // The flag is ORed across every segment, so one matching timezone on any leg marks the
        // whole trip; a trip without segments gives false.
        boolean result = false;
        for (FlightSegment segment : getSegments()) {
            //international if any depart or arrive timezone is set and differs from Asia/Kolkata
            result = (StringUtils.isNotEmpty(segment.getDepartTimezone())
                    && !"Asia/Kolkata".equalsIgnoreCase(segment.getDepartTimezone()) ? true : false)
                    | result;
            result = (StringUtils.isNotEmpty(segment.getArriveTimezone())
                    && !"Asia/Kolkata".equalsIgnoreCase(segment.getArriveTimezone()) ? true : false)
                    | result;
        }

        return result;

    }

    @Override
    public String getJourneyDateStr(String format) {

        // Without a user-data need the string spans the onward part: for a return trip from the
        // first onward departure to the last return arrival, otherwise from the first to the last
        // onward segment. Endpoints on the same day, as compared by removeTime, give one date;
        // different days give the two dates joined by " - ". While user data is needed only the
        // current segment's departure is shown. Null is returned when no branch applies.
        String journeyDateStr = null;
        if (!requiresUserData()) {
            List<FlightSegment> segments = getOnwardSegments();
            if (segments != null && segments.size() > 0) {
                FlightSegment firstSegment = segments.get(0);
                FlightSegment lastSegment = segments.get(segments.size() - 1);

                if (firstSegment != null || lastSegment != null) {
                    if (isReturn()) {
                        List<FlightSegment> returnSegments = getReturnSegments();
                        if (returnSegments != null) {
                            // Compares calendar days only, so an out-and-back trip within one day
                            // shows a single date.
                            final boolean areBackToBack = DateUtils.removeTime(firstSegment
                                    .getUpdatedDepart())
                                    .equals(DateUtils.removeTime(returnSegments.get(returnSegments.size() - 1)
                                            .getUpdatedArrive()));
                            if (areBackToBack) {
                                // Timezone choice for the single date: the first segment's
                                // departure zone, else the last return segment's departure zone,
                                // else formatDateOrNull with no zone.
                                if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                                    journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart
                                            (), format, firstSegment.getDepartTimezone());
                                } else if (StringUtils.isNotEmpty(returnSegments.get(returnSegments.size
                                        () - 1).getDepartTimezone())) {
                                    journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart
                                            (), format, returnSegments.get(returnSegments.size() -
                                            1).getDepartTimezone());
                                } else {
                                    journeyDateStr = DateUtils.formatDateOrNull(firstSegment.getUpdatedDepart
                                            (), format);
                                }
                            } else {
                                // Each end is formatted in its own zone when that zone is set. For
                                // example, a first departure on the 3rd and a last return arrival
                                // on the 7th give the 3rd's date, " - ", then the 7th's date.
                                if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone()) && StringUtils
                                        .isNotEmpty(returnSegments.get(returnSegments.size() - 1)
                                                .getArriveTimezone())) {
                                    journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart
                                            (), format, firstSegment.getDepartTimezone()) + " - "
                                            + DateUtils
                                            .formatDate(returnSegments.get(returnSegments.size() - 1)
                                                    .getUpdatedArrive(), format, returnSegments.get
                                                    (returnSegments.size() - 1)
                                                    .getArriveTimezone());
                                } else if (StringUtils
                                        .isNotEmpty(firstSegment.getDepartTimezone())) {
                                    journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart
                                            (), format, firstSegment.getDepartTimezone()) + " - "
                                            + DateUtils
                                            .formatDateOrNull(returnSegments.get(returnSegments.size() - 1)
                                                    .getUpdatedArrive(), format);
                                } else if (StringUtils.isNotEmpty(returnSegments.get(returnSegments.size() -
                                        1).getArriveTimezone())) {
                                    journeyDateStr = DateUtils.formatDateOrNull(firstSegment.getUpdatedDepart
                                            (), format) + " - "
                                            + DateUtils
                                            .formatDate(returnSegments.get(returnSegments.size() - 1)
                                                    .getUpdatedArrive(), format, returnSegments.get
                                                    (returnSegments.size() - 1)
                                                    .getArriveTimezone());
                                } else {
                                    journeyDateStr = DateUtils.formatDateOrNull(firstSegment.getUpdatedDepart
                                            (), format) + " - "
                                            + DateUtils
                                            .formatDateOrNull(returnSegments.get(returnSegments.size() - 1)
                                                    .getUpdatedArrive(), format);
                                }
                            }
                        }
                    } else {
                        // Non-return path: compares the first onward departure with the last
                        // onward arrival, which here is the last segment, since all segments are
                        // onward.
                        final boolean areBackToBack = DateUtils.removeTime(firstSegment
                                .getUpdatedDepart()).equals(DateUtils.removeTime(lastSegment
                                .getUpdatedArrive()));
                        if (areBackToBack) {
                            if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(),
                                        format, firstSegment.getDepartTimezone());
                            } else if (StringUtils.isNotEmpty(lastSegment.getDepartTimezone())) {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(),
                                        format, lastSegment.getDepartTimezone());
                            } else {
                                journeyDateStr = DateUtils.formatDateOrNull(firstSegment.getUpdatedDepart(),
                                        format);
                            }
                        } else {
                            // Same four-way timezone choice as the return path, with lastSegment's
                            // arrival zone used for the end date.
                            if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone()) && StringUtils.isNotEmpty
                                    (lastSegment.getArriveTimezone())) {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(),
                                        format, firstSegment.getDepartTimezone()) + " - "
                                        + DateUtils.formatDate(lastSegment.getUpdatedArrive(), format,
                                        lastSegment.getArriveTimezone());
                            } else if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(),
                                        format, firstSegment.getDepartTimezone()) + " - "
                                        + DateUtils
                                        .formatDateOrNull(lastSegment.getUpdatedArrive(), format);
                            } else if (StringUtils.isNotEmpty(lastSegment.getArriveTimezone())) {
                                journeyDateStr = DateUtils.formatDateOrNull(firstSegment.getUpdatedDepart(),
                                        format) + " - "
                                        + DateUtils
                                        .formatDate(lastSegment.getUpdatedArrive(), format,
                                                lastSegment.getArriveTimezone());
                            } else {
                                journeyDateStr = DateUtils.formatDateOrNull(firstSegment.getUpdatedDepart(),
                                        format) + " - "
                                        + DateUtils
                                        .formatDateOrNull(lastSegment.getUpdatedArrive(), format);
                            }
                        }
                    }
                }
            }
        } else {
            // While user data is needed, only the current segment's updated departure is shown, in
            // its departure zone when known.
            FlightSegment flightSegment = getCurrentTripSegment();
            if (flightSegment != null) {
                if (StringUtils.isNotEmpty(flightSegment.getDepartTimezone())) {
                    journeyDateStr = DateUtils.formatDate(flightSegment.getUpdatedDepart(),
                            format, flightSegment.getDepartTimezone());
                } else {
                    journeyDateStr = DateUtils.formatDateOrNull(flightSegment.getUpdatedDepart(),
                            format);
                }
            }
        }
        return journeyDateStr;

    }

    @Override
    public boolean requiresUserData() {
        // True when there is no current segment or no journey date. A BOOKING trip also needs the
        // current segment's airline code and both scheduled times; a TRACKING trip needs nothing
        // more.
        FlightSegment tripSegment = getCurrentTripSegment();
        if (tripSegment != null) {
            // A missing journey date means user data is required, checked before the type check.
            if (getJourneyDate() == null) {
                return true;
            }
            // getType derives BOOKING or TRACKING from the creation source and the PNR length.
            if (Type.BOOKING == getType()) {
                if (StringUtils.isEmpty(tripSegment.getAirlineCode()) || tripSegment.getScheduledDeparture() == null || tripSegment.getScheduledArrival() == null) {
                    return true;
                }
            } else if (Type.TRACKING == getType()) {
                return false;
            }
            return false;
        }
        return true;
    }

    public boolean isReturn() {
        // A round trip means the first segment's departure airport equals the last segment's
        // arrival airport, e.g. legs A→B and B→A. At least one segment is required, since get(0)
        // on an empty list throws IndexOutOfBoundsException.
        List<FlightSegment> segments = new ArrayList<>(getSegments());
        return segments.get(0).getDepartAirportCode() != null &&
                segments.get(0).getDepartAirportCode().equals(segments
                        .get(segments.size() - 1).getArriveAirportCode());
    }

    public List<FlightSegment> getOnwardSegments() {
        List<FlightSegment> segments = new ArrayList<>(getSegments());
        if (isReturn()) {
            // onward part ends before the longest connection
            TreeMap<Long, FlightSegment> connectionDurationMap =
                    new TreeMap<Long, FlightSegment>();
            FlightSegment prevSegment = null;
            for (FlightSegment segment : segments) {
                if (prevSegment != null) {
                    connectionDurationMap.put(segment.getScheduledDeparture().getTime() -
                            prevSegment.getScheduledArrival().getTime(), prevSegment);
                }
                prevSegment = segment;
            }
            // lastEntry holds the largest gap. For example, a 2-hour gap after segment 1 and a
            // 4-day gap after segment 2 end the onward part at segment 2, returning segments 1 and
            // 2.
            return segments.subList(0, segments.indexOf(connectionDurationMap.lastEntry().getValue()) + 1);
        }
        // A non-return trip treats all segments as onward, in collection order.
        return segments;
    }

    public List<FlightSegment> getReturnSegments() {
        if (!isReturn()) {
            return null;
        }

        List<FlightSegment> onwardSegments = getOnwardSegments();
        List<FlightSegment> segments = new ArrayList<>(getSegments());
        // The return part starts right after the last onward segment, which is located with
        // indexOf and so with equals. In the example above this is segment 3 alone.
        return segments.subList(segments.indexOf(onwardSegments.get(onwardSegments.size() - 1)) + 1, segments.size());
    }

    @Override
    public boolean isValid() {

        // A trip that still needs user data is never valid; the segments are not even checked.
        if (requiresUserData()) {
            return false;
        }

        if (getSegments() == null || getSegments().isEmpty()) {
            return false;
        }

        for (FlightSegment segment : getSegments()) {
            if (!segment.isValid()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isActive() {
        // Cancelled trips are never active. While user data is needed, a segment counts if its
        // scheduled departure is still ahead; otherwise the segment's own isActive decides. One
        // active segment is enough.
        if (!isCanceled()) {
            for (FlightSegment segment : getSegments()) {
                if (requiresUserData()) {
                    if (segment.getScheduledDeparture() != null
                            && segment.getScheduledDeparture().after(DateUtils.now())) {
                        return true;
                    }
                } else {

                    if (segment.isActive()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public FlightSegment getSegment(int segmentId) {
        for (FlightSegment segment : getSegments()) {
            // Linear search by id; returns null when no segment matches.
            if (segment.getId() == segmentId) {
                return segment;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String result;
        try {
            // Builds a debug string from the parent's text, the names and the email, then each
            // passenger and each segment, every one followed by "|". Any exception during this
            // falls back to the PNR alone.
            StringBuilder json = new StringBuilder(super.toString());
            json.append(", ").append("firstName=" + firstName + ", lastName=" + lastName +
                    ", email=" + email);

            if (getPassengers() != null) {
                String paxJson = "";
                for (FlightPax pax : getPassengers()) {
                    paxJson += pax.toString() + "|";
                }
                json.append(", pax=" + paxJson);
            }

            if (getSegments() != null) {
                String segmentJson = "";
                for (FlightSegment segment : getSegments()) {
                    segmentJson += segment.toString() + "|";
                }
                json.append(", segments=" + segmentJson);
            }
            result = json.toString();
        } catch (Exception e) {
            result = getPnr();
        }
        return result;
    }

    @Override
    public Date getJourneyDate() {
        // The date follows the clock through getCurrentTripSegment: once a segment is over, the
        // next segment's updated departure becomes the journey date.
        return getCurrentTripSegment() != null ?
                getCurrentTripSegment().getUpdatedDepart() : null;
    }

    public Type getType() {
        // Trips created by IXIBOOK are always BOOKING. Otherwise, a PNR of up to 6 characters,
        // such as "AB12CD", gives BOOKING, and a 10-character one gives TRACKING.
        return CreationSource.IXIBOOK == getCreationSource() ? Type.BOOKING :
                pnr.length() <= 6 ? Type.BOOKING : Type.TRACKING;
    }

    @Override
    public boolean isCanceled() {
        return cancelled != null && cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Booking id and PNR share one field, so setting either changes both.
     */
    public String getBookingId() {
        return pnr;
    }

    public void setBookingId(String bookingId) {
        this.pnr = bookingId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderEmail() {
        return providerEmail;
    }

    public void setProviderEmail(String providerEmail) {
        this.providerEmail = providerEmail;
    }

    public BookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(BookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // The JSON is assembled key by key, so a new field appears in the output only if it is
        // added here. org.json drops a key whose value is null. status holds the BookingStatus
        // enum, subType holds the Type, and type is always FLIGHT.
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("typeVersion", getTypeVersion());
        json.put("creationDate", getCreationDate());
        json.put("lastUpdated", getLastUpdated());
        json.put("deleted", isDeleted());
        json.put("creationSrc", getCreationSource());
        json.put("pnr", getPnr());
        json.put("smsText", getSmsText());
        json.put("smsDate", getSmsDate());
        json.put("smsSender", getSmsSender());
        json.put("bookingWebsite", getBookingWebsite());
        json.put("uniqueKey", getUniqueKey());
        json.put("failureCount", getFailureCount());
        json.put("notify", isNotify());
        json.put("underUpdation", isUnderUpdation());
        json.put("userPhone", getUserPhone());
        json.put("userEmail", getUserEmail());
        json.put("newTrip", isNewTrip());
        json.put("firstName", getFirstName());
        json.put("lastName", getLastName());
        json.put("email", getEmail());
        JSONArray passengerJsonArray = new JSONArray();
        Collection<FlightPax> tempPass = getPassengers();
        // Passengers are converted with toJsonObject and segments below with getJson, each into
        // its own array in collection order.
        for (FlightPax paxJson : tempPass) {
            passengerJsonArray.put(paxJson.toJsonObject());
        }
        json.put("passengers", passengerJsonArray);
        JSONArray segmentJsonArray = new JSONArray();
        Collection<FlightSegment> tempseg = getSegments();
        for (FlightSegment segment : tempseg) {
            segmentJsonArray.put(segment.getJson());
        }
        json.put("segments", segmentJsonArray);
        json.put("providerId", getProviderId());
        json.put("providerPhoneNo", getProviderPhone());
        // Written as a primitive boolean, so a null cancelled flag is stored as false.
        json.put("cancelled", isCanceled());
        json.put("providerName", getProviderName());
        json.put("providerEmail", getProviderEmail());
        json.put("status", getBookingStatus());
        json.put("type", "FLIGHT");
        json.put("subType", getType());
        return json;

    }

    /**
     * requiresUserData asks BOOKING trips for airline and schedule data but nothing more of
     * TRACKING trips; getType chooses between them.
     */
    public enum Type {
        BOOKING, TRACKING
    }

}
