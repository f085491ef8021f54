package com.jalrono.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalrono.lib.utils.http.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Prices convert with the server's rates once fetched, and with the bundled rates until then. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

    private StubServer server;
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        CacheManager.init(context, null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitFetch() throws InterruptedException {
        for (int i = 0; i < 100 && !preferences.contains("PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void convertsWithTheServersRatesFromTheNextStart() throws Exception {
        CurrencyConverter.init(context);
        // Until the fetch lands, the bundled rates serve: they know no SGD.
        assertEquals(0.0095, CurrencyConverter.getInstance().getConversionRate("INR", "GBP"), 1e-9);
        assertEquals(1.0, CurrencyConverter.getInstance().getConversionRate("INR", "SGD"), 1e-9);

        awaitFetch();
        CurrencyConverter.init(context);

        assertEquals(0.0094, CurrencyConverter.getInstance().getConversionRate("INR", "GBP"), 1e-9);
        assertEquals(0.0161 / 0.0120, CurrencyConverter.getInstance().getConversionRate("USD", "SGD"), 1e-9);
        assertEquals(1 / 0.0120, CurrencyConverter.getInstance().getConversionRateToBase("USD"), 1e-9);
    }

    @Test
    public void aFailedFetchKeepsTheBundledRates() throws Exception {
        // Offline: nothing listens there, and no proxy takes the request.
        System.setProperty("trainapp.base_url", "http://127.0.0.1:1");
        System.clearProperty("http.proxyHost");
        CurrencyConverter.init(context);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        CurrencyConverter.init(context);

        assertNotNull(CurrencyConverter.getInstance());
        assertEquals(0.044, CurrencyConverter.getInstance().getConversionRate("INR", "AED"), 1e-9);
        assertEquals(0L, preferences.getLong("PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME", 0L));
    }
}
