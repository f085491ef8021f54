package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Platform locator, opened from the drawer: a train typed and picked, its stations and platforms. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLocatorActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        FontUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the screen's background work answers. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    @Test
    public void pickedTrainShowsThePlatformAtEachStationAndOffersAReport() throws Exception {
        PlatformLocatorActivity screen = Robolectric.buildActivity(PlatformLocatorActivity.class, new Intent()).setup().get();
        final CleareableAutoCompleteTextView trainView = screen.findViewById(R.id.train_name_or_number);

        trainView.setText("12951");
        waitFor(() -> trainView.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(trainView.getAdapter());
        trainView.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);

        final TextView platform = screen.findViewById(R.id.tv_current_platform);
        waitFor(() -> platform.getText().toString().contains("platform"));
        assertEquals("Train 12951 at Mumbai Central: platform 3", platform.getText().toString());

        Spinner stations = screen.findViewById(R.id.station_spinner);
        assertEquals(4, stations.getAdapter().getCount());
        stations.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Train 12951 at New Delhi: platform 5", platform.getText().toString());

        screen.findViewById(R.id.btn_improve_locator).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlatformLocatorUgcActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("NDLS", report.getStringExtra("KEY_STATION_CODE"));
        assertEquals(5, report.getIntExtra("KEY_PLATFORM_NUMBER", 0));
    }
}
