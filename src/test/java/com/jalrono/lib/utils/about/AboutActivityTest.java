package com.jalrono.lib.utils.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalrono.lib.utils.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About screen lists the sibling apps that are switched on and opens a missing one's store page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void listsTheEnabledAppsAndOpensTheStorePageOfAMissingOne() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(AppResources.id.download_train).getVisibility());
        View buses = activity.findViewById(AppResources.id.download_buses);
        assertEquals(View.VISIBLE, buses.getVisibility());

        buses.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.jalrono.bus", started.getDataString());
    }
}
