package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.train.ixitrain.database.TrainStoreTest;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.seatavailability.SeatAvailabilityCalendarActivity;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Trains between two stations, searched as the home screen opens the search: the train list with availability and a train's page, recent searches, alternate routes, no trains. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TrainStoreTest.openFreshStore();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchBetweenTwoStationsOpensTheListWithAvailability() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 4);
        String date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).format(day.getTime());
        TrainBetweenActivity search = openSearch();
        ((TextView) search.findViewById(R.id.from_station)).setText("New Delhi (NDLS)");
        ((TextView) search.findViewById(R.id.to_station)).setText("Mumbai Central (BCT)");
        ((TextView) search.findViewById(R.id.search_date)).setText(date);
        Intent opened = started(search, () -> search.findViewById(R.id.show_trains).performClick());
        assertEquals(TrainListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(date, opened.getStringExtra("searchDate"));
        assertTrue(numbers(opened).toString(), numbers(opened).contains("12952"));

        TrainListActivity list = Robolectric.buildActivity(TrainListActivity.class, opened).setup().get();
        // The bar shows the route and date only, no screen title over them.
        assertNull(((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.action_bar)).getTitle());
        ListView rows = list.findViewById(R.id.trainsList);
        TrainStatusTest.waitFor(() -> availability(rows, "12952").length() > 0);
        assertTrue(availability(rows, "12952"), availability(rows, "12952").matches(".*(AVAILABLE|WL|RAC).*"));

        // Its "Seat calendar" link opens the seat calendar of the train.
        Intent seats = started(list, () -> row(rows, "12952").findViewById(R.id.tv_seat_calendar).performClick());
        assertEquals(SeatAvailabilityCalendarActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals("12952", ((Train) seats.getSerializableExtra("KEY_TRAIN_OBJECT")).getTrainNumber());

        // A train of the list opens its page, which keeps the search's date.
        row(rows, "12952").findViewById(R.id.ll_train_name_number).performClick();
        TrainOptionsActivity page = Robolectric.buildActivity(TrainOptionsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("12952 ", ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.train_title_number)).getText().toString());
        page.showTicketDateActivity(null);
        assertEquals(date, shadowOf(page).getNextStartedActivity().getStringExtra("KEY_SEARCH_DATE_TEXT"));
    }

    @Test
    public void searchIsKeptAmongRecentSearchesAndRunsAgainFromThere() throws Exception {
        TrainBetweenActivity search = openSearch();
        ((TextView) search.findViewById(R.id.from_station)).setText("Pune Jn (PUNE)");
        ((TextView) search.findViewById(R.id.to_station)).setText("Mumbai Central (BCT)");
        ((TextView) search.findViewById(R.id.search_date)).setText("");
        started(search, () -> search.findViewById(R.id.show_trains).performClick());

        TrainBetweenActivity again = openSearch();
        ListView recent = again.findViewById(R.id.recentSearchList);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.remove_all).getVisibility());
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("Pune Jn (PUNE)", ((TextView) row.findViewById(R.id.recent_org)).getText().toString());
        Intent opened = started(again, row::performClick);
        assertEquals(Arrays.asList("12123"), numbers(opened));
    }

    @Test
    public void removeAllShowsOnlyWhileRecentSearchesAreListed() throws Exception {
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.TrainBetweenActivity");
        ActivityController<TrainBetweenActivity> form = Robolectric.buildActivity(TrainBetweenActivity.class, start).setup();
        TrainBetweenActivity search = form.get();
        View removeAll = search.findViewById(R.id.remove_all);
        // A fresh form has nothing to remove.
        assertNotEquals(View.VISIBLE, removeAll.getVisibility());
        ((TextView) search.findViewById(R.id.from_station)).setText("Pune Jn (PUNE)");
        ((TextView) search.findViewById(R.id.to_station)).setText("Mumbai Central (BCT)");
        ((TextView) search.findViewById(R.id.search_date)).setText("");
        started(search, () -> search.findViewById(R.id.show_trains).performClick());
        // Back from the train list, the search is listed and can be removed.
        form.pause().stop().restart().resume();
        assertEquals(1, ((ListView) search.findViewById(R.id.recentSearchList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, removeAll.getVisibility());
        removeAll.performClick();
        AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's buttons answer once its window has drawn a frame.
        TrainStatusTest.waitFor(() -> !sure.isShowing());
        assertEquals(0, ((ListView) search.findViewById(R.id.recentSearchList)).getAdapter().getCount());
        assertNotEquals(View.VISIBLE, removeAll.getVisibility());
    }

    @Test
    public void noDirectTrainShowsAlternateRoutesAndTheTrainsOfALeg() throws Exception {
        TrainBetweenActivity search = openSearch();
        pick(search, R.id.from_station, "howrah", "HWH");
        pick(search, R.id.to_station, "agra", "AGC");
        Intent routes = started(search, () -> search.findViewById(R.id.show_trains).performClick());
        assertEquals(A2BTrainListActivity.class.getName(), routes.getComponent().getClassName());

        A2BTrainListActivity routeList = Robolectric.buildActivity(A2BTrainListActivity.class, routes).setup().get();
        ListView rows = routeList.findViewById(R.id.a2bList);
        assertEquals(1, rows.getAdapter().getCount());
        // The route's row shows its total price.
        long price = ((com.jalrono.train.ixitrain.model.Route) rows.getAdapter().getItem(0)).getTotalPrice();
        View route = rows.getAdapter().getView(0, null, rows);
        assertEquals("₹" + price, ((TextView) route.findViewById(R.id.priceText)).getText().toString());
        rows.performItemClick(null, 0, 0);
        Intent result = shadowOf(routeList).getNextStartedActivity();
        A2BResultActivity legs = Robolectric.buildActivity(A2BResultActivity.class, result).setup().get();
        assertEquals("Kolkata - New Delhi", ((TextView) legs.findViewById(R.id.orgText)).getText().toString());
        Intent trains = started(legs, () -> legs.originClick(null));
        assertEquals(TrainListActivity.class.getName(), trains.getComponent().getClassName());
        assertEquals(Arrays.asList("12301"), numbers(trains));
    }

    @Test
    public void noTrainAndNoRouteOpensNoTrainsFound() throws Exception {
        TrainBetweenActivity search = openSearch();
        pick(search, R.id.from_station, "pune", "PUNE");
        pick(search, R.id.to_station, "ajmer", "AII");
        Intent opened = started(search, () -> search.findViewById(R.id.show_trains).performClick());
        assertEquals(NoTrainsFoundActivity.class.getName(), opened.getComponent().getClassName());
        NoTrainsFoundActivity none = Robolectric.buildActivity(NoTrainsFoundActivity.class, opened).setup().get();
        assertTrue(((TextView) none.findViewById(R.id.no_train_found)).getText().toString().contains("Ajmer Jn"));
    }

    @Test
    public void swapExchangesTheStationsAndASecondSwapExchangesThemBack() throws Exception {
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.TrainBetweenActivity");
        ActivityController<TrainBetweenActivity> form = Robolectric.buildActivity(TrainBetweenActivity.class, start).setup();
        TrainBetweenActivity search = form.get();
        pick(search, R.id.from_station, "new delhi", "NDLS");
        pick(search, R.id.to_station, "kota", "KOTA");
        TextView from = search.findViewById(R.id.from_station);
        TextView to = search.findViewById(R.id.to_station);
        // No field is focused here, as after a first swap on a touch screen: each tap still swaps.
        search.findViewById(R.id.iv_swap).performClick();
        assertEquals("kota > new delhi", from.getText() + " > " + to.getText());
        // The picked stations go along with the texts.
        assertEquals("KOTA > NDLS", searched(search));
        search.findViewById(R.id.iv_swap).performClick();
        assertEquals("new delhi > kota", from.getText() + " > " + to.getText());
        assertEquals("NDLS > KOTA", searched(search));

        form.pause().stop();

        // The form opens again with both fields filled and neither focused; its first swap works too.
        TrainBetweenActivity again = openSearch();
        TextView againFrom = again.findViewById(R.id.from_station);
        TextView againTo = again.findViewById(R.id.to_station);
        assertEquals("new delhi > kota", againFrom.getText() + " > " + againTo.getText());
        again.findViewById(R.id.iv_swap).performClick();
        assertEquals("kota > new delhi", againFrom.getText() + " > " + againTo.getText());
    }

    @Test
    public void aTrainWithoutFareClassesShowsNoFareInTheRowItReuses() {
        Train withFare = new Train();
        withFare.setTrainNumber("12952");
        withFare.setBinDays("1111111");
        withFare.setDepDateWithTime(new java.util.Date());
        withFare.setArrDateWithTime(new java.util.Date());
        withFare.setFareClasses(new ArrayList<>(Arrays.asList("GN")));
        com.jalrono.train.ixitrain.model.Fare fare = new com.jalrono.train.ixitrain.model.Fare();
        fare.setBaseFare(120);
        java.util.HashMap<String, com.jalrono.train.ixitrain.model.Fare> fares = new java.util.HashMap<>();
        fares.put("GN", fare);
        withFare.setFares(fares);
        Train withoutFare = new Train();
        withoutFare.setTrainNumber("12621");
        withoutFare.setBinDays("1111111");
        withoutFare.setDepDateWithTime(new java.util.Date());
        withoutFare.setArrDateWithTime(new java.util.Date());
        ArrayList<Train> trains = new ArrayList<>(Arrays.asList(withFare, withoutFare));

        Activity host = Robolectric.buildActivity(com.jalrono.train.ixitrain.home.HomeFormHostActivity.class).setup().get();
        com.jalrono.train.ixitrain.ui.TrainListAdapter adapter =
                new com.jalrono.train.ixitrain.ui.TrainListAdapter(host, R.layout.train_list_row, trains, true, null);
        ListView rows = new ListView(host);
        View row = adapter.getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.tv_class_fare)).getText().toString().endsWith("120"));
        // The list scrolls and hands the same row to the train without fare classes.
        row = adapter.getView(1, row, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_class_fare)).getText().toString());
    }

    /** The search as the home screen opens it. */
    private static TrainBetweenActivity openSearch() {
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.TrainBetweenActivity");
        return Robolectric.buildActivity(TrainBetweenActivity.class, start).setup().get();
    }

    /** Types into a station field and picks the suggestion with the given code, as a user does. */
    private static void pick(TrainBetweenActivity search, int field, String typed, String code) throws Exception {
        final AutoCompleteTextView input = search.findViewById(field);
        input.setText(typed);
        TrainStatusTest.waitFor(() -> input.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(search);
        suggestions.setAdapter(input.getAdapter());
        int position = 0;
        while (!code.equals(((Station) input.getAdapter().getItem(position)).getStationCode())) {
            position++;
        }
        input.getOnItemClickListener().onItemClick(suggestions, null, position, 0);
    }

    /** The screen that the action starts, once its background work is done. */
    private static Intent started(Activity from, Runnable action) throws Exception {
        action.run();
        TrainStatusTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The station codes that the form's search opens the list with. */
    private static String searched(TrainBetweenActivity search) throws Exception {
        Intent opened = started(search, () -> search.findViewById(R.id.show_trains).performClick());
        return opened.getStringExtra("origStationSearchString") + " > " + opened.getStringExtra("destStationSearchString");
    }

    private static List<String> numbers(Intent list) {
        @SuppressWarnings("unchecked")
        List<Train> trains = (List<Train>) list.getSerializableExtra("trains");
        List<String> numbers = new ArrayList<>();
        for (Train train : trains) {
            numbers.add(train.getTrainNumber());
        }
        return numbers;
    }

    /** The availability text of a train's row, empty while it has none. */
    private static String availability(ListView rows, String number) {
        View row = row(rows, number);
        if (row != null) {
            TextView availabilityView = row.findViewById(R.id.tv_availability);
            return availabilityView.getVisibility() == View.VISIBLE ? availabilityView.getText().toString() : "";
        }
        return "";
    }

    /** The list's row of a train. */
    public static View row(ListView rows, String number) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            TextView numberView = row.findViewById(R.id.tv_train_number);
            if (numberView != null && number.equals(numberView.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
