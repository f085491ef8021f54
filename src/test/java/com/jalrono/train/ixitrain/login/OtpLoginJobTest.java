package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.EmailLoginOtpRequest;
import com.jalrono.lib.auth.common.PhoneLoginOtpRequest;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneLoginViewModel;
import com.jalrono.lib.auth.response.EmailAndPhoneLoginResponse;
import com.jalrono.lib.components.framework.ResultException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** Logging in with a code sent to a phone or an email, as LoginFragment and LoginOtpVerificationActivity ask for it. */
@RunWith(RobolectricTestRunner.class)
public class OtpLoginJobTest {

    private StubServer server;
    private EmailAndPhoneLoginViewModel viewModel;
    private final List<EmailAndPhoneLoginResponse> otpResponses = new ArrayList<>();
    private final List<Response> verifyResponses = new ArrayList<>();

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        viewModel = new EmailAndPhoneLoginViewModel(RuntimeEnvironment.getApplication());
        viewModel.getEmailAndPhoneLoginResponseLiveData().observeForever(otpResponses::add);
        viewModel.getLoginOtpVerifyResponseLiveData().observeForever(verifyResponses::add);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void phoneCodeLogsIn() {
        viewModel.requestOtp(new PhoneLoginOtpRequest("+91", "9812345670"));
        AuthTestSupport.waitFor(() -> otpResponses.size() == 1);
        assertTrue(!otpResponses.get(0).resource.isError());
        String otp = AuthRoutes.of(server).otpSentTo("+919812345670");

        String token = Base64.encodeToString(("9812345670~+91~" + otp).getBytes(), Base64.DEFAULT);
        viewModel.verifyLoginOtpRequest(LoginRequest.build(IxiAuth.GrantType.PHONE_OTP, token));
        AuthTestSupport.waitFor(() -> verifyResponses.size() == 1);
        assertTrue(verifyResponses.get(0) instanceof AuthResponse);
        assertTrue(IxiAuth.getInstance().isLoggedIn());
        assertEquals("asha.rao@example.com", IxiAuth.getInstance().getEmail());
    }

    @Test
    public void unknownEmailFallsBackToSignUp() {
        viewModel.requestOtp(new EmailLoginOtpRequest("new.user@example.com"));
        AuthTestSupport.waitFor(() -> otpResponses.size() == 1);
        assertEquals(40010, ((ResultException) otpResponses.get(0).resource.error).getCode());
    }
}
