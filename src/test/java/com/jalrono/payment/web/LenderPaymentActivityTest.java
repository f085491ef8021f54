package com.jalrono.payment.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.jalrono.lib.utils.R;
import com.jalrono.lib.utils.http.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The lender's payment page: opened with the app's headers, its answer handed back to the screen that started it. */
@RunWith(RobolectricTestRunner.class)
public class LenderPaymentActivityTest {

    private static final String PAGE = "http://127.0.0.1/emi/checkout?order=ORD-88";

    private ZestMoneyPaymentActivity open() {
        // A phone's id, as every phone has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "YOUR_API_SECRET", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZestMoneyPaymentActivity.class)
                .putExtra("KEY_REDIRECTION_URL", PAGE);
        return Robolectric.buildActivity(ZestMoneyPaymentActivity.class, intent).setup().get();
    }

    @Test
    public void thePagesPaymentIdGoesBackAsAnOkResult() {
        ZestMoneyPaymentActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("YOUR_API_SECRET", headers.get("apiKey"));
        assertTrue(activity.isJalronoAndroidWebView());

        activity.paymentResponse("{\"paymentId\":\"EMI-PAY-5521\"}");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("EMI-PAY-5521", shadowOf(activity).getResultIntent().getStringExtra("KEY_ZEST_MONEY_PAYMENT_ID"));
    }

    @Test
    public void anAnswerWithoutPaymentIdCancels() {
        ZestMoneyPaymentActivity activity = open();

        activity.paymentResponse("{\"status\":\"declined\"}");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
    }
}
