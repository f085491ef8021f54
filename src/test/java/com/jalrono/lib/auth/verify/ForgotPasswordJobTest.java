package com.jalrono.lib.auth.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.R;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** Forgot password: the server sends a code, the code screen sets a new password with it, and it logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    private StubServer server;
    private AuthHostActivity activity;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        activity = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void resetsThePasswordWithTheCodeSentToTheUsersPhone() {
        List<ForgotPasswordResponse> responses = new ArrayList<>();
        IxiAuth.getInstance().forgotPassword(activity, "asha.rao@example.com", new LoginCallback() {
            @Override
            public void onForgotPassword(AuthResult result, String emailId) {
                responses.add((ForgotPasswordResponse) result);
            }
        });
        AuthTestSupport.waitFor(() -> !responses.isEmpty());
        assertEquals("SMS", responses.get(0).getChannel());
        assertEquals("+919812345670", responses.get(0).getAttribute());

        VerifyCodeFragment verify = VerifyCodeFragment.newInstance(VerifyCode.create(responses.get(0).getAttribute(),
                "asha.rao@example.com", VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE));
        verify.setListener(activity);
        activity.show(verify);
        View screen = verify.getView();
        ((TextView) screen.findViewById(R.id.ed_otp_code)).setText(AuthRoutes.of(server).otpSentTo("+919812345670"));
        ((TextView) screen.findViewById(R.id.ed_password)).setText("new-rail-pass-9");
        screen.findViewById(R.id.btn_submit).performClick();

        AuthTestSupport.waitFor(() -> activity.events.contains("password reset"));
        assertTrue(IxiAuth.getInstance().isLoggedIn());

        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "new-rail-pass-9", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        logins.add(result);
                    }
                });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());
    }
}
