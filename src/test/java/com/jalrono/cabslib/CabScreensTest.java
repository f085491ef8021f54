package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrono.cabslib.booking.SelectPaymentActivity;
import com.jalrono.cabslib.booking.fragment.CabBookingFragment;
import com.jalrono.cabslib.booking.loader.PaymentMethodsLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.cabslib.booking.models.PaymentOptions;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.async.SyncAccountService;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.train.ixitrain.cabs.BookingsActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.CabRoutes;
import stubserver.StubServer;

/** The cab screens nothing in the app starts, started through the manifest: bookings, payment picker, account sync. */
@RunWith(RobolectricTestRunner.class)
public class CabScreensTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = CabsTestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CabsTestSupport.stop(server);
    }

    private Intent declared(String className) {
        Intent intent = new Intent().setClassName(app, className);
        assertNotNull(className + " is declared", app.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    /** The rider signs in with the provider on its page, as the booking screen has them do. */
    private AccessToken signInWithProvider(int providerId) {
        ProviderAuthenticationActivity signIn = Robolectric.buildActivity(ProviderAuthenticationActivity.class,
                ProviderAuthenticationActivity.newInstance(app, providerId)).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        CabsTestSupport.webClient(page).shouldOverrideUrlLoading(page, "https://www.travelapp.example/cabs?code=granted-to-asha");
        CabsTestSupport.waitFor(signIn::isFinishing);
        return AuthTokenManager.getInstance(app).getAccessToken(providerId);
    }

    @Test
    public void theBookingsScreenListsTheSignedInRidersRideAndOpensItsTracking() {
        CabHostActivity host = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(host);
        Booking ride = CabsTestSupport.rideBooked();

        BookingsActivity screen = Robolectric.buildActivity(BookingsActivity.class,
                declared("com.jalrono.train.ixitrain.cabs.BookingsActivity")).setup().get();
        assertEquals("My Bookings", String.valueOf(screen.getSupportActionBar().getTitle()));
        CabBookingFragment list = (CabBookingFragment) screen.getSupportFragmentManager().findFragmentByTag(CabBookingFragment.TAG);
        CabsTestSupport.waitFor(() -> {
            CabsTestSupport.idleFor(50);
            return list.getListAdapter() != null && list.getListAdapter().getCount() == 1;
        });
        ListView rides = list.getListView();
        rides.measure(0, 0);
        rides.layout(0, 0, 1080, 1920);
        assertEquals("Mini, Connaught Place, New Delhi: Driver enroute", ((TextView) rides.getChildAt(0)).getText().toString());

        rides.performItemClick(rides.getChildAt(0), 0, 0);
        Intent tracking = shadowOf(screen).getNextStartedActivity();
        assertEquals(RideTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(ride.getBookingId(), ((Booking) tracking.getSerializableExtra("KEY_BOOKING")).getBookingId());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thePaymentPickerListsTheProvidersMethodsAndReturnsThePick() {
        CabHostActivity host = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(host);
        signInWithProvider(208);
        List<PaymentMethod> methods = ((PaymentOptions) new PaymentMethodsLoader(app, 208).loadPaymentMethods()).getPaymentMethods();

        Intent intent = declared("com.jalrono.cabslib.booking.SelectPaymentActivity")
                .putExtra("KEY_PAYMENT_METHODS", new ArrayList<>(methods))
                .putExtra("KEY_SELECTED_PAYMENT", methods.get(0));
        SelectPaymentActivity picker = Robolectric.buildActivity(SelectPaymentActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals(List.of("Cash", "Cab Go wallet"), List.of(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_payment_method_name)).getText().toString(),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_payment_method_name)).getText().toString()));
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radio_button)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.radio_button)).isChecked());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        PaymentMethod picked = (PaymentMethod) shadowOf(picker).getResultIntent().getSerializableExtra("KEY_SELECTED_PAYMENT");
        assertEquals("wallet", picked.getPaymentMethodId());
    }

    @Test
    public void theAccountSyncPushesTheProvidersTokenToTheServer() throws Exception {
        CabHostActivity host = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(host);
        AccessToken token = signInWithProvider(208);

        ArrayList<Integer> providers = new ArrayList<>(List.of(208, 202));
        Intent intent = new Intent(app, SyncAccountService.class).putIntegerArrayListExtra("KEY_PROVIDER_ID_LIST", providers);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        app.startService(intent);
        Intent started = shadowOf(app).getNextStartedService();
        SyncAccountService service = Robolectric.buildService(SyncAccountService.class, started).create().get();
        service.onStartCommand(started, 0, 1);

        CabsTestSupport.waitFor(() -> CabRoutes.of(server).credentials(208) != null);
        JSONObject pushed = CabRoutes.of(server).credentials(208);
        assertEquals(token.getAccessTokenValue(), pushed.getString("token"));
        assertEquals(token.getRefreshToken(), pushed.getString("rfToken"));
        assertEquals("asha.rao@example.com", pushed.getString("user"));
        // City Ride signs no rider in, so there is no token of it to push.
        assertNull(CabRoutes.of(server).credentials(202));
    }
}
