package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.trainstatus.TrainStatusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.PnrStore;
import stubserver.StubServer;

/** Live station status: a station picked from the suggestions or typed, then the trains due there, or the enquiry site. */
@RunWith(RobolectricTestRunner.class)
public class StationStatusTest {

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

    private static StationStatusActivity start() {
        // As the home screen starts it.
        return Robolectric.buildActivity(StationStatusActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.StationStatusActivity")).setup().get();
    }

    private static void pickStation(StationStatusActivity activity, String typed) throws InterruptedException {
        AutoCompleteTextView input = activity.findViewById(R.id.station_name_or_code);
        input.requestFocus();
        input.setText(typed);
        waitFor(() -> input.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aPickedStationListsTheTrainsDueThere() throws Exception {
        // The Rajdhani reaches New Delhi at 08:32 on its second day: late enough to be due in two hours.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.HOUR_OF_DAY, 2);
        Calendar arrival = (Calendar) due.clone();
        arrival.set(Calendar.HOUR_OF_DAY, 8);
        arrival.set(Calendar.MINUTE, 32);
        if (arrival.after(due)) {
            arrival.add(Calendar.DATE, -1);
        }
        arrival.add(Calendar.DATE, -1);
        PnrStore.of(server).setDelay("12951", new SimpleDateFormat("ddMMyyyy").format(arrival.getTime()),
                (int) ((due.getTimeInMillis() - arrival.getTimeInMillis()) / 60000) - 24 * 60);
        // The server starts before the app, whose start fetches the settings: they turn the enquiry site off.
        waitFor(() -> !AppConfig.getBoolean("activateNTESStationStatusWebViewV2", true));
        TrainActivity home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        home.findViewById(R.id.home_live_station).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        while (!StationStatusActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        StationStatusActivity activity = Robolectric.buildActivity(StationStatusActivity.class, opened).setup().get();
        pickStation(activity, "NDLS");
        ListView trains = activity.findViewById(R.id.listView);
        waitFor(() -> trains.getAdapter().getCount() > 1);
        assertEquals("Trains due at New Delhi (NDLS) in the next 4 hours",
                ((TextView) activity.findViewById(R.id.appropriate_train_lbl)).getText().toString());
        TrainData first = (TrainData) trains.getAdapter().getItem(1);
        // A train's row says what each time is, and whose platform its number is.
        View row = trains.getAdapter().getView(1, null, trains);
        assertEquals("Arrival", ((TextView) row.findViewById(R.id.arrivalTxt)).getText().toString());
        assertEquals("Scheduled", ((TextView) row.findViewById(R.id.schDepTxt)).getText().toString());
        assertEquals("Expected", ((TextView) row.findViewById(R.id.expectTxt)).getText().toString());
        assertEquals("Departure", ((TextView) row.findViewById(R.id.departureTxt)).getText().toString());
        assertEquals("Platform", ((TextView) row.findViewById(R.id.tv_expected_platform)).getText().toString());
        assertEquals(row.findViewById(R.id.ll_expected_pf), row.findViewById(R.id.tv_platform_no).getParent());

        // A train in the list opens its options.
        trains.performItemClick(null, 1, 0);
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(first.getTrainNumber(), options.getStringExtra("KEY_TRAIN_NUMBER"));

        // The options screen looks the train up by its number, then opens its page.
        Robolectric.buildActivity(TrainOptionsActivity.class, options).setup();
        Intent page = StartTest.next();
        assertEquals(TrainOptionsActivity.class.getName(), page.getComponent().getClassName());
        TrainOptionsActivity train = Robolectric.buildActivity(TrainOptionsActivity.class, page).setup().get();
        assertEquals(first.getTrainName(), ((TextView) train.findViewById(R.id.train_title_name)).getText().toString());
    }

    @Test
    public void byDefaultTheSearchOpensTheEnquirySiteForTheStation() throws Exception {
        StationStatusActivity activity = start();
        pickStation(activity, "NDLS");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("station", web.getStringExtra("KEY_TYPE"));
        assertTrue(web.getStringExtra("KEY_URL").contains("mntes"));
    }

    @Test
    public void theEnquirySiteGetsThePickedStationsCodeAndNoWaitIsLeftShowing() throws Exception {
        StationStatusActivity activity = start();
        pickStation(activity, "NDLS");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("NDLS", web.getStringExtra("KEY_STATION_CODE"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTypedStationIsSearchedAndANumberIsRefusedWithAMessage() throws Exception {
        StationStatusActivity activity = start();
        TextView input = activity.findViewById(R.id.station_name_or_code);
        View refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(100).getActionView();
        input.setText("12345");
        refresh.performClick();
        TextView banner = activity.findViewById(R.id.errorMsg);
        waitFor(() -> banner.getText().length() > 0);
        assertEquals("Please enter a valid station name or code", banner.getText().toString());

        // Typed as the suggestions write it.
        input.setText("New Delhi (NDLS)");
        refresh.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("station", web.getStringExtra("KEY_TYPE"));
    }
}
