package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrono.lib.hotels.common.async.HotelSearchRequestDbSaveRunnable;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.jalrono.lib.hotels.detail.fragment.HotelCoverFragment;
import com.jalrono.lib.hotels.detail.fragment.SingleHotelSearchFormContainerFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelCalendarFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchHistoryFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelsAroundAirportFragment;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.fragment.UpcomingTripsFragment;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.hotel.Booking;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.train.ixitrain.R;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The hotel form and detail pieces that nothing in the app adds, each hosted as a hotel screen
 * would host it: the calendar, the search history, the hotels around a trip's airport, the form
 * for one hotel, the cover's image pager and the upcoming trips list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelFormAndDetailPiecesTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private StubServer server;
    private HotelPiecesHostActivity host;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
        host = Robolectric.buildActivity(HotelPiecesHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    private static Date inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, days);
        return day.getTime();
    }

    @Test
    public void calendarHandsThePickedCheckInAndCheckOutOrDayToItsCallback() {
        HotelCalendarFragment calendar = HotelCalendarFragment.newInstance("Dates", inDays(0), inDays(180),
                inDays(1), inDays(2), HotelCalendarFragment.Mode.RANGE, false);
        calendar.setCallbacks(host);
        host.show(calendar, HotelCalendarFragment.TAG2);

        CalendarPickerView grid = host.findViewById(R.id.calendar_grid);
        grid.selectDate(inDays(10));
        grid.selectDate(inDays(13));

        Toolbar toolbar = host.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(DAY.format(inDays(10)), DAY.format(inDays(13))),
                Arrays.asList(DAY.format((Date) host.handed.get(0)), DAY.format((Date) host.handed.get(1))));
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(calendar.isAdded());

        // In single mode the day picked, not the one it opened on, is handed back.
        HotelCalendarFragment single = HotelCalendarFragment.newInstance("Date", inDays(0), inDays(180),
                inDays(1), HotelCalendarFragment.Mode.SINGLE);
        single.setCallbacks(host);
        host.show(single, HotelCalendarFragment.TAG2);
        ((CalendarPickerView) host.findViewById(R.id.calendar_grid)).selectDate(inDays(20));
        ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DAY.format(inDays(20)), DAY.format((Date) host.handed.get(2)));
    }

    @Test
    public void searchHistoryListsASavedSearchAndHandsItOnWhenTapped() throws Exception {
        // The saved searches outlive a test (the database helper is kept): start from none.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedSearchRequestDao().deleteBuilder().delete();
        HotelSearchRequest search = HotelSearchRequest.buildCitySearchRequest("503b2a6be4b032e338f0e1a5", "Pune");
        search.setCheckInDate(inDays(5));
        search.setCheckOutDate(inDays(7));
        new HotelSearchRequestDbSaveRunnable(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()), search).run();

        HotelSearchHistoryFragment history = HotelSearchHistoryFragment.newInstance();
        host.show(history, HotelSearchHistoryFragment.TAG2);
        ListView list = host.findViewById(R.id.lv_search_history);
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Pune"), texts(list, R.id.tv_city_name));
        assertEquals(Arrays.asList(new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH).format(inDays(7))),
                texts(list, R.id.tv_checkout_date));

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        HotelSearchRequest handed = ((SavedSearchRequest) host.handed.get(0)).getHotelSearchRequest();
        assertEquals("Pune", handed.getCityName());
        assertEquals(DAY.format(inDays(5)), DAY.format(handed.getCheckInDate()));
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(history.isAdded());
    }

    @Test
    public void hotelsAroundTheTripsAirportHandOnTheCitySearchForTheStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Trips of other tests outlive them (the database helper is kept): this trip is the only one.
        OrmDatabaseHelper.getInstance(app).getFlightItineraryDao().deleteBuilder().delete();
        Date departure = inDays(3);
        Date arrival = new Date(departure.getTime() + 2 * 3600 * 1000L);
        FlightSegment leg = new FlightSegment();
        leg.setOrigin("Mumbai");
        leg.setDestination("New Delhi");
        leg.setDepartAirportCode("BOM");
        leg.setArriveAirportCode("DEL");
        leg.setAirlineCode("UK");
        leg.setFlightNumber("944");
        leg.setScheduledDeparture(departure);
        leg.setScheduledArrival(arrival);
        FlightItinerary trip = new FlightItinerary();
        trip.setPnr("UK944BOMDEL");
        trip.setSegments(Arrays.asList(leg));
        trip.setLastUpdated(new Date());
        OrmDatabaseHelper.getInstance(app).getFlightItineraryDao().create(trip);

        HotelsAroundAirportFragment around = HotelsAroundAirportFragment.newInstance();
        around.setCallbacks(host);
        host.show(around, HotelsAroundAirportFragment.TAG2);
        TextView header = host.findViewById(R.id.tv_header_text);
        waitFor(() -> "Hotels in New Delhi".equals(header.getText().toString()));
        RecyclerView hotels = host.findViewById(R.id.recycler_view);
        assertEquals(3, hotels.getAdapter().getItemCount());

        host.findViewById(R.id.btn_view_all).performClick();
        HotelSearchRequest search = (HotelSearchRequest) host.handed.get(0);
        assertEquals(HotelSearchRequest.SearchMode.CITY_DATED, search.getSearchMode());
        assertEquals(Integer.valueOf(1065223), search.getCityXId());
        assertEquals("New Delhi", search.getCityName());
        assertEquals(arrival, search.getCheckInDate());
        assertEquals(DAY.format(inDays(4)), DAY.format(search.getCheckOutDate()));
    }

    @Test
    public void upcomingTripsRowUsedForAFlightShowsTheStaysStatus() {
        FlightSegment leg = new FlightSegment();
        leg.setDepartAirportCode("BOM");
        leg.setArriveAirportCode("DEL");
        leg.setScheduledDeparture(inDays(3));
        leg.setScheduledArrival(inDays(3));
        FlightItinerary flight = new FlightItinerary();
        flight.setPnr("UK944BOMDEL");
        flight.setSegments(Arrays.asList(leg));
        com.jalrono.mypnrlib.model.hotel.Hotel hotel = new com.jalrono.mypnrlib.model.hotel.Hotel();
        hotel.setName("Riverside Residency");
        Booking booking = new Booking();
        booking.setCheckInDate(inDays(3));
        booking.setCheckOutDate(inDays(5));
        HotelItinerary stay = new HotelItinerary();
        stay.setHotel(hotel);
        stay.setBooking(booking);
        host.show(UpcomingTripsFragment.newInstance(new ArrayList<Itinerary>(Arrays.asList(flight, stay)),
                UpcomingTripsFragment.Orientation.VERTICAL, UpcomingTripsFragment.Mode.BOTH, -1, "Upcoming Trips"),
                UpcomingTripsFragment.TAG2);
        RecyclerView list = host.findViewById(R.id.recycler_view);

        // One row, bound to the flight and then reused for the stay, as the list recycles it.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        TextView status = row.itemView.findViewById(R.id.tv_trip_booking_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("BOOKED", status.getText().toString());
    }

    @Test
    public void formForOneHotelHandsItsSearchAndCloses() {
        HotelSearchRequest search = HotelSearchRequest.buildSingleHotelSearchRequest("h-102", "Connaught Grand", inDays(8), inDays(9));
        SingleHotelSearchFormContainerFragment form = SingleHotelSearchFormContainerFragment.newInstance(search);
        host.show(form, SingleHotelSearchFormContainerFragment.TAG2);
        shadowOf(Looper.getMainLooper()).idle();

        host.findViewById(R.id.btn_single_hotel_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HotelSearchRequest handed = (HotelSearchRequest) host.handed.get(0);
        assertEquals("Connaught Grand", handed.getHotelName());
        assertEquals(DAY.format(inDays(8)), DAY.format(handed.getCheckInDate()));
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(form.isAdded());
    }

    @Test
    public void coverPagesTheHotelsImagesOneAfterAnotherAndBackToTheFirst() {
        Hotel hotel = new Hotel();
        hotel.setMId("h-102");
        HotelCoverFragment cover = HotelCoverFragment.newInstance(hotel);
        host.show(cover, HotelCoverFragment.TAG2);

        cover.refreshImages(Arrays.asList(server.baseUrl() + "/images/h-102-1.jpg", server.baseUrl() + "/images/h-102-2.jpg"));
        ViewPager pager = host.findViewById(R.id.vp_cover_images);
        assertEquals(3, pager.getAdapter().getCount());
        List<Integer> pages = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            pages.add(pager.getCurrentItem());
        }
        assertEquals(Arrays.asList(1, 2, 0), pages);
    }

    @Test
    public void coverGoesOnPagingWhenTheScreenComesBack() {
        org.robolectric.android.controller.ActivityController<HotelPiecesHostActivity> screen =
                Robolectric.buildActivity(HotelPiecesHostActivity.class).setup();
        Hotel hotel = new Hotel();
        hotel.setMId("h-102");
        HotelCoverFragment cover = HotelCoverFragment.newInstance(hotel);
        screen.get().show(cover, HotelCoverFragment.TAG2);
        cover.refreshImages(Arrays.asList(server.baseUrl() + "/images/h-102-1.jpg", server.baseUrl() + "/images/h-102-2.jpg"));
        ViewPager pager = screen.get().findViewById(R.id.vp_cover_images);

        // The user leaves the screen and comes back to it.
        screen.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1, pager.getCurrentItem());
    }
}
