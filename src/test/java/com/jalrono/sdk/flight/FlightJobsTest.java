package com.jalrono.sdk.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.jalrono.sdk.flight.ui.searchform.fragment.FlightSearchFormFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.sdk.flight.ui.booking.ETicketActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingConfirmationActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingDetailActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingListActivity;
import in.juspay.services.HyperServices;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalrono.sdk.flight.base.booking.entity.FlightPaymentArguments;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.util.FlightUtils;
import com.jalrono.sdk.flight.ui.booking.FlightBookingActivity;
import com.jalrono.sdk.flight.ui.booking.fragment.AddFlightPaxFragment;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightBookingFragment;
import com.jalrono.sdk.flight.base.entity.FrequentFlierNumber;
import androidx.appcompat.app.AppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingPaymentWebViewActivity;
import com.jalrono.sdk.flight.ui.searchresults.FlightResultActivity;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest.TravelClass;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest;
import com.jalrono.sdk.flight.ui.FlightsActivity;
import com.jalrono.sdk.flight.ui.base.GenericWebViewActivity;
import com.jalrono.train.ixitrain.flights.FlightSearchCallback;
import com.jalrono.train.ixitrain.flights.FlightWidgetFragment;
import com.jalrono.train.ixitrain.flights.FlightsSdkActivity;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProductType;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.detail.FlightWebViewActivity;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.util.AppUtils;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import com.jalrono.sdk.flight.ui.booking.helpcenter.DecisionTreeActivity;
import com.jalrono.sdk.flight.ui.booking.helpcenter.DecisionTreeDetailAcivity;
import com.jalrono.sdk.flight.ui.calendar.FlightCalendarActivity;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.ui.booking.EmailProviderActivity;
import com.jalrono.sdk.flight.ui.booking.model.FlightBookingConfirmationArguments;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import java.util.HashMap;
import com.jalrono.sdk.flight.ui.money.WalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.train.ixitrain.flights.EnvironmentChangeReceiver;

import com.jalrono.train.ixitrain.home.home.forms.flight.travellerclassselection.TravellerAndClassSelectionActivity;

