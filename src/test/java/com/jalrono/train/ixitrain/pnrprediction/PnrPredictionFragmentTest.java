package com.jalrono.train.ixitrain.pnrprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.pnrprediction.loader.PnrPredictionLoader;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequestItem;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.HomeFormHostActivity;
import com.jalrono.train.ixitrain.model.PnrPredictionListItem;
import com.jalrono.train.ixitrain.model.PnrPredictionResponseDay;
import com.jalrono.train.ixitrain.model.RequestStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import stubserver.StubServer;

/** The route's per-day predictions, asked of the server as the prediction screen asks, shown and shared by the fragment. */
@RunWith(RobolectricTestRunner.class)
public class PnrPredictionFragmentTest {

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
    public void showsAndSharesTheServersPredictions() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        ArrayList<PnrPredictionRequestItem> cells = new ArrayList<>();
        cells.add(cell("SL", "AVAILABLE-0010", date));
        cells.add(cell("3A", "GNWL8/WL5", date));
        PnrPredictionRequest request = new PnrPredictionRequest();
        request.setTrainNumber("12952");
        request.setItems(cells);
        ArrayList<PnrPredictionResponse> answers =
                new PnrPredictionLoader(RuntimeEnvironment.getApplication(), request).loadInBackground();

        ArrayList<PnrPredictionListItem> items = new ArrayList<>();
        for (PnrPredictionResponse answer : answers) {
            PnrPredictionListItem item = new PnrPredictionListItem();
            item.setBookingClass(answer.getJourneyClass());
            item.setSeatStatus(answer.getCurrentStatus());
            item.setTravelDate(answer.getJourneyDate());
            item.setPrediction(answer.getConfirmationChance());
            item.setStatus(RequestStatus.RESULT);
            items.add(item);
        }
        PnrPredictionResponseDay predictionDay = new PnrPredictionResponseDay();
        predictionDay.setPnrPredictionListItems(items);
        ArrayList<PnrPredictionResponseDay> days = new ArrayList<>();
        days.add(predictionDay);

        HomeFormHostActivity host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        PnrPredictionFragment fragment = PnrPredictionFragment.newInstance("NDLS", "BCT", days);
        host.show(fragment);

        ListView list = fragment.getView().findViewById(R.id.lv_prediction_responses);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("AVAILABLE-0010", ((TextView) row.findViewById(R.id.tv_current_status)).getText().toString());
        assertEquals("Yes", ((TextView) row.findViewById(R.id.tv_jalrono_opinion)).getText().toString());
        assertEquals("Maybe", ((TextView) row.findViewById(R.id.tv_jalrono_opinion_b)).getText().toString());

        assertTrue(fragment.onActionItemClicked(fragment.getActionMode(), new RoboMenuItem(R.id.menu_share)));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Availability prediction for NDLS - BCT\n"));
        assertTrue(text, text.contains("SL- AVAILABLE-0010, Confirm chances: Yes\n3A- GNWL8/WL5, Confirm chances: Maybe"));
    }

    @Test
    public void aDayWithoutPredictionsShowsNothingOfTheRowItReuses() {
        PnrPredictionListItem item = new PnrPredictionListItem();
        item.setBookingClass("SL");
        item.setSeatStatus("AVAILABLE-0010");
        item.setTravelDate(Calendar.getInstance().getTime());
        item.setPrediction(0.9);
        item.setStatus(RequestStatus.RESULT);
        PnrPredictionResponseDay predicted = new PnrPredictionResponseDay();
        predicted.setPnrPredictionListItems(new ArrayList<>());
        predicted.getPnrPredictionListItems().add(item);
        PnrPredictionResponseDay empty = new PnrPredictionResponseDay();
        empty.setPnrPredictionListItems(new ArrayList<>());
        ArrayList<PnrPredictionResponseDay> days = new ArrayList<>();
        days.add(predicted);
        days.add(empty);

        HomeFormHostActivity host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        PnrPredictionFragment fragment = PnrPredictionFragment.newInstance("NDLS", "BCT", days);
        host.show(fragment);

        ListView list = fragment.getView().findViewById(R.id.lv_prediction_responses);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("AVAILABLE-0010", ((TextView) row.findViewById(R.id.tv_current_status)).getText().toString());
        // The list scrolls and hands the same row to the day without predictions.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.ll_first_option).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_departure_time)).getText().toString());
    }

    private static PnrPredictionRequestItem cell(String bookingClass, String status, String date) {
        PnrPredictionRequestItem item = new PnrPredictionRequestItem();
        item.setBookingClass(bookingClass);
        item.setCurrentStatus(status);
        item.setTravelDate(date);
        return item;
    }
}
