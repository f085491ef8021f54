package com.jalrono.sdk.flight.base.entity.trip;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One passenger of a flight trip, with the status of the ticket on a segment.
 */
public class FlightPax implements Serializable, Cloneable {

    /** Ticket status of a passenger as the trip service writes it. */
    public enum BookingStatus {
        CONFIRMED("CONFIRMED"),
        CANCELLED("CANCELLED"),
        PENDING("PENDING"),
        FAILED("FAILED");

        private final String code;

        BookingStatus(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /** The status of the code, ignoring case; null for an unknown code. */
        public static BookingStatus parse(String code) {
            for (BookingStatus status : values()) {
                if (status.code.equalsIgnoreCase(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    private int id;
    private String name;
    private String seat;
    private BookingStatus bookingStatus;
    private transient FlightItinerary flightItinerary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public BookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(BookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public void setFlightItinerary(FlightItinerary flightItinerary) {
        this.flightItinerary = flightItinerary;
    }

    @Override
    public FlightPax clone() throws CloneNotSupportedException {
        return (FlightPax) super.clone();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("seat", seat);
        if (bookingStatus != null) {
            json.put("bookingStatus", bookingStatus.getCode());
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlightPax && id == ((FlightPax) o).id
                && (name == null ? ((FlightPax) o).name == null : name.equals(((FlightPax) o).name));
    }

    @Override
    public int hashCode() {
        return 31 * id + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return name;
    }
}
