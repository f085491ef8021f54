package com.jalrono.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrono.train.ixitrain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Settings come from the shipped defaults, then from the updater JSON the server holds. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void defaultsThenTheUpdatersValues() throws Exception {
        AppConfig.init(context, R.raw.constants, NetworkUtils.getBaseUrl() + "/static/appupdater/com.jalrono.train.ixitrain.json");

        assertTrue(AppConfig.getBoolean("enableCab", false));
        assertEquals("+915550100100", AppConfig.getString("missedCallNumber", null));

        waitFor(() -> !AppConfig.getBoolean("enableCab", true));
        assertEquals("+915550100199", AppConfig.getString("missedCallNumber", null));
        assertEquals(Integer.valueOf(800), AppConfig.getInteger("splashAdTime", 500));
        assertTrue("flights_enabled stays from the defaults", AppConfig.getBoolean("flights_enabled", false));
        assertEquals("absent keys give the caller's default", 7, AppConfig.getInt("noSuchKey", 7));
    }

    @Test
    public void aMissingUpdaterKeepsTheDefaults() throws Exception {
        AppConfig.init(context, R.raw.constants, NetworkUtils.getBaseUrl() + "/static/appupdater/no.such.app.json");
        Thread.sleep(500);

        assertTrue(AppConfig.getBoolean("enableCab", false));
        assertFalse(AppConfig.config.has("splashAdTime"));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
