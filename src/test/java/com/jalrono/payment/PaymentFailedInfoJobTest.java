package com.jalrono.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.utils.PaymentInfoParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Paying again after a failed payment: the failure is told over the payment options. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFailedInfoJobTest {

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
    public void showsThePreviousFailureOverTheOptions() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionsActivity.start(caller, PaymentTestSupport.transaction(server, 1250));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // A retry hands over the last failure's title and subtitle.
        intent.putExtra("KEY_PAYMENT_INFO_PARAMS", new PaymentInfoParams("Payment failed", "Your bank declined the payment"));
        PaymentOptionsActivity activity = PaymentTestSupport.open(intent);

        PaymentFailedInfoFragment info = (PaymentFailedInfoFragment) PaymentTestSupport.pane(activity)
                .getChildFragmentManager().findFragmentByTag(PaymentFailedInfoFragment.class.getName());
        View view = info.requireView();
        assertEquals("Payment failed", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Your bank declined the payment", ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertTrue(info.getDialog().isShowing());

        view.findViewById(R.id.button).performClick();
        PaymentTestSupport.waitFor(() -> !info.isAdded());
        assertFalse(activity.isFinishing());
    }
}
