package com.jalrono.lib.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.R;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.login.email.SignInFragment;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Logging in with email and password, as the sign-in screen does it through IxiAuth. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private StubServer server;
    private AppCompatActivity activity;
    private final List<String> dialogEvents = new ArrayList<>();

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The login dialog a screen opens while it waits for the user to log in.
        BaseLazyLoginFragment dialog = new BaseLazyLoginFragment();
        dialog.callbacks = new BaseLazyLoginFragment.Callbacks() {
            @Override
            public void onLoginSuccessFull() {
                dialogEvents.add("logged in");
            }

            @Override
            public void onLoginCancelled() {
                dialogEvents.add("cancelled");
            }

            @Override
            public void onLoginError() {
                dialogEvents.add("error");
            }
        };
        dialog.show(activity.getSupportFragmentManager(), BaseLazyLoginFragment.TAG2);
        AuthTestSupport.waitFor(dialog::isAdded);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void logsInStoresTheTokenAndTellsTheLoginDialog() {
        List<LoginResult> results = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        results.add(result);
                    }
                });

        AuthTestSupport.waitFor(() -> !results.isEmpty() && dialogEvents.contains("logged in"));
        assertTrue(IxiAuth.getInstance().isLoggedIn());
        assertEquals(results.get(0).getAccessToken(), IxiAuth.getInstance().getToken());
        assertEquals("Asha Rao", IxiAuth.getInstance().getName());
        assertEquals("9812345670", IxiAuth.getInstance().getPhoneNumber());
        assertTrue(AuthTestSupport.toasts().toString(), AuthTestSupport.toasts().contains("Logged in as asha.rao@example.com"));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        List<AuthError> errors = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-41", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginError(AuthError error) {
                        errors.add(error);
                    }
                });

        AuthTestSupport.waitFor(() -> !errors.isEmpty());
        assertEquals(1002, errors.get(0).getCode());
        assertEquals("The email and password do not match", errors.get(0).getMessage());
        assertTrue(AuthTestSupport.toasts().contains("Please enter a valid email and password combination"));
        assertFalse(IxiAuth.getInstance().isLoggedIn());
        assertTrue(dialogEvents.isEmpty());
    }

    /** Signs in with the built-in test user's email and password; the events list records it. */
    private List<String> logIn() {
        List<String> events = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build("vikram.sen@example.com", "blue-coach-7", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        events.add("logged in");
                    }
                });
        AuthTestSupport.waitFor(() -> events.contains("logged in"));
        return events;
    }

    @Test
    public void logsOutOnTheServerAndOnThePhone() throws Exception {
        List<String> events = logIn();
        String token = IxiAuth.getInstance().getToken();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("broadcast " + intent.getAction());
            }
        }, new IntentFilter("com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT"), Context.RECEIVER_NOT_EXPORTED);

        IxiAuth.getInstance().logout(new LoginCallback() {
            @Override
            public void onLoggedOut() {
                events.add("logged out");
            }
        });

        AuthTestSupport.waitFor(() -> events.contains("logged out") && events.contains("broadcast com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT"));
        assertFalse(IxiAuth.getInstance().isLoggedIn());
        // The server no longer knows the token.
        Response userInfo = new OkHttpClient().newCall(new Request.Builder().url(NetworkUtils.getBaseUrl() + "/api/v2/oauth/userinfo")
                .header("Authorization", "Bearer " + token).post(new FormEncodingBuilder().add("dummy", "").build()).build()).execute();
        assertTrue(userInfo.body().string().contains("40103"));
    }

    @Test
    public void signingInWithANumberNotYetVerifiedAsksToVerifyIt() throws Exception {
        List<String> events = logIn();
        // A number is added to the profile, its code never typed in, and the user leaves.
        Response update = new OkHttpClient().newCall(new Request.Builder().url(NetworkUtils.getBaseUrl() + "/api/v2/oauth/user")
                .header("Authorization", "Bearer " + IxiAuth.getInstance().getToken())
                .post(new FormEncodingBuilder().add("firstName", "Vikram").add("lastName", "Sen")
                        .add("prefix", "+91").add("phNo", "9811122233").build()).build()).execute();
        assertEquals(200, update.code());
        IxiAuth.getInstance().clearSession();

        SignInFragment signIn = SignInFragment.newInstance("vikram.sen@example.com");
        signIn.setCallbacks(new SignInFragment.LoginCallbacks() {
            @Override
            public void onForgotPassword(ForgotPasswordResponse response, String email) {
            }

            @Override
            public void onLoginSuccessful(LoginResult result) {
                events.add("signed in");
            }

            @Override
            public void onPhoneValidationRequired(LoginResult result) {
                events.add("verify " + result.getInfo().getMobile());
            }

            @Override
            public void onLoginError(AuthError error) {
                events.add("error");
            }

            @Override
            public void onPhoneVerificationInitiated(LoginResult result) {
                events.add("code sent");
            }

            @Override
            public void onLoginStarted() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, signIn).commitNow();
        View form = signIn.getView();
        ((PasswordEditText) form.findViewById(R.id.ed_pwd)).getEditText().setText("blue-coach-7");
        form.findViewById(R.id.tv_sign_in).performClick();

        AuthTestSupport.waitFor(() -> events.contains("verify 9811122233"));
        assertFalse(events.contains("signed in"));
    }
}
