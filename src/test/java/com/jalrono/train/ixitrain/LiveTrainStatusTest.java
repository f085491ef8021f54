package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.trainstatus.TrainStatusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.model.Train;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

import stubserver.StubServer;

/**
 * Live train status in its mNTES mode, which the server's settings choose: a train number searched, its
 * running status, the recent searches. The server starts before the app, whose start fetches the settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveTrainStatusTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        java.lang.reflect.Field dao = TrainStore.class.getDeclaredField("database");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted(LiveTrainStatusActivity form) throws InterruptedException {
        Intent[] opened = new Intent[1];
        waitFor(() -> opened[0] != null || (opened[0] = shadowOf(form).getNextStartedActivity()) != null);
        return opened[0];
    }

    @Test
    public void aTrainNumberOpensItsRunningStatusAndStaysAmongTheRecentSearches() throws Exception {
        // The home opens it once the settings the start fetched turn off the web view and select the mNTES mode.
        waitFor(() -> !AppConfig.getBoolean("activateNTESWebViewV2", true));
        TrainActivity home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        home.findViewById(R.id.home_live_train_status).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        while (started != null && !LiveTrainStatusActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(home).getNextStartedActivity();
        }
        ActivityController<LiveTrainStatusActivity> controller = Robolectric.buildActivity(LiveTrainStatusActivity.class, started).setup();
        LiveTrainStatusActivity form = controller.get();
        // An empty train number is refused with a message.
        form.findViewById(R.id.live_get_trains).performClick();
        TextView banner = form.findViewById(R.id.errorMsg);
        waitFor(() -> banner.getText().length() > 0);
        assertEquals("Please enter a valid train name or number", banner.getText().toString());

        ((TextView) form.findViewById(R.id.live_train_name_or_number)).setText("12621");
        form.findViewById(R.id.live_get_trains).performClick();

        Intent opened = nextStarted(form);
        assertEquals(RunningStatusActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12621", ((Train) opened.getSerializableExtra("train")).getTrainNumber());
        assertEquals(6, ((ArrayList<?>) opened.getSerializableExtra("schList")).size());

        RunningStatusActivity status = Robolectric.buildActivity(RunningStatusActivity.class, opened).setup().get();
        status.findViewById(R.id.running_status_button).performClick();
        ViewGroup rows = status.findViewById(R.id.status_detail_info);
        waitFor(() -> rows.getChildCount() > 2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(((TextView) rows.getChildAt(i).findViewById(R.id.fare_detail_col1)).getText()).append('\n');
        }
        assertTrue(text.toString(), text.toString().contains("Expected platform"));

        // Back on the form: the train is a recent search, and picking it searches again.
        controller.pause().resume();
        ListView recent = form.findViewById(R.id.listView);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Recent searches (1)", ((TextView) form.findViewById(R.id.tv_train_recent_search_lbl)).getText().toString());
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("12621", ((TextView) row.findViewById(R.id.recent_train_number)).getText().toString());
        row.performClick();
        assertEquals("12621", ((Train) nextStarted(form).getSerializableExtra("train")).getTrainNumber());
    }

    @Test
    public void aNameMatchingNoTrainIsNotSearchedAsTheTrainOfAnEarlierName() throws Exception {
        Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), LiveTrainStatusActivity.class.getName());
        LiveTrainStatusActivity form = Robolectric.buildActivity(LiveTrainStatusActivity.class, start).setup().get();
        android.widget.AutoCompleteTextView input = form.findViewById(R.id.live_train_name_or_number);
        input.setText("rajdhani");
        waitFor(() -> input.getAdapter().getCount() > 0);
        // The user changes the name to one that no train has.
        input.setText("qqqq");
        waitFor(() -> input.getAdapter().getCount() == 0);
        form.findViewById(R.id.live_get_trains).performClick();
        TextView banner = form.findViewById(R.id.errorMsg);
        waitFor(() -> banner.getText().length() > 0);
        assertEquals("No train found with this number", banner.getText().toString());
        assertEquals("qqqq", input.getText().toString());
    }
}
