package com.jalrono.payment;

import static com.jalrono.payment.PaymentJobTest.type;
import static com.jalrono.payment.PaymentTestSupport.pane;
import static com.jalrono.payment.PaymentTestSupport.texts;
import static com.jalrono.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.card.CardFragment;
import com.jalrono.payment.emi.EmiOptionPromptDialog;
import com.jalrono.payment.emi.ui.EmiOptionsActivity;
import com.jalrono.payment.models.SavedCardWithEmi;

import amazonpay.silentpay.ChargeResponse;
import in.juspay.services.HyperServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PaymentRoutes;
import stubserver.StubServer;

/** The rules the payments rest on: the card form's checks, EMI choices, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = PaymentTestSupport.start();
    }

    @After
    public void tearDown() {
        PaymentTestSupport.stop(server);
    }

    @Test
    public void theCardFormFormatsWhatIsTyped() {
        CardFragment card = cardSection(PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 1250)));
        card.binding.newCardHeader.performClick();

        type(card.binding.expiryDateInput, "4");
        assertEquals("04/", card.binding.expiryDateInput.getText().toString());
        card.binding.expiryDateInput.setText("");
        type(card.binding.expiryDateInput, "12");
        assertEquals("12/", card.binding.expiryDateInput.getText().toString());
        card.binding.expiryDateInput.getText().delete(2, 3);
        assertEquals("1", card.binding.expiryDateInput.getText().toString());
        type(card.binding.expiryDateInput, "2/30");
        assertEquals("12/30", card.binding.expiryDateInput.getText().toString());
        assertTrue(card.binding.cvvInput.hasFocus());

        type(card.binding.cardNumberInput, "5105");
        assertFalse(card.binding.payButton.isEnabled());
        assertNotNull(card.binding.cardNumberInput.getCompoundDrawables()[2]);
        type(card.binding.cardNumberInput, "105105105100");
        assertEquals("5105 1051 0510 5100", card.binding.cardNumberInput.getText().toString());
        assertTrue(card.binding.payButton.isEnabled());
    }

    @Test
    public void anInvalidCardIsNotPaid() {
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 1250));
        CardFragment card = cardSection(activity);
        card.binding.newCardHeader.performClick();
        type(card.binding.cardNumberInput, "4111111111111112");
        type(card.binding.expiryDateInput, "1230");
        type(card.binding.cvvInput, "123");
        card.binding.payButton.performClick();
        assertEquals("Please enter a valid card number", card.binding.cardNumberInput.getError().toString());

        card.binding.cardNumberInput.setText("4111111111111111");
        card.binding.expiryDateInput.setText("01/20");
        card.binding.payButton.performClick();
        assertEquals("Please enter a valid expiry date", card.binding.expiryDateLayout.getError().toString());

        card.binding.expiryDateInput.setText("12/30");
        card.binding.cvvInput.setText("12");
        card.binding.payButton.performClick();
        assertEquals("Please enter a valid CVV", ShadowToast.getTextOfLatestToast());

        waitFor(() -> true);
        assertTrue(PaymentRoutes.of(server).paymentModes().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSavedCardWithEmiPlansAsksHowToPay() {
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 4500));
        CardFragment card = cardSection(activity);
        View row = card.binding.savedCardsContainer.getChildAt(0);
        type(row.findViewById(R.id.cvv_input), "321");
        row.findViewById(R.id.pay_button).performClick();

        waitFor(() -> card.getChildFragmentManager().findFragmentByTag(EmiOptionPromptDialog.TAG) != null);
        EmiOptionPromptDialog prompt = (EmiOptionPromptDialog) card.getChildFragmentManager().findFragmentByTag(EmiOptionPromptDialog.TAG);
        waitFor(() -> prompt.getView() != null);
        assertEquals(View.VISIBLE, prompt.requireView().findViewById(R.id.no_cost_text).getVisibility());
        prompt.requireView().findViewById(R.id.layout_card_emi).performClick();

        waitFor(activity::isFinishing);
        JSONObject mode = PaymentRoutes.of(server).paymentModes().get(0);
        assertEquals("SC-tok-4111-TXN5001", mode.optString("paymentReference"));
        assertFalse(mode.has("emiDetails"));
    }

    @Test
    public void anEmiPlanOfASavedCardNeedsItsCvv() {
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 4500));
        pane(activity).getChildFragmentManager().findFragmentByTag(com.jalrono.payment.emi.EmiFragment.TAG)
                .requireView().findViewById(R.id.credit_card_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        EmiOptionsActivity plans = Robolectric.buildActivity(EmiOptionsActivity.class, started).setup().get();
        ViewGroup savedCards = plans.findViewById(R.id.emi_options_container);
        View savedCard = savedCards.getChildAt(0);
        savedCard.findViewById(R.id.expand_header).performClick();
        View noCostPlan = PaymentJobTest.find(savedCard, "₹1500.0 x 3 months");

        noCostPlan.performClick();
        assertEquals("Please enter a valid CVV", ShadowToast.getTextOfLatestToast());
        assertFalse(plans.findViewById(R.id.submit_button).isEnabled());

        type(savedCard.findViewById(R.id.cvv_input), "321");
        noCostPlan.performClick();
        assertTrue(plans.findViewById(R.id.submit_button).isEnabled());
        plans.findViewById(R.id.submit_button).performClick();
        SavedCardWithEmi chosen = (SavedCardWithEmi) shadowOf(plans).getResultIntent().getSerializableExtra("KEY_EMI_DATA");
        assertEquals(3, chosen.getEmiTerm().getTenure());
        assertEquals("321", chosen.getCard().getCvv());
        assertEquals("HARBOUR", chosen.getEmiBank());
    }

    @Test
    public void aCardWithoutEmiPlansSaysSo() {
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 4500));
        pane(activity).getChildFragmentManager().findFragmentByTag(com.jalrono.payment.emi.EmiFragment.TAG)
                .requireView().findViewById(R.id.credit_card_button).performClick();
        EmiOptionsActivity plans = Robolectric.buildActivity(EmiOptionsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        View card = plans.findViewById(R.id.card_section);
        type(card.findViewById(R.id.card_number_input), "378282246310005");

        waitFor(() -> texts(plans).contains("EMI is not available on this card"));
    }

    @Test
    public void anUnknownTransactionShowsTheErrorWithRetry() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionsActivity.start(caller, "TXN404");
        PaymentOptionsActivity activity = Robolectric.buildActivity(PaymentOptionsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View error = activity.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(texts(activity).contains(activity.getString(R.string.generic_error_message)));
        assertFalse(pane(activity).hasPaymentOptions());
    }

    @Test
    public void aRetryThatLoadsTheOptionsTakesTheErrorAway() {
        // The screen opens before the server knows the booking's next transaction, then Retry finds it.
        String earlier = PaymentTestSupport.transaction(server, 1250);
        String txnId = "TXN" + (Integer.parseInt(earlier.substring(3)) + 1);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionsActivity.start(caller, txnId);
        PaymentOptionsActivity activity = Robolectric.buildActivity(PaymentOptionsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View error = activity.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(txnId, PaymentTestSupport.transaction(server, 1250));
        activity.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> pane(activity).hasPaymentOptions());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aPaidTransactionIsNotPaidAgain() {
        HyperServices.setPaid(true);
        String txnId = PaymentTestSupport.transaction(server, 1250);
        PaymentOptionsActivity first = PaymentTestSupport.openPaymentScreen(txnId);
        savedVpa(first).performClick();
        waitFor(first::isFinishing);
        assertTrue(PaymentRoutes.of(server).transaction(txnId).paid);

        PaymentOptionsActivity again = PaymentTestSupport.openPaymentScreen(txnId);
        savedVpa(again).performClick();
        waitFor(() -> texts(again).contains("This transaction is paid already"));
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
        assertEquals(1, PaymentRoutes.of(server).paymentModes().size());
    }

    @Test
    public void aWalletChargeResultKeepsEscapedCharactersInItsValues() {
        Intent result = new Intent().setData(Uri.parse(
                "app://charge?status=SUCCESS&description=Rooms%20%26%20meals&customInformation=trip%3DTRIP-7734&orderTotalAmount=1250"));
        ChargeResponse charge = ChargeResponse.fromIntent(result);
        assertEquals("Rooms & meals", charge.getDescription());
        assertEquals("trip=TRIP-7734", charge.getCustomInformation());
        assertEquals("1250", charge.getOrderTotalAmount());
    }

    private static View savedVpa(PaymentOptionsActivity activity) {
        waitFor(() -> texts(activity).contains("meera@okbank"));
        return PaymentJobTest.find(activity.getWindow().getDecorView(), "meera@okbank");
    }

    private static CardFragment cardSection(PaymentOptionsActivity activity) {
        return (CardFragment) pane(activity).getChildFragmentManager().findFragmentByTag(CardFragment.TAG);
    }
}
