package com.jalrono.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jalrono.lib.utils.ClientIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Events go to the services that were set up with a key, and to no other. */
@RunWith(RobolectricTestRunner.class)
public class JalronoTrackerTest {

    @Test
    public void eventsReachOnlyTheServicesSetUpAtStart() {
        Map<JalronoTracker.Service, String> keys = new HashMap<>();
        keys.put(JalronoTracker.Service.GA, "ga-id");
        keys.put(JalronoTracker.Service.CLEVERTAP, "");
        keys.put(JalronoTracker.Service.ADWORDS, null);
        JalronoTracker.initialize(RuntimeEnvironment.getApplication(), keys);
        JalronoTracker tracker = JalronoTracker.getInstance();

        tracker.trackEvent(RuntimeEnvironment.getApplication(), "TrainActivity", "click_search", "train", "12951");
        tracker.getCleverTapModule().pushEvent("Train Searched", Collections.singletonMap("Train", "12951"));
        tracker.trackKeenEvent("search", Collections.singletonMap("q", "x"));
        tracker.trackAdWordsValue("label", 15, true);

        List<JalronoTracker.Event> events = tracker.getEvents();
        assertEquals(2, events.size());
        assertEquals(JalronoTracker.Service.GA, events.get(0).service);
        assertEquals("click_search", events.get(0).name);
        assertEquals("12951", events.get(0).properties.get("value"));
        assertEquals("Train Searched", events.get(1).name);
        assertTrue(tracker.isEnabled(JalronoTracker.Service.CLEVERTAP));
        assertEquals("ga-id", tracker.getGoogleAnalyticsModule().getTrackingId());
    }

    @Test
    public void keepsTheCampaignOfTheLinkThatOpenedTheApp() {
        JalronoTracker.initialize(RuntimeEnvironment.getApplication(), Collections.<JalronoTracker.Service, String>emptyMap());
        JalronoTracker tracker = JalronoTracker.getInstance();

        tracker.captureUtmParams(Uri.parse("https://www.trainapp.example/pnr?utm_source=mail&utm_campaign=may&x=1"));

        assertEquals("mail", tracker.getUtmParams().getUtmSource());
        assertEquals("may", tracker.getUtm().toJson().optString("utm_campaign"));
        assertEquals(1 + 1, tracker.getUtm().toJson().length());
    }

    @Test
    public void analyticsClientIdIsThisInstallsIdNotTheTrackingKey() {
        JalronoTracker.initialize(RuntimeEnvironment.getApplication(), Collections.singletonMap(JalronoTracker.Service.GA, "ga-id"));

        assertEquals(new ClientIdentifier(RuntimeEnvironment.getApplication()).getClientId().toString(),
                JalronoTracker.getInstance().getGaClientId());
    }
}
