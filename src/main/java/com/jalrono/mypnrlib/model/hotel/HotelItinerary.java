package com.jalrono.mypnrlib.model.hotel;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.model.Itinerary;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A hotel stay: the hotel and the booking, both stored in their own tables.
 */
@DatabaseTable(tableName = "HotelItinerary")
public class HotelItinerary extends Itinerary {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "hotelId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Hotel hotel;

    @DatabaseField(columnName = "bookingId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Booking booking;

    public Hotel getHotel() {
        return hotel;
    }

    public void setHotel(Hotel hotel) {
        this.hotel = hotel;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    @Override
    public Date getTripStartDate() {
        return booking.getCheckInDate();
    }

    @Override
    public boolean isCanceled() {
        return Boolean.TRUE.equals(booking.isCancelled());
    }

    @Override
    public boolean isActive() {
        return booking.getCheckOutDate() != null && booking.getCheckOutDate().after(DateUtils.now());
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("type", "HOTEL").put("bookingId", booking.getProviderBookingId());
    }
}
