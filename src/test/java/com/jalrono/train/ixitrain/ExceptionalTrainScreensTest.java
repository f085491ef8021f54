package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.trainstatus.TrainStatusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.CancelledTrain;
import com.jalrono.train.ixitrain.model.DivertedTrain;
import com.jalrono.train.ixitrain.model.RescheduledTrain;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.seatavailability.SeatAvailabilityCalendarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import stubserver.StubServer;

/** The exceptional-train screens as the home's drawer opens them, and the seat calendar as the train options open it. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionalTrainScreensTest {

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

    /** The screen as the drawer starts it, and the first train its list shows for today. */
    private static Object firstListed(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName())).setup().get();
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.cancelled_trains_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return ((ListView) activity.findViewById(R.id.cancelled_trains_list)).getAdapter().getItem(0);
    }

    @Test
    public void cancelledRescheduledAndDivertedTrainsOfToday() throws Exception {
        assertEquals("12123", ((CancelledTrain) firstListed(CancelledTrainActivity.class)).getTrainNumber());
        assertEquals("12627", ((RescheduledTrain) firstListed(RescheduledTrainActivity.class)).getTrainNumber());
        DivertedTrain diverted = (DivertedTrain) firstListed(DivertedTrainActivity.class);
        assertEquals("12952", diverted.getTrainNumber());
        assertEquals("Vadodara Jn[BRC]", diverted.getDivertedTo());
    }

    @Test
    public void seatCalendarOfATrainLoadsItsScheduleThenAMonthOfCells() throws Exception {
        Train train = new Train();
        train.setTrainNumber("12952");
        train.setTrainName("Delhi Mumbai Rajdhani Express");
        train.setBoard("NDLS");
        train.setDeBoard("BCT");
        train.setBinDays("1111111");
        train.setDay(1);
        train.setFareClasses(new ArrayList<>(Arrays.asList("1A", "2A", "3A")));
        Activity options = Robolectric.buildActivity(Activity.class).setup().get();
        // As the train options screen starts it, before its schedule has loaded.
        Intent intent = SeatAvailabilityCalendarActivity.createIntent(options,
                SeatAvailabilityCalendarActivity.Mode.MODE_STATIONS_ALTERABLE, train, null, null, null, new Date());
        SeatAvailabilityCalendarActivity calendar = Robolectric.buildActivity(SeatAvailabilityCalendarActivity.class, intent).setup().get();
        RecyclerView cells = calendar.findViewById(R.id.rv_availability);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() > 27);
        assertTrue(((TextView) calendar.findViewById(R.id.tv_month)).getText().length() > 0);
        // Each date stands beside its own row of cells; the refresh button shows its icon.
        RecyclerView dates = calendar.findViewById(R.id.rv_date);
        assertEquals(cells.getChildAt(0).getHeight(), dates.getChildAt(0).getHeight());
        assertTrue(((android.widget.ImageView) calendar.findViewById(R.id.fab_refresh)).getDrawable() != null);
    }
}
