package com.jalrono.lib.components.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalrono.lib.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import stubserver.StubServer;

/** A web page opens in the generic web screen from the extras its callers put. */
@RunWith(RobolectricTestRunner.class)
public class GenericWebViewActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensTheUrlWithTitleAndHeadersFromItsExtras() {
        String url = NetworkUtils.getBaseUrl() + "/static/appupdater/com.jalrono.train.ixitrain.json";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Trip", "42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
                .putExtra(GenericWebViewActivity.KEY_URL, url)
                .putExtra(GenericWebViewActivity.KEY_TITLE, "Offers")
                .putExtra(GenericWebViewActivity.KEY_SUBTITLE, "This week")
                .putExtra(GenericWebViewActivity.KEY_HEADERS, headers);

        ActivityController<GenericWebViewActivity> controller = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup();
        GenericWebViewActivity activity = controller.get();

        WebView webView = activity.findViewById(com.jalrono.lib.components.R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("42", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Trip"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Offers", activity.getSupportActionBar().getTitle());
        assertEquals("This week", activity.getSupportActionBar().getSubtitle());
        assertEquals(View.VISIBLE, activity.findViewById(com.jalrono.lib.components.R.id.toolbar).getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsThePagesScriptsAndItsBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
                .putExtra(GenericWebViewActivity.KEY_URL, NetworkUtils.getBaseUrl() + "/");
        ActivityController<GenericWebViewActivity> controller = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup();
        controller.recreate();

        WebView webView = controller.get().findViewById(com.jalrono.lib.components.R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getJavascriptInterface("IxiWebView"));
    }

    @Test
    public void hidesTheToolbarWhenAsked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
                .putExtra(GenericWebViewActivity.KEY_URL, NetworkUtils.getBaseUrl() + "/")
                .putExtra(GenericWebViewActivity.KEY_HIDE_TOOLBAR, true);

        GenericWebViewActivity activity = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(com.jalrono.lib.components.R.id.toolbar).getVisibility());
    }
}
