package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.login.referral.ReferralCodeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign-up's refusals: details another account has, and a referral code nobody holds. */
@RunWith(RobolectricTestRunner.class)
public class SignUpRulesTest {

    private StubServer server;
    private SignUpActivity signUp;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .setAction(SignUpActivity.Action.LAZY_LOGIN.toString())
                .putExtra(SignUpActivity.KEY_SHOW_REFER_AND_EARN_UI, true);
        signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void anEmailInUseSendsNoCode() {
        ((TextView) signUp.findViewById(R.id.et_first_name)).setText("Meera");
        ((TextView) signUp.findViewById(R.id.et_last_name)).setText("Iyer");
        ((TextView) signUp.findViewById(R.id.et_email)).setText("asha.rao@example.com");
        ((TextView) signUp.findViewById(R.id.et_phone_number)).setText("9700011122");
        signUp.findViewById(R.id.btn_sign_up).performClick();

        AuthTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An account with this email already exists", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void anUnknownReferralCodeIsShownOnItsField() {
        signUp.findViewById(R.id.tv_refer_and_earn).performClick();
        signUp.getSupportFragmentManager().executePendingTransactions();
        ReferralCodeDialogFragment referral = (ReferralCodeDialogFragment) signUp.getSupportFragmentManager()
                .findFragmentByTag(ReferralCodeDialogFragment.TAG);
        ((TextView) referral.getView().findViewById(R.id.et_referral_code)).setText("NOBODY7");
        referral.getView().findViewById(R.id.tv_positive).performClick();

        TextInputLayout field = referral.getView().findViewById(R.id.til_referral_code);
        AuthTestSupport.waitFor(() -> field.getError() != null);
        assertEquals("This referral code is not valid", field.getError().toString());
        assertTrue(referral.isAdded());
    }
}
