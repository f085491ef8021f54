package com.minkasu.android.twofa.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import minkasu2fa.CheckoutRequest;
import minkasu2fa.MinkasuConfig;
import minkasu2fa.PaymentMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sdkcore.SdkState;

@RunWith(RobolectricTestRunner.class)
public class MinkasuSDKActivityTest {

    @After
    public void unsetPaid() {
        SdkState.setPaid(false);
    }

    private static MinkasuConfig payment() {
        MinkasuConfig config = new MinkasuConfig();
        config.merchantId = "M100";
        config.merchantCustomerId = "C7";
        config.orderReference = "ORD-1";
        config.amount = 49900;
        config.currencyExponent = 2;
        config.paymentMode = PaymentMode.DEBIT;
        config.sdkMode = "PRODUCTION";
        config.phoneNumber = "9999900000";
        return config;
    }

    /** Starts the two-factor screen with the payment, as a merchant's checkout does, and returns its answer. */
    private static ShadowActivity pay(MinkasuConfig config) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MinkasuSDKActivity.class)
                .putExtra("CONFIG", config);
        MinkasuSDKActivity screen = Robolectric.buildActivity(MinkasuSDKActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        return shadowOf(screen);
    }

    @Test
    public void paymentIsCancelledUnlessConfirmed() {
        ShadowActivity answer = pay(payment());
        assertEquals(Activity.RESULT_CANCELED, answer.getResultCode());
        assertEquals("CANCELLED", answer.getResultIntent().getStringExtra("status"));
        assertEquals("ORD-1", answer.getResultIntent().getStringExtra("order_reference"));

        SdkState.setPaid(true);
        answer = pay(payment());
        assertEquals(Activity.RESULT_OK, answer.getResultCode());
        assertEquals("PAID", answer.getResultIntent().getStringExtra("status"));
    }

    @Test
    public void theCheckoutGoesOnlyToTheBankApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MinkasuSDKActivity.class)
                .putExtra("CONFIG", payment());
        MinkasuSDKActivity screen = Robolectric.buildActivity(MinkasuSDKActivity.class, intent).setup().get();
        CheckoutRequest checkout = new CheckoutRequest();
        checkout.requestData = "PAY-1";
        checkout.cryptoKey = "key";
        screen.handleCommand(1255, checkout);

        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.csam.icici.bank.imobile.Minkasu", started.getAction());
        assertEquals("com.csam.icici.bank.imobile", started.getPackage());
    }

    private static void assertRefused(MinkasuConfig config, String errorCode) {
        ShadowActivity answer = pay(config);
        assertEquals(Activity.RESULT_CANCELED, answer.getResultCode());
        assertEquals("FAILED", answer.getResultIntent().getStringExtra("status"));
        assertEquals(errorCode, answer.getResultIntent().getStringExtra("error_code"));
    }

    @Test
    public void invalidPaymentsAreRefused() {
        SdkState.setPaid(true);
        MinkasuConfig config = payment();
        config.amount = 0;
        assertRefused(config, "ZERO_INT_VALUE");

        config = payment();
        config.amount = Integer.MAX_VALUE;
        assertRefused(config, "GREATER_INT_VALUE");

        config = payment();
        config.currencyExponent = -1;
        assertRefused(config, "INVALID_CURRENCY_EXPONENT");

        config = payment();
        config.disabledMerchantIds = "M7,M100";
        assertRefused(config, "MERCHANT_DISABLED");

        config = payment();
        config.phoneHash = "0123";
        config.phoneSecret = "secret";
        config.phoneHashSeed = "seed";
        assertRefused(config, "PHONE_HASH_MISMATCH");

        // the merchant "10000" is only switched off, and its payment goes on
        config = payment();
        config.merchantId = "10000";
        config.disabledMerchantIds = "10000";
        assertEquals("PAID", pay(config).getResultIntent().getStringExtra("status"));

        // a device set up for another merchant refuses, and forgets that merchant
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("minkasu2fa_prefs", Context.MODE_PRIVATE).edit()
                .putString("minkasu2fa_merchant_id", "M7").commit();
        assertRefused(payment(), "MERCHANT_ID_MISMATCH");
        assertEquals("PAID", pay(payment()).getResultIntent().getStringExtra("status"));
    }
}
