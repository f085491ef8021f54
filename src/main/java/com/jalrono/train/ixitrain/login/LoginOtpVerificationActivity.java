/*
 * Verifies a one-time login code sent by phone or email. The LoginOtpRequest comes from the
 * intent, and the activity shows where the code went; phone requests also attach an SMS retriever
 * fragment that fills the pin field. When the field holds six characters (typed or auto-filled),
 * or on Continue, it builds a Base64 token and asks EmailAndPhoneLoginViewModel to verify it.
 * Results return through LiveData observers registered in onCreate before init runs. On success
 * the AuthResponse goes back as a RESULT_OK extra and the activity finishes, while resend requests
 * a new code and clears the field.
 */
package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.EmailLoginOtpRequest;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.LoginOtpRequest;
import com.jalrono.lib.auth.common.PhoneLoginOtpRequest;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.common.SmsRetrieverWorkerFragment;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneLoginViewModel;
import com.jalrono.lib.auth.response.EmailAndPhoneLoginResponse;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.train.ixitrain.R;
public class LoginOtpVerificationActivity extends BaseAppCompatActivity {

    public static final String KEY_LOGIN_OTP_REQUEST = "KEY_LOGIN_OTP_REQUEST";

    public static final String KEY_AUTH_RESPONSE = "KEY_AUTH_RESPONSE";

    public static final String TAG = LoginOtpVerificationActivity.class.getSimpleName();

    private LoginOtpRequest loginOtpRequest;

    private TextView tvOtpError;

    private PinEntryEditText pinEntryEditText;

    private EmailAndPhoneLoginViewModel emailAndPhoneLoginViewModel;

    /**
     * Both automatic verification and the Continue button require exactly this length.
     */
    private final int OTP_LENGTH = 6;

    /**
     * A headless fragment already present under TAG is reused, and commitNow adds a new one
     * synchronously. The listener is reassigned on every call so it writes into this activity's
     * pin field. Setting the text there triggers the TextWatcher, which verifies once six
     * characters are present.
     */
    private void addSmsRetrieverWorkerFragment() {
        SmsRetrieverWorkerFragment smsRetrieverWorkerFragment = (SmsRetrieverWorkerFragment)
                getSupportFragmentManager().findFragmentByTag(SmsRetrieverWorkerFragment.TAG);
        if(smsRetrieverWorkerFragment == null) {
            smsRetrieverWorkerFragment = new SmsRetrieverWorkerFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(smsRetrieverWorkerFragment, SmsRetrieverWorkerFragment.TAG).commitNowAllowingStateLoss();
        }
        smsRetrieverWorkerFragment.otpListener = new SmsRetrieverWorkerFragment.OtpListener() {
            @Override
            public void onOtpReceived(String otp) {
                pinEntryEditText.setText(otp);
            }

            @Override
            public void onError() {

            }
        };
    }

