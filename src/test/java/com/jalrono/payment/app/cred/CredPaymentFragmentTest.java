package com.jalrono.payment.app.cred;

import static com.jalrono.payment.PaymentTestSupport.pane;
import static com.jalrono.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.jalrono.payment.PaymentOptionsActivity;
import com.jalrono.payment.PaymentTestSupport;
import com.jalrono.payment.models.Cred;

import in.juspay.services.HyperServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The payment app's section of the payment pane: shown when the gateway finds the customer eligible, its button handing on the payment. */
@RunWith(RobolectricTestRunner.class)
public class CredPaymentFragmentTest {

    private StubServer server;
    private PaymentOptionsActivity activity;

    @Before
    public void setUp() {
        server = PaymentTestSupport.start();
        activity = PaymentTestSupport.openPaymentScreen(PaymentTestSupport.transaction(server, 640));
    }

    @After
    public void tearDown() {
        HyperServices.setEligible(false);
        HyperServices.setLoaderEvents(false);
        PaymentTestSupport.stop(server);
    }

    private CredPaymentFragment addSection() {
        TypeCred cred = new Gson().fromJson("{\"options\":[{\"paymentReference\":\"APP-REF-1\"}]}", TypeCred.class);
        CredPaymentFragment section = new CredPaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_CRED", cred);
        args.putString("KEY_MOBILE", "9876501234");
        section.setArguments(args);
        pane(activity).getChildFragmentManager().beginTransaction().add(section, "section").commitNow();
        return section;
    }

    @Test
    public void anEligibleCustomersTapHandsOnThePayment() {
        HyperServices.setEligible(true);
        CredPaymentFragment section = addSection();
        List<Cred> picked = new ArrayList<>();
        section.setListener(picked::add);
        section.binding.btnPayWithCred.setVisibility(View.INVISIBLE);
        waitFor(() -> section.binding.btnPayWithCred.getVisibility() == View.VISIBLE);

        section.binding.btnPayWithCred.performClick();

        assertEquals(1, picked.size());
        assertEquals(new Cred("9876501234"), picked.get(0));
    }

    @Test
    public void theGatewaysLoaderEventsDuringTheCheckStillLetTheButtonShow() {
        HyperServices.setEligible(true);
        HyperServices.setLoaderEvents(true);
        CredPaymentFragment section = addSection();
        section.binding.btnPayWithCred.setVisibility(View.INVISIBLE);
        waitFor(() -> section.binding.btnPayWithCred.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anIneligibleCustomerSeesNoButton() {
        CredPaymentFragment section = addSection();
        waitFor(() -> section.binding.btnPayWithCred.getVisibility() == View.GONE);
    }
}
