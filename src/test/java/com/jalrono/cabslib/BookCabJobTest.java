package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalrono.cabslib.booking.BaseBookingFragment;
import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.fragment.SurchargeConfirmationFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.cabslib.search.fragments.PlacesAutoCompleterFragment;
import com.jalrono.train.ixitrain.cabs.BookCabActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;
import com.jalrono.train.ixitrain.cabs.SurchargeConfirmationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Booking a cab chosen in the search: the provider's sign-in when it asks for one, its surge
 * confirmation, then the booking with its driver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CabsTestSupport.NoNameGeocoder.class)
public class BookCabJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = CabsTestSupport.start();
    }

    @After
    public void tearDown() {
        CabsTestSupport.stop(server);
    }

    /** The booking screen for a cab chosen in a search from Connaught Place to India Gate. */
    static BaseBookingFragment bookingScreen(String cab) {
        CabsTestSupport.locate(28.6318, 77.2170);
        CabHostActivity search = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(search);
        CabSearchFragment fragment = CabSearchJobTest.searchFromHere(search);
        CabSearchJobTest.typeAndChoose(CabSearchJobTest.openPlaces(search, fragment.getView().findViewById(R.id.rl_drop_address),
                PlacesAutoCompleterFragment.STATE_KEY_ONE), "india gate");
        RecyclerView results = fragment.getView().findViewById(R.id.recycler_view);
        CabsTestSupport.waitFor(() -> CabSearchJobTest.fares(CabsTestSupport.texts(results)) == 4);
        int row = 0;
        while (!cab.equals(CabsTestSupport.texts(results.getChildAt(row)).get(0))) {
            row++;
        }
        results.getChildAt(row).performClick();

        // The booking screen, as the results screen opens it with the request and the cab the search hands on.
        Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.cabs.BookCabActivity")
                .putExtra("KEY_CAB_SEARCH_REQUEST", search.selectedRequest).putExtra("KEY_CAB_RESULT", search.selectedCab);
        BookCabActivity booking = Robolectric.buildActivity(BookCabActivity.class, open).setup().get();
        return (BaseBookingFragment) booking.getSupportFragmentManager().findFragmentByTag(BaseBookingFragment.TAG);
    }

    /** The provider's sign-in page leads back to the app with a code, once the rider has signed in. */
    static void signInWithProvider(Activity host) {
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        ProviderAuthenticationActivity signIn = Robolectric.buildActivity(ProviderAuthenticationActivity.class, asked.intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        CabsTestSupport.webClient(page).shouldOverrideUrlLoading(page, "https://www.travelapp.example/cabs?code=granted-to-asha");
        CabsTestSupport.waitFor(signIn::isFinishing);
        shadowOf(host).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void premierIsBookedAfterTheProvidersSignInAndTheSurgeConfirmation() {
        BaseBookingFragment booking = bookingScreen("Premier");
        BookCabActivity screen = (BookCabActivity) booking.getActivity();
        CabBookingControllerService service = CabsTestSupport.bookingService();
        booking.getView().findViewById(R.id.tv_confirm_booking).performClick();

        signInWithProvider(screen);
        CabsTestSupport.runStartedService(service);
        // The fare is surged: the screen opens the provider's surge page, which the rider accepts.
        ShadowActivity.IntentForResult[] asked = {null};
        CabsTestSupport.waitFor(() -> {
            for (ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult(); next != null && asked[0] == null;
                    next = shadowOf(screen).getNextStartedActivityForResult()) {
                asked[0] = SurchargeConfirmationActivity.class.getName().equals(next.intent.getComponent().getClassName()) ? next : null;
            }
            return asked[0] != null;
        });
        ShadowActivity.IntentForResult surge = asked[0];
        SurchargeConfirmationActivity confirm = Robolectric.buildActivity(SurchargeConfirmationActivity.class, surge.intent).setup().get();
        WebView page = (WebView) confirm.getSupportFragmentManager().findFragmentByTag(SurchargeConfirmationFragment.TAG).getView();
        String surgePage = CabsTestSupport.page(shadowOf(page).getLastLoadedUrl());
        assertTrue(surgePage.contains("Fares are 1.5x for high demand"));
        Matcher accept = Pattern.compile("href=\"([^\"]+)\"").matcher(surgePage);
        accept.find();
        CabsTestSupport.webClient(page).shouldOverrideUrlLoading(page, accept.group(1));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(screen).receiveResult(surge.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        // Booked: the booking screen closes and opens the ride's tracking, the ride kept as the rider's active one, with its driver.
        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(screen::isFinishing);
        Intent tracking = shadowOf(screen).getNextStartedActivity();
        while (tracking != null && !RideTrackingActivity.class.getName().equals(tracking.getComponent().getClassName())) {
            tracking = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(tracking);
        Booking booked = (Booking) tracking.getSerializableExtra("KEY_BOOKING");
        assertEquals(Booking.BookingStatus.CALL_DRIVER, booked.getBookingStatus());
        assertEquals("Sunil Yadav", booked.getDriverName());
        assertEquals("DL 3C CD 5678", booked.getCabNumber());
        assertNotNull(booked.getEta());
        assertEquals(booked.getBookingId(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("KEY_ACTIVE_BOOKING", null));
    }

    @Test
    public void aBookingConfirmedAgainAfterCancellingShowsItsAnswer() {
        BaseBookingFragment booking = bookingScreen("Mini");
        CabBookingControllerService service = CabsTestSupport.bookingService();
        // The rider's earlier ride keeps City Ride's one Mini busy.
        CabsTestSupport.rideBooked();
        android.view.View confirm = booking.getView().findViewById(R.id.tv_confirm_booking);
        confirm.performClick();
        CabsTestSupport.runStartedService(service);
        booking.getView().findViewById(R.id.tv_booking_progress_cancel).performClick();

        // Confirmed again while the service stays bound: the screen shows the provider's answer.
        confirm.performClick();
        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(() -> "No Mini is free near you".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBookingThatFailsAfterItsScreenIsGoneIsDropped() {
        BaseBookingFragment booking = bookingScreen("Mini");
        BookCabActivity screen = (BookCabActivity) booking.getActivity();
        CabBookingControllerService service = CabsTestSupport.bookingService();
        // The rider's two earlier rides keep City Ride's Minis busy.
        CabsTestSupport.rideBooked();
        CabsTestSupport.rideBooked();
        booking.getView().findViewById(R.id.tv_confirm_booking).performClick();
        CabsTestSupport.runStartedService(service);

        // The screen goes (the rider turned the phone, or the system closed it) before the provider's refusal arrives.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
            CabsTestSupport.idleFor(16);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
