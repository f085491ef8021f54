package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.pickStay;
import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.jalrono.train.ixitrain.hotels.HotelSearchFormActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.squareup.timessquare.CalendarPickerView;

import stubserver.StubServer;

/** The hotel search form: a city from the autocompleter, dates from the calendar, rooms and guests, then the results; the search is remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelSearchFormJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    private static HotelSearchFormActivity openForm() {
        // As the home's hotel section starts it.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.hotels.HotelSearchFormActivity");
        return Robolectric.buildActivity(HotelSearchFormActivity.class, intent).setup().get();
    }

    @Test
    public void formSearchesACityForDatesAndRoomsAndRemembersIt() {
        HotelSearchFormActivity form = openForm();
        View screen = form.getWindow().getDecorView();
        TextView place = form.findViewById(R.id.tv_city_name);
        assertEquals("New Delhi", place.getText().toString());
        // The bar shows the screen's title and the way back.
        androidx.appcompat.widget.Toolbar bar = form.findViewById(R.id.toolbar);
        assertEquals("Hotels", bar.getTitle().toString());
        assertNotNull(bar.getNavigationIcon());

        // City: typed into the autocompleter, picked from the server's matches.
        place.performClick();
        waitFor(() -> form.findViewById(R.id.et_search) != null);
        ((EditText) form.findViewById(R.id.et_search)).setText("Pun");
        waitFor(() -> texts(screen, R.id.hot_tv_address).contains("Pune, Maharashtra, India"));
        // The matches are under their heading.
        View heading = form.findViewById(R.id.hot_tv_section_heading);
        assertEquals(0, ((ViewGroup) heading.getParent()).indexOfChild(heading));
        View row = form.findViewById(R.id.hot_tv_address);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> form.findViewById(R.id.et_search) == null);
        assertEquals("Pune", place.getText().toString());

        // The calendar lists the coming events one under another, each its name over its dates on one line.
        form.findViewById(R.id.ll_checkin_container).performClick();
        HotelCalendarActivity calendar = Robolectric.buildActivity(HotelCalendarActivity.class, shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> texts(calendar.getWindow().getDecorView(), R.id.tv_event_name).size() > 1);
        // Its head's check-in and check-out boxes are shaded apart, and each box's date reads clearly on it.
        int[] shades = new int[2];
        for (int i = 0; i < 2; i++) {
            TextView date = calendar.findViewById(i == 0 ? R.id.tv_check_in : R.id.tv_check_out);
            shades[i] = ColorUtils.compositeColors(((BitmapDrawable) ((View) date.getParent()).getBackground()).getBitmap().getPixel(0, 0), Color.WHITE);
            assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(date.getCurrentTextColor(), shades[i]), shades[i]) > 4);
        }
        assertTrue(shades[0] != shades[1]);
        ViewGroup events = (ViewGroup) calendar.findViewById(R.id.tv_event_name).getParent().getParent();
        for (int i = 1; i < events.getChildCount(); i++) {
            View event = events.getChildAt(i);
            assertTrue(event.getTop() >= events.getChildAt(i - 1).getBottom());
            assertEquals(event.findViewById(R.id.tv_event_start_date).getTop(), event.findViewById(R.id.tv_event_end_date).getTop());
        }
        // One bar, the date boxes right under it; a tap on an event opens the sheet and the bar reads "Holiday list", back closes it.
        View head = calendar.findViewById(R.id.ll_check_in_check_out);
        int[] at = new int[2];
        head.getLocationInWindow(at);
        assertEquals(calendar.getSupportActionBar().getHeight(), at[1]);
        events.getChildAt(0).performClick();
        waitFor(() -> head.getVisibility() == View.GONE);
        assertEquals("Holiday list", calendar.getSupportActionBar().getTitle().toString());
        calendar.onBackPressed();
        waitFor(() -> head.getVisibility() == View.VISIBLE);
        assertEquals("Select dates", calendar.getSupportActionBar().getTitle().toString());

        // Dates: a two-night stay picked on the calendar.
        Calendar checkIn = Calendar.getInstance();
        checkIn.add(Calendar.DAY_OF_YEAR, 10);
        Calendar checkOut = (Calendar) checkIn.clone();
        checkOut.add(Calendar.DAY_OF_YEAR, 2);
        pickStay(form, form.findViewById(R.id.ll_checkin_container), checkIn, checkOut);

        // Rooms and guests: a second room; Done starts the search.
        form.findViewById(R.id.ll_guest_detail_container).performClick();
        waitFor(() -> form.findViewById(R.id.btn_hot_add_rooms) != null);
        // Each row of numbers says what it counts.
        assertEquals(List.of("Adults"), texts(screen, R.id.tv_hot_persona_adult_label));
        assertEquals(List.of("Children"), texts(screen, R.id.tv_hot_persona_child_label));
        form.findViewById(R.id.btn_hot_add_rooms).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.hot_persona_done).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) form.findViewById(R.id.tv_room_count)).getText().toString());
        assertEquals("Rooms", ((TextView) form.findViewById(R.id.tv_room_count_label)).getText().toString());

        Intent results = shadowOf(form).getNextStartedActivity();
        assertEquals(HotelResultActivity.class.getName(), results.getComponent().getClassName());
        HotelSearchRequest request = (HotelSearchRequest) results.getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        assertEquals(day.format(checkIn.getTime()), day.format(request.getCheckInDate()));
        assertEquals(day.format(checkOut.getTime()), day.format(request.getCheckOutDate()));
        assertEquals(2, request.getRoomList().size());

        // The results list Pune's hotels.
        HotelResultActivity list = Robolectric.buildActivity(HotelResultActivity.class, results).setup().get();
        ListView hotels = list.findViewById(R.id.lv_hotels);
        waitFor(() -> texts(hotels, R.id.tv_hotel_name).size() == 2);
        assertEquals(List.of("Koregaon Park Suites", "Station Road Lodge").stream().sorted().toList(),
                texts(hotels, R.id.tv_hotel_name).stream().sorted().toList());

        // The form opens on the last search.
        waitFor(() -> "Pune".equals(((TextView) openForm().findViewById(R.id.tv_city_name)).getText().toString()));
    }

    @Test
    public void presetNewDelhiSearchListsItsHotelsWithTheirDistanceFromTheCentre() throws Exception {
        // No last search: the form opens on its preset city.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedSearchRequestDao().deleteBuilder().delete();
        HotelSearchFormActivity form = openForm();
        assertEquals("New Delhi", ((TextView) form.findViewById(R.id.tv_city_name)).getText().toString());
        form.findViewById(R.id.btn_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        HotelResultActivity list = Robolectric.buildActivity(HotelResultActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView hotels = list.findViewById(R.id.lv_hotels);
        waitFor(() -> texts(hotels, R.id.tv_hotel_name).size() == 3);
        assertEquals(List.of("Paharganj Residency", "Karol Bagh Inn", "Connaught Grand"), texts(hotels, R.id.tv_hotel_name));
        // Paharganj Residency is 3.4 km from the centre of New Delhi.
        assertEquals("3.4 km from City Centre", texts(hotels, R.id.tv_near_by_locality).get(0));
    }

    @Test
    public void aRecentCitySearchPickedInTheFormSearchesThatCity() throws Exception {
        HotelTestSupport.saveRecentPuneSearch();

        // Picked among the recent searches of the place search, then searched.
        HotelSearchFormActivity form = openForm();
        form.findViewById(R.id.tv_city_name).performClick();
        HotelTestSupport.pickRecentSearch(form);
        form.findViewById(R.id.btn_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        HotelSearchRequest request = (HotelSearchRequest) shadowOf(form).getNextStartedActivity().getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
        assertEquals("Pune", request.getCityName());
        assertEquals(Integer.valueOf(1063489), request.getCityXId());
        assertEquals("503b2a6be4b032e338f0e1a5", request.getCityMId());
    }

    @Test
    public void calendarGivenAStayAlreadyPastOffersOneNightFromToday() {
        // The form hands the calendar the stay it holds; this one began five days ago.
        Calendar today = Calendar.getInstance();
        Calendar lastDay = (Calendar) today.clone();
        lastDay.add(Calendar.YEAR, 1);
        Calendar checkIn = (Calendar) today.clone();
        checkIn.add(Calendar.DAY_OF_YEAR, -5);
        Calendar checkOut = (Calendar) today.clone();
        checkOut.add(Calendar.DAY_OF_YEAR, -3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelCalendarActivity.class).putExtra(HotelCalendarActivity.KEY_ARGUMENTS,
                new HotelCalendarActivity.Arguments(today.getTime(), lastDay.getTime(), checkIn.getTime(), checkOut.getTime(), false));
        HotelCalendarActivity calendar = Robolectric.buildActivity(HotelCalendarActivity.class, intent).setup().get();

        List<Date> stay = ((CalendarPickerView) calendar.findViewById(R.id.calendar_grid)).getSelectedDates();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        assertEquals(day.format(today.getTime()), day.format(stay.get(0)));
        today.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(day.format(today.getTime()), day.format(stay.get(stay.size() - 1)));
    }
}
