package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.signup.views.PhoneView;
import com.jalrono.train.ixitrain.R;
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

/** The booking screens' profile check: a logged-in user gives a new mobile number and verifies it with the code sent to it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        AuthHostActivity host = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        logins.add(result);
                    }
                });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void newNumberIsVerifiedWithItsCode() {
        UpdateProfileActivity activity = Robolectric.buildActivity(UpdateProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateProfileActivity.class)).setup().get();
        PhoneView phoneView = activity.findViewById(R.id.phone_view);
        assertEquals("9812345670", phoneView.getPhoneEditText().getText().toString());
        phoneView.getPhoneEditText().setText("9000012345");
        activity.findViewById(R.id.btn_login_continue).performClick();

        AuthTestSupport.waitFor(activity::isFinishing);
        Intent verifyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verifyIntent.getComponent().getClassName());
        assertFalse(IxiAuth.getInstance().isPhoneVerified());

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, verifyIntent).setup().get();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((TextView) verify.findViewById(com.jalrono.lib.auth.R.id.ed_otp_code)).setText(AuthRoutes.of(server).otpSentTo("+919000012345"));
        verify.findViewById(com.jalrono.lib.auth.R.id.btn_submit).performClick();

        AuthTestSupport.waitFor(verify::isFinishing);
        assertTrue(IxiAuth.getInstance().isPhoneVerified());
        assertEquals("9000012345", IxiAuth.getInstance().getPhoneNumber());
    }
}
