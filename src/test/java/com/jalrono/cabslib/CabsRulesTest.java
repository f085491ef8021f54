package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CabBookingStatus;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.booking.models.CancelCabResponse;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.cabslib.search.CabSearchEngine;
import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.cabslib.search.fragments.PlacesAutoCompleterFragment;
import com.jalrono.cabslib.search.models.CabPollingResult;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchFilters;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.task.PollingResultTask;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.common.AuthError;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.CabRoutes;
import stubserver.StubServer;

/** The rules the cab jobs rest on: where a search runs, which drops count, who may book and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CabsTestSupport.NoNameGeocoder.class)
public class CabsRulesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = CabsTestSupport.start();
    }

    @After
    public void tearDown() {
        CabsTestSupport.stop(server);
    }

    /** The cabs of a search from Connaught Place to India Gate, read as the search screen's tasks read them. */
    private static List<CabResult> cabs() {
        CabSearchRequest request = new CabSearchRequest(28.6315, 77.2167, "Connaught Place, New Delhi", ProductType.INTRACITY);
        request.setDestinationAddress("India Gate, New Delhi");
        request.setDestinationLatitude(28.6129);
        request.setDestinationLongitude(77.2295);
        CabSearchFilters search = new CabSearchEngine().search(request);
        Map<Long, CabProvider> providers = new HashMap<>();
        for (CabProvider provider : search.getProviders()) {
            providers.put(provider.getCabProviderId(), provider);
        }
        List<CabResult> cabs = new ArrayList<>();
        for (int round = 0; round < 2; round++) {
            CabPollingResult poll = PollingResultTask.loadPollingResult(search.getSessionId(), "208,202", providers, request,
                    RuntimeEnvironment.getApplication(), search.getFilters());
            cabs.addAll(poll.getCabResults());
        }
        for (CabResult cab : cabs) {
            cab.setTypeId(cab.getDisplayName().toLowerCase());
        }
        return cabs;
    }

    private static BookCabRequest request(List<CabResult> cabs, String name) {
        for (CabResult cab : cabs) {
            if (name.equals(cab.getDisplayName())) {
                return BookCabRequest.buildFromSearch(RuntimeEnvironment.getApplication(), requestOf(), cab, false);
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static CabSearchRequest requestOf() {
        CabSearchRequest request = new CabSearchRequest(28.6315, 77.2167, "Connaught Place, New Delhi", ProductType.INTRACITY);
        request.setDestinationAddress("India Gate, New Delhi");
        request.setDestinationLatitude(28.6129);
        request.setDestinationLongitude(77.2295);
        return request;
    }

    /** Books through the service and returns what it reported. */
    private static Object book(CabBookingControllerService service, BookCabRequest request) {
        List<Object> reported = new ArrayList<>();
        service.setBookingCallback(new CabBookingControllerService.BookingCallback() {
            public void onBookingStarted() {
            }

            public void onProgress(CabBookingControllerService.BookingProgress progress) {
            }

            public void onBookingConfirmed(Booking booking) {
                reported.add(booking);
            }

            public void onBookingWaiting(Booking booking, String bookingInfo) {
            }

            public void onBookingFailed(CabBookingStatus error) {
                reported.add(error);
            }

            public void onSurgePricing(Booking booking) {
                reported.add(booking);
            }

            public void onBookingRejected(Booking booking) {
                reported.add(booking);
            }
        });
        service.bookCab(request);
        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(() -> !reported.isEmpty());
        return reported.get(0);
    }

    private static CancelCabResponse cancel(CabBookingControllerService service, Booking booking) {
        List<Object> reported = new ArrayList<>();
        service.setCancelCallback(new CabBookingControllerService.CancelCallback() {
            public void onCancelStarted() {
            }

            public void onCancelled(CancelCabResponse response) {
                reported.add(response);
            }

            public void onCancelFailed(AuthError error) {
                reported.add(error);
            }
        });
        service.cancelCab(CancelCabRequest.buildFromBooking(booking));
        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(() -> !reported.isEmpty());
        return (CancelCabResponse) reported.get(0);
    }

    @Test
    public void aDropTooNearThePickupIsRefused() {
        CabHostActivity activity = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.locate(28.6318, 77.2170);
        CabSearchFragment search = CabSearchJobTest.searchFromHere(activity);
        CabSearchJobTest.typeAndChoose(CabSearchJobTest.openPlaces(activity, search.getView().findViewById(R.id.rl_drop_address),
                PlacesAutoCompleterFragment.STATE_KEY_ONE), "connaught");
        CabsTestSupport.waitFor(() -> "Pick-up and drop are too close for a fare estimate.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Drop location", CabsTestSupport.texts(search.getView().findViewById(R.id.fl_search_address_container)).get(2));
        assertEquals(0, CabSearchJobTest.fares(CabsTestSupport.texts(search.getView().findViewById(R.id.recycler_view))));
    }

    @Test
    public void whereNoPlaceIsNamedTheSearchAsksForAPickup() {
        CabsTestSupport.locate(10.0, 10.0);
        CabHostActivity far = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabSearchRequest request = new CabSearchRequest();
        request.setProductType(ProductType.INTRACITY);
        CabSearchFragment nowhere = CabSearchFragment.newInstance(request);
        far.show(nowhere, CabSearchFragment.TAG);
        CabsTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Robolectric.buildActivity(DexterActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CabsTestSupport.waitFor(() -> nowhere.getView().findViewById(R.id.ll_no_location).getVisibility() == View.VISIBLE);
        assertNull(((androidx.recyclerview.widget.RecyclerView) nowhere.getView().findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void bookingRules() {
        CabHostActivity activity = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(activity);
        CabBookingControllerService service = Robolectric.buildService(CabBookingControllerService.class).create().get();
        List<CabResult> cabs = cabs();

        // A provider that signs its riders in takes no booking without its token.
        CabBookingStatus refused = (CabBookingStatus) book(service, request(cabs, "Go"));
        assertEquals(4011, refused.getCode());
        assertEquals("Sign in with Cab Go to book", refused.getMessage());

        // A cab type's drivers take one ride at a time.
        Booking first = (Booking) book(service, request(cabs, "Mini"));
        assertEquals("Mohan Lal", first.getDriverName());
        CabBookingStatus busy = (CabBookingStatus) book(service, request(cabs, "Mini"));
        assertEquals("No Mini is free near you", busy.getMessage());
    }

    @Test
    public void cancelRules() {
        CabHostActivity activity = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(activity);
        CabBookingControllerService service = Robolectric.buildService(CabBookingControllerService.class).create().get();

        // Once the ride has started it cannot be cancelled.
        Booking started = CabsTestSupport.rideBooked();
        CabRoutes.of(server).advance(started.getBookingId());
        CabRoutes.of(server).advance(started.getBookingId());
        CancelCabResponse refused = cancel(service, started);
        assertTrue(refused.isError());
        assertEquals("IN_PROGRESS", refused.getStatus());

        // A ride cancelled twice reports that it already was.
        CabRoutes.of(server).advance(started.getBookingId());
        Booking next = CabsTestSupport.rideBooked();
        assertEquals("CANCELLED", cancel(service, next).getStatus());
        assertEquals("BOOKING_ALREADY_CANCELLED", cancel(service, next).getStatus());
    }

    @Test
    public void aBookingConfirmedAfterWaitingIsKeptAsTheActiveOne() throws Exception {
        CabHostActivity activity = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(activity);
        CabBookingControllerService service = Robolectric.buildService(CabBookingControllerService.class).create().get();
        BookCabRequest request = request(cabs(), "Mini");
        service.setBookingCallback((CabBookingControllerService.BookingCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CabBookingControllerService.BookingCallback.class}, (proxy, method, args) -> null));

        // The booking answer said to wait for a driver; the service's poll then finds the driver on the way.
        Booking waiting = CabsTestSupport.rideBooked();
        waiting.setWait(true);
        Constructor<?> poll = Class.forName(CabBookingControllerService.class.getName() + "$PollTask")
                .getDeclaredConstructor(CabBookingControllerService.class, Booking.class, BookCabRequest.class);
        poll.setAccessible(true);
        @SuppressWarnings("unchecked")
        AsyncTask<String, ?, ?> task = (AsyncTask<String, ?, ?>) poll.newInstance(service, waiting, request);
        task.execute();
        CabsTestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(waiting.getBookingId(), PreferenceManager.getDefaultSharedPreferences(service).getString("KEY_ACTIVE_BOOKING", null));
    }

    @Test
    public void aFareByFormulaIsTheMinimumFareThenTheKmRateBeyondIt() {
        // Day and night alike: 60 for the first 2 km, then 11 a km and 1 a minute; 12 km in 20 minutes.
        CabResult cab = new CabResult();
        cab.setMinimumFare(60);
        cab.setNightMinimumFare(60);
        cab.setBaseFare(11);
        cab.setNightBaseFare(11);
        cab.setMinimumKM(2);
        cab.setPerMinuteRate(1);
        assertEquals(190, FareEstimate.calculate(cab, 12, 20, null, null).getLowEstimate());
    }

    @Test
    public void aSignInTheProviderRefusesGivesNoToken() {
        Intent intent = ProviderAuthenticationActivity.newInstance(RuntimeEnvironment.getApplication(), 208);
        ProviderAuthenticationActivity signIn = Robolectric.buildActivity(ProviderAuthenticationActivity.class, intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        CabsTestSupport.webClient(page).shouldOverrideUrlLoading(page, "https://www.travelapp.example/cabs?error=access_denied");
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertNull(AuthTokenManager.getInstance(signIn).getAccessToken(208));
    }
}
