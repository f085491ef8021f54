package com.jalrono.lib.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrono.lib.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.StubServer;

/** The app's HTTP session fetches from its server as String, JSONObject and JSONArray. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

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

    @Test
    public void fetchesTheServersAnswerInTheTypeAsked() throws Exception {
        String url = NetworkUtils.getBaseUrl() + "/static/appupdater/com.jalrono.train.ixitrain.json";
        assertTrue(url.startsWith(server.baseUrl()));

        JSONObject config = CacheManager.getInstance().fetch(JSONObject.class, url, 1);
        assertEquals(800, config.getInt("splashAdTime"));

        String text = HttpClient.getInstance().get(String.class, url);
        assertEquals(config.toString(), new JSONObject(text).toString());

        JSONArray rates = CacheManager.getInstance().get(JSONArray.class, NetworkUtils.getBaseUrl() + "/api/v2/currency/rates");
        assertEquals("INR", rates.getJSONObject(0).getString("code"));
    }

    @Test
    public void anAnswerThatIsNotJsonIsAnIoError() {
        try {
            CacheManager.getInstance().fetch(JSONArray.class, NetworkUtils.getBaseUrl() + "/static/appupdater/com.jalrono.train.ixitrain.json");
            fail("an object is no array");
        } catch (IOException expected) {
            // the caller's IOException branch handles it
        }
    }
}
