/*
 * Models a flight booking or a tracked flight as an ORMLite row, with eagerly loaded passenger and
 * segment collections plus contact and provider columns. Most derived answers start from
 * getCurrentTripSegment: getJourneyDate, requiresUserData and the fallback branch of
 * getJourneyDateStr all read it. requiresUserData in turn gates isValid, isActive and the full
 * date-range branch. Round trips are detected by isReturn and split by getOnwardSegments at the
 * longest scheduled layover, with getReturnSegments taking the rest. getType decides booking
 * versus tracking from the creation source and the PNR length, and toJsonObject writes that choice
 * beside the Jackson serialization.
 */
package com.jalrono.mypnrlib.model.flight;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.ObjectMapperHolder;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.database.FlightItineraryDaoImpl;
import com.jalrono.mypnrlib.database.persister.BookingStatusPersiter;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "FlightItinerary", daoClass = FlightItineraryDaoImpl.class)
public class FlightItinerary extends TravelItinerary {

    public static final String TAG = FlightItinerary.class.getSimpleName();

    /**
     * Result of getType: BOOKING for IXIBOOK-created itineraries or PNRs of at most six
     * characters, TRACKING otherwise.
     */
    public enum Type {
        BOOKING,
        TRACKING
    }

    /**
     * Eagerly loaded by ORMLite when the itinerary is read; the ArrayList default means loops over
     * a freshly built object start from an empty collection rather than null.
     */
    @ForeignCollectionField(eager = true)
    private Collection<FlightPax> passengers = new ArrayList<>();

    /**
     * Iteration order here decides which segment counts as first, last or current in every method
     * below; nothing in this class sorts it.
     */
    @ForeignCollectionField(eager = true)
    private Collection<FlightSegment> segments = new ArrayList<>();

    @DatabaseField(columnName = "firstName", dataType = DataType.STRING, canBeNull = true)
    private String firstName;

    @DatabaseField(columnName = "lastName", dataType = DataType.STRING, canBeNull = true)
    private String lastName;

    @DatabaseField(columnName = "email", dataType = DataType.STRING, canBeNull = true)
    private String email;

    @DatabaseField(columnName = "providerId", dataType = DataType.INTEGER_OBJ, canBeNull = true)
    private Integer providerId;

    @DatabaseField(columnName = "providerName", dataType = DataType.STRING, canBeNull = true)
    private String providerName;

    /**
     * Stored in the providerPhone column but read and written as providerPhoneNo in JSON.
     */
    @DatabaseField(columnName = "providerPhone", dataType = DataType.STRING, canBeNull = true)
    @JsonProperty("providerPhoneNo")
    private String providerPhone;

    @DatabaseField(columnName = "providerEmail", dataType = DataType.STRING, canBeNull = true)
    private String providerEmail;

    /**
     * Kept in the status column through BookingStatusPersiter; it may be null, in which case
     * isCanceled returns false.
     */
    @DatabaseField(columnName = "status", persisterClass = BookingStatusPersiter.class, canBeNull = true)
    private BookingStatus bookingStatus;

    /**
     * Neither a database column nor part of the JSON, so the value only lasts as long as this
     * object.
     */
    @JsonIgnore
    private String bookingClass;

    public Collection<FlightPax> getPassengers() {
        return passengers;
    }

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

    /**
     * Picks the first segment, in collection order, whose updated arrival or updated departure is
     * still after DateUtils.now(). If every segment is in the past it falls back to the first
     * segment, and it returns null only when the collection is null or empty.
     */
    @JsonIgnore
    public FlightSegment getCurrentTripSegment() {
        if (getSegments() != null) {
            for (FlightSegment segment : getSegments()) {
                if ((segment.getUpdatedArrive() != null && segment.getUpdatedArrive().after(DateUtils.now())) ||
                        ((segment.getUpdatedDepart() != null && segment.getUpdatedDepart().after(DateUtils.now())))) {
                    return segment;
                }
            }

            if (getSegments() != null && getSegments().size() > 0) {
                return getSegments().iterator().next();
            }
        }
        return null;
    }

    /**
     * True as soon as any segment has a non-empty depart or arrive time zone other than
     * Asia/Kolkata, compared case-insensitively. Empty zones add nothing, so an itinerary with no
     * zone data, or no segments, reads as domestic.
     */
    public boolean isInternational() {
        boolean isInternational = false;

        for (FlightSegment segment : getSegments()) {
            if (StringUtils.isNotEmpty(segment.getDepartTimezone())) {
                isInternational |= !"Asia/Kolkata".equalsIgnoreCase(segment.getDepartTimezone());
            }
            if (StringUtils.isNotEmpty(segment.getArriveTimezone())) {
                isInternational |= !"Asia/Kolkata".equalsIgnoreCase(segment.getArriveTimezone());
            }
        }
        return isInternational;
    }

