package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrono.cabslib.booking.RideSummaryActivity;
import com.jalrono.cabslib.booking.loader.BookingCacheLoader;
import com.jalrono.cabslib.booking.loader.BookingRefreshLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.CabRoutes;
import stubserver.StubServer;

/** A booked ride followed on the tracking screen as the home screen opens it, to its end, its summary and the rider's review. */
@RunWith(RobolectricTestRunner.class)
public class RideTrackingJobTest {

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
    public void theRideIsTrackedToItsEndThenSummarisedAndRated() throws Exception {
        CabHostActivity home = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(home);
        Booking booking = CabsTestSupport.rideBooked();
        assertEquals(Booking.BookingStatus.CALL_DRIVER, booking.getBookingStatus());

        Intent track = new Intent(RuntimeEnvironment.getApplication(), RideTrackingActivity.class).putExtra("KEY_BOOKING", booking);
        RideTrackingActivity tracking = Robolectric.buildActivity(RideTrackingActivity.class, track).setup().get();
        List<String> shown = CabsTestSupport.texts(tracking.findViewById(R.id.fl_edit_destination));
        assertEquals(List.of("Connaught Place", "New Delhi", "India Gate", "New Delhi"), shown);

        // The driver arrives, the ride starts and ends; the screen polls every few seconds.
        CabRoutes cabs = CabRoutes.of(server);
        assertEquals("arriving", cabs.advance(booking.getBookingId()));
        assertEquals("in_progress", cabs.advance(booking.getBookingId()));
        CabsTestSupport.idleFor(5000);
        CabsTestSupport.waitFor(() -> !tracking.isFinishing());
        assertEquals("ride_complete", cabs.advance(booking.getBookingId()));
        // The next poll comes 30 s after the last answer, which a busy machine may still be bringing: time moves on a second a look.
        CabsTestSupport.waitFor(() -> {
            CabsTestSupport.idleFor(1000);
            return tracking.isFinishing();
        });

        Intent summaryIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RideSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        RideSummaryActivity summary = Robolectric.buildActivity(RideSummaryActivity.class, summaryIntent).setup().get();
        // 3.1 km by road in 9 minutes: 50 for the first 2 km, 10 a km after and 1 a minute (70.4).
        assertEquals("70", ((TextView) summary.findViewById(R.id.tv_payable_amount)).getText().toString());
        assertEquals("3.1 km", ((TextView) summary.findViewById(R.id.tv_distance_val)).getText().toString());

        ((RatingBar) summary.findViewById(R.id.rb_rating)).setRating(4);
        summary.findViewById(R.id.tv_submit).performClick();
        CabsTestSupport.waitFor(summary::isFinishing);
        JSONObject review = cabs.reviews().get(0);
        assertEquals(202, review.getInt("providerId"));
        assertEquals(4, review.getInt("driver"));
        assertEquals("asha.rao@example.com", review.getString("email"));
        // The ride is over: the rider has no ride going on.
        assertNull(new BookingCacheLoader(RuntimeEnvironment.getApplication()).loadBooking());
    }

    @Test
    public void aRideOfMoreThanAnHourIsSummarisedWithItsWholeTime() throws Exception {
        CabHostActivity home = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabsTestSupport.signIn(home);
        // Red Fort to the airport: 23 km by road, 63 minutes at the Mini's 22 km an hour.
        JSONObject ride = new JSONObject().put("providerId", 202).put("typeId", "mini")
                .put("pickUpAddress", "Red Fort, New Delhi").put("pickUpLatitude", 28.6562).put("pickUpLongitude", 77.2410)
                .put("dropAddress", "Indira Gandhi International Airport, New Delhi").put("dropLatitude", 28.5562).put("dropLongitude", 77.1000);
        CacheManager.getInstance().request(String.class, NetworkUtils.getBaseUrl() + "/api/v2/cabs/book",
                CacheManager.RequestMethod.POST, ride.toString());
        Booking booking = new BookingCacheLoader(RuntimeEnvironment.getApplication()).loadBooking();
        CabRoutes cabs = CabRoutes.of(server);
        assertEquals("arriving", cabs.advance(booking.getBookingId()));
        assertEquals("in_progress", cabs.advance(booking.getBookingId()));
        assertEquals("ride_complete", cabs.advance(booking.getBookingId()));

        // The completed ride as the tracking screen reads it and hands it to the summary.
        Booking completed = new BookingRefreshLoader(RuntimeEnvironment.getApplication(), booking).loadInBackground();
        Intent summaryIntent = new Intent(RuntimeEnvironment.getApplication(), RideSummaryActivity.class).putExtra("KEY_BOOKING", completed);
        RideSummaryActivity summary = Robolectric.buildActivity(RideSummaryActivity.class, summaryIntent).setup().get();
        assertEquals("63.00 min", ((TextView) summary.findViewById(R.id.tv_ride_time_value)).getText().toString());
    }
}
