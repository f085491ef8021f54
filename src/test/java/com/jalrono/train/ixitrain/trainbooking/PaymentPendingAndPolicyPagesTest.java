package com.jalrono.train.ixitrain.trainbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.common.pwa.JalronoSdkActivityParams;
import com.jalrono.lib.common.pwa.PwaFragment;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.train.ixitrain.trainbooking.freecancellation.ui.FreeCancellationPolicyPWAFragment;
import com.jalrono.train.ixitrain.trainbooking.freecancellation.ui.FreeCancellationPolicyWebViewActivity;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentPendingPwaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PaymentRoutes;
import stubserver.StubServer;

/** The web pages of the booking: a payment the gateway has not confirmed, and the free cancellation policy. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPendingAndPolicyPagesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private static Intent pageIntent(Class<?> screen, String url) {
        JalronoSdkActivityParams params = new JalronoSdkActivityParams();
        params.setUrl(url);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("KEY_ACTIVITY_PARAMS", params);
    }

    @Test
    public void aPendingPaymentThatFailsClosesThePageWithTheFailure() {
        String txnId = PaymentRoutes.of(server).createTransaction(1450, "TRIP4200", "asha.rao@example.com", "asha.rao@example.com", null);
        // As the payment screen opens it for a pending payment: the page the gateway's answer names.
        String pageUrl = server.baseUrl() + "/payments/v1/options/" + txnId;
        TrainPaymentPendingPwaActivity page = Robolectric.buildActivity(TrainPaymentPendingPwaActivity.class,
                pageIntent(TrainPaymentPendingPwaActivity.class, pageUrl)).setup().get();
        WebView webView = ((PwaFragment) page.getSupportFragmentManager().findFragmentByTag(TrainPaymentPendingPwaActivity.TAG)).webView;
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());

        // The page moves to the payment's status once the gateway is done: not paid, so the page closes with the failure.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.baseUrl() + "/payments/v1/status/" + txnId, null);
        AuthTestSupport.waitFor(page::isFinishing);
        assertEquals(163, shadowOf(page).getResultCode());
        PaymentStatus status = (PaymentStatus) shadowOf(page).getResultIntent().getSerializableExtra("KEY_PAYMENT_STATUS_AFTER_PENDING");
        assertEquals(PaymentStatus.CurrentStatus.FAILURE, status.getCurrentStatus());
    }

    @Test
    public void thePolicyPageLoadsItsAddressAndClosesWhenDone() {
        String policyUrl = server.baseUrl() + "/trains/v1/booking/free-cancellation-policy";
        FreeCancellationPolicyWebViewActivity page = Robolectric.buildActivity(FreeCancellationPolicyWebViewActivity.class,
                pageIntent(FreeCancellationPolicyWebViewActivity.class, policyUrl)).setup().get();
        WebView webView = ((PwaFragment) page.getSupportFragmentManager().findFragmentByTag(FreeCancellationPolicyPWAFragment.TAG)).webView;
        assertEquals(policyUrl, shadowOf(webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.baseUrl() + "/pwa/close", null);
        assertTrue(page.isFinishing());
    }
}
