package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;
import com.jalrono.train.ixitrain.util.TrainUrls;

import org.json.JSONObject;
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

import stubserver.StubServer;

/** Seat availability of a train as its options screen opens it, then the prediction of those cells. */
@RunWith(RobolectricTestRunner.class)
public class TrainAvailabilityTest {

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
    public void availabilityForSixDatesThenItsPrediction() throws Exception {
        TrainJsonParser parser = new TrainJsonParser();
        Train train = parser.parseTrainResponse(CacheManager.getInstance().fetch(JSONObject.class,
                TrainUrls.getTrainInfoUrl(RuntimeEnvironment.getApplication(), "12952"), 1));
        List<Schedule> schedules = parser.parseSchedules(CacheManager.getInstance().fetch(JSONObject.class,
                TrainUrls.getTrainScheduleUrl(RuntimeEnvironment.getApplication(), "12952"), 1));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainAvailabilityActivity.class)
                .putExtra("train", train).putExtra("schList", new ArrayList<>(schedules))
                .putExtra("searchDate", new SimpleDateFormat("E, dd MMM yy").format(day.getTime()));

        TrainAvailabilityActivity activity = Robolectric.buildActivity(TrainAvailabilityActivity.class, intent).setup().get();
        activity.findViewById(R.id.availability_button).performClick();
        TextView firstCell = activity.findViewById(R.id.class_1_row_1);
        TrainStatusTest.waitFor(() -> firstCell.getText().length() > 0);
        assertTrue(firstCell.getText().toString().contains("AVAILABLE"));
        // The results scroll with the form: "Book now" and the sixth date are laid out and shown.
        ScrollView results = activity.findViewById(R.id.scrollView);
        TextView book = results.findViewById(R.id.btn_book_through_ct);
        assertEquals("Book now", book.getText().toString());
        assertTrue(book.isShown() && book.getHeight() > 0);
        TextView lastCell = results.findViewById(R.id.class_1_row_6);
        assertTrue(lastCell.isShown() && lastCell.getHeight() > 0 && lastCell.getText().length() > 0);
        assertEquals(String.valueOf(day.get(Calendar.DATE)),
                ((TextView) activity.findViewById(R.id.date_row_1)).getText().toString().split("-")[0].trim());

        activity.findViewById(R.id.btn_availability_prediction).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        TrainAvailabilityPredictionActivity prediction = Robolectric.buildActivity(TrainAvailabilityPredictionActivity.class, opened)
                .setup().get();
        ListView list = prediction.findViewById(R.id.lv_prediction_responses);
        TrainStatusTest.waitFor(() -> list.getAdapter().getCount() > 1 && "Yes".equals(opinion(list)));
        View row = list.getAdapter().getView(0, null, list);
        // Asked for the quota of the search (general), the date has seats: not "NOT AVAILABLE".
        String status = ((TextView) row.findViewById(R.id.tv_current_status)).getText().toString();
        assertTrue(status, status.startsWith("AVAILABLE-"));
    }

    private static String opinion(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tv_jalrono_opinion)).getText().toString();
    }
}
