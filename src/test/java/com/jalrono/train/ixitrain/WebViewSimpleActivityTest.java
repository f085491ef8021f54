package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrono.train.ixitrain.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older live status web view: the railway's mobile enquiry site, titled for a station or a train. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSimpleActivityTest {

    @Test
    public void opensTheEnquirySiteAndReinitializesAfterTheOpeningLimit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewSimpleActivity.class)
                .putExtra("station", "NDLS").putExtra("fromStationStatus", true);
        TrainApplication.webViewOpenCount = 0;

        WebViewSimpleActivity activity = Robolectric.buildActivity(WebViewSimpleActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webViewCheckin);
        assertEquals("http://enquiry.indianrail.gov.in/mntes/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.station_staus), activity.getSupportActionBar().getTitle());
        assertEquals(1, TrainApplication.webViewOpenCount);

        TrainApplication.webViewOpenCount = Constants.WEB_VIEW_RESET_LIMIT;
        WebViewSimpleActivity train = Robolectric.buildActivity(WebViewSimpleActivity.class,
                new Intent(intent).putExtra("fromStationStatus", false)).setup().get();
        assertEquals(train.getString(R.string.live_status), train.getSupportActionBar().getTitle());
        assertEquals(0, TrainApplication.webViewOpenCount);
    }
}