/** The flight jobs, each started as the program starts it: search and results, the fare calendar and the help center. */
@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // As the app's start sets the SDK up, with the manifest's key and client id.
        FlightSdk.initialize(RuntimeEnvironment.getApplication(), "INR", "iximatr");
        FlightSdk.getInstance().setSession(new FlightSearchCallback());
    }

    @After
    public void tearDown() {
        HyperServices.setPaid(false);
        java.util.TimeZone.setDefault(null);
        if (IxiAuth.getInstance().isUserLoggedIn()) {
            IxiAuth.getInstance().clearSession();
        }
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** Opens an airport field of the form, types into its search (or, typing nothing, looks at its popular airports) and picks the airport with the code. */
    private static void pickAirport(Activity form, int field, String typed, String code) throws InterruptedException {
        form.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (typed != null) {
            ((EditText) form.findViewById(R.id.et_search_airport)).setText(typed);
        }
        LinearLayout options = form.findViewById(typed == null ? R.id.ll_popular_airports : R.id.ll_auto_completer_options);
        waitFor(() -> options.getChildCount() > 0);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView shown = options.getChildAt(i).findViewById(R.id.tv_auto_complete_code);
            if (shown.getText().toString().equals(code)) {
                options.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeWidgetOpensTheFormWhereAirportsAreFoundByNameAndTheSearchStarts() throws Exception {
        // The home screen's flight card, as the other-travel-modes panel adds it.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlightWidgetFragment widget = FlightWidgetFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, widget, FlightWidgetFragment.CLASS_NAME).commitNow();
        widget.getView().performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(FlightsSdkActivity.class, open).setup().get();
        // The form's bar names the screen and leads back.
        Toolbar bar = form.findViewById(R.id.toolbar);
        assertEquals("Flight", bar.getTitle().toString());
        assertNotNull(bar.getNavigationIcon());

        pickAirport(form, R.id.rl_origin, "delhi", "DEL");
        pickAirport(form, R.id.ll_destination, "mumbai", "BOM");
        // Two adults, picked on the travellers dialog's labelled counts.
        form.findViewById(R.id.rl_traveller_count).performClick();
        AlertDialog travellers = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> adultsLabel = new ArrayList<>();
        travellers.getWindow().getDecorView().findViewsWithText(adultsLabel, "Adults", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, adultsLabel.size());
        ((android.widget.NumberPicker) travellers.findViewById(R.id.adults)).setValue(2);
        travellers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_search_flights).performClick();

        Intent results = shadowOf(form).getNextStartedActivity();
        assertEquals(FlightsActivity.ActionNames.RESULTS, results.getAction());
        com.jalrono.sdk.flight.base.entity.FlightSearchRequest searched =
                (com.jalrono.sdk.flight.base.entity.FlightSearchRequest) results.getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST");
        assertEquals("DEL", searched.getDepartAirport().getCode());
        assertEquals("BOM", searched.getArriveAirport().getCode());
        assertEquals(2, searched.getAdultCount());
    }

    /** Starts a one-way DEL-BOM search in ten days as the deep link does, and waits for the polls to end. */
    private static Activity searchDelhiToMumbai() throws InterruptedException {
        // As the deep link /search/result/flight/DEL/BOM/... starts it: the form, then the results on top.
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        // Picked in the evening: on a machine west of the airports, already the next day there.
        depart.set(Calendar.HOUR_OF_DAY, 22);
        FlightSearchRequest request = new FlightSearchRequest.Builder().departAirport("DEL").arriveAirport("BOM")
                .departDate(depart.getTime()).adultCount(1).travelClass(TravelClass.ECONOMY).build();
        Activity activity = results(request);
        RecyclerView list = activity.findViewById(R.id.rv_outbound_flights);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return activity;
    }

    /** The results screen the search form's request opens, once its polling has ended. */
    private static Activity results(FlightSearchRequest request) throws InterruptedException {
        FlightSdk.getInstance().startSearch(RuntimeEnvironment.getApplication(), FlightsSdkActivity.class, request);
        Intent results = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            results = FlightsActivity.ActionNames.RESULTS_FLIGHT_SEARCH.equals(next.getAction()) ? next : results;
        }
        Activity activity = Robolectric.buildActivity(FlightsSdkActivity.class, results).setup().get();
        waitFor(() -> activity.findViewById(R.id.pb_polling) != null
                && activity.findViewById(R.id.pb_polling).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void searchFromADeepLinkPollsBothProvidersAndListsTheRouteCheapestFirst() throws Exception {
        Activity results = searchDelhiToMumbai();
        RecyclerView list = results.findViewById(R.id.rv_outbound_flights);

        // Three flights fly DEL-BOM; the cheaper provider's fare of each is shown, cheapest first,
        // and below them the row that asks a signed-out user to sign in.
        assertEquals(4, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tv_flight_number);
        assertEquals("6E 211", first.getText().toString());
        int previous = 0;
        for (int i = 0; i < 3; i++) {
            int fare = Integer.parseInt(((TextView) list.getChildAt(i).findViewById(R.id.tv_fare)).getText().toString());
            assertTrue(fare >= previous);
            previous = fare;
        }

        // The bar's title "DEL - BOM" and its subtitle read light on its blue.
        Toolbar bar = results.findViewById(R.id.toolbar);
        List<String> light = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                TextView words = (TextView) bar.getChildAt(i);
                int color = androidx.core.graphics.ColorUtils.compositeColors(words.getCurrentTextColor(), 0xFF1565C0);
                assertTrue(words.getText().toString(), (android.graphics.Color.luminance(color) + 0.05)
                        / (android.graphics.Color.luminance(0xFF1565C0) + 0.05) >= 4.5);
                light.add(words.getText().toString());
            }
        }
        assertEquals(java.util.Arrays.asList("DEL - BOM", bar.getSubtitle().toString()), light);
    }

    @Test
    public void aSearchLeftForTheHomeScreenEndsItsPollsAndListsTheRouteOnReturn() throws Exception {
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        depart.set(Calendar.HOUR_OF_DAY, 22);
        FlightSdk.getInstance().startSearch(RuntimeEnvironment.getApplication(), FlightsSdkActivity.class,
                new FlightSearchRequest.Builder().departAirport("DEL").arriveAirport("BOM")
                        .departDate(depart.getTime()).adultCount(1).travelClass(TravelClass.ECONOMY).build());
        Intent search = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            search = FlightsActivity.ActionNames.RESULTS_FLIGHT_SEARCH.equals(next.getAction()) ? next : search;
        }
        org.robolectric.android.controller.ActivityController<FlightsSdkActivity> screen =
                Robolectric.buildActivity(FlightsSdkActivity.class, search).setup();
        // The user goes to the home screen while the polls still run, and comes back once they have ended.
        screen.pause().saveInstanceState(new android.os.Bundle()).stop();
        Activity results = screen.get();
        waitFor(() -> results.findViewById(R.id.pb_polling).getVisibility() == View.GONE);
        screen.restart().start().resume();

        RecyclerView list = results.findViewById(R.id.rv_outbound_flights);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private static String outlookPrice(RecyclerView outlook, int position) {
        RecyclerView.ViewHolder holder = outlook.getAdapter().createViewHolder(outlook, outlook.getAdapter().getItemViewType(position));
        outlook.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_price)).getText().toString();
    }

    @Test
    public void theResultsShowEachDaysCheapestFareFromTodayAndADayOfItSearchesAgain() throws Exception {
        FlightsSdkActivity results = (FlightsSdkActivity) searchDelhiToMumbai();
        RecyclerView outlook = results.findViewById(R.id.rv_fare_outlook);
        waitFor(() -> outlook.getAdapter() != null);

        // From today to a fortnight after the date searched (ten days ahead), a fare each day; the date's is the cheapest flight's.
        assertEquals(26, outlook.getAdapter().getItemCount());
        assertTrue(outlookPrice(outlook, 0), outlookPrice(outlook, 0).matches("\u20B9 \\d+"));
        String cheapest = ((TextView) ((RecyclerView) results.findViewById(R.id.rv_outbound_flights)).getChildAt(0)
                .findViewById(R.id.tv_fare)).getText().toString();
        assertEquals("\u20B9 " + cheapest, outlookPrice(outlook, 10));

        outlook.measure(0, 0);
        outlook.layout(0, 0, 1080, 200);
        View day = outlook.getChildAt(0);
        int position = outlook.getChildAdapterPosition(day);
        day.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar searched = Calendar.getInstance();
        searched.add(Calendar.DATE, position);
        assertTrue(results.getSupportActionBar().getSubtitle().toString().startsWith(
                new java.text.SimpleDateFormat("MMM d", java.util.Locale.ENGLISH).format(searched.getTime()) + " \u00b7"));
    }

    @Test
    public void theFareStripShowsSeveralDaysWithTheSearchedOneMarkedAndTheCheapestInGreen() throws Exception {
        // As the forms search it: the day ten days ahead, at its start.
        FlightsSdkActivity results = (FlightsSdkActivity) results(new FlightSearchRequest.Builder().departAirport("DEL")
                .arriveAirport("BOM").departDate(com.jalrono.sdk.flight.base.common.DateUtils.addToDate(
                        com.jalrono.sdk.flight.base.common.DateUtils.getStartOfToday(), Calendar.DATE, 10))
                .adultCount(1).travelClass(TravelClass.ECONOMY).build());
        RecyclerView outlook = results.findViewById(R.id.rv_fare_outlook);
        waitFor(() -> outlook.getAdapter() != null && outlook.getChildCount() > 0);

        // Several days stand whole on the screen side by side, the searched one among them: white, its price blue.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < outlook.getChildCount(); i++) {
            View day = outlook.getChildAt(i);
            if (day.getLeft() >= 0 && day.getRight() <= outlook.getWidth()) {
                shown.add(outlook.getChildAdapterPosition(day));
            }
        }
        assertTrue(shown.toString(), shown.size() >= 4 && shown.contains(10));
        View searched = outlook.findViewHolderForAdapterPosition(10).itemView;
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) searched.getBackground()).getColor());
        assertEquals(results.getColor(R.color.ifl_blue), ((TextView) searched.findViewById(R.id.tv_price)).getCurrentTextColor());
        // The cheapest day, the last, 3900, in green.
        outlook.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        TextView cheapest = outlook.findViewHolderForAdapterPosition(25).itemView.findViewById(R.id.tv_price);
        assertEquals("\u20B9 3900", cheapest.getText().toString());
        assertEquals(results.getColor(R.color.ifl_trustyou_green), cheapest.getCurrentTextColor());
    }

    @Test
    public void theClassDialogConfirmedWithoutAPickKeepsTheClassOfTheForm() throws Exception {
        Activity form = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        // Business picked, then the dialog cancelled.
        form.findViewById(R.id.rl_fare_class).performClick();
        AlertDialog classes = (AlertDialog) ShadowDialog.getLatestDialog();
        classes.getListView().performItemClick(null, TravelClass.BUSINESS.ordinal(), TravelClass.BUSINESS.ordinal());
        classes.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Opened again and confirmed as it stands.
        form.findViewById(R.id.rl_fare_class).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Economy", ((TextView) form.findViewById(R.id.tv_fare_class_value)).getText().toString());
    }

    @Test
    public void theFlightColoursHoldTheirNamedHuesAndWordsInOrOnThemRead() {
        Context theme = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JalronoFlightTheme);
        android.content.res.TypedArray attrs = theme.obtainStyledAttributes(new int[] {R.attr.colorAccent, android.R.attr.colorBackground});
        int accent = attrs.getColor(0, 0);
        int page = attrs.getColor(1, 0);
        attrs.recycle();
        int red = theme.getColor(R.color.ifl_red);
        int green = theme.getColor(R.color.ifl_trustyou_green);
        int blue = theme.getColor(R.color.ifl_blue);
        // Each colour's hue lies within its name's range {colour, hue from, hue to}.
        int[][] hues = {{accent, 15, 45}, {theme.getColor(R.color.ifl_ixi_orange), 15, 45},
            {theme.getColor(R.color.ifl_orange_dark), 15, 45}, {red, -15, 15}, {green, 90, 150}, {blue, 200, 240}};
        for (int[] hue : hues) {
            float[] hsl = new float[3];
            androidx.core.graphics.ColorUtils.colorToHSL(hue[0], hsl);
            assertTrue(Integer.toHexString(hue[0]), (hsl[0] - hue[1] + 360) % 360 <= hue[2] - hue[1]);
        }
        // Words read at 4.5:1 {words, ground}: the selected sort tab on the page, the help buttons' words on the accent,
        // the layover warning, the fare strip's cheapest day on its grey and its searched day on white.
        int[][] reads = {{accent, page}, {theme.getColor(R.color.ifl_white), accent}, {red, page},
            {green, theme.getColor(R.color.ifl_gray_light)}, {blue, android.graphics.Color.WHITE}};
        for (int[] read : reads) {
            assertTrue(Integer.toHexString(read[0]) + " on " + Integer.toHexString(read[1]),
                    androidx.core.graphics.ColorUtils.calculateContrast(read[0], read[1]) >= 4.5);
        }
    }

    /** Books the fare for the saved travellers, as the booking screen's form is filled in. */
    private static FlightBookingActivity book(Intent booking) throws InterruptedException {
        FlightBookingActivity activity = Robolectric.buildActivity(FlightBookingActivity.class, booking).setup().get();
        // Each traveller's dropdown (a divider after each) gets the first saved traveller it still offers.
        ViewGroup travellers = activity.findViewById(R.id.ll_pax_spinner_container);
        for (int i = 0; i < travellers.getChildCount(); i += 2) {
            ((Spinner) travellers.getChildAt(i)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) activity.findViewById(R.id.et_contact_mobile_no)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.et_contact_email)).setText("asha@mail.example");
        // The review's pay button, found by its label as the user finds it.
        ArrayList<View> pay = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(pay, "Pay now", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, pay.size());
        pay.get(0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return activity;
    }

    /** Opens the first flight of the results and, as its detail screen does, the booking of its cheapest fare; a saved traveller is at hand. */
    private static Intent bookingOfTheFirstFlight(Activity results) {
        RecyclerView list = results.findViewById(R.id.rv_outbound_flights);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        IFlightResult result = (IFlightResult) detail.getSerializableExtra("KEY_FLIGHT_RESULT");
        // The detail screen lists the flight's fares, the cheaper provider's first.
        Activity detailScreen = Robolectric.buildActivity(FlightsSdkActivity.class, detail).setup().get();
        LinearLayout fares = detailScreen.findViewById(R.id.ll_fares);
        assertEquals(2, fares.getChildCount());
        assertEquals(String.valueOf(FlightUtils.getCheapestFare(result).getEffectiveFare()),
                ((TextView) fares.getChildAt(0).findViewById(R.id.tv_fare)).getText().toString());
        PassengerProfile asha = new PassengerProfile();
        asha.setTitle("Ms");
        asha.setFirstName("Asha");
        asha.setLastName("Rao");
        asha.setTravellerType(PassengerProfile.TravellerType.ADULT.name());
        asha.setDob("01/01/1990");
        TravelDatabaseHelper.saveProfile(RuntimeEnvironment.getApplication(), asha);
        return new Intent(RuntimeEnvironment.getApplication(), FlightBookingActivity.class)
                .putExtra("KEY_FLIGHT_SEARCH_RESPONSE", detail.getSerializableExtra("KEY_SEARCH_RESPONSE"))
                .putExtra("KEY_FLIGHT_RESULT", result)
                .putExtra("KEY_FLIGHT_FARE", FlightUtils.getCheapestFare(result));
    }

    @Test
    public void bookingASavedTravellerHandsOverToPaymentAndAFareThatRoseLeadsToTheOtherResultsScreen() throws Exception {
        Activity results = searchDelhiToMumbai();
        Intent booking = bookingOfTheFirstFlight(results);
        IFlightResult result = (IFlightResult) booking.getSerializableExtra("KEY_FLIGHT_RESULT");

        // At the fare shown, the booking goes on to its payment page.
        Intent payment = shadowOf(book(booking)).getNextStartedActivity();
        assertEquals(FlightBookingPaymentWebViewActivity.class.getName(), payment.getComponent().getClassName());
        FlightPaymentArguments paying = (FlightPaymentArguments) payment.getSerializableExtra("KEY_FLIGHT_PAYMENT_ARGUMENTS");
        assertTrue(paying.getUrl(), paying.getUrl().contains("/api/flights/payment/FB1001?RETURN_URL="));
        // The payment page hands back the payment server's answer; unpaid, the screen says so and closes.
        FlightBookingPaymentWebViewActivity payingScreen =
                Robolectric.buildActivity(FlightBookingPaymentWebViewActivity.class, payment).setup().get();
        payingScreen.paymentResponse("{\"isPaymentFailed\":true,\"bookingId\":\"FB1001\"}");
        assertTrue(payingScreen.isFinishing());
        assertEquals(payingScreen.getString(R.string.ifl_payment_failed_txt), ShadowToast.getTextOfLatestToast());

        // The seat sold made the fare dearer: booking it again at the old fare asks, and "Search again" opens the results.
        FlightBookingActivity again = book(booking);
        AlertDialog changed = (AlertDialog) ShadowDialog.getLatestDialog();
        int fare = FlightUtils.getCheapestFare(result).getTotalFare();
        int risen = (int) Math.round(fare * 100 * (1 + 0.05) / 1000.0) * 10;
        String message = ((TextView) changed.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("changed from \u20B9" + fare + " to \u20B9" + risen));
        changed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent searchAgain = shadowOf(again).getNextStartedActivity();
        assertEquals(FlightResultActivity.class.getName(), searchAgain.getComponent().getClassName());
        assertTrue(again.isFinishing());

        // The other results screen searches the route again: the flight sold twice (booked, then held at its new fare) costs 10% more.
        Activity resultsAgain = Robolectric.buildActivity(FlightResultActivity.class, searchAgain).setup().get();
        waitFor(() -> resultsAgain.findViewById(R.id.pb_polling).getVisibility() == View.GONE);
        RecyclerView relisted = resultsAgain.findViewById(R.id.rv_outbound_flights);
        relisted.measure(0, 0);
        relisted.layout(0, 0, 1080, 2000);
        assertEquals(3, relisted.getAdapter().getItemCount());
        String shown = null;
        for (int i = 0; i < 3; i++) {
            View row = relisted.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_flight_number)).getText().toString().equals("6E 211")) {
                shown = ((TextView) row.findViewById(R.id.tv_fare)).getText().toString();
            }
        }
        assertEquals(String.valueOf((int) Math.round(fare * 100 * (1 + 0.05 * 2) / 1000.0) * 10), shown);
    }

    @Test
    public void aCheckInPageRecreatedKeepsItsScripts() {
        // What the trip's footer opens for the current segment's check-in.
        Intent checkIn = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
                .putExtra("KEY_URL", server.baseUrl() + "/");
        ActivityController<GenericWebViewActivity> controller = Robolectric.buildActivity(GenericWebViewActivity.class, checkIn).setup();
        controller.recreate();
        assertTrue(((WebView) controller.get().findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
    }

    /** A saved traveller's frequent flier number opens in the passenger form as one row and is saved once. */
    @Test
    public void aSavedTravellersFrequentFlierNumberIsShownAndSavedOnce() throws Exception {
        PassengerProfile pax = new PassengerProfile();
        pax.setFirstName("Ravi");
        pax.setLastName("Kumar");
        pax.setDob("12/05/1988");
        FrequentFlierNumber number = new FrequentFlierNumber();
        number.setAirlineCode("AI");
        number.setFreqFlierNumber("AI12345");
        pax.setFrequentFlierNumberList(new ArrayList<>(java.util.Collections.singletonList(number)));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AddFlightPaxFragment.newInstance(
                new AddFlightPaxFragment.Request(pax, FlightBookingFragment.TAG, "Adult 1", new Date(), null, null))).commitNow();
        assertEquals(1, ((LinearLayout) host.findViewById(R.id.ll_frequent_flier_et_container)).getChildCount());
        host.findViewById(R.id.btn_save).performClick();
        // The save ends here, so its loader does not finish inside a later test.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pax.getFrequentFlierNumberList().size());
    }

    /** The passenger form, held as the booking screen adds it, for the header's traveller and the booking fields' rules. */
    private static AppCompatActivity paxForm(PassengerProfile pax, String header, HashMap<String, HashMap<String, String>> rules) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AddFlightPaxFragment.newInstance(
                new AddFlightPaxFragment.Request(pax, FlightBookingFragment.TAG, header, new Date(), rules, null))).commitNow();
        return host;
    }

    /** In the booking, a child's form asks for the date of birth and an adult's does not, as when the type is picked. */
    @Test
    public void theBookingsPassengerFormAsksAChildsDateOfBirth() {
        assertEquals(View.VISIBLE, paxForm(null, "Child 1", null).findViewById(R.id.ll_booking_dob_container).getVisibility());
        assertEquals(View.GONE, paxForm(null, "Adult 1", null).findViewById(R.id.ll_booking_dob_container).getVisibility());
    }

    /** A country typed into the form, with no country asked for, is no reason to fail the save. */
    @Test
    public void aPassengerWithATypedNationalityIsSaved() throws Exception {
        AppCompatActivity host = paxForm(null, "Adult 1", null);
        ((EditText) host.findViewById(R.id.et_booking_first_name)).setText("Meera");
        ((EditText) host.findViewById(R.id.et_booking_last_name)).setText("Iyer");
        ((EditText) host.findViewById(R.id.et_booking_dob)).setText("03/04/1985");
        ((EditText) host.findViewById(R.id.atv_nationality)).setText("India");
        host.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        boolean saved = false;
        for (Object profile : TravelDatabaseHelper.loadProfiles(host)) {
            saved |= "Meera".equals(((PassengerProfile) profile).getFirstName());
        }
        assertTrue(saved);
    }

    /** Rules that leave the country fields out hide them, as a field left out of the rules is hidden. */
    @Test
    public void rulesWithoutTheCountryFieldsHideThem() {
        HashMap<String, String> adult = new HashMap<>();
        adult.put("passportNumber", "YES");
        HashMap<String, HashMap<String, String>> rules = new HashMap<>();
        rules.put("adult", adult);
        AppCompatActivity host = paxForm(null, "Adult 1", rules);
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_passport_no_container).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.ll_nationality_container).getVisibility());
    }

    /** The e-mail to the provider shows the contact's mobile number of the booking. */
    @Test
    public void theEmailToTheProviderShowsTheContactsMobileNumber() throws Exception {
        Intent booking = bookingOfTheFirstFlight(searchDelhiToMumbai());
        FlightItinerary itinerary = new FlightItinerary();
        itinerary.setBookingId("FB1001");
        FlightBookingConfirmationArguments arguments = new FlightBookingConfirmationArguments(
                (FlightSearchResponse) booking.getSerializableExtra("KEY_FLIGHT_SEARCH_RESPONSE"),
                (IFlightResult) booking.getSerializableExtra("KEY_FLIGHT_RESULT"), (IFlightFare) booking.getSerializableExtra("KEY_FLIGHT_FARE"),
                "FB1001", "asha@mail.example", "9876543210", itinerary, 5400);
        Activity email = Robolectric.buildActivity(EmailProviderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EmailProviderActivity.class).putExtra("KEY_ARGUMENTS", arguments)).setup().get();
        assertEquals("9876543210", ((TextView) email.findViewById(R.id.tv_user_mobile)).getText().toString());
    }

    @Test
    public void aSearchRequestCopiesItself() throws Exception {
        FlightSearchRequest request = new FlightSearchRequest.Builder().departAirport("DEL").arriveAirport("BOM").build();
        assertEquals("BOM", ((FlightSearchRequest) request.clone()).getArriveAirportCode());
    }

    @Test
    public void fareCalendarShowsTheFareBandsOfTheRoute() throws Exception {
        // As the search form's listener opens it for a one-way DEL to BOM search.
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        FlightCalendarRequest request = delhiToMumbaiCalendarRequest(depart.getTime(), null);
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

        // Its holidays stand one under another, each its name over its dates, Diwali included and full width.
        waitFor(() -> activity.findViewById(R.id.bottom_sheet).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup events = (ViewGroup) activity.findViewById(R.id.tv_event_name).getParent().getParent();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.getChildCount(); i++) {
            View event = events.getChildAt(i);
            names.add(((TextView) event.findViewById(R.id.tv_event_name)).getText().toString());
            assertTrue(names.toString(), i == 0 || event.getTop() >= events.getChildAt(i - 1).getBottom());
            assertTrue(event.findViewById(R.id.tv_event_name).getBottom() <= ((View) event.findViewById(R.id.tv_event_start_date).getParent()).getTop());
            assertEquals(events.getWidth(), event.getWidth());
        }
        assertTrue(names.toString(), names.contains("Diwali"));

        // As the form's return date opens it: in return mode, on the return tab. The bands are the outbound's.
        Calendar back = (Calendar) depart.clone();
        back.add(Calendar.DATE, 3);
        FlightCalendarRequest roundTrip = delhiToMumbaiCalendarRequest(depart.getTime(), back.getTime());
        roundTrip.setReturnMode(true);
        Activity returning = Robolectric.buildActivity(FlightCalendarActivity.class, new Intent(intent)
                .putExtra("FLIGHT_CALENDAR_REQUEST", roundTrip).putExtra("RETURN_TAB_SELECTED", true)).setup().get();
        TextView returnGreen = returning.findViewById(R.id.tv_green_range);
        waitFor(() -> returnGreen.getText().length() > 0);
        assertEquals(green.getText().toString(), returnGreen.getText().toString());
    }

    /** The calendar's request for DEL to BOM in economy, as the search form builds it. */
    private static FlightCalendarRequest delhiToMumbaiCalendarRequest(Date depart, Date back) {
        FlightCalendarRequest request = new FlightCalendarRequest();
        request.setTravelClass("e");
        request.setDestinationAirportCode("BOM");
        request.setArriveAirportCode("DEL");
        request.setCalendarDates(new CalendarDates(depart, back));
        return request;
    }

    /** A one-way search's calendar: the return field tapped, the next day tapped after the depart date is the return date. */
    @Test
    public void aDayTappedAfterTheReturnFieldIsTheReturnDate() throws Exception {
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        FlightCalendarRequest request = delhiToMumbaiCalendarRequest(depart.getTime(), null);
        FlightCalendarActivity calendar = Robolectric.buildActivity(FlightCalendarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FlightCalendarActivity.class).putExtra("FLIGHT_CALENDAR_REQUEST", request)).setup().get();
        TextView green = calendar.findViewById(R.id.tv_green_range);
        waitFor(() -> green.getText().length() > 0);
        calendar.findViewById(R.id.ll_return_date).performClick();
        waitFor(() -> calendar.findViewById(R.id.tv_loading_price).getVisibility() == View.GONE);

        Calendar back = (Calendar) depart.clone();
        back.add(Calendar.DATE, 3);
        View root = calendar.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_grid);
        // The calendar's months follow on from this one.
        int month = (back.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR)) * 12
                + back.get(Calendar.MONTH) - Calendar.getInstance().get(Calendar.MONTH);
        dayCell(picker.getChildAt(month - picker.getFirstVisiblePosition()), back.get(Calendar.DAY_OF_MONTH)).performClick();

        shadowOf(calendar).clickMenuItem(1);
        CalendarDates picked = ((FlightCalendarResponse) shadowOf(calendar).getResultIntent()
                .getSerializableExtra("FLIGHT_CALENDAR_RESPONSE")).getCalendarDates();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(depart.getTime()), day.format(picked.getDepartDate()));
        assertEquals(day.format(back.getTime()), day.format(picked.getReturnDate()));
    }

    /** The selectable cell of this day of the month under the view. */
    private static View dayCell(View view, int dayOfMonth) {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth() && ((CalendarCellView) view).isSelectable()
                && ((CalendarCellView) view).getDayOfMonthTextView().getText().toString().equals(String.valueOf(dayOfMonth))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayCell(((ViewGroup) view).getChildAt(i), dayOfMonth);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theFormShowsTheCheapestFareOfEachMonthOfTheRouteAndAMonthOpensTheCalendar() throws Exception {
        Activity form = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        pickAirport(form, R.id.rl_origin, "delhi", "DEL");
        pickAirport(form, R.id.ll_destination, "mumbai", "BOM");
        GridLayout months = form.findViewById(R.id.gl_monthly_cheapest_fare);
        waitFor(() -> months.getChildCount() > 0);

        // Twelve months from this one; the cheapest DEL-BOM fare, 3600, is had only more than a month ahead, on a weekday.
        assertEquals(12, months.getChildCount());
        assertEquals("Cheapest fares for DEL - BOM", ((TextView) form.findViewById(R.id.tv_cheapest_fare_title)).getText().toString());
        View cheapest = null;
        for (int i = 0; i < months.getChildCount(); i++) {
            String price = ((TextView) months.getChildAt(i).findViewById(R.id.tv_month_cheapest_price)).getText().toString();
            cheapest = cheapest == null || Integer.parseInt(price.substring(1)) < Integer.parseInt(((TextView) cheapest
                    .findViewById(R.id.tv_month_cheapest_price)).getText().toString().substring(1)) ? months.getChildAt(i) : cheapest;
        }
        assertEquals("\u20B93600", ((TextView) cheapest.findViewById(R.id.tv_month_cheapest_price)).getText().toString());
        // Its price is drawn green and reads on its ground.
        TextView price = cheapest.findViewById(R.id.tv_month_cheapest_price);
        assertEquals(form.getColor(R.color.ifl_trustyou_green), price.getCurrentTextColor());
        int ground = ((android.graphics.drawable.BitmapDrawable) cheapest.getBackground()).getBitmap().getPixel(12, 12);
        assertTrue(Integer.toHexString(ground), androidx.core.graphics.ColorUtils.calculateContrast(price.getCurrentTextColor(), ground) >= 4.5);
        cheapest.performClick();
        Intent calendar = shadowOf(form).getNextStartedActivity();
        assertEquals(FlightCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("BOM", ((FlightCalendarRequest) calendar.getSerializableExtra("FLIGHT_CALENDAR_REQUEST")).getDestinationAirportCode());

        // The swap button turns the route round, and the grid with it: BOM-DEL's cheapest fare is 3500.
        TextView title = form.findViewById(R.id.tv_cheapest_fare_title);
        form.findViewById(R.id.iv_swap_places).performClick();
        waitFor(() -> title.getText().toString().endsWith("BOM - DEL"));
        assertEquals("Cheapest fares for BOM - DEL", title.getText().toString());
        assertEquals(12, months.getChildCount());
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < months.getChildCount(); i++) {
            lowest = Math.min(lowest, Integer.parseInt(((TextView) months.getChildAt(i)
                    .findViewById(R.id.tv_month_cheapest_price)).getText().toString().substring(1)));
        }
        assertEquals(3500, lowest);
    }

    @Test
    public void anAirportOfThePickersPopularListFillsTheDestination() throws Exception {
        Activity form = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        pickAirport(form, R.id.ll_destination, null, "BKK");
        TextView destination = (TextView) ((android.widget.TextSwitcher) form.findViewById(R.id.ts_destination_code)).getCurrentView();
        assertEquals("BKK", destination.getText().toString());
    }

    @Test
    public void afterASearchTheFormsAirportPickerListsItsAirportsAsRecentOnes() throws Exception {
        Activity form = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        pickAirport(form, R.id.rl_origin, "delhi", "DEL");
        pickAirport(form, R.id.ll_destination, "mumbai", "BOM");
        form.findViewById(R.id.btn_search_flights).performClick();
        assertEquals(FlightsActivity.ActionNames.RESULTS, shadowOf(form).getNextStartedActivity().getAction());

        // Back on the form for the next search, the origin's picker lists the searched airports as recent ones.
        form.findViewById(R.id.rl_origin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout recent = form.findViewById(R.id.ll_recent_searches_airports);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < recent.getChildCount(); i++) {
            codes.add(((TextView) recent.getChildAt(i).findViewById(R.id.tv_auto_complete_code)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("DEL", "BOM"), codes);
    }

    @Test
    public void aNewSearchFormStartsFromTheLastSearch() throws Exception {
        Activity form = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        pickAirport(form, R.id.rl_origin, "delhi", "DEL");
        pickAirport(form, R.id.ll_destination, "mumbai", "BOM");
        // A departure in ten days, as the form's calendar hands it back.
        form.findViewById(R.id.rl_depart_date).performClick();
        Intent calendar = shadowOf(form).getNextStartedActivityForResult().intent;
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        shadowOf(form).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("FLIGHT_CALENDAR_RESPONSE",
                new com.jalrono.sdk.flight.base.entity.FlightCalendarResponse((FlightCalendarRequest) calendar
                        .getSerializableExtra("FLIGHT_CALENDAR_REQUEST"), new CalendarDates(depart.getTime(), null))));
        form.findViewById(R.id.btn_search_flights).performClick();

        // The form opened again holds the route searched last.
        Activity next = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        TextView origin = (TextView) ((android.widget.TextSwitcher) next.findViewById(R.id.ts_origin_code)).getCurrentView();
        TextView destination = (TextView) ((android.widget.TextSwitcher) next.findViewById(R.id.ts_destination_code)).getCurrentView();
        assertEquals("DEL - BOM", origin.getText() + " - " + destination.getText());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h820dp")
    public void helpCenterListsTheProvidersQuestionsAndOpensASubList() throws Exception {
        // As the trip screen opens it for a DEL-BOM flight booked through provider 1.
        FlightItinerary trip = new FlightItinerary();
        trip.setProviderId(1);
        com.jalrono.sdk.flight.base.entity.trip.FlightSegment flight = new com.jalrono.sdk.flight.base.entity.trip.FlightSegment();
        flight.setDepartAirportCode("DEL");
        flight.setArriveAirportCode("BOM");
        flight.setScheduledDeparture(new java.util.Date());
        trip.setSegments(java.util.Collections.singletonList(flight));
        DecisionTreeActivity activity = openHelpCenter(trip);
        ListView questions = activity.findViewById(R.id.lv_questions);

        assertNotNull(questions.getAdapter());
        assertEquals(3, questions.getAdapter().getCount());
        Question first = (Question) questions.getAdapter().getItem(0);
        assertEquals("Cancellation and refund", first.getHeader());

        // A question with sub-questions opens them as a new list.
        questions.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DecisionTreeActivity.Action.LOAD_FROM_QUESTIONS.toString(), next.getAction());
        assertEquals(2, ((Question) next.getSerializableExtra("KEY_QUESTION")).getSubQuestions().size());

        // A question's page reads in order: the trip, the question, its answer, and the buttons at the foot.
        DecisionTreeActivity sub = Robolectric.buildActivity(DecisionTreeActivity.class, next).setup().get();
        ((ListView) sub.findViewById(R.id.lv_subQuestions)).performItemClick(null, 0, 0);
        Activity page = Robolectric.buildActivity(DecisionTreeDetailAcivity.class, shadowOf(sub).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DEL", ((TextView) page.findViewById(R.id.tv_departure_airport_code)).getText().toString());
        assertEquals("How do I cancel my ticket?", ((TextView) page.findViewById(R.id.tv_question_title)).getText().toString());
        int[] order = {R.id.tv_departure_airport_code, R.id.tv_destination_airport_code, R.id.tv_trip_time,
                R.id.tv_question_title, R.id.tv_question_content, R.id.ll_bottom_container};
        for (int i = 1; i < order.length; i++) {
            assertTrue(page.findViewById(order[i - 1]).getBottom() <= page.findViewById(order[i]).getTop());
        }
        View content = page.findViewById(android.R.id.content);
        View buttons = page.findViewById(R.id.ll_bottom_container);
        assertEquals(2, ((ViewGroup) buttons).getChildCount());
        int[] at = new int[2];
        int[] contentAt = new int[2];
        buttons.getLocationInWindow(at);
        content.getLocationInWindow(contentAt);
        assertEquals(contentAt[1] + content.getHeight(), at[1] + buttons.getHeight());
    }

    @Test
    public void helpCentersWebCheckinButtonOpensTheFlightsCheckinPage() throws Exception {
        // An upcoming DEL-BOM flight booked through provider 1, whose airline checks in on the web.
        FlightItinerary trip = new FlightItinerary();
        trip.setProviderId(1);
        trip.setCreationSource(com.jalrono.sdk.flight.base.entity.trip.Itinerary.CreationSource.IXIBOOK);
        com.jalrono.sdk.flight.base.entity.trip.FlightSegment flight = new com.jalrono.sdk.flight.base.entity.trip.FlightSegment();
        flight.setDepartAirportCode("DEL");
        flight.setArriveAirportCode("BOM");
        flight.setScheduledDeparture(new Date(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000L));
        flight.setCheckinUrl("https://airlink.example/checkin/AL101");
        trip.setSegments(java.util.Collections.singletonList(flight));
        DecisionTreeActivity activity = openHelpCenter(trip);
        ListView questions = activity.findViewById(R.id.lv_questions);

        // The web check-in question's page offers the check-in, and its button opens the flight's check-in page.
        assertEquals("Web check-in", ((Question) questions.getAdapter().getItem(1)).getHeader());
        questions.performItemClick(null, 1, 1);
        Activity page = Robolectric.buildActivity(DecisionTreeDetailAcivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup buttons = page.findViewById(R.id.ll_bottom_container);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://airlink.example/checkin/AL101", opened.getDataString());
    }

    @Test
    public void theHelpCenterAsksForAHotelsOrAFlightsHelpByItsOwnProductCode() {
        // The hotel bookings send product 9, the flight offers product 1.
        assertTrue(com.jalrono.sdk.flight.base.common.FlightUrlBuilder.buildHelpUrl(1, ProductType.HOTEL.getProductValue()).endsWith("&productType=9"));
        assertTrue(com.jalrono.sdk.flight.base.common.FlightUrlBuilder.buildHelpUrl(1, ProductType.FLIGHT.getProductValue()).endsWith("&productType=1"));
    }

    /** The help center as the trip screen opens it for the trip, once its questions have loaded. */
    private static DecisionTreeActivity openHelpCenter(FlightItinerary trip) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecisionTreeActivity.class)
                .setAction(DecisionTreeActivity.Action.LOAD_FROM_PRODUCT.toString())
                .putExtra("KEY_PROVIDER_ID", trip.getProviderId())
                .putExtra("KEY_PRODUCT_TYPE", ProductType.FLIGHT)
                .putExtra("KEY_ITINERARY", trip);
        DecisionTreeActivity activity = Robolectric.buildActivity(DecisionTreeActivity.class, intent).setup().get();
        ListView questions = activity.findViewById(R.id.lv_questions);
        waitFor(() -> questions.getAdapter() != null);
        return activity;
    }

    /** Signs in with the account's password, as the login screen does; the login broadcast hands the session to flights. */
    private static void logIn() {
        AuthHostActivity host = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42",
                IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
        });
        AuthTestSupport.waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }

    /** Books the first DEL-BOM flight for the saved traveller and pays on the payment page; answers the payment screen. */
    private static FlightBookingPaymentWebViewActivity bookAndPay() throws Exception {
        return bookAndPay(bookingOfTheFirstFlight(searchDelhiToMumbai()));
    }

    /** Books the booking screen's fare for the saved travellers and pays on the payment page; answers the payment screen. */
    private static FlightBookingPaymentWebViewActivity bookAndPay(Intent booking) throws Exception {
        Intent payment = shadowOf(book(booking)).getNextStartedActivity();
        FlightBookingPaymentWebViewActivity paying = Robolectric.buildActivity(FlightBookingPaymentWebViewActivity.class, payment).setup().get();
        // The gateway charges the card; the page's Pay button posts to its done address and hands the answer to the app.
        HyperServices.setPaid(true);
        String page = ((FlightPaymentArguments) payment.getSerializableExtra("KEY_FLIGHT_PAYMENT_ARGUMENTS")).getUrl().split("\\?")[0];
        HttpURLConnection done = (HttpURLConnection) new URL(page + "/done").openConnection();
        done.setRequestMethod("POST");
        try (InputStream in = done.getInputStream()) {
            paying.paymentResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return paying;
    }

    /** The search form, as FlightSdk.startNewSearch opens it. */
    private static Intent newSearch() {
        return new Intent(RuntimeEnvironment.getApplication(), FlightsSdkActivity.class).setAction("ACTION_NEW_FLIGHT_SEARCH");
    }

    /** Opens my flight trips from the search form's menu and waits for the list. */
    private static ListView myFlightTrips() {
        FlightsSdkActivity form = Robolectric.buildActivity(FlightsSdkActivity.class, newSearch()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlightSearchFormFragment) {
                ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(102, 0);
            }
        }
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(FlightBookingListActivity.class.getName(), open.getComponent().getClassName());
        Activity trips = Robolectric.buildActivity(FlightBookingListActivity.class, open).setup().get();
        AuthTestSupport.waitFor(() -> trips.findViewById(R.id.ll_progress_container).getVisibility() == View.GONE);
        return trips.findViewById(R.id.lv_trips);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The wallet, started by the host through the manifest as the search form's listener starts it after its sign-in
     * check (nothing in the app calls it): the signed-in user's balance the server holds; signing out while it is open
     * loads it again and shows the server's refusal; its close button ends the screen.
     */
    @Test
    public void theWalletShowsTheSignedInUsersBalanceAndTheRefusalOnceSignedOut() throws Exception {
        logIn();
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_wallet_balance);
        waitFor(() -> balance.length() > 0);
        assertEquals("Wallet balance: \u20B9250", balance.getText().toString());

        IxiAuth.getInstance().clearSession();
        waitFor(() -> !balance.getText().toString().startsWith("Wallet balance"));
        assertEquals("Sign in to see your wallet", balance.getText().toString());

        wallet.findViewById(R.id.iv_wallet_close).performClick();
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void aPaidBookingIsConfirmedAndThenListedInMyFlightTrips() throws Exception {
        // A machine whose zone is not the airports'.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        logIn();
        FlightBookingPaymentWebViewActivity paying = bookAndPay();
        List<Intent> started = new ArrayList<>();
        AuthTestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(paying).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return !started.isEmpty() || paying.isFinishing();
        });
        Intent confirmed = started.get(started.size() - 1);
        assertEquals(FlightBookingConfirmationActivity.class.getName(), confirmed.getComponent().getClassName());
        Activity confirmation = Robolectric.buildActivity(FlightBookingConfirmationActivity.class, confirmed).setup().get();
        TextView heading = confirmation.findViewById(R.id.tv_callback_msg_heading);
        AuthTestSupport.waitFor(() -> "Booking Details".contentEquals(heading.getText()));
        assertEquals("FB1001", ((TextView) confirmation.findViewById(R.id.tv_trip_id)).getText().toString());
        // Its one flight has its PNR: nothing is pending.
        assertEquals(View.GONE, confirmation.findViewById(R.id.ll_pending_container).getVisibility());

        // The booking is a trip of the account now.
        ListView trips = myFlightTrips();
        assertEquals(3, trips.getAdapter().getCount());
        View trip = row(trips, 1);
        assertEquals("DEL", ((TextView) trip.findViewById(R.id.tv_origin_airport_code)).getText().toString());
        assertEquals("BOM", ((TextView) trip.findViewById(R.id.tv_dest_airport_code)).getText().toString());
        assertEquals("Trip to Mumbai", ((TextView) trip.findViewById(R.id.tv_trip_title)).getText().toString());
        // On the day picked, ten days ahead.
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DATE, 10);
        assertEquals(new java.text.SimpleDateFormat("d MMM").format(picked.getTime()),
                ((TextView) trip.findViewById(R.id.tv_trip_date)).getText().toString());
    }

    @Test
    public void aTripFromMyFlightTripsShowsItsETicketAndIsCancelledWithItsRefund() throws Exception {
        logIn();
        bookAndPay();
        ListView trips = myFlightTrips();
        trips.performItemClick(row(trips, 1), 1, trips.getAdapter().getItemId(1));
        Intent open = shadowOf((Activity) trips.getContext()).getNextStartedActivity();
        FlightBookingDetailActivity detail = Robolectric.buildActivity(FlightBookingDetailActivity.class, open).setup().get();
        // Its call button shows an icon, a button's size.
        assertNotNull(((android.widget.ImageView) detail.findViewById(R.id.fab_call)).getDrawable());
        assertTrue(detail.findViewById(R.id.fab_call).getWidth() < detail.getWindow().getDecorView().getWidth() / 2);
        // Its bar holds the trip's menu: the e-ticket, sharing and cancelling.
        android.view.Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Share", menu.findItem(103).getTitle().toString());
        assertTrue(menu.findItem(105).isVisible());
        // Its Refresh and Share, and the search form's Recent Searches, show on the bar's blue: no opaque pixel under 3:1.
        for (android.graphics.drawable.Drawable icon : new android.graphics.drawable.Drawable[] {
                ((android.widget.ImageView) menu.findItem(101).getActionView().findViewById(R.id.imageView)).getDrawable(),
                menu.findItem(103).getIcon(), detail.getDrawable(R.drawable.ifl_ic_recent_search)}) {
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) icon).getBitmap();
            int opaque = 0, faint = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    if (bitmap.getPixel(x, y) >>> 24 == 255) {
                        opaque++;
                        faint += androidx.core.graphics.ColorUtils.calculateContrast(bitmap.getPixel(x, y), 0xFF1565C0) < 3 ? 1 : 0;
                    }
                }
            }
            assertTrue(opaque > 0 && faint == 0);
        }

        // The e-ticket names the traveller and the airline's PNR of the flight.
        menu.performIdentifierAction(102, 0);
        Activity ticket = Robolectric.buildActivity(ETicketActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        AuthTestSupport.waitFor(() -> ticket.findViewById(R.id.eticket_pnr) != null);
        assertEquals("6E1001", ((TextView) ticket.findViewById(R.id.eticket_pnr)).getText().toString());
        assertEquals("Ms Asha Rao", ((TextView) ticket.findViewById(R.id.eticket_passenger_name)).getText().toString());

        // Sharing uploads the trip to the trip sync (its task runs before the marker queued after it).
        menu.performIdentifierAction(103, 0);
        java.util.concurrent.atomic.AtomicBoolean shared = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> shared.set(true));
        AuthTestSupport.waitFor(shared::get);

        // A low-cost fare gets its taxes back.
        menu.performIdentifierAction(105, 0);
        AuthTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("Cancel booking FB1001\\? \u20B9\\d+ of \u20B9\\d+ will be refunded\\."));
        int paid = Integer.parseInt(message.replaceAll(".* of \u20B9(\\d+) .*", "$1"));
        assertEquals(paid * 18 / 100, Integer.parseInt(message.replaceAll(".*\u20B9(\\d+) of.*", "$1")));
        List<Intent> cancelled = new ArrayList<>();
        LocalBroadcastManager.getInstance(detail).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cancelled.add(intent);
            }
        }, new IntentFilter("com.jalrono.flightsdk.TRIP_CANCELLED"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AuthTestSupport.waitFor(() -> !cancelled.isEmpty());
        // The refreshed trip reads cancelled, though the phone's shared copy did not: Cancel is no longer offered.
        AuthTestSupport.waitFor(() -> menu.findItem(105) != null && !menu.findItem(105).isVisible());

        // My trips has no upcoming trip now: it is among the previous ones, cancelled.
        ListView again = myFlightTrips();
        assertEquals(4, again.getAdapter().getCount());
        again.performItemClick(row(again, 2), 2, again.getAdapter().getItemId(2));
        AuthTestSupport.waitFor(() -> again.getAdapter().getCount() == 5);
        assertEquals("CANCELLED", ((TextView) row(again, 3).findViewById(R.id.tv_trip_booking_status)).getText().toString());
    }

    @Test
    public void theETicketShowsOnceAfterTheScreenTurns() {
        // A DEL-BOM flight in ten days, as the trip screen's menu hands it to the e-ticket.
        FlightItinerary trip = new FlightItinerary();
        com.jalrono.sdk.flight.base.entity.trip.FlightSegment flight = new com.jalrono.sdk.flight.base.entity.trip.FlightSegment();
        flight.setDepartAirportCode("DEL");
        flight.setArriveAirportCode("BOM");
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        flight.setScheduledDeparture(depart.getTime());
        depart.add(Calendar.HOUR_OF_DAY, 2);
        flight.setScheduledArrival(depart.getTime());
        trip.setSegments(java.util.Collections.singletonList(flight));
        org.robolectric.android.controller.ActivityController<ETicketActivity> ticket = Robolectric.buildActivity(ETicketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ETicketActivity.class).putExtra("com.jalrono.mypnr.TRIP", trip)).setup();

        ticket.recreate();
        int shown = 0;
        for (Fragment fragment : ticket.get().getSupportFragmentManager().getFragments()) {
            shown += fragment instanceof com.jalrono.sdk.flight.ui.booking.fragment.ETicketFragment ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** A round trip for two adults and a child: its results read each flight's stops and mark the picked flights, whose pair the fare bar and BOOK follow after another onward pick; its trip, both flights open, scrolls to its end. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h820dp")
    public void aFamilysRoundTripIsListedReadablyAndItsTripScrollsToTheLastTraveller() throws Exception {
        logIn();
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        Calendar back = (Calendar) depart.clone();
        back.add(Calendar.DATE, 3);
        Activity results = results(new FlightSearchRequest.Builder()
                .departAirport("DEL").arriveAirport("BOM").departDate(depart.getTime()).returnDate(back.getTime())
                .adultCount(2).childCount(1).travelClass(TravelClass.ECONOMY).build());
        RecyclerView outbound = results.findViewById(R.id.rv_outbound_flights);
        RecyclerView inbound = results.findViewById(R.id.rv_inbound_flights);
        outbound.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        inbound.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In each half of the split list, every row's stops read on one line of their own, under the flight and its duration.
        for (RecyclerView half : new RecyclerView[] {outbound, inbound}) {
            assertTrue(half.getChildCount() > 0);
            for (int i = 0; i < half.getChildCount(); i++) {
                TextView stops = half.getChildAt(i).findViewById(R.id.tv_stops);
                View duration = half.getChildAt(i).findViewById(R.id.tv_duration);
                int[] at = new int[2];
                int[] beside = new int[2];
                stops.getLocationInWindow(at);
                duration.getLocationInWindow(beside);
                assertEquals("non-stop", stops.getText().toString());
                assertTrue(stops.getWidth() > 0 && stops.getLineCount() == 1 && at[1] >= beside[1] + duration.getHeight());
            }
            // The picked row (the first) is tinted apart from the others.
            assertTrue(half.getChildAt(0).isSelected() && !half.getChildAt(1).isSelected());
            assertTrue(((android.graphics.drawable.ColorDrawable) half.getChildAt(0).getBackground().getCurrent()).getColor()
                    != ((android.graphics.drawable.ColorDrawable) half.getChildAt(1).getBackground().getCurrent()).getColor());
        }

        // Another onward flight picked after the pair: the bar's fare and BOOK are those of the two tinted rows.
        View bar = results.findViewById(R.id.fare_summary_container);
        // The bar sits at the foot of the screen, the lists filling the space above it.
        View content = results.findViewById(android.R.id.content);
        int[] barAt = new int[2];
        int[] contentAt = new int[2];
        bar.getLocationInWindow(barAt);
        content.getLocationInWindow(contentAt);
        assertEquals(contentAt[1] + content.getHeight(), barAt[1] + bar.getHeight());
        // With no earn badge, BOOK still stands at the bar's right end.
        assertEquals(bar.getWidth() - bar.getPaddingRight(), results.findViewById(R.id.btn_book_now).getRight());
        String pairFare = ((TextView) bar.findViewById(R.id.tv_fare)).getText().toString();
        outbound.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View[] tinted = new View[2];
        for (int half = 0; half < 2; half++) {
            RecyclerView list = half == 0 ? outbound : inbound;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).isSelected()) tinted[half] = list.getChildAt(i);
            }
        }
        String tintedFare = ((TextView) tinted[1].findViewById(R.id.tv_fare)).getText().toString();
        assertTrue(outbound.getChildAt(1) == tinted[0] && !tintedFare.equals(pairFare));
        assertEquals(tintedFare, ((TextView) bar.findViewById(R.id.tv_fare)).getText().toString());
        results.findViewById(R.id.btn_book_now).performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        // The detail's fare bar too: with no earn badge, BOOK stands at the bar's right end.
        Activity detailScreen = Robolectric.buildActivity(FlightsSdkActivity.class, detail).setup().get();
        View detailBar = detailScreen.findViewById(R.id.fare_summary_container);
        assertEquals(detailBar.getWidth() - detailBar.getPaddingRight(), detailBar.findViewById(R.id.btn_book_now).getRight());
        IFlightResult result = (IFlightResult) detail.getSerializableExtra("KEY_FLIGHT_RESULT");
        com.jalrono.sdk.flight.base.entity.ReturnFlightResult booked = (com.jalrono.sdk.flight.base.entity.ReturnFlightResult) result;
        assertEquals(((TextView) tinted[0].findViewById(R.id.tv_flight_number)).getText().toString(),
                booked.getOutboundFlightCombination().getFlights().get(0).getCode());
        assertEquals(((TextView) tinted[1].findViewById(R.id.tv_flight_number)).getText().toString(),
                booked.getInboundFlightCombination().getFlights().get(0).getCode());
        assertEquals(tintedFare, String.valueOf(FlightUtils.getCheapestFare(result).getEffectiveFare()));
        String[][] family = {{"Ms", "Asha", "ADULT", "35"}, {"Mr", "Ravi", "ADULT", "37"}, {"Miss", "Mira", "CHILD", "6"}};
        for (String[] member : family) {
            Calendar born = Calendar.getInstance();
            born.add(Calendar.YEAR, -Integer.parseInt(member[3]));
            PassengerProfile profile = new PassengerProfile();
            profile.setTitle(member[0]);
            profile.setFirstName(member[1]);
            profile.setLastName("Rao");
            profile.setTravellerType(member[2]);
            profile.setDob(new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH).format(born.getTime()));
            TravelDatabaseHelper.saveProfile(RuntimeEnvironment.getApplication(), profile);
        }
        bookAndPay(new Intent(RuntimeEnvironment.getApplication(), FlightBookingActivity.class)
                .putExtra("KEY_FLIGHT_SEARCH_RESPONSE", detail.getSerializableExtra("KEY_SEARCH_RESPONSE"))
                .putExtra("KEY_FLIGHT_RESULT", result).putExtra("KEY_FLIGHT_FARE", FlightUtils.getCheapestFare(result)));
        ListView trips = myFlightTrips();
        trips.performItemClick(row(trips, 1), 1, trips.getAdapter().getItemId(1));
        FlightBookingDetailActivity trip = Robolectric.buildActivity(FlightBookingDetailActivity.class,
                shadowOf((Activity) trips.getContext()).getNextStartedActivity()).setup().get();
        ViewGroup travellers = trip.findViewById(R.id.ll_pax_list);
        AuthTestSupport.waitFor(() -> travellers.getChildCount() == 3);
        // The return flight opened as well as the onward one, the trip is longer than the screen: scrolled to its end,
        // the last traveller and the disclaimer show whole.
        ((ViewGroup) trip.findViewById(R.id.ll_return_segment_list)).getChildAt(0).findViewById(R.id.cv_collapsed_trip_row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View end = trip.findViewById(R.id.tl_disclaimer);
        end.requestRectangleOnScreen(new android.graphics.Rect(0, 0, end.getWidth(), end.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View last = travellers.getChildAt(2);
        assertEquals("Miss Mira Rao", ((TextView) last.findViewById(R.id.eticket_passenger_name)).getText().toString());
        for (View shown : new View[] {last, end}) {
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(shown.getHeight() > 0 && shown.getGlobalVisibleRect(seen) && seen.height() == shown.getHeight());
        }
    }

    /** Opens an airport of the home's flight form, types into its picker and picks the airport with the code. */
    private static void pickHomeAirport(FragmentActivity home, int field, String typed, String code) throws InterruptedException {
        home.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.et_search)).setText(typed);
        RecyclerView airports = home.findViewById(R.id.rv_airports);
        View[] row = new View[1];
        waitFor(() -> {
            airports.measure(0, 0);
            airports.layout(0, 0, 1080, 2000);
            for (int i = 0; i < airports.getChildCount(); i++) {
                TextView shown = airports.getChildAt(i).findViewById(R.id.text_view_airport_code);
                if (shown.getText().toString().equals(code)) {
                    row[0] = airports.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static com.jalrono.train.ixitrain.home.home.forms.flight.FlightSearchFormFragment homeForm(FragmentActivity home) {
        com.jalrono.train.ixitrain.home.home.forms.flight.FlightSearchFormFragment form =
                new com.jalrono.train.ixitrain.home.home.forms.flight.FlightSearchFormFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        return form;
    }

    @Test
    public void theHomeFlightFormFindsAirportsTakesTravellersClassAndDatesAndOpensTheResults() throws Exception {
        // Nothing in the app adds the home's flight form yet: a plain screen hosts it and hands it the
        // travellers screen's answer, which that screen returns to the activity.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.jalrono.train.ixitrain.home.home.forms.flight.FlightSearchFormFragment form = homeForm(home);
        pickHomeAirport(home, R.id.layout_from_airport, "delhi", "DEL");
        pickHomeAirport(home, R.id.layout_to_airport, "mumbai", "BOM");
        View from = home.findViewById(R.id.layout_from_airport);
        assertEquals("DEL", ((TextView) from.findViewById(R.id.text_view_airport_code)).getText().toString());
        assertEquals("Indira Gandhi International Airport",
                ((TextView) from.findViewById(R.id.text_view_airport_name)).getText().toString());

        // Two adults in business class.
        home.findViewById(R.id.layout_traveller).performClick();
        TravellerAndClassSelectionActivity travellers = Robolectric.buildActivity(TravellerAndClassSelectionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewGroup) travellers.findViewById(R.id.np_adults)).getChildAt(1).performClick();
        travellers.findViewById(R.id.radiobutton_business).performClick();
        shadowOf(travellers).clickMenuItem(R.id.done);
        form.onActivityResult(2, Activity.RESULT_OK, shadowOf(travellers).getResultIntent());
        assertEquals("2 Travellers", ((TextView) home.findViewById(R.id.text_view_adult_name)).getText().toString());
        assertEquals("Business", ((TextView) home.findViewById(R.id.text_view_travel_type_desc)).getText().toString());

        // The date opens the fare calendar of the route, whose date comes back to the form.
        home.findViewById(R.id.layout_flight_search_date).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult calendarOpened = shadowOf(home).getNextStartedActivityForResult();
        FlightCalendarActivity calendar = Robolectric.buildActivity(FlightCalendarActivity.class, calendarOpened.intent).setup().get();
        TextView green = calendar.findViewById(R.id.tv_green_range);
        waitFor(() -> green.getText().length() > 0);
        assertTrue(green.getText().toString(), green.getText().toString().matches("\u20B9\\d+\\+"));
        shadowOf(calendar).clickMenuItem(1);
        shadowOf(home).receiveResult(calendarOpened.intent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        assertEquals(new java.text.SimpleDateFormat("E, dd MMM", java.util.Locale.getDefault()).format(new Date()),
                ((TextView) home.findViewById(R.id.text_view_flight_search_depart_date)).getText().toString());

        // The search opens the flight results on the form's search, which polls and lists the route's flights.
        home.findViewById(R.id.button_flight_search_submit).performClick();
        Intent results = null;
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            results = FlightsActivity.ActionNames.RESULTS_FLIGHT_SEARCH.equals(next.getAction()) ? next : results;
        }
        FlightSearchRequest searched = (FlightSearchRequest) results.getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST");
        assertEquals("DEL", searched.getDepartAirportCode());
        assertEquals("BOM", searched.getArriveAirportCode());
        assertEquals(2, searched.getAdultCount());
        assertEquals(TravelClass.BUSINESS, searched.getTravelClass());
        Activity listed = Robolectric.buildActivity(FlightsSdkActivity.class, results).setup().get();
        waitFor(() -> listed.findViewById(R.id.pb_polling) != null
                && listed.findViewById(R.id.pb_polling).getVisibility() == View.GONE);
        assertEquals(4, ((RecyclerView) listed.findViewById(R.id.rv_outbound_flights)).getAdapter().getItemCount());

        // The form opens again on the route last searched.
        FragmentActivity later = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        homeForm(later);
        TextView origin = later.findViewById(R.id.layout_from_airport).findViewById(R.id.text_view_airport_code);
        waitFor(() -> origin.getText().toString().equals("DEL"));
        assertEquals("DEL", origin.getText().toString());
        assertEquals("BOM", ((TextView) later.findViewById(R.id.layout_to_airport).findViewById(R.id.text_view_airport_code))
                .getText().toString());
        assertEquals("2 Travellers", ((TextView) later.findViewById(R.id.text_view_adult_name)).getText().toString());
    }

    @Test
    public void theHomeFormsTravellersKeepNineSeatsAndAnInfantToEachAdult() throws Exception {
        // As the form opens it for two adults in economy.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TravellerAndClassSelectionActivity.class)
                .putExtra("KEY_ARGUMENTS", new TravellerAndClassSelectionActivity.Arguments(
                        com.jalrono.lib.flights.entity.common.TravelClass.ECONOMY, 2, 0, 0));
        TravellerAndClassSelectionActivity travellers =
                Robolectric.buildActivity(TravellerAndClassSelectionActivity.class, open).setup().get();
        ViewGroup adults = travellers.findViewById(R.id.np_adults);
        ViewGroup children = travellers.findViewById(R.id.np_children);
        ViewGroup infants = travellers.findViewById(R.id.np_infants);
        // Infants (0 to 4): no more than the two adults.
        assertTrue(infants.getChildAt(2).isEnabled());
        assertTrue(!infants.getChildAt(3).isEnabled());

        // Seven children leave room for no more adults and no infant.
        children.getChildAt(7).performClick();
        assertTrue(adults.getChildAt(1).isEnabled());
        assertTrue(!adults.getChildAt(2).isEnabled());
        assertTrue(!infants.getChildAt(1).isEnabled());
        shadowOf(travellers).clickMenuItem(R.id.done);
        TravellerAndClassSelectionActivity.Arguments chosen = (TravellerAndClassSelectionActivity.Arguments)
                shadowOf(travellers).getResultIntent().getSerializableExtra("KEY_ARGUMENTS");
        assertEquals(2, chosen.getAdultTraveller());
        assertEquals(7, chosen.getChildrenTraveller());
        assertEquals(0, chosen.getInfantTraveller());
    }

    @Test
    public void theHomeFormRefusesTheSameAirportBothWays() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        homeForm(home);
        pickHomeAirport(home, R.id.layout_from_airport, "delhi", "DEL");
        TextView destination = home.findViewById(R.id.layout_to_airport).findViewById(R.id.text_view_airport_code);
        String before = destination.getText().toString();
        pickHomeAirport(home, R.id.layout_to_airport, "delhi", "DEL");
        assertEquals(home.getString(R.string.error_depart_arrival_same), ShadowToast.getTextOfLatestToast());
        assertEquals(before, destination.getText().toString());
        assertTrue(!"DEL".equals(before));
    }

    @Test
    public void theHomeFormsAirportPickerOffersTheAirportsNearTheUser() throws Exception {
        // The user, in Pune, lets the app read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location pune = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        pune.setLatitude(18.5204);
        pune.setLongitude(73.8567);
        pune.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(pune);

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        homeForm(home);
        home.findViewById(R.id.layout_from_airport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView airports = home.findViewById(R.id.rv_airports);
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            airports.measure(0, 0);
            airports.layout(0, 0, 1080, 4000);
            shown.clear();
            for (int i = 0; i < airports.getChildCount(); i++) {
                View row = airports.getChildAt(i);
                TextView code = row.findViewById(R.id.text_view_airport_code);
                shown.add(code.getVisibility() == View.VISIBLE ? code.getText().toString()
                        : ((TextView) row.findViewById(R.id.text_view_airport_name)).getText().toString());
            }
            return shown.contains(home.getString(R.string.nearby_airports));
        });
        // Nearest first: Pune, then Mumbai and Goa; the popular airports follow.
        int nearby = shown.indexOf(home.getString(R.string.nearby_airports));
        assertEquals(java.util.Arrays.asList("PNQ", "BOM", "GOI"), shown.subList(nearby + 1, nearby + 4));
        airports.getChildAt(nearby + 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PNQ", ((TextView) home.findViewById(R.id.layout_from_airport)
                .findViewById(R.id.text_view_airport_code)).getText().toString());
    }

    /** The booking form's "add" entry opens the passenger form; the passenger saved there is kept and picked. */
    @Test
    public void aTravellerAddedFromTheBookingFormIsSavedAndPicked() throws Exception {
        Intent booking = bookingOfTheFirstFlight(searchDelhiToMumbai());
        FlightBookingActivity activity = Robolectric.buildActivity(FlightBookingActivity.class, booking).setup().get();
        Spinner traveller = (Spinner) ((ViewGroup) activity.findViewById(R.id.ll_pax_spinner_container)).getChildAt(0);
        // Picked as the dropdown's dialog picks it (the host's one-argument call reports the pick twice).
        traveller.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.getSupportFragmentManager().findFragmentByTag(AddFlightPaxFragment.CANONICAL_NAME).getView();
        assertEquals("(12+ yrs)", ((TextView) form.findViewById(R.id.tv_years)).getText().toString());
        ((EditText) form.findViewById(R.id.et_booking_first_name)).setText("Ravi");
        ((EditText) form.findViewById(R.id.et_booking_last_name)).setText("Kumar");
        ((EditText) form.findViewById(R.id.et_booking_dob)).setText("12/05/1988");
        form.findViewById(R.id.btn_save).performClick();

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AddFlightPaxFragment.CANONICAL_NAME) == null);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(AddFlightPaxFragment.CANONICAL_NAME));
        PassengerProfile picked = (PassengerProfile) traveller.getSelectedItem();
        assertEquals("Ravi Kumar", picked.getFirstName() + " " + picked.getLastName());
        // The dropdown shows the picked name in a colour that reads on the page.
        TextView shown = traveller.getSelectedView().findViewById(R.id.tv_dropdown_row_item);
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("Ravi Kumar"));
        assertTrue(android.graphics.Color.luminance(shown.getCurrentTextColor()) < 0.3f);
    }

    /** The contact's country code is picked from the country list the booking form opens. */
    @Test
    public void theContactsCountryCodeIsPickedFromTheCountryList() throws Exception {
        FlightBookingActivity activity = Robolectric.buildActivity(FlightBookingActivity.class,
                bookingOfTheFirstFlight(searchDelhiToMumbai())).setup().get();
        activity.findViewById(R.id.et_isd_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.jalrono.sdk.flight.ui.common.CountriesDialogFragment.CANONICAL_NAME))
                .getDialog().findViewById(R.id.lv_countries);
        int row = 0;
        while (!"United Kingdom".equals(((TextView) countries.getAdapter().getView(row, null, countries)
                .findViewById(R.id.country_name)).getText().toString())) {
            row++;
        }
        countries.performItemClick(null, row, row);
        assertEquals("+44", ((EditText) activity.findViewById(R.id.et_isd_code)).getText().toString());
    }

    /** The flight library's environment broadcasts, as Android delivers them, point its addresses at another server. */
    @Test
    public void theEnvironmentBroadcastsPointTheFlightLibraryAtAnotherServer() {
        String baseUrl = System.clearProperty("trainapp.base_url");
        Context context = RuntimeEnvironment.getApplication();
        try {
            context.sendBroadcast(new Intent("com.jalrono.flights.sdk.SWITCH_ENVIRONMENT").setPackage(context.getPackageName())
                    .putExtra("scheme", "http").putExtra("host", "flights.test").putExtra("edgehost", "edge.test")
                    .putExtra("imagehost", "images.test"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://flights.test", NetworkConfig.getBaseUrl());
            assertEquals("http://edge.test", NetworkConfig.getEdgeUrl());
            assertEquals("http://images.test", NetworkConfig.getImageUrl());

            context.sendBroadcast(new Intent(context, EnvironmentChangeReceiver.class)
                    .putExtra("KEY_ENVIRONMENT_OBJ", com.jalrono.lib.utils.NetworkUtils.Environment.PROD));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://www.flights.example", NetworkConfig.getBaseUrl());
        } finally {
            NetworkConfig.setScheme("https");
            NetworkConfig.setHost("www.flights.example");
            NetworkConfig.setEdgeHost("edge.flights.example");
            NetworkConfig.setImageHost("images.flights.example/node_image");
            if (baseUrl != null) {
                System.setProperty("trainapp.base_url", baseUrl);
            }
        }
    }

    /** A card is saved and read through the fare page's bridge only on a page of the flight host, not on the provider's page it leads to. */
    @Test
    public void onlyAPageOfTheFlightHostSavesAndReadsTheCard() {
        FlightWebViewActivity page = Robolectric.buildActivity(FlightWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), FlightWebViewActivity.class)
                .putExtra("KEY_SEARCH_REQUEST", com.jalrono.sdk.flight.base.entity.FlightSearchRequest.build(new Airport("DEL", "Delhi"),
                        new Airport("BOM", "Mumbai"), new Date(), null, 1, 0, 0, TravelClass.ECONOMY))
                .putExtra("KEY_URL", server.baseUrl() + "/redirect.ixi?mobile=true")).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.baseUrl() + "/pay", null);
        page.saveCreditCard("{\"ccNumber\":\"5500000000000004\"}");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://booking.provider.example/pay", null);
        page.saveCreditCard("{\"ccNumber\":\"4111111111111111\"}");

        assertEquals("", page.getCreditCard(AppUtils.getClientKey(page)));
        assertEquals("5500000000000004", PreferenceManager.getDefaultSharedPreferences(page).getString("ccNumber", null));
    }
}
