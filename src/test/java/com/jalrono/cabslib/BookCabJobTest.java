package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.cabslib.booking.BaseBookingFragment;
import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.fragment.SurchargeConfirmationFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.cabslib.search.fragments.PlacesAutoCompleterFragment;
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

        // The booking screen, with the request and the cab the search hands on.
        CabHostActivity booking = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        BaseBookingFragment bookingFragment = BaseBookingFragment.newInstance(search.selectedRequest, search.selectedCab);
        booking.show(bookingFragment, BaseBookingFragment.TAG);
        return bookingFragment;
    }

    /** The provider's sign-in page leads back to the app with a code, once the rider has signed in. */
    static void signInWithProvider(CabHostActivity host) {
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        ProviderAuthenticationActivity signIn = Robolectric.buildActivity(ProviderAuthenticationActivity.class, asked.intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        CabsTestSupport.webClient(page).shouldOverrideUrlLoading(page, "https://www.travelapp.example/cabs?code=granted-to-asha");
        CabsTestSupport.waitFor(signIn::isFinishing);
        shadowOf(host).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    static Booking lastBooking(CabHostActivity host) {
        for (int i = host.events.size() - 1; i >= 0; i--) {
            if (host.events.get(i) instanceof Booking) {
                return (Booking) host.events.get(i);
            }
        }
        return null;
    }

    @Test
    public void premierIsBookedAfterTheProvidersSignInAndTheSurgeConfirmation() {
        BaseBookingFragment booking = bookingScreen("Premier");
        CabHostActivity host = (CabHostActivity) booking.getActivity();
        CabBookingControllerService service = CabsTestSupport.bookingService();
        booking.getView().findViewById(R.id.tv_confirm_booking).performClick();

        signInWithProvider(host);
        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(() -> lastBooking(host) != null);
        Booking surge = lastBooking(host);
        assertEquals(Booking.BookingStatus.SURGE_PRICING, surge.getBookingStatus());
        assertEquals("1.5x", surge.getSurchargeText());

        // The surge page, as the booking screen opens it, accepted by the rider.
        Intent surgeIntent = new Intent(RuntimeEnvironment.getApplication(), SurchargeConfirmationActivity.class)
                .putExtra("KEY_PROVIDER_ID", surge.getProviderId()).putExtra("KEY_SURGE_CONFIRM_URL", surge.getSurgeConfirmUrl());
        SurchargeConfirmationActivity confirm = Robolectric.buildActivity(SurchargeConfirmationActivity.class, surgeIntent).setup().get();
        WebView page = (WebView) confirm.getSupportFragmentManager().findFragmentByTag(SurchargeConfirmationFragment.TAG).getView();
        Matcher accept = Pattern.compile("href=\"([^\"]+)\"").matcher(CabsTestSupport.page(shadowOf(page).getLastLoadedUrl()));
        accept.find();
        CabsTestSupport.webClient(page).shouldOverrideUrlLoading(page, accept.group(1));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        booking.onSurgeConfirmed(shadowOf(confirm).getResultIntent().getStringExtra("KEY_SURGE_CONFIRMATION_ID"));

        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(() -> lastBooking(host) != surge);
        Booking booked = lastBooking(host);
        assertEquals(Booking.BookingStatus.CALL_DRIVER, booked.getBookingStatus());
        assertEquals(surge.getBookingId(), booked.getBookingId());
        assertEquals("Sunil Yadav", booked.getDriverName());
        assertEquals("DL 3C CD 5678", booked.getCabNumber());
        assertNotNull(booked.getEta());
        assertEquals(booked.getBookingId(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("KEY_ACTIVE_BOOKING", null));
    }
}
