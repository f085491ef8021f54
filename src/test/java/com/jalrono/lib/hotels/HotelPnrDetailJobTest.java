package com.jalrono.lib.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.hotel.Booking;
import com.jalrono.mypnrlib.model.hotel.Hotel;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.train.ixitrain.hotels.pnr.HotelPnrDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import stubserver.StubServer;

/** A hotel stay of the trips, shown by its detail screen (nothing in the app starts it: the host does, with the trip). */
@RunWith(RobolectricTestRunner.class)
public class HotelPnrDetailJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    @Test
    public void aHotelStayShowsItsBookingAndCallsTheHotel() {
        Hotel hotel = new Hotel();
        hotel.setName("Riverside Residency");
        hotel.setAddressLine1("12 Ghole Road");
        hotel.setCity("Pune");
        hotel.setContactNumber("+91 (20) 2553-0101");
        Booking booking = new Booking();
        booking.setInvoiceId("HTL-2041");
        booking.setType(Booking.Type.POSTPAID);
        booking.setGuestName("Asha Rao");
        booking.setCheckInDate(new GregorianCalendar(2027, Calendar.MARCH, 4, 12, 0).getTime());
        booking.setCheckOutDate(new GregorianCalendar(2027, Calendar.MARCH, 7, 12, 0).getTime());
        booking.setAdultCount(2);
        booking.setChildCount(1);
        booking.setRoomCount(1);
        booking.setAmount(7350);
        HotelItinerary trip = new HotelItinerary();
        trip.setHotel(hotel);
        trip.setBooking(booking);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelPnrDetailActivity.class)
                .putExtra("KEY_ITINERARY", trip);
        Activity screen = Robolectric.buildActivity(HotelPnrDetailActivity.class, intent).setup().get();

        assertEquals("Riverside Residency", text(screen, R.id.tv_hotel_cover_title));
        assertEquals("04 Mar", text(screen, R.id.tv_check_in_date));
        assertEquals("07 Mar", text(screen, R.id.tv_check_out_date));
        assertEquals("3 Days", text(screen, R.id.tv_duration));
        assertEquals("3 Guests", text(screen, R.id.tv_no_of_guests));
        assertEquals("1 Room", text(screen, R.id.tv_no_of_rooms));
        assertEquals("(Pay at hotel)", text(screen, R.id.tv_booking_type));
        assertEquals("7350", text(screen, R.id.tv_amount));
        assertEquals("Riverside Residency, 12 Ghole Road, Pune", text(screen, R.id.tv_hotel_address));

        screen.findViewById(R.id.fab_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+912025530101", dial.getData().toString());
    }

    @Test
    public void aOneNightStayCheckingOutBeforeTheCheckInHourShowsOneDay() {
        Hotel hotel = new Hotel();
        hotel.setName("Riverside Residency");
        hotel.setCity("Pune");
        Booking booking = new Booking();
        booking.setType(Booking.Type.POSTPAID);
        booking.setCheckInDate(new GregorianCalendar(2027, Calendar.MARCH, 4, 14, 0).getTime());
        booking.setCheckOutDate(new GregorianCalendar(2027, Calendar.MARCH, 5, 11, 0).getTime());
        booking.setAdultCount(1);
        booking.setRoomCount(1);
        HotelItinerary trip = new HotelItinerary();
        trip.setHotel(hotel);
        trip.setBooking(booking);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelPnrDetailActivity.class)
                .putExtra("KEY_ITINERARY", trip);
        Activity screen = Robolectric.buildActivity(HotelPnrDetailActivity.class, intent).setup().get();

        assertEquals("1 Day", text(screen, R.id.tv_duration));
    }

    @Test
    public void withoutADialerTheCallLeavesTheStayOnScreen() {
        Hotel hotel = new Hotel();
        hotel.setName("Riverside Residency");
        hotel.setCity("Pune");
        hotel.setContactNumber("+91 (20) 2553-0101");
        Booking booking = new Booking();
        booking.setType(Booking.Type.POSTPAID);
        booking.setCheckInDate(new GregorianCalendar(2027, Calendar.MARCH, 4, 12, 0).getTime());
        booking.setCheckOutDate(new GregorianCalendar(2027, Calendar.MARCH, 7, 12, 0).getTime());
        booking.setAdultCount(1);
        booking.setRoomCount(1);
        HotelItinerary trip = new HotelItinerary();
        trip.setHotel(hotel);
        trip.setBooking(booking);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelPnrDetailActivity.class)
                .putExtra("KEY_ITINERARY", trip);
        Activity screen = Robolectric.buildActivity(HotelPnrDetailActivity.class, intent).setup().get();
        // A phone with no app that dials.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        screen.findViewById(R.id.fab_call).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("Riverside Residency", text(screen, R.id.tv_hotel_cover_title));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
