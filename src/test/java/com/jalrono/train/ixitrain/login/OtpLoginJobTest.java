package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.EmailLoginOtpRequest;
import com.jalrono.lib.auth.common.PhoneLoginOtpRequest;
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneLoginViewModel;
import com.jalrono.lib.auth.response.EmailAndPhoneLoginResponse;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.R;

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

/** Logging in with a code sent to a phone or an email: LoginFragment asks for it, LoginOtpVerificationActivity checks it. */
@RunWith(RobolectricTestRunner.class)
public class OtpLoginJobTest {

    private StubServer server;
    private EmailAndPhoneLoginViewModel viewModel;
    private final List<EmailAndPhoneLoginResponse> otpResponses = new ArrayList<>();

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        viewModel = new EmailAndPhoneLoginViewModel(RuntimeEnvironment.getApplication());
        viewModel.getEmailAndPhoneLoginResponseLiveData().observeForever(otpResponses::add);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void phoneCodeLogsIn() {
        AuthHostActivity host = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        LoginFragment loginFragment = LoginFragment.newInstance();
        host.show(loginFragment);
        loginFragment.getView().<com.google.android.material.textfield.TextInputLayout>findViewById(R.id.input_layout)
                .getEditText().setText("9812345670");
        loginFragment.getView().findViewById(R.id.continue_button).performClick();
        AuthTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        PhoneLoginOtpRequest request = (PhoneLoginOtpRequest) intent.getSerializableExtra(LoginOtpVerificationActivity.KEY_LOGIN_OTP_REQUEST);
        assertEquals("+91 9812345670", request.getPrefix() + " " + request.getPhone());

        LoginOtpVerificationActivity activity = Robolectric.buildActivity(LoginOtpVerificationActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.pin_entry_edit_text)).setText(AuthRoutes.of(server).otpSentTo("+919812345670"));
        AuthTestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getSerializableExtra(LoginOtpVerificationActivity.KEY_AUTH_RESPONSE) instanceof AuthResponse);
        assertEquals("asha.rao@example.com", IxiAuth.getInstance().getEmail());
    }

    @Test
    public void unknownEmailFallsBackToSignUp() {
        viewModel.requestOtp(new EmailLoginOtpRequest("new.user@example.com"));
        AuthTestSupport.waitFor(() -> otpResponses.size() == 1);
        assertEquals(40010, ((ResultException) otpResponses.get(0).resource.error).getCode());
    }
}
