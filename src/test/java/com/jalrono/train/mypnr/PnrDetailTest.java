package com.jalrono.train.mypnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.adapter.TripListAdapter;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.service.HourlyTripRefreshTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import stubserver.PnrStore;
import stubserver.StubServer;

/** The trips screen as the home screen opens it: a PNR added there shows in the list, and its row opens the PNR detail. */
@RunWith(RobolectricTestRunner.class)
public class PnrDetailTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        MyPNR.init(MyPNR.Mode.TRAIN, RuntimeEnvironment.getApplication(), "/mypnr_providers.js", false);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void aTripOfTheListOpensItsDetail() throws Exception {
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.mypnr.PNRMainActivity");
        PNRMainActivity trips = Robolectric.buildActivity(PNRMainActivity.class, start).setup().get();
        trips.findViewById(com.jalrono.train.ixitrain.R.id.fab_add_trains).performClick();
        trips.getSupportFragmentManager().executePendingTransactions();
        ((EditText) trips.findViewById(com.jalrono.mypnrlib.R.id.et_pnr)).setText("4307654321");
        trips.findViewById(com.jalrono.mypnrlib.R.id.btn_add_pnr).performClick();
        // The added PNR opens its detail at once.
        AuthTestSupport.waitFor(() -> shadowOf(trips).peekNextStartedActivity() != null);
        assertEquals(TrainPnrDetailActivity.class.getName(), shadowOf(trips).getNextStartedActivity().getComponent().getClassName());

        ListView list = trips.findViewById(com.jalrono.mypnrlib.R.id.lv_trips);
        TripListAdapter adapter = (TripListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AuthTestSupport.waitFor(() -> trainRow(adapter) >= 0);
        int position = trainRow(adapter);
        list.performItemClick(adapter.getView(position, null, list), position + list.getHeaderViewsCount(), position);
        Intent opened = shadowOf(trips).getNextStartedActivity();
        assertEquals(TrainPnrDetailActivity.class.getName(), opened.getComponent().getClassName());

        TrainPnrDetailActivity detail = Robolectric.buildActivity(TrainPnrDetailActivity.class, opened).setup().get();
        assertEquals("4307654321", ((TextView) detail.findViewById(com.jalrono.lib.hotels.R.id.tv_toolbar_title)).getText().toString());
        TextView trainNumber = detail.findViewById(com.jalrono.mypnrlib.R.id.train_no);
        AuthTestSupport.waitFor(() -> trainNumber.getText().toString().contains("12301"));
        // Only the trip's own header shows: no bar title drawn over it.
        com.google.android.material.appbar.CollapsingToolbarLayout header = detail.findViewById(com.jalrono.train.ixitrain.R.id.collapsing_toolbar);
        AuthTestSupport.waitFor(() -> header.getHeight() > 0);
        assertNull(header.getTitle());
        // The round Share button's picture shows clearly against the button's colour.
        FloatingActionButton share = detail.findViewById(com.jalrono.train.ixitrain.R.id.iv_share_floating);
        Bitmap icon = ((BitmapDrawable) share.getDrawable()).getBitmap();
        int button = share.getBackgroundTintList().getDefaultColor();
        int opaque = 0, faint = 0;
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                if (icon.getPixel(x, y) >>> 24 == 255) {
                    opaque++;
                    faint += ColorUtils.calculateContrast(icon.getPixel(x, y), button) < 3 ? 1 : 0;
                }
            }
        }
        assertTrue(opaque > 0 && faint == 0);

        // Howrah, where the trip boards, has free Wi-Fi: the line names it and KNOW MORE opens the served Wi-Fi page.
        assertEquals("Free Wi-Fi available at HWH", ((TextView) detail.findViewById(com.jalrono.mypnrlib.R.id.tv_wifi_details)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(com.jalrono.mypnrlib.R.id.ll_wifi_details_container).getVisibility());
        detail.findViewById(com.jalrono.mypnrlib.R.id.btn_know_more).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(new String(new URL(page.getStringExtra("KEY_URL")).openStream().readAllBytes()).contains("Railway Wi-Fi"));
    }

    /** A trip opened before the railway reports it late shows the delay once the detail's refresh finds it. */
    @Test
    public void aDelayFoundByTheDetailsRefreshShows() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Calendar board = Calendar.getInstance();
            board.add(Calendar.HOUR_OF_DAY, 6);
            HourlyTripRefreshTest.addTrain("19003", board);
            PnrStore.Booking booking = PnrStore.of(server).add("19003", "HWH", "NDLS", "3A", "GN", board.getTime(),
                    Arrays.asList("Nila Roy"), null);
            TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(RuntimeEnvironment.getApplication(), booking.pnr);
            trip.setLastUpdated(new Date(System.currentTimeMillis() - 3600_000L));
            OrmDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getTrainItineraryDao().create(trip);
            PnrStore.of(server).setDelay("19003", new SimpleDateFormat("ddMMyyyy").format(board.getTime()), 35);

            Intent open = new Intent(RuntimeEnvironment.getApplication(), TrainPnrDetailActivity.class)
                    .putExtra(TravelItinerary.TRIP_INFO, trip);
            TrainPnrDetailActivity detail = Robolectric.buildActivity(TrainPnrDetailActivity.class, open).setup().get();
            TextView delay = detail.findViewById(com.jalrono.mypnrlib.R.id.delayTime);
            AuthTestSupport.waitFor(() -> delay.getText().toString().contains("35"));
            assertEquals(View.VISIBLE, delay.getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The position of the first trip row of the list, or -1. */
    private static int trainRow(TripListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TripListAdapter.TravelItem
                    && ((TripListAdapter.TravelItem) adapter.getItem(i)).getItinerary() instanceof TrainItinerary) {
                return i;
            }
        }
        return -1;
    }
}
