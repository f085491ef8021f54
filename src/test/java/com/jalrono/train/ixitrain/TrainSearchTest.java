package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Trains between two stations, searched as the home screen opens the search, then the train list with availability. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchBetweenTwoStationsOpensTheListWithAvailability() throws Exception {
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.TrainBetweenActivity");
        TrainBetweenActivity search = Robolectric.buildActivity(TrainBetweenActivity.class, start).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 4);
        String date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).format(day.getTime());
        ((TextView) search.findViewById(R.id.from_station)).setText("New Delhi (NDLS)");
        ((TextView) search.findViewById(R.id.to_station)).setText("Mumbai Central (BCT)");
        ((TextView) search.findViewById(R.id.search_date)).setText(date);
        search.findViewById(R.id.show_trains).performClick();

        TrainStatusTest.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TrainListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(date, opened.getStringExtra("searchDate"));
        @SuppressWarnings("unchecked")
        List<Train> trains = (List<Train>) opened.getSerializableExtra("trains");
        List<String> numbers = new ArrayList<>();
        for (Train train : trains) {
            numbers.add(train.getTrainNumber());
        }
        assertTrue(numbers.toString(), numbers.contains("12952"));

        TrainListActivity list = Robolectric.buildActivity(TrainListActivity.class, opened).setup().get();
        ListView rows = list.findViewById(R.id.trainsList);
        TrainStatusTest.waitFor(() -> availability(rows, "12952").length() > 0);
        assertTrue(availability(rows, "12952"), availability(rows, "12952").matches(".*(AVAILABLE|WL|RAC).*"));
    }

    /** The availability text of a train's row, empty while it has none. */
    private static String availability(ListView rows, String number) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            TextView numberView = row.findViewById(R.id.tv_train_number);
            if (numberView != null && number.equals(numberView.getText().toString())) {
                TextView availabilityView = row.findViewById(R.id.tv_availability);
                return availabilityView.getVisibility() == View.VISIBLE ? availabilityView.getText().toString() : "";
            }
        }
        return "";
    }
}
