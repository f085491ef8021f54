package com.jalrono.cabslib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.loader.BookingCacheLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The cab tests' set-up (the server replacement and what the app's start initialises), the device's place and the user's sign-in. */
public final class CabsTestSupport {

    private CabsTestSupport() {
    }

    /**
     * The device's geocoder: it finds no address, as one without a geocoding backend answers (the
     * framework's own waits a minute for a service the test host lacks).
     */
    @Implements(Geocoder.class)
    public static class NoNameGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return new ArrayList<>();
        }
    }

    public static StubServer start() {
        StubServer server = AuthTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CALL_PHONE);
        CurrencyConverter.init(app);
        FontUtils.init(app);
        CabsContextHolder.initialize(app);
        return server;
    }

    public static void stop(StubServer server) {
        AuthTestSupport.stop(server);
    }

    /** Where the device is. */
    public static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Signs in the seeded account whose phone is verified. */
    public static void signIn(AppCompatActivity activity) {
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                });
        waitFor(() -> IxiAuth.getInstance().isLoginComplete());
    }

    public static void waitFor(BooleanSupplier condition) {
        AuthTestSupport.waitFor(condition);
    }

    /** Lets the main looper's clock move on, as delayed polls wait for it. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * A ride of the signed-in rider booked with the server (City Ride's Mini, Connaught Place to
     * India Gate), as the app's widget then reads it.
     */
    public static Booking rideBooked() {
        try {
            JSONObject ride = new JSONObject().put("providerId", 202).put("typeId", "mini")
                    .put("pickUpAddress", "Connaught Place, New Delhi").put("pickUpLatitude", 28.6315).put("pickUpLongitude", 77.2167)
                    .put("dropAddress", "India Gate, New Delhi").put("dropLatitude", 28.6129).put("dropLongitude", 77.2295);
            CacheManager.getInstance().request(String.class, NetworkUtils.getBaseUrl() + "/api/v2/cabs/book",
                    CacheManager.RequestMethod.POST, ride.toString());
        } catch (JSONException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new BookingCacheLoader(RuntimeEnvironment.getApplication()).loadBooking();
    }

    /** The booking service as the system binds it for the screens that ask for it. */
    public static CabBookingControllerService bookingService() {
        CabBookingControllerService service = Robolectric.buildService(CabBookingControllerService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CabBookingControllerService.class),
                service.onBind(null));
        return service;
    }

    /** Delivers the next start the service asked for (its booking or cancel work), as the system does. */
    public static void runStartedService(CabBookingControllerService service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = {null};
        // The bindings are listed with the starts; the service's work comes with an action.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getAction() != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        service.onStartCommand(started[0], 0, 1);
    }

    /** The client of the web page a screen shows. */
    public static WebViewClient webClient(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** Reads a page, as the screen's web view would. */
    public static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
