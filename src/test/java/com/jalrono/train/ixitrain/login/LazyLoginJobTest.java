package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;
import com.jalrono.train.ixitrain.login.referral.ReferralCodeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** The home drawer's login: the login dialog, its options, a code sent to the email, the session. */
@RunWith(RobolectricTestRunner.class)
public class LazyLoginJobTest {

    private StubServer server;
    private TrainActivity home;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home opens at its start
        }
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private LoginOptionsFragment openLoginOptions() {
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_login, 0);
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().executePendingTransactions();
        LazyLoginFragment dialog = (LazyLoginFragment) home.getSupportFragmentManager().findFragmentByTag(BaseLazyLoginFragment.TAG2);
        return (LoginOptionsFragment) dialog.getChildFragmentManager().findFragmentByTag(LoginOptionsFragment.TAG2);
    }

    @Test
    public void emailCodeLogsInFromTheDrawer() {
        LoginOptionsFragment options = openLoginOptions();
        assertEquals(home.getString(R.string.login), ((TextView) options.getView().findViewById(R.id.message_text)).getText().toString());
        LoginFragment login = (LoginFragment) options.getChildFragmentManager().findFragmentByTag(LoginFragment.TAG2);
        ((TextInputLayout) login.getView().findViewById(R.id.input_layout)).getEditText().setText("asha.rao@example.com");
        login.getView().findViewById(R.id.continue_button).performClick();

        AuthTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent codeScreen = shadowOf(home).getNextStartedActivity();
        LoginOtpVerificationActivity verify = Robolectric.buildActivity(LoginOtpVerificationActivity.class, codeScreen).setup().get();
        ((TextView) verify.findViewById(R.id.pin_entry_edit_text)).setText(AuthRoutes.of(server).otpSentTo("asha.rao@example.com"));
        AuthTestSupport.waitFor(verify::isFinishing);
        shadowOf(home).receiveResult(codeScreen, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().executePendingTransactions();

        assertTrue(IxiAuth.getInstance().isLoggedIn());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(BaseLazyLoginFragment.TAG2));
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        assertFalse(drawer.getMenu().findItem(R.id.drawer_login).isVisible());
    }

    @Test
    public void unknownNumberSignsUpWithAReferralCode() {
        LoginOptionsFragment options = openLoginOptions();
        View referAndEarn = options.getView().findViewById(R.id.refer_and_earn_view);
        AuthTestSupport.waitFor(() -> referAndEarn.getVisibility() == View.VISIBLE);
        referAndEarn.performClick();
        options.getChildFragmentManager().executePendingTransactions();
        ReferralCodeDialogFragment referral = (ReferralCodeDialogFragment) options.getChildFragmentManager()
                .findFragmentByTag(ReferralCodeDialogFragment.TAG);
        ((TextView) referral.getView().findViewById(R.id.et_referral_code)).setText("ASHA1001");
        referral.getView().findViewById(R.id.tv_positive).performClick();
        TextView referralCode = options.getView().findViewById(R.id.referral_code_text);
        AuthTestSupport.waitFor(() -> "ASHA1001".equals(referralCode.getText().toString()));

        LoginFragment login = (LoginFragment) options.getChildFragmentManager().findFragmentByTag(LoginFragment.TAG2);
        ((TextInputLayout) login.getView().findViewById(R.id.input_layout)).getEditText().setText("9700011122");
        login.getView().findViewById(R.id.continue_button).performClick();
        AuthTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent signUpIntent = shadowOf(home).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        assertEquals("9700011122", ((TextView) signUp.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals("ASHA1001", ((TextView) signUp.findViewById(R.id.tv_referral_code)).getText().toString());
        ((TextView) signUp.findViewById(R.id.et_first_name)).setText("Meera");
        ((TextView) signUp.findViewById(R.id.et_last_name)).setText("Iyer");
        ((TextView) signUp.findViewById(R.id.et_email)).setText("meera.iyer@example.com");
        signUp.findViewById(R.id.btn_sign_up).performClick();

        AuthTestSupport.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent codeIntent = shadowOf(signUp).getNextStartedActivity();
        SignUpOtpVerificationActivity code = Robolectric.buildActivity(SignUpOtpVerificationActivity.class, codeIntent).setup().get();
        ((TextView) code.findViewById(R.id.pin_entry_edit_text)).setText(AuthRoutes.of(server).otpSentTo("+919700011122"));
        code.findViewById(R.id.btn_continue).performClick();
        AuthTestSupport.waitFor(code::isFinishing);
        shadowOf(signUp).receiveResult(codeIntent, shadowOf(code).getResultCode(), null);
        assertTrue(signUp.isFinishing());
        shadowOf(home).receiveResult(signUpIntent, shadowOf(signUp).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().executePendingTransactions();

        assertEquals("meera.iyer@example.com", IxiAuth.getInstance().getEmail());
        assertTrue(IxiAuth.getInstance().isPhoneVerified());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(BaseLazyLoginFragment.TAG2));
    }
}
