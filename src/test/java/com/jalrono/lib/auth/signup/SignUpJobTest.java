package com.jalrono.lib.auth.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.R;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.VerifyCodeFragment;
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

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** Signing up on the sign-up form, then verifying the phone with the code the server sent to it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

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
    public void signsUpAndVerifiesThePhoneWithTheCodeTheServerSent() {
        activity.show(new SignUpFragment());
        fillSignUpForm("meera.iyer@example.com", "9876501234");
        AuthTestSupport.waitFor(() -> activity.events.contains("signed up meera.iyer@example.com"));
        assertTrue(IxiAuth.getInstance().isLoggedIn());
        assertTrue(!IxiAuth.getInstance().isPhoneVerified());

        String code = AuthRoutes.of(server).otpSentTo("+919876501234");
        assertNotNull(code);
        VerifyCodeFragment verify = VerifyCodeFragment.newInstance(VerifyCode.create("+91 9876501234", "meera.iyer@example.com",
                VerifyRequest.Mode.VERIFY_MOBILE_SIGN_UP, new UserPhone("+91", "in", "9876501234")));
        verify.setListener(activity);
        activity.show(verify);
        // The permission screen the code screen asks for, as the system starts it.
        Intent permissions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, permissions).setup();
        type(verify.getView(), R.id.ed_otp_code, code);
        verify.getView().findViewById(R.id.btn_submit).performClick();

        AuthTestSupport.waitFor(() -> activity.events.contains("mobile verified"));
        assertTrue(IxiAuth.getInstance().isPhoneVerified());
        assertTrue(IxiAuth.getInstance().isLoginComplete());
        assertEquals("Meera Iyer", IxiAuth.getInstance().getName());
    }

    @Test
    public void theCountryPickerShownAgainStillListsTheCountries() {
        CountryPickerDialog picker = CountryPickerDialog.newInstance();
        picker.showNow(activity.getSupportFragmentManager(), CountryPickerDialog.TAG);
        picker.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        picker.showNow(activity.getSupportFragmentManager(), CountryPickerDialog.TAG);
        android.widget.ListView list = picker.getDialog().findViewById(R.id.lv_countries);
        assertTrue(list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private void fillSignUpForm(String email, String phone) {
        View form = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        type(form, R.id.user_first_name, "Meera");
        type(form, R.id.user_last_name, "Iyer");
        type(form, R.id.tv_email, email);
        type(form, R.id.ed_phone_number, phone);
        type(form, R.id.ed_password, "monsoon-2024");
        form.findViewById(R.id.btn_login_continue).performClick();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
