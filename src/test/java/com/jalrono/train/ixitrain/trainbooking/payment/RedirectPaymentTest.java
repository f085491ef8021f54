package com.jalrono.train.ixitrain.trainbooking.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalrono.train.ixitrain.trainbooking.payment.paypal.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/**
 * The wallet's redirect screen (nothing in the program starts it; the host starts it from the
 * manifest): the wallet's page opens in a browser, and the link back gives the payment's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectPaymentTest {

    private static final String PAGE = "https://www.trainapp.example/payments/v1/wallet/checkout?token=EC-41";

    private ActivityController<PaymentActivity> open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("KEY_REDIRECT_URL", PAGE);
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, start).setup();
        ShadowActivity.IntentForResult browser = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
        assertEquals(PAGE, browser.intent.getDataString());
        assertEquals("android-app://" + RuntimeEnvironment.getApplication().getPackageName(),
                browser.intent.getParcelableExtra(Intent.EXTRA_REFERRER).toString());
        return controller;
    }

    @Test
    public void theLinkBackGivesThePaymentParameters() {
        ActivityController<PaymentActivity> controller = open();
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.trainapp.example/payments/return?paymentId=PAY-7&PayerID=Q%20R")));

        PaymentActivity screen = controller.get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) shadowOf(screen).getResultIntent()
                .getSerializableExtra("KEY_PAYPAL_PAYMENT_PARAMS");
        assertEquals("PAY-7", params.get("paymentId"));
        assertEquals("Q R", params.get("PayerID"));
    }

    @Test
    public void comingBackFromTheBrowserWithoutTheLinkCancels() {
        ActivityController<PaymentActivity> controller = open();
        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
