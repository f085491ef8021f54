package com.jalrono.payment.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The wallet's approval page: opened in a browser tab, the link it returns with handed back as the payment's parameters. */
@RunWith(RobolectricTestRunner.class)
public class RedirectPaymentActivityTest {

    private static final String APPROVAL = "http://127.0.0.1/wallet/approve?token=EC-4471";

    private ActivityController<PaypalPaymentActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaypalPaymentActivity.class)
                .putExtra("KEY_REDIRECT_URL", APPROVAL);
        return Robolectric.buildActivity(PaypalPaymentActivity.class, intent).setup();
    }

    @Test
    public void theReturnLinksParametersGoBackAsTheResult() {
        ActivityController<PaypalPaymentActivity> controller = open();
        ShadowActivity.IntentForResult tab = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Uri.parse(APPROVAL), tab.intent.getData());
        assertEquals(131, tab.requestCode);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("trainapp://wallet/return?paymentId=PAY-9Q2&PayerID=CUST%2077")));

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) shadowOf(controller.get()).getResultIntent()
                .getSerializableExtra("KEY_PAYPAL_PAYMENT_PARAMS");
        assertEquals("PAY-9Q2", params.get("paymentId"));
        assertEquals("CUST 77", params.get("PayerID"));
    }

    @Test
    public void closingTheTabWithoutReturningCancels() {
        ActivityController<PaypalPaymentActivity> controller = open();

        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
