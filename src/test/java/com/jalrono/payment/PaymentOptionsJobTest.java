package com.jalrono.payment;

import static com.jalrono.payment.PaymentTestSupport.texts;
import static com.jalrono.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.payment.common.ui.RecommendationForNetBankingFragment;
import com.jalrono.payment.emi.EmiFragment;
import com.jalrono.payment.emi.ui.EmiOptionsActivity;
import com.jalrono.payment.netbanking.NetBankingFragment;
import com.jalrono.payment.netbanking.SearchNetBankingFragment;
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.PaymentRoutes;

import stubserver.StubServer;

/** The payment options of a transaction, on the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionsJobTest {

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
    public void showsTheOptionsOfTheTransaction() {
        PaymentTestSupport.installUpiApp("com.example.payapp", "Pay App");
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 4500));
        waitFor(() -> texts(activity).contains("Pay App") && texts(activity).stream().anyMatch(t -> t.contains("debit and credit cards")));

        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("5% off up to ₹100 with any credit card"));
        assertTrue(texts.contains("4111 XXXX XXXX 1111"));
        assertTrue(texts.contains("meera@okbank"));
        assertTrue(texts.contains("Harbour Bank"));
        assertTrue(texts.contains("HARBOUR, NORTHERN debit and credit cards"));
        assertTrue(texts.contains("No cost EMI"));
        assertTrue(texts.contains("Pay Later"));
        assertTrue(texts.contains("Wallets"));
        assertTrue(texts.contains("Pay with an app"));
    }

    @Test
    public void theBankSearchFindsABankByName() {
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 1250));
        NetBankingFragment netBanking = (NetBankingFragment) PaymentTestSupport.pane(activity)
                .getChildFragmentManager().findFragmentByTag(NetBankingFragment.TAG);
        netBanking.binding.showAllButton.performClick();
        waitFor(() -> netBanking.getChildFragmentManager().findFragmentByTag(SearchNetBankingFragment.TAG) != null);
        SearchNetBankingFragment search = (SearchNetBankingFragment) netBanking.getChildFragmentManager()
                .findFragmentByTag(SearchNetBankingFragment.TAG);
        assertEquals(4, search.binding.popularBanksContainer.getChildCount() / 2 + 1);
        assertEquals(3, search.binding.otherBanksContainer.getChildCount() / 2 + 1);

        PaymentJobTest.type(search.binding.searchInput, "val");
        assertEquals(View.GONE, search.binding.popularBanksSection.getVisibility());
        assertEquals(1, search.binding.searchResultsContainer.getChildCount());
        search.binding.searchResultsContainer.getChildAt(0).performClick();

        waitFor(activity::isFinishing);
        assertEquals("NB-NB_VALLEY-TXN5001", PaymentRoutes.of(server).paymentModes().get(0).optString("paymentReference"));
    }

    @Test
    public void theRecommendationSheetPaysByUpiInsteadOfNetBanking() throws Exception {
        // The server's configuration recommends UPI to who picks net banking.
        AppConfig.config.put("recommendedPaymentModes",
                new JSONObject("{\"NB\": {\"type\": \"UPI_COLLECT\", \"tags\": [\"Instant refund\"]}}"));
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 1250));
        NetBankingFragment netBanking = (NetBankingFragment) PaymentTestSupport.pane(activity)
                .getChildFragmentManager().findFragmentByTag(NetBankingFragment.TAG);
        waitFor(() -> netBanking.binding.recyclerView.getChildCount() > 0);
        netBanking.binding.recyclerView.getChildAt(0).performClick();

        waitFor(() -> recommendation(activity) != null && recommendation(activity).getView() != null);
        RecommendationForNetBankingFragment sheet = recommendation(activity);
        List<String> sheetTexts = new java.util.ArrayList<>();
        PaymentTestSupport.collect(sheet.requireView(), sheetTexts);
        assertTrue(sheetTexts.toString(), sheetTexts.containsAll(List.of("Instant refund", "Harbour Bank", "₹1250.0")));

        androidx.fragment.app.Fragment recommended = sheet.getChildFragmentManager().findFragmentByTag("Recommended");
        recommended.requireView().performClick();
        waitFor(() -> recommended.getChildFragmentManager().findFragmentByTag(UpiOptionsFragment.TAG) != null);
        UpiOptionsFragment upi = (UpiOptionsFragment) recommended.getChildFragmentManager().findFragmentByTag(UpiOptionsFragment.TAG);
        waitFor(() -> upi.getView() != null);
        PaymentJobTest.type(upi.binding.layout.upiInput, "arjun@upi");
        upi.binding.layout.submitButton.performClick();
        waitFor(() -> upi.binding.layout.validIcon.getVisibility() == View.VISIBLE);
        assertEquals("Arjun Rao", upi.binding.layout.nameText.getText().toString());
        upi.binding.layout.validIcon.performClick();

        waitFor(activity::isFinishing);
        JSONObject mode = PaymentRoutes.of(server).paymentModes().get(0);
        assertEquals("UPI-UPI-TXN5001", mode.optString("paymentReference"));
    }

    @Test
    public void theEmiPlansOfACardArePaidIn() {
        PaymentOptionsActivity activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 4500));
        EmiFragment emi = (EmiFragment) PaymentTestSupport.pane(activity).getChildFragmentManager().findFragmentByTag(EmiFragment.TAG);
        waitFor(() -> texts(activity).contains("HARBOUR, NORTHERN debit and credit cards"));
        emi.requireView().findViewById(R.id.credit_card_button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmiOptionsActivity.class.getName(), started.getComponent().getClassName());
        EmiOptionsActivity plans = Robolectric.buildActivity(EmiOptionsActivity.class, started).setup().get();
        waitFor(() -> plans.findViewById(R.id.banks_container) != null
                && ((android.view.ViewGroup) plans.findViewById(R.id.banks_container)).getChildCount() == 2);
        View card = plans.findViewById(R.id.card_section);
        assertEquals(View.GONE, card.findViewById(R.id.error_layout).getVisibility());
        PaymentJobTest.type(card.findViewById(R.id.card_number_input), "4111111111111111");
        PaymentJobTest.type(card.findViewById(R.id.expiry_input), "12/30");
        PaymentJobTest.type(card.findViewById(R.id.cvv_input), "123");
        waitFor(() -> texts(plans).contains("@13.0% pa"));
        View interestPlan = PaymentJobTest.find(card, "@13.0% pa");
        ((android.view.ViewGroup) interestPlan.getParent()).findViewById(R.id.rb_emi_term).performClick();
        plans.findViewById(R.id.submit_button).performClick();

        assertTrue(plans.isFinishing());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        waitFor(activity::isFinishing);
        JSONObject mode = PaymentRoutes.of(server).paymentModes().get(0);
        assertEquals("HARBOUR", mode.optString("bankCode"));
        assertEquals(6, mode.optJSONObject("emiDetails").optInt("emiTenure"));
        assertEquals("CARD-TXN5001", mode.optString("paymentReference"));
    }

    private static RecommendationForNetBankingFragment recommendation(PaymentOptionsActivity activity) {
        return (RecommendationForNetBankingFragment) PaymentTestSupport.pane(activity).getChildFragmentManager()
                .findFragmentByTag(com.jalrono.payment.view.PaymentOptionsFragment.FRAGMENT_TAG);
    }
}
