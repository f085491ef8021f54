package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The PNR-trend page of a waitlisted passenger, opened as the PNR detail screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class TrainPntTrendsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void similarTicketsOfAWaitlistedPassenger() throws Exception {
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(RuntimeEnvironment.getApplication(), "4307654321");
        TrainPax waitlisted = null;
        for (TrainPax pax : trip.getPassengers()) {
            if (pax.getStatus().startsWith("WL")) {
                waitlisted = pax;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainPntTrendsActivity.class)
                .putExtra("KEY_PNR_INFO", trip).putExtra("KEY_SELECTED_PAX", waitlisted);

        TrainPntTrendsActivity activity = Robolectric.buildActivity(TrainPntTrendsActivity.class, intent).setup().get();
        RecyclerView trends = activity.findViewById(R.id.rv_trends);
        TrainStatusTest.waitFor(() -> trends.getAdapter() != null);

        assertEquals("WL 1", ((TextView) activity.findViewById(R.id.tv_current_status)).getText().toString());
        assertEquals(4, trends.getAdapter().getItemCount());
        trends.measure(0, 0);
        trends.layout(0, 0, 480, 1600);
        View row = trends.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("WL 1", ((TextView) row.findViewById(R.id.tv_initial_status)).getText().toString());
        assertEquals("CNF", ((TextView) row.findViewById(R.id.tv_final_status)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_days_remaining)).getText().toString().endsWith(" days"));
    }
}
