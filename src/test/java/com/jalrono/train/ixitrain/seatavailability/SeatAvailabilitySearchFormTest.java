package com.jalrono.train.ixitrain.seatavailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;
import com.jalrono.train.ixitrain.model.Train;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The home's seat availability button: the search form, a train by number or two stations, and the calendar it opens. */
@RunWith(RobolectricTestRunner.class)
public class SeatAvailabilitySearchFormTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void homeButtonOpensTheFormWhoseTrainSearchOpensTheCalendar() throws Exception {
        TrainActivity home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        next();
        home.findViewById(R.id.home_seat_availability).performClick();
        Intent formIntent = next();
        assertEquals(SeatAvailabilitySearchFormActivity.class.getName(), formIntent.getComponent().getClassName());

        SeatAvailabilitySearchFormActivity form = Robolectric.buildActivity(SeatAvailabilitySearchFormActivity.class, formIntent).setup().get();
        ((TextView) form.findViewById(R.id.train_name_or_number_view)).setText("12952");
        form.findViewById(R.id.btn_get_trains).performClick();
        Intent calendar = next();
        assertNotNull(calendar);
        assertEquals(SeatAvailabilityCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("12952", ((Train) calendar.getSerializableExtra("KEY_TRAIN_OBJECT")).getTrainNumber());

        // Its search between two stations opens the calendar with the trains found.
        ((TextView) form.findViewById(R.id.from_station)).setText("New Delhi (NDLS)");
        ((TextView) form.findViewById(R.id.to_station)).setText("Mumbai Central (BCT)");
        form.findViewById(R.id.btn_show_trains).performClick();
        Intent byStations = next();
        assertNotNull(byStations);
        assertEquals(SeatAvailabilityCalendarActivity.class.getName(), byStations.getComponent().getClassName());
        assertEquals("12952", ((Train) byStations.getSerializableExtra("KEY_TRAIN_OBJECT")).getTrainNumber());
    }

    @Test
    public void afterTurningTheFormItsTrainSearchStillOpensTheCalendar() throws Exception {
        ActivityController<SeatAvailabilitySearchFormActivity> controller = Robolectric.buildActivity(
                SeatAvailabilitySearchFormActivity.class).setup();
        controller.recreate();
        SeatAvailabilitySearchFormActivity form = controller.get();
        ((TextView) form.findViewById(R.id.train_name_or_number_view)).setText("12952");
        form.findViewById(R.id.btn_get_trains).performClick();
        Intent calendar = next();
        assertNotNull(calendar);
        assertEquals(SeatAvailabilityCalendarActivity.class.getName(), calendar.getComponent().getClassName());
    }
}
