package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.loader.BookingCacheLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.widget.CabWidgetFragment;
import com.jalrono.lib.auth.AuthTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.StubServer;

/**
 * The cab widget: with the rider's ride going on (as the running-status screen shows it) it shows
 * the ride and cancels it; without one (as the home screen shows it) it books after the provider's
 * sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CabWidgetJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = CabsTestSupport.start();
    }

    @After
    public void tearDown() {
        CabsTestSupport.stop(server);
    }

    @Test
    public void theRideGoingOnIsShownAndCancelled() {
        CabHostActivity host = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(host);
        Booking booked = CabsTestSupport.rideBooked();
        CabBookingControllerService service = CabsTestSupport.bookingService();

        CabWidgetFragment widget = CabWidgetFragment.newInstance(false, true, false);
        host.show(widget, CabWidgetFragment.CANONICAL_NAME);
        View ride = widget.getView().findViewById(R.id.view_current_ride);
        CabsTestSupport.waitFor(() -> ride.getVisibility() == View.VISIBLE);
        List<String> shown = CabsTestSupport.texts(ride);
        assertEquals("Your Mini (City hatch) is " + booked.getEta().intValue() + " mins away", shown.get(0));
        assertEquals(List.of("Mohan Lal", "DL 1R EF 9012", "City hatch", "hatchback", "CANCEL", "TRACK RIDE"), shown.subList(1, 7));

        widget.getView().findViewById(R.id.tv_track_ride).performClick();
        assertEquals(booked.getBookingId(), ((Booking) host.events.get(0)).getBookingId());

        widget.getView().findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CabsTestSupport.runStartedService(service);
        CabsTestSupport.waitFor(() -> ride.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, widget.getView().findViewById(R.id.view_cab_widget).getVisibility());
        CabsTestSupport.waitFor(() -> AuthTestSupport.toasts().contains("Ride cancelled"));
        assertNull(new BookingCacheLoader(RuntimeEnvironment.getApplication()).loadBooking());
    }

    @Test
    public void withoutARideTheWidgetBooksAfterTheProvidersSignIn() {
        CabHostActivity host = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(host);
        CabWidgetFragment widget = CabWidgetFragment.newInstance();
        host.show(widget, CabWidgetFragment.CANONICAL_NAME);
        assertEquals(List.of("Book a cab using jalrono", "*YOUR FIRST UBER RIDE IS ON US!"),
                CabsTestSupport.texts(widget.getView().findViewById(R.id.view_cab_widget)));

        widget.getView().findViewById(R.id.view_cab_widget).performClick();
        BookCabJobTest.signInWithProvider(host);

        assertEquals(List.of("book cab"), host.events);
        assertEquals(208, AuthTokenManager.getInstance(host).getAccessToken(208).getProviderId());
    }
}
