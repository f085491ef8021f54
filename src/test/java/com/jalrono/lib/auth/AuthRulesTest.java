package com.jalrono.lib.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.UserAccountSyncHelper;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.signup.SignUpFragment;
import com.jalrono.lib.auth.verify.VerifyCodeFragment;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The rules the auth jobs rest on: the session's host, and the server's refusals as the user sees them. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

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

    private void logIn(String email, String password) {
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build(email, password, IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
            @Override
            public void onLoginSuccessFull(LoginResult result) {
                logins.add(result);
            }
        });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());
    }

    @Test
    public void aSessionCountsOnlyForTheHostItWasMadeWith() {
        logIn("asha.rao@example.com", "rail-pass-42");
        String baseUrl = NetworkUtils.getBaseUrl();

        System.setProperty("trainapp.base_url", "http://127.0.0.2:" + server.port());
        assertFalse(IxiAuth.getInstance().isLoggedIn());
        System.setProperty("trainapp.base_url", baseUrl);
        assertTrue(IxiAuth.getInstance().isLoggedIn());
    }

    @Test
    public void anExpiredSessionLogsTheUserOutWhenTheProfileIsSynced() throws Exception {
        logIn("vikram.sen@example.com", "blue-coach-7");
        // The session ends on the server while the phone still holds its token.
        new OkHttpClient().newCall(new Request.Builder().url(NetworkUtils.getBaseUrl() + "/api/v2/oauth/logout")
                .header("Authorization", "Bearer " + IxiAuth.getInstance().getToken())
                .post(new FormEncodingBuilder().add("token", "").build()).build()).execute();
        assertTrue(IxiAuth.getInstance().isLoggedIn());
        List<String> events = new ArrayList<>();
        // The sync helper keeps the first application's preferences, with the last sync of an earlier test.
        Field helper = UserAccountSyncHelper.class.getDeclaredField("userSyncHelper");
        helper.setAccessible(true);
        helper.set(null, null);

        UserAccountSyncHelper.getInstance(activity).sync(activity, new UserAccountSyncHelper.Callbacks() {
            @Override
            public void onUpdateSuccessful() {
                events.add("updated");
            }

            @Override
            public void onLoggedOut() {
                events.add("logged out");
            }
        });

        AuthTestSupport.waitFor(() -> events.contains("logged out") && !IxiAuth.getInstance().isLoggedIn());
        assertFalse(events.contains("updated"));
    }

    @Test
    public void signingUpWithARegisteredEmailOffersToLogIn() {
        activity.show(new SignUpFragment());
        View form = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ((TextView) form.findViewById(R.id.user_first_name)).setText("Asha");
        ((TextView) form.findViewById(R.id.user_last_name)).setText("Rao");
        ((TextView) form.findViewById(R.id.tv_email)).setText("asha.rao@example.com");
        ((TextView) form.findViewById(R.id.ed_phone_number)).setText("9812345671");
        ((TextView) form.findViewById(R.id.ed_password)).setText("another-pass-1");
        form.findViewById(R.id.btn_login_continue).performClick();

        AuthTestSupport.waitFor(() -> activity.events.contains("sign-up failed 1011"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuthTestSupport.waitFor(() -> activity.events.contains("login asha.rao@example.com"));
        assertFalse(IxiAuth.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndResetsNothing() {
        List<AuthResult> responses = new ArrayList<>();
        IxiAuth.getInstance().forgotPassword(activity, "vikram.sen@example.com", new LoginCallback() {
            @Override
            public void onForgotPassword(AuthResult result, String emailId) {
                responses.add(result);
            }
        });
        AuthTestSupport.waitFor(() -> !responses.isEmpty());
        VerifyCodeFragment verify = VerifyCodeFragment.newInstance(VerifyCode.create("vikram.sen@example.com",
                "vikram.sen@example.com", VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL));
        verify.setListener(activity);
        activity.show(verify);
        ((TextView) verify.getView().findViewById(R.id.ed_otp_code)).setText("000000");
        ((TextView) verify.getView().findViewById(R.id.ed_password)).setText("stolen-pass-1");
        verify.getView().findViewById(R.id.btn_submit).performClick();

        AuthTestSupport.waitFor(() -> AuthTestSupport.toasts().contains("The OTP entered is incorrect"));
        assertFalse(IxiAuth.getInstance().isLoggedIn());
        logIn("vikram.sen@example.com", "blue-coach-7");
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersMessage() {
        List<AuthResult> responses = new ArrayList<>();
        IxiAuth.getInstance().forgotPassword(activity, "nobody@example.com", new LoginCallback() {
            @Override
            public void onForgotPassword(AuthResult result, String emailId) {
                responses.add(result);
            }
        });

        AuthTestSupport.waitFor(() -> AuthTestSupport.toasts().contains("No account is registered with nobody@example.com"));
        assertEquals(0, responses.size());
    }
}
