package com.jalrono.mypnrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.entity.TrackFlightOperation;
import com.jalrono.mypnrlib.activity.WebCheckInWebViewActivity;
import com.jalrono.mypnrlib.fragment.AirportAirlineAutoCompleterFragment;
import com.jalrono.mypnrlib.fragment.FlightPnrDetailFooterFragment;
import com.jalrono.mypnrlib.fragment.DeparturesArrivalsListFragment;
import com.jalrono.mypnrlib.fragment.HorizontalCalendarFragment;
import com.jalrono.mypnrlib.fragment.TrackFlightByRouteFragment;
import com.jalrono.mypnrlib.fragment.TrackFlightFormStep1Fragment;
import com.jalrono.mypnrlib.fragment.TrackFlightFragment;
import com.jalrono.mypnrlib.fragment.TrackFlightUsingAirlineFragment;
import com.jalrono.mypnrlib.fragment.TrackFlightUsingAirportFragment;
import com.jalrono.mypnrlib.interfaces.TripOperations;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.FlightStatusRoutes;
import stubserver.StubServer;

/** Flight tracking: a flight found by its number or its route, with its status from the server replacement, kept as a trip. */
@RunWith(RobolectricTestRunner.class)
public class FlightTrackingTest {

    /**
     * Holds the tracking form as a flight trips screen would (none in the app holds it): the flights
     * found open the list of their kind, and a flight tapped there is a trip.
     */
    public static class TrackingHost extends AppCompatActivity implements TrackFlightFormStep1Fragment.Callbacks, TripOperations {
        final List<FlightItinerary> added = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.fl_content);
            setContentView(content);
            TrackFlightFormStep1Fragment form = TrackFlightFormStep1Fragment.newInstance();
            form.setCallbacks(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, form, TrackFlightFormStep1Fragment.TAG2).commitNow();
        }

        @Override
        public void onFlightsLoaded(List<FlightDetail> flights, TrackFlightOperation operation) {
            Fragment list;
            String tag;
            if (operation == TrackFlightOperation.STATUS_BY_FLIGHT_NO) {
                list = TrackFlightFragment.newInstance(flights);
                tag = TrackFlightFragment.TAG2;
            } else if (operation == TrackFlightOperation.STATUS_BY_TAKE_OFF || operation == TrackFlightOperation.STATUS_BY_LANDING) {
                list = DeparturesArrivalsListFragment.newInstance(flights, operation);
                tag = DeparturesArrivalsListFragment.TAG2;
            } else {
                list = TrackFlightByRouteFragment.newInstance(flights);
                tag = TrackFlightByRouteFragment.TAG2;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, list, tag).addToBackStack(tag).commit();
        }

        @Override
        public void onNewTripAdded(FlightItinerary addedTrip) {
            added.add(addedTrip);
        }

        @Override
        public void onTripAlreadyExists(FlightItinerary existingTrip) {
        }
    }

    private StubServer server;
    private Application app;
    private TrackingHost host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        MyPNR.init(MyPNR.Mode.TRAIN, app, "/mypnr_providers.js", false);
        host = Robolectric.buildActivity(TrackingHost.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private View screen(String tag) {
        AuthTestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
                && host.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return host.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the row of a list of choices (popular entries, autocomplete results) whose code is given. */
    private void tapCode(View list, String code) {
        AuthTestSupport.waitFor(() -> row(list, code) != null);
        row(list, code).performClick();
        AuthTestSupport.waitFor(() -> true);
    }

    private static View row(View list, String code) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tv = rows.getChildAt(i).findViewById(R.id.tv_auto_complete_code);
            if (tv != null && code.equals(tv.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Picks tomorrow on the day strip of a search screen, as the user taps its day. */
    private void pickTomorrow(Fragment search) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
        Fragment calendar = search.getChildFragmentManager().findFragmentByTag(HorizontalCalendarFragment.TAG2);
        ViewGroup pager = calendar.getView().findViewById(R.id.vp_weekly_calendar);
        AuthTestSupport.waitFor(() -> pager.getChildCount() > 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView date = pager.getChildAt(i).findViewById(R.id.tv_date);
            if (date != null && day.equals(date.getText().toString())) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(day, ((TextView) calendar.getView().findViewById(R.id.tv_current_date)).getText().toString());
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String tomorrow(String pattern) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(tomorrow.getTime());
    }

    @Test
    public void aFlightFoundByItsNumberShowsItsDelayAndBecomesATrip() throws Exception {
        FlightStatusRoutes.of(server).setDelay("UK", "955", tomorrow("yyyyMMdd"), 45);
        screen(TrackFlightFormStep1Fragment.TAG2).findViewById(R.id.et_airportOrAirline).performClick();
        View search = screen(AirportAirlineAutoCompleterFragment.TAG2);
        ((EditText) search.findViewById(R.id.cet_search_text)).setText("vista");
        tapCode(search.findViewById(R.id.ll_auto_completer), "UK");

        View airline = screen(TrackFlightUsingAirlineFragment.TAG2);
        assertEquals("Vista Air", ((TextView) airline.findViewById(R.id.tv_airline)).getText().toString());
        ((EditText) airline.findViewById(R.id.et_flightNumber)).setText("955");
        pickTomorrow(host.getSupportFragmentManager().findFragmentByTag(TrackFlightUsingAirlineFragment.TAG2));
        airline.findViewById(R.id.btn_search).performClick();

        ListView flights = screen(TrackFlightFragment.TAG2).findViewById(R.id.lv_flight_detail);
        assertEquals(1, flights.getAdapter().getCount());
        View row = flights.getAdapter().getView(0, null, flights);
        assertEquals("DEL", ((TextView) row.findViewById(R.id.tv_depart_airport)).getText().toString());
        assertEquals("18:45", ((TextView) row.findViewById(R.id.tv_depart_time)).getText().toString());
        assertEquals("Delayed", ((TextView) row.findViewById(R.id.tv_flight_status)).getText().toString());
        String delay = ((TextView) row.findViewById(R.id.tv_flight_delay)).getText().toString();
        assertTrue(delay, delay.contains("45") && delay.endsWith(" delay"));

        flights.performItemClick(row, 0, 0);
        assertEquals(1, host.added.size());
        List<FlightItinerary> trips = OrmDatabaseHelper.getInstance(app).getFlightItineraryDao()
                .queryForEq("pnr", "UK955DELBOM" + tomorrow("ddMMyyyy"));
        assertEquals(1, trips.size());
        FlightSegment leg = trips.get(0).getSegments().iterator().next();
        assertEquals("BOM", leg.getArriveAirportCode());
        assertEquals(45 * 60000L, leg.getEstimatedDeparture().getTime() - leg.getScheduledDeparture().getTime());
    }

    @Test
    public void theFlightsOfARouteAreListedByDeparture() {
        View form = screen(TrackFlightFormStep1Fragment.TAG2);
        tapCode(form.findViewById(R.id.ll_airlines_airports_container), "DEL");

        View airport = screen(TrackFlightUsingAirportFragment.TAG2);
        airport.findViewById(R.id.cv_arrive).performClick();
        View autoCompleter = screen(AirportAirlineAutoCompleterFragment.TAG2);
        ((EditText) autoCompleter.findViewById(R.id.cet_search_text)).setText("BOM");
        tapCode(autoCompleter.findViewById(R.id.ll_auto_completer), "BOM");
        assertEquals("BOM", ((TextView) airport.findViewById(R.id.tv_arrive_airport_code)).getText().toString());

        pickTomorrow(host.getSupportFragmentManager().findFragmentByTag(TrackFlightUsingAirportFragment.TAG2));
        airport.findViewById(R.id.btn_search).performClick();

        ListView flights = screen(TrackFlightByRouteFragment.TAG2).findViewById(R.id.lv_flight_number);
        assertEquals(List.of("AI 101", "6E 211", "UK 955"), texts(flights, R.id.tv_flight_number));
        assertEquals(List.of("Air Link", "Blue Sky", "Vista Air"), texts(flights, R.id.tv_flight_airline));
    }

    @Test
    public void anAirlinePickedBeforeTheArrivalListsOnlyThatAirlinesFlightsOfTheRoute() {
        tapCode(screen(TrackFlightFormStep1Fragment.TAG2).findViewById(R.id.ll_airlines_airports_container), "DEL");
        View airport = screen(TrackFlightUsingAirportFragment.TAG2);
        airport.findViewById(R.id.cv_airline).performClick();
        View airlines = screen(AirportAirlineAutoCompleterFragment.TAG2);
        ((EditText) airlines.findViewById(R.id.cet_search_text)).setText("vista");
        tapCode(airlines.findViewById(R.id.ll_auto_completer), "UK");
        assertEquals("Vista Air", ((TextView) airport.findViewById(R.id.tv_airline)).getText().toString());

        airport.findViewById(R.id.cv_arrive).performClick();
        View autoCompleter = screen(AirportAirlineAutoCompleterFragment.TAG2);
        ((EditText) autoCompleter.findViewById(R.id.cet_search_text)).setText("BOM");
        tapCode(autoCompleter.findViewById(R.id.ll_auto_completer), "BOM");
        pickTomorrow(host.getSupportFragmentManager().findFragmentByTag(TrackFlightUsingAirportFragment.TAG2));
        airport.findViewById(R.id.btn_search).performClick();

        ListView flights = screen(TrackFlightByRouteFragment.TAG2).findViewById(R.id.lv_flight_number);
        assertEquals(List.of("UK 955"), texts(flights, R.id.tv_flight_number));
    }

    @Test
    public void aFlightNumberTheAirlineDoesNotFlyFindsNothing() {
        tapCode(screen(TrackFlightFormStep1Fragment.TAG2).findViewById(R.id.ll_airlines_airports_container), "AI");
        View airline = screen(TrackFlightUsingAirlineFragment.TAG2);
        ((EditText) airline.findViewById(R.id.et_flightNumber)).setText("999");
        airline.findViewById(R.id.btn_search).performClick();

        AuthTestSupport.waitFor(() -> AuthTestSupport.toasts().contains("No flights found. Please try a different date/flight no."));
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag(TrackFlightFragment.TAG2));
    }

    /** A booked flight's footer, once its check-in window is open, opens the airline's check-in page through the transfer page. */
    @Test
    public void aBookedFlightsCheckInButtonOpensTheAirlinesCheckInPage() throws Exception {
        Calendar departs = Calendar.getInstance();
        departs.add(Calendar.HOUR_OF_DAY, 20);
        FlightSegment leg = new FlightSegment();
        leg.setAirlineCode("UK");
        leg.setAirlineName("Vista Air");
        leg.setFlightNumber("955");
        leg.setScheduledDeparture(departs.getTime());
        departs.add(Calendar.HOUR_OF_DAY, 2);
        leg.setScheduledArrival(departs.getTime());
        leg.setCheckinUrl("https://checkin.airline.example/?pnr=AB12CD");
        leg.setWebCheckinStart(new Date(System.currentTimeMillis() - 3600_000L));
        leg.setWebCheckinEnd(new Date(System.currentTimeMillis() + 18 * 3600_000L));
        FlightItinerary trip = new FlightItinerary();
        trip.setPnr("AB12CD");
        trip.setSegments(new ArrayList<>(List.of(leg)));
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FlightPnrDetailFooterFragment.newInstance(trip), "footer").commitNow();

        screen("footer").findViewById(R.id.web_checkin_button).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(WebCheckInWebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebCheckInWebViewActivity page = Robolectric.buildActivity(WebCheckInWebViewActivity.class, opened).setup().get();
        assertEquals("Vista Air", page.getSupportActionBar().getTitle());
        assertEquals("https://www.travel-site.example/transfer?url=" + URLEncoder.encode(leg.getCheckinUrl(), "UTF-8"),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The check-in page of a one-leg trip, as the trip's footer opens it. */
    private WebCheckInWebViewActivity checkInPage() {
        FlightSegment leg = new FlightSegment();
        leg.setAirlineName("Vista Air");
        leg.setPnr("AB12CD");
        FlightItinerary trip = new FlightItinerary();
        trip.setSegments(new ArrayList<>(List.of(leg)));
        Intent intent = new Intent(app, WebCheckInWebViewActivity.class)
                .putExtra(WebCheckInWebViewActivity.TRIP_CHECKIN, trip)
                .putExtra(WebCheckInWebViewActivity.CHECKIN_URL, "https://checkin.airline.example/?pnr=AB12CD");
        return Robolectric.buildActivity(WebCheckInWebViewActivity.class, intent).setup().get();
    }

    /** The airline's page is handed the trip's data, but not the app's login cookie. */
    @Test
    public void theAirlinesCheckInPageGetsTheTripButNotTheLoginCookie() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COOKIE_LOGIN", "cookie-of-the-user").commit();
        WebView webView = checkInPage().findViewById(R.id.webview);
        List<String> loaded = new ArrayList<>();
        WebView page = new WebView(app) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        shadowOf(webView).getWebViewClient().onPageStarted(page, "https://checkin.airline.example/?pnr=AB12CD", null);
        shadowOf(webView).getWebViewClient().onPageFinished(page, "https://checkin.airline.example/?pnr=AB12CD");

        assertTrue(loaded.get(0), loaded.get(0).contains("AB12CD"));
        assertFalse(loaded.get(0), loaded.get(0).contains("cookie-of-the-user"));
    }

    /** Only a page of the app's own host, not the airline's, sets the user's tracking profile through the page's bridge. */
    @Test
    public void onlyTheAppsOwnPageSetsTheTrackingProfile() {
        WebCheckInWebViewActivity page = checkInPage();
        WebView webView = page.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://checkin.airline.example/?pnr=AB12CD", null);
        page.sendProfile("{\"Plan\":\"airline\"}");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, NetworkUtils.getBaseUrl() + "/trips", null);
        page.sendProfile("{\"Plan\":\"own\"}");

        List<Object> plans = new ArrayList<>();
        for (JalronoTracker.Event event : JalronoTracker.getInstance().getEvents()) {
            if (event.properties.containsKey("Plan")) {
                plans.add(event.properties.get("Plan"));
            }
        }
        assertEquals(List.of("own"), plans);
    }
}
