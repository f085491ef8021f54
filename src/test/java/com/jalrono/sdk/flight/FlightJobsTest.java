package com.jalrono.sdk.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProductType;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.booking.helpcenter.DecisionTreeActivity;
import com.jalrono.sdk.flight.ui.calendar.FlightCalendarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The flight jobs that run from the screens the program starts: the fare calendar and the help center. */
@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // What FlightSdk.initialize sets up at the app's start, with the manifest's key and client id.
        Context context = RuntimeEnvironment.getApplication();
        NetworkClient.init(context, "trainapp", "API_KEY_PLACEHOLDER", "iximatr", null);
        CurrencyFormatter.init(context, "INR");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fareCalendarShowsTheFareBandsOfTheRoute() throws Exception {
        // As the search form's listener opens it for a one-way DEL to BOM search.
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        FlightCalendarRequest request = new FlightCalendarRequest();
        request.setTravelClass("e");
        request.setDestinationAirportCode("BOM");
        request.setArriveAirportCode("DEL");
        request.setCalendarDates(new CalendarDates(depart.getTime(), null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightCalendarActivity.class)
                .putExtra("FLIGHT_CALENDAR_REQUEST", request)
                .putExtra("RETURN_TAB_SELECTED", false);
        Activity activity = Robolectric.buildActivity(FlightCalendarActivity.class, intent).setup().get();
        TextView green = activity.findViewById(R.id.tv_green_range);
        TextView red = activity.findViewById(R.id.tv_red_range);
        waitFor(() -> green.getText().length() > 0);

        // The cheapest DEL-BOM flight is 3600 before the last month's and weekend's mark-ups.
        assertTrue(green.getText().toString(), green.getText().toString().matches("\u20B9\\d+\\+"));
        int lowest = Integer.parseInt(green.getText().toString().replaceAll("\\D", ""));
        assertTrue(String.valueOf(lowest), lowest >= 3600 && lowest <= 3600 * 1.5 * 1.1);
        assertTrue(red.getText().toString(), red.getText().toString().matches("\u20B9\\d+\\+"));
        assertTrue(Integer.parseInt(red.getText().toString().replaceAll("\\D", "")) > lowest);
    }

    @Test
    public void helpCenterListsTheProvidersQuestionsAndOpensASubList() throws Exception {
        // As the trip screen opens it for a flight booked through provider 1.
        FlightItinerary trip = new FlightItinerary();
        trip.setProviderId(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecisionTreeActivity.class)
                .setAction(DecisionTreeActivity.Action.LOAD_FROM_PRODUCT.toString())
                .putExtra("KEY_PROVIDER_ID", trip.getProviderId())
                .putExtra("KEY_PRODUCT_TYPE", ProductType.FLIGHT)
                .putExtra("KEY_ITINERARY", trip);
        DecisionTreeActivity activity = Robolectric.buildActivity(DecisionTreeActivity.class, intent).setup().get();
        ListView questions = activity.findViewById(R.id.lv_questions);
        waitFor(() -> questions.getAdapter() != null);

        assertNotNull(questions.getAdapter());
        assertEquals(3, questions.getAdapter().getCount());
        Question first = (Question) questions.getAdapter().getItem(0);
        assertEquals("Cancellation and refund", first.getHeader());

        // A question with sub-questions opens them as a new list.
        questions.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DecisionTreeActivity.Action.LOAD_FROM_QUESTIONS.toString(), next.getAction());
        assertEquals(2, ((Question) next.getSerializableExtra("KEY_QUESTION")).getSubQuestions().size());
    }
}
