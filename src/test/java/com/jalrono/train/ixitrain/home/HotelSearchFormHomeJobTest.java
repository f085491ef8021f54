package com.jalrono.train.ixitrain.home;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.hotels.HotelTestSupport;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.core.search.data.RoomChoice;
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller.HotelPersonaAndRoomSelectionActivity;
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller.HotelSearchFormFragment;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The home's hotel form: a city found in the place search, dates from the calendar, rooms and guests, then the hotel results of that search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelSearchFormHomeJobTest {

    private StubServer server;
    private HomeFormHostActivity host;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
        // The searches the form remembers start empty, as on a fresh install.
        ReflectionHelpers.setStaticField(com.jalrono.lib.hotels.core.search.DatabaseHelper.class, "databaseHelper", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        host.show(new HotelSearchFormFragment());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    private String row(int id) {
        return row(host, id);
    }

    private static String row(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Taps the row, opens the screen it starts for a result and hands that screen's answer back to the form. */
    private <T extends Activity> void open(int rowId, Class<T> screen, Consumer<T> use) {
        host.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        use.accept(activity);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View laidOutRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theFormSearchesTheHotelsOfThePlaceDatesAndRoomsPicked() {
        // Place: typed into the place search over the form, picked from the server's suggestions.
        host.findViewById(R.id.et_destination_or_hotel_name).performClick();
        waitFor(() -> host.findViewById(R.id.et_query) != null);
        ((TextView) host.findViewById(R.id.et_query)).setText("Pun");
        RecyclerView suggestions = host.findViewById(R.id.rv_suggestions);
        waitFor(() -> suggestions.getAdapter().getItemCount() > 0 && texts(laidOutRow(suggestions, 0), R.id.tv_primary).contains("Pune"));
        assertEquals(List.of("Maharashtra, India"), texts(laidOutRow(suggestions, 0), R.id.tv_secondary));
        laidOutRow(suggestions, 0).performClick();
        waitFor(() -> host.findViewById(R.id.et_query) == null);
        assertEquals("Pune", row(R.id.et_destination_or_hotel_name));

        // Dates: a two-night stay picked on the calendar.
        Calendar checkIn = Calendar.getInstance();
        checkIn.add(Calendar.DAY_OF_YEAR, 10);
        Calendar checkOut = (Calendar) checkIn.clone();
        checkOut.add(Calendar.DAY_OF_YEAR, 2);
        open(R.id.et_date, HotelCalendarActivity.class, calendar -> {
            CalendarPickerView grid = calendar.findViewById(R.id.calendar_grid);
            grid.selectDate(checkIn.getTime());
            grid.selectDate(checkOut.getTime());
            calendar.onOptionsItemSelected(new RoboMenuItem(calendar.MENU_DONE_ID));
        });
        assertEquals(DateUtils.format(checkIn.getTime(), "dd MMM") + " - " + DateUtils.format(checkOut.getTime(), "dd MMM"), row(R.id.et_date));

        // Rooms and guests: a family, in two rooms.
        open(R.id.et_rooms, HotelPersonaAndRoomSelectionActivity.class, rooms -> {
            laidOutRow(rooms.findViewById(R.id.rv_persona), RoomChoice.Persona.FAMILY.ordinal()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            laidOutRow(rooms.findViewById(R.id.rv_room_list), 1).findViewById(R.id.btn_hot_add_rooms).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            rooms.findViewById(R.id.btn_apply).performClick();
        });
        assertEquals("Family • 4 Adults, 2 Children • 2 Rooms", row(R.id.et_rooms));

        // Search: the hotel results of that search.
        host.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent results = shadowOf(host).getNextStartedActivity();
        assertEquals(HotelResultActivity.class.getName(), results.getComponent().getClassName());
        HotelSearchRequest request = (HotelSearchRequest) results.getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
        assertEquals(HotelSearchRequest.SearchMode.CITY_DATED, request.getSearchMode());
        assertEquals("503b2a6be4b032e338f0e1a5", request.getCityMId());
        assertEquals(DateUtils.format(checkIn.getTime(), "yyyy-MM-dd"), DateUtils.format(request.getCheckInDate(), "yyyy-MM-dd"));
        assertEquals(DateUtils.format(checkOut.getTime(), "yyyy-MM-dd"), DateUtils.format(request.getCheckOutDate(), "yyyy-MM-dd"));
        assertEquals(2, request.getRoomList().size());
        assertEquals(Room.Persona.FAMILY, request.getRoomList().get(1).getPersona());
        assertEquals(4, request.getAdultCount());

        HotelResultActivity list = Robolectric.buildActivity(HotelResultActivity.class, results).setup().get();
        ListView hotels = list.findViewById(R.id.lv_hotels);
        waitFor(() -> texts(hotels, R.id.tv_hotel_name).size() == 2);
        assertEquals(List.of("Koregaon Park Suites", "Station Road Lodge"), texts(hotels, R.id.tv_hotel_name).stream().sorted().toList());

        // The form opens on the last search.
        HomeFormHostActivity again = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        again.show(new HotelSearchFormFragment());
        waitFor(() -> "Pune".equals(row(again, R.id.et_destination_or_hotel_name)));
        assertEquals("Family • 4 Adults, 2 Children • 2 Rooms", row(again, R.id.et_rooms));
    }

    @Test
    public void aSearchWithoutAPlaceAsksForOneAndOpensNothing() {
        waitFor(() -> !row(R.id.et_date).isEmpty());
        assertEquals("Hotels", row(R.id.et_destination_or_hotel_name));

        host.findViewById(R.id.btn_search).performClick();
        waitFor(() -> host.findViewById(R.id.tv_message).isShown());
        assertEquals("Please fill up all data", row(R.id.tv_message));
        assertTrue(host.findViewById(R.id.et_destination_or_hotel_name).isFocused());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
