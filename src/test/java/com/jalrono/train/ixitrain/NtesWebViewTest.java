package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The railway's enquiry site in the web view, as the home screen opens it for a train's live status. */
@RunWith(RobolectricTestRunner.class)
public class NtesWebViewTest {

    @Test
    public void liveStatusPageOpensWithTheTrainMenuPicked() {
        String url = "http://enquiry.indianrail.gov.in/mntes/MntesServlet?action=MenuHomeM&subAction=home";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
                .putExtra("KEY_TITLE", "Live Train Status").putExtra("KEY_URL", url).putExtra("KEY_TYPE", "train");

        GenericWebViewActivity activity = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Live Train Status", activity.getSupportActionBar().getTitle());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:") && script.contains("onMenuHome('spotTrain'"));
    }
}
