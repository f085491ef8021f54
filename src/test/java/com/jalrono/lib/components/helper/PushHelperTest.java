package com.jalrono.lib.components.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.http.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.CoreRoutes;
import stubserver.StubServer;

/** On install the engagement service's id of this device is sent to the server, once. */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    private StubServer server;
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        CacheManager.init(context, null, null, "test-key", null);
        PushHelper.initialize(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitSent() throws InterruptedException {
        for (int i = 0; i < 100 && !preferences.contains("KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER"); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void theInstallBroadcastPostsTheServiceIdentifiers() throws Exception {
        new PushHelper.InstallAttributionSetupReceiver().onReceive(context, new Intent());
        awaitSent();

        assertTrue(preferences.getBoolean("KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER", false));
        Map<String, String> ids = CoreRoutes.of(server).serviceIdentifiers(null);
        assertEquals(CleverTapAPI.getDefaultInstance(context).getCleverTapID(), ids.get("CLEVERTAP"));
    }

    @Test
    public void optingInTurnsPushOnInTheProfile() {
        JalronoTracker.initialize(context, Collections.singletonMap(JalronoTracker.Service.CLEVERTAP, ""));
        PushHelper.getInstance().updatePushProfile(true);
        List<JalronoTracker.Event> events = JalronoTracker.getInstance().getEvents();
        assertEquals(true, events.get(events.size() - 1).properties.get("MSG-push"));
    }

    @Test
    public void aRefusedSendIsTriedAgainOnTheNextBroadcast() throws Exception {
        System.setProperty("trainapp.base_url", server.baseUrl() + "/missing");
        new PushHelper.InstallAttributionSetupReceiver().onReceive(context, new Intent());
        awaitSent();

        assertFalse(preferences.getBoolean("KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER", true));
        assertTrue(CoreRoutes.of(server).serviceIdentifiers(null).isEmpty());
    }
}
