package com.jalrono.train.ixitrain;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.jalrono.cabslib.CabsTestSupport;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.BusHostActivity;
import com.jalrono.lib.bus.BusTestSupport;
import com.jalrono.lib.bus.booking.fragment.BusListFragment;
import com.jalrono.lib.bus.booking.list.BusBookingListAdapter;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.train.ixitrain.bus.BusSearchFormActivity;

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

/** A paid bus ticket listed on the bus tab of the bookings screen that the bus form opens. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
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
}
