package com.jalrono.payment;

import static com.jalrono.payment.PaymentTestSupport.pane;
import static com.jalrono.payment.PaymentTestSupport.texts;
import static com.jalrono.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.card.CardFragment;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.payment.upi.UpiFragment;
import com.jalrono.payment.v2.juspay.PaymentGatewayException;

import in.juspay.services.HyperServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.PaymentRoutes;
import stubserver.StubServer;

/**
 * Paying on the payment screen: the mode chosen goes to the server, the gateway takes the payment,
 * and the screen that started the payment gets its status.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

    private StubServer server;
    private String txnId;
    private PaymentOptionsActivity activity;

    @Before
    public void setUp() {
        server = PaymentTestSupport.start();
        txnId = PaymentTestSupport.transaction(server, 1250);
        activity = PaymentTestSupport.openPaymentScreen(txnId);
    }

    @After
    public void tearDown() {
        PaymentTestSupport.stop(server);
    }

    @Test
    public void aNewCardIsNotChargedByDefault() {
        CardFragment card = (CardFragment) pane(activity).getChildFragmentManager().findFragmentByTag(CardFragment.TAG);
        card.binding.newCardHeader.performClick();
        type(card.binding.cardNumberInput, "4111111111111111");
        type(card.binding.expiryDateInput, "1230");
        type(card.binding.cvvInput, "123");
        card.binding.payButton.performClick();

        PaymentStatus status = statusReported();
        assertEquals(PaymentStatus.CurrentStatus.FAILURE, status.getCurrentStatus());
        assertEquals("TRIP-7734", status.getFailure().getTripId());
        JSONObject mode = lastPaymentMode();
        assertEquals("CARD-" + txnId, mode.optString("paymentReference"));
        assertEquals("411111", mode.optString("cardIsn"));
        assertTrue(gatewayCancelled());
    }

    @Test
    public void aSavedCardIsChargedWhenTheGatewayTakesThePayment() {
        HyperServices.setPaid(true);
        CardFragment card = (CardFragment) pane(activity).getChildFragmentManager().findFragmentByTag(CardFragment.TAG);
        View row = card.binding.savedCardsContainer.getChildAt(0);
        type(row.findViewById(R.id.cvv_input), "321");
        row.findViewById(R.id.pay_button).performClick();

        PaymentStatus status = statusReported();
        assertEquals(PaymentStatus.CurrentStatus.SUCCESS, status.getCurrentStatus());
        assertEquals("Payment successful", status.getSuccess().getMessage().getTitle());
        assertEquals("SC-tok-4111-" + txnId, lastPaymentMode().optString("paymentReference"));
        assertTrue(PaymentRoutes.of(server).transaction(txnId).paid);
    }

    @Test
    public void aBankOfTheNetBankingRowPays() {
        clickText("Pioneer Bank");

        assertEquals(PaymentStatus.CurrentStatus.FAILURE, statusReported().getCurrentStatus());
        assertEquals("NB-NB_PIONEER-" + txnId, lastPaymentMode().optString("paymentReference"));
    }

    @Test
    public void aSavedUpiIdPaysByACollectRequest() {
        clickText("meera@okbank");

        assertEquals(PaymentStatus.CurrentStatus.FAILURE, statusReported().getCurrentStatus());
        JSONObject mode = lastPaymentMode();
        assertEquals("UPI-UPI-" + txnId, mode.optString("paymentReference"));
        assertTrue(mode.optBoolean("saveUserAccountInfo"));
    }

    @Test
    public void aUpiAppOnThePhonePays() {
        PaymentTestSupport.installUpiApp("com.example.payapp", "Pay App");
        activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 900));
        UpiFragment upi = (UpiFragment) pane(activity).getChildFragmentManager().findFragmentByTag(UpiFragment.TAG);
        waitFor(() -> upi.binding.optionsRecyclerView.getChildCount() == 1);
        upi.binding.optionsRecyclerView.getChildAt(0).performClick();

        assertEquals(PaymentStatus.CurrentStatus.FAILURE, statusReported().getCurrentStatus());
        JSONObject mode = lastPaymentMode();
        assertEquals("UPI-UPI-TXN5002", mode.optString("paymentReference"));
        assertFalse(mode.optBoolean("saveUserAccountInfo"));
    }

    @Test
    public void aWalletOfTheWalletSectionPays() {
        HyperServices.setPaid(true);
        clickText("Town Wallet");

        PaymentStatus status = statusReported();
        assertEquals(PaymentStatus.CurrentStatus.SUCCESS, status.getCurrentStatus());
        assertEquals("Payment successful", status.getSuccess().getMessage().getTitle());
        assertEquals("WALLET-TOWNWALLET-" + txnId, lastPaymentMode().optString("paymentReference"));
        assertTrue(PaymentRoutes.of(server).transaction(txnId).paid);
        // the payload sent to the gateway is logged without the session's token
        assertTrue(ShadowLog.getLogsForTag("PayloadLogger").stream().anyMatch(log -> log.msg.startsWith("WALLET: ")));
        assertFalse(ShadowLog.getLogsForTag("PayloadLogger").stream().anyMatch(log -> log.msg.contains("clientAuthToken")));
    }

    private PaymentStatus statusReported() {
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PaymentStatus status = (PaymentStatus) result.getSerializableExtra("KEY_PAYMENT_STATUS");
        assertNotNull(status);
        return status;
    }

    private JSONObject lastPaymentMode() {
        List<JSONObject> modes = PaymentRoutes.of(server).paymentModes();
        assertEquals(1, modes.size());
        return modes.get(0);
    }

    private static boolean gatewayCancelled() {
        return FirebaseCrashlytics.getInstance().getRecordedExceptions().stream()
                .anyMatch(e -> e instanceof PaymentGatewayException && e.getMessage().contains("JP_002"));
    }

    private void clickText(String text) {
        waitFor(() -> texts(activity).contains(text));
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text a key at a time, as the keyboard does. */
    static void type(EditText input, String text) {
        input.requestFocus();
        for (char c : text.toCharArray()) {
            input.getText().append(c);
        }
    }
}
