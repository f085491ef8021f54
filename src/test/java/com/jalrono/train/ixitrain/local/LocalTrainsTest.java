package com.jalrono.train.ixitrain.local;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.rowText;
import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrono.train.ixitrain.ExtrasTestSupport;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.fragment.LocalTrainAutoCompleteFragment;
import com.jalrono.train.ixitrain.local.fragment.LocalTrainSearchFormFragment;
import com.jalrono.train.ixitrain.local.fragment.MetroSearchFormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Local trains and metro, opened from the home: stations of a city, trains or routes between two, a route's stops. */
@RunWith(RobolectricTestRunner.class)
public class LocalTrainsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Picks a station through the picker that the station field opens, by typing part of its name. */
    private static void pickStation(FragmentActivity activity, View field, String typed) throws Exception {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalTrainAutoCompleteFragment picker = fragment(activity, LocalTrainAutoCompleteFragment.class);
        ((EditText) picker.getView().findViewById(R.id.et_search_station)).setText(typed);
        ListView stations = picker.getView().findViewById(R.id.lv_station_list);
        assertEquals(1, stations.getAdapter().getCount());
        stations.performItemClick(stations.getAdapter().getView(0, null, stations), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocalTrainSearchFormFragment localForm(int city, int hour, String from, String to) throws Exception {
        LocalTrainSearchFormActivity screen = Robolectric.buildActivity(LocalTrainSearchFormActivity.class, new Intent()).setup().get();
        final View form = fragment(screen, LocalTrainSearchFormFragment.class).getView();
        // the city the form starts with, and its stations, loaded from the server; then the city picked
        assertEquals("Mumbai", ((Spinner) form.findViewById(R.id.city_spinner)).getSelectedItem());
        waitFor(() -> form.findViewById(R.id.fromToContainer).getVisibility() == View.VISIBLE);
        ((Spinner) form.findViewById(R.id.city_spinner)).setSelection(city);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> form.findViewById(R.id.fromToContainer).getVisibility() == View.VISIBLE);

        pickStation(screen, form.findViewById(R.id.from_station), from);
        pickStation(screen, form.findViewById(R.id.to_station), to);
        form.findViewById(R.id.searchTimeContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%02d:00", hour), ((TextView) form.findViewById(R.id.search_time)).getText().toString());

        form.findViewById(R.id.show_trains).performClick();
        return fragment(screen, LocalTrainSearchFormFragment.class);
    }

    @Test
    public void directTrainsBetweenTwoStationsAndTheStopsOfOne() throws Exception {
        final LocalTrainSearchFormFragment form = localForm(3, 7, "church", "bandra");
        waitFor(() -> shadowOf(form.getActivity()).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(form.getActivity()).getNextStartedActivity();
        assertEquals(LocalTrainListActivity.class.getName(), listIntent.getComponent().getClassName());

        LocalTrainListActivity list = Robolectric.buildActivity(LocalTrainListActivity.class, listIntent).setup().get();
        assertEquals("Churchgate - Bandra", list.getSupportActionBar().getTitle());
        ListView trains = list.findViewById(R.id.lv_trains_list);
        // the trains leaving Churchgate from 07:00 that run through Bandra
        assertEquals(3, trains.getAdapter().getCount());
        assertEquals("90103 Churchgate Borivali Slow | 07:15:00 - 07:37:00 | 4 stops, 22 min", rowText(trains, 0));
        assertEquals("90105 Churchgate Andheri Slow | 08:20:00 - 08:42:00 | 4 stops, 22 min", rowText(trains, 1));

        trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
        Intent routeIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("07:15", routeIntent.getStringExtra("KEY_TRAIN_TIME"));
        LocalTrainRouteActivity route = Robolectric.buildActivity(LocalTrainRouteActivity.class, routeIntent).setup().get();
        assertEquals("90103 - Churchgate Borivali Slow", route.getSupportActionBar().getTitle());
        final ListView stops = route.findViewById(R.id.lv_train_route);
        waitFor(() -> stops.getAdapter().getCount() == 1);
        assertEquals("90103 Churchgate Borivali Slow | Churchgate - Bandra | 07:15:00  Churchgate (CCG)\n07:18:00  Marine Lines (MEL)\n"
                + "07:22:00  Grant Road (GTR)\n07:24:00  Mumbai Central (MX)\n07:30:00  Dadar (DDR)\n07:37:00  Bandra (BA)", rowText(stops, 0));
        assertEquals("Departure | 07:15 | 22 | min | 4 | stops", ExtrasTestSupport.text((View) route.findViewById(R.id.tv_stops).getParent()));
    }

    @Test
    public void delhiTrainsBetweenTwoStations() throws Exception {
        final LocalTrainSearchFormFragment form = localForm(1, 8, "new delhi", "faridabad");
        waitFor(() -> shadowOf(form.getActivity()).peekNextStartedActivity() != null);
        LocalTrainListActivity list = Robolectric.buildActivity(LocalTrainListActivity.class,
                shadowOf(form.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("New Delhi - Faridabad", list.getSupportActionBar().getTitle());
        ListView trains = list.findViewById(R.id.lv_trains_list);
        // the trains at New Delhi from 08:00 that run through Faridabad, on the Palwal line
        assertEquals(3, trains.getAdapter().getCount());
        assertEquals("64073 Delhi Palwal EMU | 08:32:00 - 09:13:00 | 4 stops, 41 min", rowText(trains, 0));
        assertEquals("64077 New Delhi Faridabad EMU | 09:05:00 - 09:46:00 | 4 stops, 41 min", rowText(trains, 1));
    }

    @Test
    public void stationsOnTwoLinesAreJoinedWithAChangeAndEachLegShowsItsStops() throws Exception {
        final LocalTrainSearchFormFragment form = localForm(3, 18, "church", "thane");
        waitFor(() -> shadowOf(form.getActivity()).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(form.getActivity()).getNextStartedActivity();
        assertEquals(A2BLocalTrainListActivity.class.getName(), listIntent.getComponent().getClassName());

        A2BLocalTrainListActivity list = Robolectric.buildActivity(A2BLocalTrainListActivity.class, listIntent).setup().get();
        ListView routes = list.findViewById(R.id.lv_trains_list);
        assertEquals(1, routes.getAdapter().getCount());
        // 18:10 from Churchgate, at Dadar 18:25; on by the 18:30 from CSMT, at Dadar 18:46, at Thane 19:14
        assertEquals("90107 > 95207 | via Dadar | 6 stops, 64 min", rowText(routes, 0));

        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        Intent routeIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("90107,95207", routeIntent.getStringExtra("KEY_TRAIN_NUMBERS"));
        assertEquals("CCG,DDR", routeIntent.getStringExtra("KEY_ORIGIN_CODES"));
        LocalTrainRouteActivity route = Robolectric.buildActivity(LocalTrainRouteActivity.class, routeIntent).setup().get();
        assertEquals("1 ", ((TextView) route.findViewById(R.id.tv_switch)).getText().toString());
        final ListView legs = route.findViewById(R.id.lv_train_route);
        waitFor(() -> legs.getAdapter().getCount() == 2);
        assertEquals("Dadar - Thane", rowText(legs, 1).split(" \\| ")[1]);
    }

    @Test
    public void metroRouteWithAChangeShowsItsStationsFareAndMinutes() throws Exception {
        LocalTrainSearchFormActivity screen = Robolectric.buildActivity(LocalTrainSearchFormActivity.class, new Intent()).setup().get();
        final View form = fragment(screen, MetroSearchFormFragment.class).getView();
        waitFor(() -> form.findViewById(R.id.fromToContainer).getVisibility() == View.VISIBLE);
        ((Spinner) form.findViewById(R.id.city_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> form.findViewById(R.id.fromToContainer).getVisibility() == View.VISIBLE);

        pickStation(screen, form.findViewById(R.id.from_station), "hauz");
        pickStation(screen, form.findViewById(R.id.to_station), "dwarka");
        form.findViewById(R.id.show_trains).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(screen).getNextStartedActivity();
        MetroTrainRouteListActivity list = Robolectric.buildActivity(MetroTrainRouteListActivity.class, listIntent).setup().get();
        ListView routes = list.findViewById(R.id.lv_trains_list);
        assertEquals("4 stops, 1 changes, 63 min, fare 20", rowText(routes, 0));

        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        MetroTrainRouteDetailActivity detail = Robolectric.buildActivity(MetroTrainRouteDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Hauz Khas - Dwarka Sector 21", detail.getSupportActionBar().getTitle());
        assertEquals("Fare | 20 | 4 | stops | 63 | min", ExtrasTestSupport.text((View) detail.findViewById(R.id.tv_fare).getParent()));
        ListView stations = detail.findViewById(R.id.lv_metro_station_list);
        assertEquals(5, stations.getAdapter().getCount());
        assertEquals("3. Rajiv Chowk | RCK", rowText(stations, 2));
        assertEquals(View.GONE, stations.getAdapter().getView(2, null, stations).findViewById(R.id.tv_local_detail).getVisibility());
        assertNotNull(detail);
    }

    @Test
    public void theStationPickerStaysOpenWhenTheScreenTurns() throws Exception {
        ActivityController<LocalTrainSearchFormActivity> screen =
                Robolectric.buildActivity(LocalTrainSearchFormActivity.class, new Intent()).setup();
        final View form = fragment(screen.get(), LocalTrainSearchFormFragment.class).getView();
        waitFor(() -> form.findViewById(R.id.fromToContainer).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.from_station).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment(screen.get(), LocalTrainAutoCompleteFragment.class));

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment(screen.get(), LocalTrainAutoCompleteFragment.class));
    }
}
