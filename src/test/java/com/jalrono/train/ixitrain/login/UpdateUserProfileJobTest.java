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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** A user without a phone logs in from the drawer, is asked for the profile's phone and verifies it with the code sent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserProfileJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void aProfileWithoutPhoneIsCompletedAfterLogin() {
        UpdateUserProfileActivity profile = profileAskingForPhoneCode();
        assertFalse(IxiAuth.getInstance().isPhoneVerified());
        View verify = ((PhoneNumberVerificationDialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag(PhoneNumberVerificationDialogFragment.TAG2)).getView();
        ((TextView) verify.findViewById(R.id.et_otp)).setText(AuthRoutes.of(server).otpSentTo("+919811122233"));
        verify.findViewById(R.id.btn_continue).performClick();

        AuthTestSupport.waitFor(IxiAuth.getInstance()::isPhoneVerified);
        assertEquals("9811122233", IxiAuth.getInstance().getPhoneNumber());
        assertTrue(IxiAuth.getInstance().isProfileComplete());
    }

    @Test
    public void cancellingTheCodeDialogWhileItsCheckRunsKeepsTheProfileOpen() throws InterruptedException {
        UpdateUserProfileActivity profile = profileAskingForPhoneCode();
        PhoneNumberVerificationDialogFragment dialog = (PhoneNumberVerificationDialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag(PhoneNumberVerificationDialogFragment.TAG2);
        // The server holds its answer while the user cancels; then the connection drops.
        synchronized (AuthRoutes.of(server)) {
            dialog.getView().findViewById(R.id.btn_continue).performClick();
            dialog.getDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(profile.getSupportFragmentManager().findFragmentByTag(PhoneNumberVerificationDialogFragment.TAG2));
        assertFalse(profile.isFinishing());
    }

    /** Logs in a user without a phone from the drawer and submits the profile's phone: the code dialog shows. */
    private UpdateUserProfileActivity profileAskingForPhoneCode() {
        TrainActivity home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home opens at its start
        }
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_login, 0);
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().executePendingTransactions();
        LazyLoginFragment dialog = (LazyLoginFragment) home.getSupportFragmentManager().findFragmentByTag(BaseLazyLoginFragment.TAG2);
        LoginOptionsFragment options = (LoginOptionsFragment) dialog.getChildFragmentManager().findFragmentByTag(LoginOptionsFragment.TAG2);
        LoginFragment login = (LoginFragment) options.getChildFragmentManager().findFragmentByTag(LoginFragment.TAG2);
        ((TextInputLayout) login.getView().findViewById(R.id.input_layout)).getEditText().setText("vikram.sen@example.com");
        login.getView().findViewById(R.id.continue_button).performClick();
        AuthTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent codeScreen = shadowOf(home).getNextStartedActivity();
        LoginOtpVerificationActivity code = Robolectric.buildActivity(LoginOtpVerificationActivity.class, codeScreen).setup().get();
        ((TextView) code.findViewById(R.id.pin_entry_edit_text)).setText(AuthRoutes.of(server).otpSentTo("vikram.sen@example.com"));
        AuthTestSupport.waitFor(code::isFinishing);
        shadowOf(home).receiveResult(codeScreen, Activity.RESULT_OK, shadowOf(code).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent profileIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateUserProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        UpdateUserProfileActivity profile = Robolectric.buildActivity(UpdateUserProfileActivity.class, profileIntent).setup().get();
        assertEquals("Vikram Sen", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("vikram.sen@example.com", ((TextView) profile.findViewById(R.id.et_email)).getText().toString());
        ((TextView) profile.findViewById(R.id.et_phone_number)).setText("9811122233");
        profile.findViewById(R.id.btn_update).performClick();

        AuthTestSupport.waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag(PhoneNumberVerificationDialogFragment.TAG2) != null);
        return profile;
    }
}