    /**
     * With complete data this shows first departure to final arrival, e.g. "5 Mar - 8 Mar". When
     * both fall on the same day of month (within one day of each other for a return trip), only
     * the departure date is shown.
     */
    @Override
    @JsonIgnore
    public String getJourneyDateStr(String dateFormat) {
        String journeyDateStr = null;

        // With complete data the range is built from the onward segments; otherwise only the
        // current segment's departure is shown.
        if (!requiresUserData()) {
            List<FlightSegment> onwardSegments = getOnwardSegments();

            FlightSegment firstSegment = null;
            FlightSegment lastSegment = null;
            if (onwardSegments != null && onwardSegments.size() > 0) {
                firstSegment = onwardSegments.get(0);
                lastSegment = onwardSegments.get(onwardSegments.size() - 1);
            }
            if (firstSegment != null || lastSegment != null) {
                // For a round trip the end of the range is the last return segment's arrival, not
                // the last onward segment's.
                if (isReturn()) {
                    List<FlightSegment> returnSegments = getReturnSegments();
                    if (returnSegments != null) {
                        // Same day return flight
                        if (DateUtils.getDayOfMonth(firstSegment.getUpdatedDepart())
                                .equals(DateUtils.getDayOfMonth(returnSegments.get(returnSegments.size() - 1).getUpdatedArrive()))
                                && returnSegments.get(returnSegments.size() - 1).getUpdatedArrive().getTime()
                                - firstSegment.getUpdatedDepart().getTime() < TimeUnit.DAYS.toMillis(1)) {
                            // Zone order for the single date: the first segment's departure zone,
                            // then the last return segment's departure zone, then DateUtils'
                            // default formatting.
                            if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat,
                                        firstSegment.getDepartTimezone());
                            } else if (StringUtils.isNotEmpty(returnSegments.get(returnSegments.size() - 1).getDepartTimezone())) {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat,
                                        returnSegments.get(returnSegments.size() - 1).getDepartTimezone());
                            } else {
                                journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat);
                            }
                        } else {
                            // Each end of the range uses its own zone when present: departure in
                            // the first segment's depart zone, arrival in the last return
                            // segment's arrive zone, and the default formatter for whichever is
                            // missing.
                            if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())
                                    && StringUtils.isNotEmpty(returnSegments.get(returnSegments.size() - 1).getArriveTimezone())) {
                                journeyDateStr = DateUtils.formatDate(
                                        firstSegment.getUpdatedDepart(), dateFormat, firstSegment.getDepartTimezone()) +
                                        " - " +
                                        DateUtils.formatDate(
                                                returnSegments.get(returnSegments.size() - 1).getUpdatedArrive(),
                                                dateFormat, returnSegments.get(returnSegments.size() - 1).getArriveTimezone());
                            } else if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                                journeyDateStr = DateUtils.formatDate(
                                        firstSegment.getUpdatedDepart(), dateFormat, firstSegment.getDepartTimezone()) +
                                        " - " +
                                        DateUtils.formatDate(
                                                returnSegments.get(returnSegments.size() - 1).getUpdatedArrive(), dateFormat);
                            } else if (StringUtils.isNotEmpty(returnSegments.get(returnSegments.size() - 1).getArriveTimezone())) {
                                journeyDateStr = DateUtils.formatDate(
                                        firstSegment.getUpdatedDepart(), dateFormat) +
                                        " - " +
                                        DateUtils.formatDate(
                                                returnSegments.get(returnSegments.size() - 1).getUpdatedArrive(),
                                                dateFormat, returnSegments.get(returnSegments.size() - 1).getArriveTimezone());
                            } else {
                                journeyDateStr = DateUtils.formatDate(
                                        firstSegment.getUpdatedDepart(), dateFormat) +
                                        " - " +
                                        DateUtils.formatDate(
                                                returnSegments.get(returnSegments.size() - 1).getUpdatedArrive(),
                                                dateFormat);
                            }
                        }
                    }
                } else {
                    // Same day flight
                    if (DateUtils.getDayOfMonth(firstSegment.getUpdatedDepart()).equals(DateUtils.getDayOfMonth(lastSegment.getUpdatedArrive()))) {
                        // Same fallback as the return case, with the last onward segment's
                        // departure zone tried second. The check compares the values
                        // DateUtils.getDayOfMonth gives for the first departure and the last
                        // arrival.
                        if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                            journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat, firstSegment.getDepartTimezone());
                        } else if (StringUtils.isNotEmpty(lastSegment.getDepartTimezone())) {
                            journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat, lastSegment.getDepartTimezone());
                        } else {
                            journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat);
                        }
                    } else {
                        // Example: a departure on the 5th and a final arrival on the 6th yield the
                        // departure date, then " - ", then the arrival date, each formatted with
                        // dateFormat in its own zone when one is set.
                        if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone()) && StringUtils.isNotEmpty(lastSegment.getArriveTimezone())) {
                            journeyDateStr = DateUtils.formatDate(
                                    firstSegment.getUpdatedDepart(), dateFormat, firstSegment.getDepartTimezone()) +
                                    " - " +
                                    DateUtils.formatDate(lastSegment.getUpdatedArrive(), dateFormat,
                                            lastSegment.getArriveTimezone());
                        } else if (StringUtils.isNotEmpty(firstSegment.getDepartTimezone())) {
                            journeyDateStr = DateUtils.formatDate(
                                    firstSegment.getUpdatedDepart(), dateFormat, firstSegment.getDepartTimezone()) +
                                    " - " +
                                    DateUtils.formatDate(lastSegment.getUpdatedArrive(), dateFormat);
                        } else if (StringUtils.isNotEmpty(lastSegment.getArriveTimezone())) {
                            journeyDateStr = DateUtils.formatDate(
                                    firstSegment.getUpdatedDepart(), dateFormat) +
                                    " - " +
                                    DateUtils.formatDate(lastSegment.getUpdatedArrive(), dateFormat,
                                            lastSegment.getArriveTimezone());
                        } else {
                            journeyDateStr = DateUtils.formatDate(firstSegment.getUpdatedDepart(), dateFormat) + " - " + DateUtils.formatDate(
                                    lastSegment.getUpdatedArrive(), dateFormat);
                        }
                    }
                }
            }
        } else {
            // With incomplete data only the current segment's updated departure is shown, in its
            // depart zone when one is set; the result stays null when there are no segments.
            FlightSegment currentSegment = getCurrentTripSegment();
            if (currentSegment != null) {
                if (StringUtils.isNotEmpty(currentSegment.getDepartTimezone())) {
                    journeyDateStr = DateUtils.formatDate(currentSegment.getUpdatedDepart(), dateFormat,
                            currentSegment.getDepartTimezone());
                } else {
                    journeyDateStr = DateUtils.formatDate(currentSegment.getUpdatedDepart(), dateFormat);
                }
            }
        }

        return journeyDateStr;
    }

    @Override
    public boolean requiresUserData() {
        // If there is no segment, or a booking misses one of the data required to make a
        // call to any provider, we will return true
        FlightSegment tripSegment = getCurrentTripSegment();

        // No segment at all means the user must supply data.
        if (tripSegment == null) {
            return true;
        } else if (getJourneyDate() == null) {
            return false;
        }

        // A booking needs an airline code and both scheduled times on the current segment;
        // tracking entries never ask for more data.
        if (Type.BOOKING == getType()) {
            if (StringUtils.isEmpty(tripSegment.getAirlineCode()) ||
                    tripSegment.getScheduledDeparture() == null || tripSegment.getScheduledArrival() == null) {
                return true;
            }
        } else if (Type.TRACKING == getType()) {
            return false;
        }
        return false;
    }

    /**
     * A round trip is one whose first departure airport equals its last arrival airport. With no
     * segments it returns false.
     */
    public boolean isReturn() {
        // Copies the collection into a list so the first and last segments can be read by index.
        List<FlightSegment> segments = new ArrayList<>(getSegments());
        if (segments.isEmpty()) {
            return false;
        }
        String depAirportCode = segments.get(0).getDepartAirportCode();
        String arrAirportCode = segments.get(segments.size() - 1).getArriveAirportCode();
        return (depAirportCode != null && depAirportCode.equals(arrAirportCode));
    }

    /**
     * Returns all segments for a one-way trip. For a round trip, each gap between one segment's
     * scheduled arrival and the next segment's scheduled departure is keyed in a TreeMap to the
     * earlier segment, and the list is cut after the segment with the largest gap. Example: A
     * lands 10:00, B leaves 12:00 and lands 14:00, C leaves 09:00 next day; the gaps are 2 h for A
     * and 19 h for B, so onward is [A, B] and return is [C].
     */
    @JsonIgnore
    public List<FlightSegment> getOnwardSegments() {
        List<FlightSegment> segments = new ArrayList<>(getSegments());
        if (isReturn()) {
            // The onward journey ends before the longest gap between two consecutive segments
            TreeMap<Long, FlightSegment> segmentMap = new TreeMap<>();
            FlightSegment prevSegment = null;
            Iterator<FlightSegment> segmentIt = segments.iterator();
            while (segmentIt.hasNext()) {
                FlightSegment currentSegment = segmentIt.next();
                if (prevSegment != null) {
                    // Equal gaps share a key, so the later pair overwrites the earlier one and the
                    // later segment becomes the cut point.
                    segmentMap
                            .put(currentSegment.getScheduledDeparture().getTime() -
                                    prevSegment.getScheduledArrival().getTime(),
                                    prevSegment);
                }
                prevSegment = currentSegment;
            }
            // subList is a view of the local copy, so structural changes through it do not reach
            // the stored collection.
            segments = segments.subList(0, segments.indexOf(segmentMap.lastEntry().getValue()) + 1);
        }
        return segments;
    }

    /**
     * Segments after the last onward one, located by indexOf in a fresh copy of the collection;
     * null for one-way trips, which getJourneyDateStr checks before use.
     */
    @JsonIgnore
    public List<FlightSegment> getReturnSegments() {
        if (isReturn()) {
            List<FlightSegment> onwardFlightsSegment = getOnwardSegments();
            List<FlightSegment> segments = new ArrayList<>(getSegments());
            return segments.subList(segments.indexOf(onwardFlightsSegment.get(onwardFlightsSegment.size() - 1)) + 1, segments
                    .size());
        }
        return null;
    }

    @Override
    public boolean isValid() {
        // Incomplete user data, no segments, or any segment failing its own isValid makes the
        // itinerary invalid.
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

        // Itineraries created through IXIBOOK are inactive once their status, as resolved by
        // MyPNRLibUtils, is FAILED, CANCELLED or REFUNDED; other statuses fall through to the
        // segment check.
        if (Itinerary.CreationSource.IXIBOOK == getCreationSource()) {
            final BookingStatus bookingStatus = MyPNRLibUtils.getBookingStatus(this);
            switch (bookingStatus) {
                case FAILED:
                case CANCELLED:
                case REFUNDED:
                    return false;
            }
        }

        boolean isActive = false;
        // Active when any segment is still ahead. With incomplete data that means a scheduled
        // departure after now; otherwise the segment's own isActive decides.
        for (FlightSegment segment : getSegments()) {
            if (requiresUserData()) {
                if (segment.getScheduledDeparture() != null && segment.getScheduledDeparture().after(DateUtils.now())) {
                    isActive = true;
                    break;
                }
            } else if (segment.isActive()) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }

    /**
     * Linear search by segment id; returns null when no segment matches.
     */
    public FlightSegment getSegment(int segmentId) {
        for (FlightSegment segment : getSegments()) {
            if (segment.getId() == segmentId) {
                return segment;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Appends the names, the email, and each passenger and segment followed by "|" to the
        // parent's string. Any exception along the way is logged to Crashlytics and the PNR alone
        // is returned instead.
        try {
            StringBuilder stringBuilder = new StringBuilder(super.toString());
            stringBuilder.append(", ");
            stringBuilder.append("firstName=").append(firstName).
                    append(", lastName=").append(lastName).
                    append(", email=").append(email);
            if (getPassengers() != null) {
                String pax = "";
                for (FlightPax flightPax : getPassengers()) {
                    pax += flightPax.toString() + "|";
                }
                stringBuilder.append(", pax=").append(pax);
            }
            if (getSegments() != null) {
                String segments = "";
                for (FlightSegment flightSegment : getSegments()) {
                    segments += flightSegment.toString() + "|";
                }
                stringBuilder.append(", segments=").append(segments);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return getPnr();
    }

    @Override
    public Date getJourneyDate() {
        // Updated departure of the current trip segment, or null when there are no segments.
        return getCurrentTripSegment() != null ? getCurrentTripSegment().getUpdatedDepart() : null;
    }

    public Type getType() {
        // Example: a six-character PNR such as ABC123 gives BOOKING, and any longer reference
        // gives TRACKING; IXIBOOK-created itineraries are BOOKING whatever the length.
        return Itinerary.CreationSource.IXIBOOK == getCreationSource() ? Type.BOOKING :
                (pnr.length() <= 6 ? Type.BOOKING : Type.TRACKING);
    }


    @Override
    public boolean isCanceled() {
        // REFUNDED counts as cancelled here; a null status counts as not cancelled.
        return BookingStatus.CANCELLED == bookingStatus || BookingStatus.REFUNDED == bookingStatus;
    }

    @JsonIgnore
    public String getBookingId() {
        return pnr;
    }

    @JsonIgnore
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
    @JsonIgnore
    public JSONObject toJsonObject() throws JSONException {

        // Serializes through the shared Jackson mapper, so the @JsonIgnore and @JsonProperty rules
        // above apply, then adds type FLIGHT and a subType taken from getType.
        ObjectMapper objectMapper = ObjectMapperHolder.getMapper();
        try {
            final String jsonString = objectMapper.writeValueAsString(this);
            final JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("type", "FLIGHT");
            jsonObject.put("subType", getType());
            return jsonObject;
        } catch (JsonProcessingException e) {
            // Jackson failures are rethrown as JSONException carrying only the message, matching
            // the declared throws clause.
            throw new JSONException(e.getMessage());
        }

    }

}
