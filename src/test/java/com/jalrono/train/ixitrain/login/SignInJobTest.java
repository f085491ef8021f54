package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** The older sign-in chain: the sign-in choices, email and password, and a forgotten password reset with the code sent. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private static void typeAndSignIn(SignInActivity signIn, String email, String password) {
        ((TextView) signIn.findViewById(R.id.ed_email)).setText(email);
        ((PasswordEditText) signIn.findViewById(R.id.ed_pwd)).getEditText().setText(password);
        signIn.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signsInWithEmailAndPasswordFromTheSignInChoices() {
        JalronoLoginActivity choices = Robolectric.buildActivity(JalronoLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, choices.findViewById(R.id.ll_login_container).getVisibility());
        choices.findViewById(R.id.tv_sign_in).performClick();
        Intent signInIntent = shadowOf(choices).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signInIntent.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        typeAndSignIn(signIn, "asha.rao@example.com", "rail-pass-42");

        AuthTestSupport.waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(IxiAuth.getInstance().isLoggedIn());
        assertEquals("Asha Rao", IxiAuth.getInstance().getName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalrono.lib.auth.ACTION_USER_LOGGED_IN".equals(i.getAction())));
        // Opened without the onboarding action, it goes back to its caller rather than to the home.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .setAction(SignInActivity.Action.ONBOARDING.toString())
                .putExtra(SignInActivity.KEY_EMAIL, "asha.rao@example.com");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        assertEquals("asha.rao@example.com", ((TextView) signIn.findViewById(R.id.ed_email)).getText().toString());
        signIn.findViewById(R.id.tv_forgot_password).performClick();

        AuthTestSupport.waitFor(signIn::isFinishing);
        Intent verifyIntent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verifyIntent.getComponent().getClassName());
        assertEquals(VerifyActivity.Action.ONBOARDING.toString(), verifyIntent.getAction());
        VerifyCode code = (VerifyCode) verifyIntent.getSerializableExtra(VerifyActivity.KEY_VERIFY_CODE);
        assertEquals(VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE, code.getVerifyMode());

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, verifyIntent).setup().get();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((TextView) verify.findViewById(com.jalrono.lib.auth.R.id.ed_otp_code)).setText(AuthRoutes.of(server).otpSentTo("+919812345670"));
        ((TextView) verify.findViewById(com.jalrono.lib.auth.R.id.ed_password)).setText("new-rail-pass-9");
        verify.findViewById(com.jalrono.lib.auth.R.id.btn_submit).performClick();

        AuthTestSupport.waitFor(verify::isFinishing);
        assertEquals(TrainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(IxiAuth.getInstance().isLoggedIn());

        // The new password signs in from the screen of an onboarding, which then opens the home.
        IxiAuth.getInstance().clearSession();
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        typeAndSignIn(again, "asha.rao@example.com", "new-rail-pass-9");
        AuthTestSupport.waitFor(again::isFinishing);
        assertEquals(TrainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSent() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)).setup().get();
        AutoValidatingTextInputLayout emailLayout = signIn.findViewById(R.id.input_layout_email);
        PasswordEditText password = signIn.findViewById(R.id.ed_pwd);

        typeAndSignIn(signIn, "asha.rao@", "rail-pass-42");
        assertEquals(signIn.getString(R.string.error_valid_email), String.valueOf(emailLayout.getError()));

        typeAndSignIn(signIn, "asha.rao@example.com", "");
        assertEquals(signIn.getString(R.string.err_valid_pwd), String.valueOf(password.getInputLayout().getError()));

        // A wrong password keeps the screen open, signed out.
        typeAndSignIn(signIn, "asha.rao@example.com", "rail-pass-41");
        AuthTestSupport.waitFor(() -> AuthTestSupport.toasts().contains("Please enter a valid email and password combination"));
        assertFalse(signIn.isFinishing());
        assertFalse(IxiAuth.getInstance().isLoggedIn());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
