package com.jalrono.train.ixitrain.home.home.forms.flight.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalrono.lib.common.flightshotels.calendar.CalendarDates;
import com.jalrono.lib.common.flightshotels.calendar.FlightCalendarRequest;
import com.jalrono.lib.common.flightshotels.calendar.FlightCalendarResponse;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.train.ixitrain.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The home flight form's fare calendar, started through the manifest with the request it reads:
 * the route's fares from the server on each day, the day picked handed back, the return fares of a
 * round trip, and the holidays when there is no route.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightFareCalendarTest {

    private StubServer server;
    private final SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date days(Date from, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /** Opens the calendar as its caller would, with the request under FLIGHT_CALENDAR_REQUEST. */
    private static FlightCalendarActivity open(String origin, String destination, Date depart, int days) {
        FlightCalendarRequest request = new FlightCalendarRequest();
        request.setOrigin(origin);
        request.setDestination(destination);
        request.setTravelClass("e");
        request.setCalendarDates(new CalendarDates(today(), days(today(), days), depart, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightCalendarActivity.class)
                .putExtra("FLIGHT_CALENDAR_REQUEST", request);
        FlightCalendarActivity screen = Robolectric.buildActivity(FlightCalendarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The day cells of the months on screen, by date (months follow on from this month). */
    private static Map<Date, CalendarCellView> cells(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        CalendarPickerView picker = screen.findViewById(R.id.cal_flights);
        Map<Date, CalendarCellView> cells = new LinkedHashMap<>();
        for (int k = 0; k < picker.getChildCount(); k++) {
            Calendar month = Calendar.getInstance();
            month.setTime(today());
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, picker.getFirstVisiblePosition() + k);
            collect((ViewGroup) picker.getChildAt(k), month, cells);
        }
        return cells;
    }

    private static void collect(ViewGroup group, Calendar month, Map<Date, CalendarCellView> cells) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarCellView && ((CalendarCellView) child).isCurrentMonth()) {
                Calendar day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(((CalendarCellView) child).getDayOfMonthTextView().getText().toString()));
                cells.put(day.getTime(), (CalendarCellView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, month, cells);
            }
        }
    }

    private static String price(CalendarCellView cell) {
        return ((TextView) cell.findViewById(R.id.tv_price)).getText().toString();
    }

    /** The server's answer to a fare graph query, read straight from it. */
    private JSONObject graph(String path, String query) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/api/v2/graphs/data/" + path + "?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    private static Map<String, Integer> faresByDay(JSONObject leg) throws Exception {
        Map<String, Integer> fares = new LinkedHashMap<>();
        JSONArray results = leg.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            fares.put(results.getJSONObject(i).getString("date"), results.getJSONObject(i).getInt("fare"));
        }
        return fares;
    }

    @Test
    public void theMonthShowsEachDaysFareFromTheServerInItsBandAndAPickedDayIsHandedBack() throws Exception {
        Activity screen = open("DEL", "BOM", today(), 60);
        waitFor(() -> !price(cells(screen).get(days(today(), 1))).equals("–"));

        JSONObject going = graph("new", "origin=DEL&destination=BOM&class=e&currency=INR&startDate="
                + ddMMyyyy.format(today()) + "&endDate=" + ddMMyyyy.format(days(today(), 60))).getJSONObject("going");
        Map<String, Integer> fares = faresByDay(going);
        int greenMax = Integer.parseInt(going.getJSONObject("ranges").getJSONArray("G").getString(1));
        int yellowMax = Integer.parseInt(going.getJSONObject("ranges").getJSONArray("Y").getString(1));
        int shown = 0;
        for (Map.Entry<Date, CalendarCellView> cell : cells(screen).entrySet()) {
            Integer fare = fares.get(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(cell.getKey()));
            if (cell.getKey().after(today()) && cell.getValue().isSelectable() && fare != null) {
                assertEquals(cell.getKey().toString(), String.valueOf(fare), price(cell.getValue()));
                int band = fare <= greenMax ? R.color.app_dark_green_color_2 : fare <= yellowMax ? R.color.cal_fare_medium : R.color.cal_fare_high;
                assertEquals(ContextCompat.getColor(screen, band), ((TextView) cell.getValue().findViewById(R.id.tv_price)).getCurrentTextColor());
                shown++;
            }
        }
        assertTrue(String.valueOf(shown), shown >= 20);

        Date picked = days(today(), 3);
        cells(screen).get(picked).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FlightCalendarResponse response = (FlightCalendarResponse) shadowOf(screen).getResultIntent()
                .getSerializableExtra("FLIGHT_CALENDAR_RESPONSE");
        assertEquals(picked, response.getCalendarDates().getDepartDate());
        assertFalse(response.getFlightCalendarRequest().isRoundTrip());
    }

    @Test
    public void theReturnBoxMakesItARoundTripShowingTheReturnFaresAndDoneHandsBackBothDays() throws Exception {
        Date depart = days(today(), 2);
        Activity screen = open("DEL", "BOM", depart, 60);
        waitFor(() -> !price(cells(screen).get(days(today(), 5))).equals("–"));
        String oneWay = price(cells(screen).get(days(today(), 5)));

        screen.findViewById(R.id.ll_start_date_selection).performClick();
        Map<String, Integer> back = faresByDay(graph("return", "origin=DEL&destination=BOM&class=e&currency=INR&startDate="
                + ddMMyyyy.format(today()) + "&endDate=" + ddMMyyyy.format(days(today(), 60))
                + "&outboundDate=" + ddMMyyyy.format(depart) + "&outboundFare=0").getJSONObject("returning"));
        String expected = String.valueOf(back.get(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(days(today(), 5))));
        waitFor(() -> price(cells(screen).get(days(today(), 5))).equals(expected));
        assertEquals(expected, price(cells(screen).get(days(today(), 5))));
        assertTrue(oneWay + " " + expected, !oneWay.equals(expected));

        Date comeBack = days(today(), 6);
        cells(screen).get(comeBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        shadowOf(screen).clickMenuItem(1);

        FlightCalendarResponse response = (FlightCalendarResponse) shadowOf(screen).getResultIntent()
                .getSerializableExtra("FLIGHT_CALENDAR_RESPONSE");
        assertTrue(response.getFlightCalendarRequest().isRoundTrip());
        assertEquals(depart, response.getCalendarDates().getDepartDate());
        assertEquals(comeBack, response.getCalendarDates().getReturnDate());
    }

    @Test
    public void aReturnOnTheRangesEndIsKeptOnItsLastDay() throws Exception {
        // A round trip whose return is the last date the form allows.
        FlightCalendarRequest request = new FlightCalendarRequest();
        request.setOrigin("DEL");
        request.setDestination("BOM");
        request.setTravelClass("e");
        request.setRoundTrip(true);
        request.setCalendarDates(new CalendarDates(today(), days(today(), 60), days(today(), 2), days(today(), 60)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightCalendarActivity.class)
                .putExtra("FLIGHT_CALENDAR_REQUEST", request);
        FlightCalendarActivity screen = Robolectric.buildActivity(FlightCalendarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Date lastDay = days(today(), 59);
        assertEquals(com.jalrono.lib.utils.DateUtils.dateToString(lastDay, "EEE, d MMM"),
                ((TextView) screen.findViewById(R.id.tv_end_date)).getText().toString());
        shadowOf(screen).clickMenuItem(1);
        FlightCalendarResponse response = (FlightCalendarResponse) shadowOf(screen).getResultIntent()
                .getSerializableExtra("FLIGHT_CALENDAR_RESPONSE");
        assertEquals(ddMMyyyy.format(lastDay), ddMMyyyy.format(response.getCalendarDates().getReturnDate()));
    }

    @Test
    public void aRouteWithoutFlightsLeavesEveryDayWithoutAFare() throws Exception {
        FlightCalendarActivity screen = open("DEL", "XXX", today(), 60);
        waitFor(() -> screen.viewModel.getOneWayFares().getValue() != null);
        assertFalse(screen.viewModel.getOneWayFares().getValue().isSuccess());
        Map<Date, CalendarCellView> cells = cells(screen);
        assertTrue(cells.size() >= 28);
        for (Map.Entry<Date, CalendarCellView> cell : cells.entrySet()) {
            assertEquals("–", price(cell.getValue()));
        }
    }

    @Test
    public void withoutARouteTheHolidaysShowAndATwoDayHolidayComesBackAsARoundTrip() throws Exception {
        Activity screen = open(null, null, today(), 365);
        View sheet = screen.findViewById(R.id.nsv_holiday_list);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE);
        ViewGroup container = screen.findViewById(R.id.ll_calendar_events);
        LinearLayout events = ((ViewGroup) container.getChildAt(0)).findViewById(R.id.ll_calendar_events);
        View diwali = null;
        for (int i = 0; i < events.getChildCount(); i++) {
            if ("Diwali".equals(((TextView) events.getChildAt(i).findViewById(R.id.tv_event_name)).getText().toString())) {
                diwali = events.getChildAt(i);
            }
        }
        assertNotNull(diwali);

        // The first tap opens the sheet under the screen's one bar; back closes it again and the screen stays.
        diwali.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_holiday_list).getVisibility());
        assertEquals("Holiday list", ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_holiday_list).getVisibility());
        assertEquals("Select date", ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        assertFalse(screen.isFinishing());

        diwali.performClick();
        diwali.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FlightCalendarResponse response = (FlightCalendarResponse) shadowOf(screen).getResultIntent()
                .getSerializableExtra("FLIGHT_CALENDAR_RESPONSE");
        assertTrue(response.getFlightCalendarRequest().isRoundTrip());
        Calendar start = Calendar.getInstance();
        start.setTime(response.getCalendarDates().getDepartDate());
        assertEquals(Calendar.OCTOBER, start.get(Calendar.MONTH));
        assertEquals(20, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(days(response.getCalendarDates().getDepartDate(), 1), response.getCalendarDates().getReturnDate());
    }

    @Test
    public void withoutARouteTheHolidaySheetShowsOnlyItsStripUntilTapped() throws Exception {
        Activity screen = open(null, null, today(), 365);
        View sheet = screen.findViewById(R.id.nsv_holiday_list);
        waitFor(() -> sheet.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        int strip = FeedbackUtils.dpToPx(55, screen);
        assertTrue(sheet.getHeight() > strip);
        assertEquals(sheet.getHeight() - strip, sheet.getTranslationY(), 1f);
    }
}
