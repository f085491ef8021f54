package com.jalrono.payment;

import static com.jalrono.payment.PaymentTestSupport.texts;
import static com.jalrono.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jalrono.payment.netbanking.NetBankingFragment;
import com.jalrono.payment.netbanking.SearchNetBankingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
        assertTrue(texts.contains("Pay with an app"));
    }
}
