package com.jalrono.mypnrlib.model.flight;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.jalrono.lib.utils.ObjectMapperHolder;
import com.jalrono.mypnrlib.database.persister.BookingStatusPersiter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A passenger of a flight booking: name, seat and booking status.
 */
@DatabaseTable(tableName = "FlightPax")
public class FlightPax implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "flightItinerary_id", foreign = true)
    @JsonIgnore
    private FlightItinerary flightItinerary;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "seat")
    private String seat;

    @DatabaseField(columnName = "bookingStatus", persisterClass = BookingStatusPersiter.class)
    private BookingStatus bookingStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FlightItinerary getFlightItinerary() {
        return flightItinerary;
    }

    public void setFlightItinerary(FlightItinerary flightItinerary) {
        this.flightItinerary = flightItinerary;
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
    public JSONObject toJsonObject() throws JSONException {
        try {
            return new JSONObject(ObjectMapperHolder.getMapper().writeValueAsString(this));
        } catch (JsonProcessingException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public FlightPax clone() throws CloneNotSupportedException {
        FlightPax pax = new FlightPax();
        pax.name = name;
        pax.seat = seat;
        pax.bookingStatus = bookingStatus;
        return pax;
    }
}
