package com.jalrono.train.ixitrain;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.jalrono.cabslib.CabsTestSupport;
import com.jalrono.cabslib.booking.fragment.CabBookingFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.BusHostActivity;
import com.jalrono.lib.bus.BusTestSupport;
import com.jalrono.lib.bus.booking.fragment.BusListFragment;
import com.jalrono.lib.bus.booking.list.BusBookingListAdapter;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.train.ixitrain.bus.BusSearchFormActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.BusRoutes;
import stubserver.StubServer;

/** A paid bus ticket listed on the bus tab of the bookings screen that the bus form opens; a booked cab on its cab tab. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = CabsTestSupport.start();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void theBusTabListsTheSignedInBuyersTicket() throws Exception {
        BusHostActivity host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
        BusBookingDetail booking = BusTestSupport.hold(host, 1, "Asha Rao");
        String transaction = booking.getSeatBlock().getIxiTransactionId();
        BusRoutes.of(server).pay(transaction);
        CabsTestSupport.signIn(host);

        BusSearchFormActivity form = Robolectric.buildActivity(BusSearchFormActivity.class).setup().get();
        form.onItinerariesLoaded(new ArrayList<>());
        Intent intent = shadowOf(form).getNextStartedActivity();
        MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class, intent).setup().get();

        TabLayout tabs = bookings.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Cab", String.valueOf(tabs.getTabAt(3).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ListView trips = bookings.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof BusListFragment).findFirst().get().getView().findViewById(R.id.lv_trips);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < trips.getAdapter().getCount(); i++) {
                Object row = trips.getAdapter().getItem(i);
                if (row instanceof BusBookingListAdapter.ItineraryItem
                        && transaction.equals(((BusBookingListAdapter.ItineraryItem) row).getItinerary().getIxiTransactionId())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theCabTabListsTheSignedInRidersRide() {
        BusHostActivity host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
        CabsTestSupport.signIn(host);
        Booking ride = CabsTestSupport.rideBooked();

        // The home's menu opens the bookings screen by its name; the rider picks the cab tab.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.MyBookingsActivity");
        MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class, intent).setup().get();
        ((TabLayout) bookings.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        CabBookingFragment cabs = (CabBookingFragment) bookings.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof CabBookingFragment).findFirst().get();
        waitFor(() -> cabs.getListAdapter() != null && cabs.getListAdapter().getCount() == 1);
        ListView rides = cabs.getListView();
        rides.measure(0, 0);
        rides.layout(0, 0, 1080, 1920);
        assertEquals("Mini, Connaught Place, New Delhi: Driver enroute", ((android.widget.TextView) rides.getChildAt(0)).getText().toString());

        rides.performItemClick(rides.getChildAt(0), 0, 0);
        Intent tracking = shadowOf(bookings).getNextStartedActivity();
        assertEquals(RideTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(ride.getBookingId(), ((Booking) tracking.getSerializableExtra("KEY_BOOKING")).getBookingId());
    }
}
