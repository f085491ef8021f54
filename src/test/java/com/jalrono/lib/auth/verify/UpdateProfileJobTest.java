package com.jalrono.lib.auth.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.R;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** The profile screen of a logged-in user: names change at once; a new number once its code comes back. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileJobTest {

    private StubServer server;
    private AuthHostActivity activity;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        activity = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        logins.add(result);
                    }
                });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());
        activity.show(new UpdateProfileFragment());
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void updatesTheNameOnTheProfileScreen() {
        View form = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("Asha", ((TextView) form.findViewById(R.id.user_first_name)).getText().toString());
        assertEquals("9812345670", ((TextView) form.findViewById(R.id.ed_phone_number)).getText().toString());
        ((TextView) form.findViewById(R.id.user_last_name)).setText("Rao Menon");
        form.findViewById(R.id.btn_login_continue).performClick();

        AuthTestSupport.waitFor(() -> activity.events.contains("updated Asha"));
        assertEquals("Asha Rao Menon", IxiAuth.getInstance().getName());
        assertTrue(IxiAuth.getInstance().isPhoneVerified());
    }

    @Test
    public void aNewNumberIsVerifiedWithTheCodeSentToIt() {
        View form = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ((TextView) form.findViewById(R.id.ed_phone_number)).setText("9000012345");
        form.findViewById(R.id.btn_login_continue).performClick();

        AuthTestSupport.waitFor(() -> activity.events.contains("code sent to +919000012345"));
        assertFalse(IxiAuth.getInstance().isPhoneVerified());

        VerifyCodeFragment verify = VerifyCodeFragment.newInstance(VerifyCode.create("+91 9000012345", IxiAuth.getInstance().getEmail(),
                VerifyRequest.Mode.UPDATE_MOBILE, new UserPhone("+91", "in", "9000012345")));
        verify.setListener(activity);
        activity.show(verify);
        Intent permissions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, permissions).setup();
        ((TextView) verify.getView().findViewById(R.id.ed_otp_code)).setText(AuthRoutes.of(server).otpSentTo("+919000012345"));
        verify.getView().findViewById(R.id.btn_submit).performClick();

        // The code screen reports every mode but sign-up's as a password reset.
        AuthTestSupport.waitFor(() -> activity.events.contains("password reset"));
        assertTrue(IxiAuth.getInstance().isPhoneVerified());
        assertEquals("9000012345", IxiAuth.getInstance().getPhoneNumber());
    }
}