    private void init() {
        TextView message = findViewById(R.id.tv_message);
        // Only the phone and email subclasses are handled. For any other type, the message keeps
        // its layout text.
        loginOtpRequest = (LoginOtpRequest) getIntent()
                .getSerializableExtra(KEY_LOGIN_OTP_REQUEST);

        if(loginOtpRequest instanceof PhoneLoginOtpRequest) {
            addSmsRetrieverWorkerFragment();
            PhoneLoginOtpRequest phoneLoginOtpRequest = (PhoneLoginOtpRequest) loginOtpRequest;
            message.setText(getString(R.string.activity_phone_verification_otp_sent_on_phone,
                    phoneLoginOtpRequest.getPrefix() + " " + phoneLoginOtpRequest.getPhone()));
        } else if(loginOtpRequest instanceof EmailLoginOtpRequest) {
            EmailLoginOtpRequest emailRegistrationOtpRequest = (EmailLoginOtpRequest) loginOtpRequest;
            message.setText(getString(R.string.activity_phone_verification_otp_sent_on_email,
                    emailRegistrationOtpRequest.getEmail()));
        }

        pinEntryEditText = findViewById(R.id.pin_entry_edit_text);
        tvOtpError = findViewById(R.id.tv_otp_error);
        pinEntryEditText.setOnPinEnteredListener(new PinEnteredListener(this));
        pinEntryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the previous error. Reaching six characters starts verification
                // without a tap.
                tvOtpError.setVisibility(View.GONE);
                if (pinEntryEditText.length() == OTP_LENGTH) {
                    verifyLogin();
                }
            }
        });
        findViewById(R.id.tv_resend_otp).setOnClickListener(this::onResendOtpClick);
        findViewById(R.id.btn_continue)
                .setOnClickListener(view -> verifyLogin());
    }

    /**
     * Handles resend results. An error shows its message; success clears the field so the new code
     * can be entered. Clearing leaves length 0, so the TextWatcher does not verify.
     */
    private void processOtpResponse(EmailAndPhoneLoginResponse emailAndPhoneLoginResponse) {
        ProgressHelper.hideProgressDialog(this);
        if (emailAndPhoneLoginResponse.resource.isError()) {
            Toast.makeText(this, emailAndPhoneLoginResponse.resource.error.getMessage(),
                    Toast.LENGTH_SHORT).show();
        } else {
            pinEntryEditText.setText(null);
        }
    }

    /**
     * The progress dialog is hidden for every response. Only GenericErrorResponse and AuthResponse
     * are acted on, and the success toast formats in IxiAuth's current user name.
     */
    private void processVerifyLoginResponse(Response response) {
        ProgressHelper.hideProgressDialog(this);
        if (response instanceof GenericErrorResponse) {
            Toast.makeText(this, ((GenericErrorResponse) response).getMessage(),
                    Toast.LENGTH_SHORT).show();
        } else if (response instanceof AuthResponse) {
            AuthResponse authResponse = (AuthResponse) response;
            Toast.makeText(this,
                    String.format(getResources().getString(R.string.login_success_toast),
                            IxiAuth.getInstance().getUserName()), Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.putExtra(KEY_AUTH_RESPONSE, authResponse);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void verifyLogin() {
        // Catches Continue being pressed with a short code, since the TextWatcher path only calls
        // this at full length.
        if (pinEntryEditText.length() != OTP_LENGTH) {
            tvOtpError.setText(R.string.activity_phone_verification_error_otp_not_entered);
            tvOtpError.setVisibility(View.VISIBLE);
            return;
        }
        ProgressHelper.showProgressDialog(this, null, getString(com.jalrono.lib.components.R.string.progress_dialog_message));
        String otp = pinEntryEditText.getText().toString().trim();

        // The login token is the Base64 of the identifier fields and the OTP joined by '~'
        LoginRequest loginRequest = null;
        if (loginOtpRequest instanceof PhoneLoginOtpRequest) {
            PhoneLoginOtpRequest phoneLoginOtpRequest = (PhoneLoginOtpRequest) loginOtpRequest;
            // The phone comes first, then the prefix. For example, phone 9876543210, prefix +91
            // and OTP 123456 give "9876543210~+91~123456" before encoding. getBytes uses the
            // platform default charset, and Base64.DEFAULT output includes line breaks.
            String fullPhone = phoneLoginOtpRequest.getPhone()  + "~" + phoneLoginOtpRequest.getPrefix();
            String token = fullPhone + "~" + otp;
            String codedToken = Base64.encodeToString(token.getBytes(), Base64.DEFAULT);
            loginRequest = LoginRequest.build(IxiAuth.GrantType.PHONE_OTP,
                    codedToken);
        } else if (loginOtpRequest instanceof EmailLoginOtpRequest) {
            EmailLoginOtpRequest emailRegistrationOtpRequest = (EmailLoginOtpRequest) loginOtpRequest;
            String codedToken = Base64.encodeToString((emailRegistrationOtpRequest.getEmail()
                    + "~" + otp).getBytes(), Base64.DEFAULT);
            loginRequest = LoginRequest.build(IxiAuth.GrantType.EMAIL_OTP,
                    codedToken);
        }
        emailAndPhoneLoginViewModel.verifyLoginOtpRequest(loginRequest);
    }

    public void onResendOtpClick(View view) {
        ProgressHelper.showProgressDialog(this, null, getString(com.jalrono.lib.components.R.string.progress_dialog_message));
        // Resends to the same request read from the intent. The reply arrives in
        // processOtpResponse.
        emailAndPhoneLoginViewModel.requestOtp(loginOtpRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_otp_verification);
        getSupportActionBar().setTitle(getString(R.string.login_fragment_title));

        emailAndPhoneLoginViewModel = ViewModelProviders.of(this).get
                (EmailAndPhoneLoginViewModel.class);
        // Both observers are registered before init, so any result from verifyLogin or resend is
        // delivered. init runs after setContentView because it looks up views.
        emailAndPhoneLoginViewModel.getEmailAndPhoneLoginResponseLiveData().observe(this,
                this::processOtpResponse);
        emailAndPhoneLoginViewModel.getLoginOtpVerifyResponseLiveData().observe(this,
                this::processVerifyLoginResponse);

        init();
    }

}
