/*
 * Collects a name, an email and a phone number with an ISD code to create an account, and offers
 * Facebook and Google sign-up beside the form. On a valid click the form becomes a SignUpRequest:
 * with no verification token the view model is asked for an OTP, otherwise sign-up is requested
 * directly and the result reaches onAuthResponse. Social sign-up reports through
 * socialSignUpAuthenticationCallbacks, which either fills the form for manual registration or
 * opens UpdateUserProfileActivity. Form sign-up, social sign-up and the profile-update result all
 * end in postSuccessfulSignUp, which returns RESULT_OK. The fields selectedIsdDetail, referralCode
 * and manualRegistrationRequiredResponse are written by intent extras, dialogs and callbacks, and
 * read when a request is built.
 */
package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.ManualRegistrationRequiredResponse;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneSignUpOtpRequestResponse;
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneSignUpViewModel;
import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.signup.CountryPickerDialog;
import com.jalrono.lib.auth.signup.model.IsdDetail;
import com.jalrono.lib.auth.signup.model.SignUpRequest;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.common.referral.data.ReferringUser;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;

import app.core.train.main.databinding.ActivitySignUpBinding;

public class SignUpActivity extends BaseAppCompatActivity {

    public static final String KEY_SOURCE = "KEY_SOURCE";
    public static final String KEY_SHOW_REFER_AND_EARN_UI = "KEY_SHOW_REFER_AND_EARN_UI";
    public static final String KEY_REFERRING_USER = "KEY_REFERRING_USER";
    public static final String KEY_STARTUP_TOAST_MESSAGE = "KEY_STARTUP_TOAST_MESSAGE";
    /**
     * Request code for which onActivityResult counts only resultCode 1001 as success.
     */
    private static final int REQUEST_VERIFY_PHONE = 1;
    private static final int REQUEST_UPDATE_PROFILE = 2;
    public static final String TAG = SignUpActivity.class.getSimpleName();
    public static final String KEY_MANUAL_REGISTRATION_RESPONSE = "KEY_MANUAL_REGISTRATION_RESPONSE";
    /**
     * Set in onCreate before initViews runs, then replaced by the country picker or by a phone
     * prefix from a manual-registration response; read for the UserPhone and the phone field's max
     * length.
     */
    private IsdDetail selectedIsdDetail;
    private String loginSource = null;
    /**
     * Comes from the intent extra or from the social callback; a non-empty verification token here
     * makes a sign-up click skip the OTP request.
     */
    private ManualRegistrationRequiredResponse manualRegistrationRequiredResponse;
    /**
     * Null unless the intent carries a referring user or showReferralDetails is called; attached
     * to form and social requests alike.
     */
    private String referralCode;

    private ActivitySignUpBinding binding;

    private Observer<Resource<EmailAndPhoneSignUpOtpRequestResponse>>
            emailAndPhoneSignUpOtpRequestResponseObserver = new SignUpOtpRequestObserver(this);

    /**
     * One observer instance is held, so repeated clicks that call observe with the same owner and
     * observer do not register it again.
     */
    private Observer<Resource<Response>> authResponseObserver = this::onAuthResponse;

    /**
     * Callbacks for social sign up
     */
    private AuthenticationCallbacks
            socialSignUpAuthenticationCallbacks = new AuthenticationCallbacks() {
        @Override public void onLoginError(GenericErrorResponse errorResponse) {
            super.onLoginError(errorResponse);
            // Shows only a fixed message; the error details are passed to the superclass only.
            Toast.makeText(SignUpActivity.this, R.string.fla_social_signup_error_message, Toast.LENGTH_LONG).show();
        }

        @Override public void onLoginSuccessful(AuthResponse authResponse) {
            super.onLoginSuccessful(authResponse);
            // A profile that needs updating or an unverified phone goes to
            // UpdateUserProfileActivity; onActivityResult finishes this screen on any result from
            // it.
            if (authResponse.getUserProfile().isProfileUpdateRequired() || !authResponse.getUserProfile().isPhoneVerified()) {
                updateDetails();
            } else {
                // Signed In
                postSuccessfulSignUp();
            }
        }

        @Override public void onPhoneVerificationInitiated(AuthResponse authResponse) {
            super.onPhoneVerificationInitiated(authResponse);
            updateDetails();
        }

        @Override public void onManualRegistrationRequired(ManualRegistrationRequiredResponse response) {
            super.onManualRegistrationRequired(response);
            Toast.makeText(SignUpActivity.this, getString(R.string.manual_signup_toast_message), Toast.LENGTH_LONG).show();
            // Stored so the next sign-up click sends its verification token and goes straight to
            // requestSignUp instead of requesting an OTP.
            manualRegistrationRequiredResponse = response;
            fillSignUpInformation(response);
        }

        @Override public void onPhoneValidationRequired(AuthResponse response) {
            super.onPhoneValidationRequired(response);
            updateDetails();
        }
    };

    /**
     * Unlike setUpViews, this leaves the phone and ISD fields editable, and it does not reapply
     * the phone length limit.
     */
    private void fillSignUpInformation(ManualRegistrationRequiredResponse response) {
        binding.etFirstName.setText(response.getFirstName());
        binding.etLastName.setText(response.getLastName());
        if (response.getPhone() != null) {
            binding.etPhoneNumber.setText(response.getPhone().getPhoneNumber());
            selectedIsdDetail = IsdDetail.findByCode(response.getPhone().getPrefix());
            binding.tvIsdCode.setText(selectedIsdDetail.getIsdCode());
        }
        // Returns early when the response has no email, so an email the user already typed stays.
        if (!StringUtils.isNotEmpty(response.getEmail())) {
            return;
        }
        binding.etEmail.setText(response.getEmail());
    }

    /**
     * Each social button stays active only if its grant type is enabled in IxiAuth; otherwise it
     * is hidden.
     */
    private void initSocialLoginButton() {
        if (IxiAuth.getInstance().enabledGrantTypes.contains(IxiAuth.GrantType.FACEBOOK)) {
            binding.btnFacebookLogin.setOnClickListener(this::onFacebookLoginClick);
        } else {
            binding.btnFacebookLogin.setVisibility(View.GONE);
        }
        if (IxiAuth.getInstance().enabledGrantTypes.contains(IxiAuth.GrantType.GOOGLE)) {
            binding.btnGoogleLogin.setOnClickListener(this::onGoogleLoginClick);
        } else {
            binding.btnGoogleLogin.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        ReferringUser referringUser = (ReferringUser) getIntent().getSerializableExtra(KEY_REFERRING_USER);
        referralCode = referringUser != null ? referringUser.getReferralCode() : null;

        // The refer-and-earn area appears only when the extra is true: referrer details when a
        // code arrived, otherwise the tappable entry that showReferralDetails later swaps for the
        // details.
        if (getIntent().getBooleanExtra(KEY_SHOW_REFER_AND_EARN_UI, false)) {
            if (referralCode !=  null) {
                binding.tvReferrerName.setText(referringUser.getName());
                binding.tvReferralCode.setText(referringUser.getReferralCode());
                binding.llReferralDetails.setVisibility(View.VISIBLE);
            } else {
                binding.tvReferAndEarn.setOnClickListener(new ReferAndEarnClickListener(this));
                binding.tvReferAndEarn.setVisibility(View.VISIBLE);
            }
        }

        binding.btnSignUp.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Validation runs before the network check, so field errors show even when
                        // offline; with no connection nothing is sent.
                        if (validateDetails()) {
                            if (!NetworkUtils.isConnected(SignUpActivity.this)) {
                                AppUtils.showNoNetworkMessage(
                                        SignUpActivity.this);
                                return;
                            }
                            UserPhone userPhone =
                                    new UserPhone(
                                            selectedIsdDetail.getIsdCode(), selectedIsdDetail.getCountryCode(),
                                            binding.etPhoneNumber.getText().toString().trim());

                            // The token slot gets the manual-registration verification token only
                            // when it is non-empty; otherwise it is null, which selects the OTP
                            // branch below.
                            SignUpRequest signUpRequest = new SignUpRequest(null, binding.etFirstName.getText().toString().trim(),
                                    binding.etLastName.getText().toString().trim(), binding.etEmail.getText().toString().trim(), userPhone, null,
                                    manualRegistrationRequiredResponse != null && !TextUtils.isEmpty(
                                            manualRegistrationRequiredResponse.getVerificationToken())
                                            ? manualRegistrationRequiredResponse.getVerificationToken()
                                            : null, referralCode, null);
                            // ViewModelProviders.of scoped to this activity returns the same view
                            // model on every click.
                            EmailAndPhoneSignUpViewModel emailAndPhoneSignUpViewModel = ViewModelProviders.of
                                    (SignUpActivity.this).get(EmailAndPhoneSignUpViewModel.class);
                            emailAndPhoneSignUpViewModel.setLoginSource(loginSource);
                            if (TextUtils.isEmpty(signUpRequest.getToken())) {
                                emailAndPhoneSignUpViewModel.getRequestOtpLiveData()
                                        .observe(SignUpActivity.this, emailAndPhoneSignUpOtpRequestResponseObserver);
                                emailAndPhoneSignUpViewModel.requestOtp(signUpRequest);
                            } else {
                                emailAndPhoneSignUpViewModel.getSignUpLiveData()
                                        .observe(SignUpActivity.this, authResponseObserver);
                                emailAndPhoneSignUpViewModel.requestSignUp(signUpRequest);
                            }
                            // The keyboard is hidden only after a request has been sent; failed
                            // validation or no network leaves it open.
                            AppUtils.hideKeyboard(SignUpActivity.this);
                        }
                    }
                });

        binding.tvIsdCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCountriesDialog();
            }
        });

        setUpViews();
    }

    /**
     * Every success path ends here, handing RESULT_OK back to the caller and closing the screen.
     */
    private void postSuccessfulSignUp() {
        setResult(RESULT_OK);
        finish();
    }

    private void showCountriesDialog() {
        CountryPickerDialog countriesDialogFragment = CountryPickerDialog.newInstance();
        countriesDialogFragment.setListener(country -> {
            // Choosing a country also caps the phone field at that country's number length.
            selectedIsdDetail = IsdDetail.findByCode(country.getDialingCode());
            binding.tvIsdCode.setText(selectedIsdDetail.getIsdCode());
            AppUtils.setMaxLength(binding.etPhoneNumber, selectedIsdDetail.getPhoneNumberLength());
        });
        countriesDialogFragment.show(getSupportFragmentManager(), CountryPickerDialog.TAG);
    }

    private void updateDetails() {
        startActivityForResult(new Intent(this, UpdateUserProfileActivity.class), REQUEST_UPDATE_PROFILE);
    }

    /**
     * Clears all errors, then checks fields in order and stops at the first failure, so only one
     * error shows; for example, an empty first name plus a bad email shows only the first-name
     * error.
     */
    private boolean validateDetails() {
        binding.tilFirstName.setError(null);
        binding.tilLastName.setError(null);
        binding.tilEmail.setError(null);
        binding.tilIsdCode.setError(null);
        binding.tilPhoneNumber.setError(null);
        if (binding.etFirstName.getText().toString().trim().isEmpty()) {
            binding.tilFirstName.setError(getResources().getString(R.string.error_empty_first__name));
            return false;
        } else if (binding.etLastName.getText().toString().trim().isEmpty()) {
            binding.tilLastName.setError(getResources().getString(R.string.error_empty_last_name));
            return false;
        } else if (!EmailValidator.isValid(binding.etEmail.getText().toString().trim())) {
            binding.tilEmail.setError(getResources().getString(R.string.error_empty_email));
            return false;
        } else if (binding.tvIsdCode.getText().toString().trim().isEmpty()) {
            binding.tilIsdCode.setError(getString(R.string.activity_sign_up_error_empty_isd_code));
            return false;
        } else if (!StringUtils.isValidPhone(binding.etPhoneNumber.getText().toString().trim())) {
            binding.tilPhoneNumber.setError(getResources().getString(R.string.error_empty_mobile_number));
            return false;
        } else if (binding.etPhoneNumber.getText().toString().startsWith("0")) {
            binding.tilPhoneNumber.setError(getResources().getString(R.string.error_empty_mobile_number));
            return false;
        }
        return true;
    }

    public void onFacebookLoginClick(View view) {
        // The Google handler below differs only in grant type; both pass the current referralCode
        // and loginSource to the shared social callbacks.
        LoginRequest request = LoginRequest.build(IxiAuth.GrantType.FACEBOOK);
        request.setReferralCode(referralCode);
        IxiAuth.getInstance().socialLoginManager.login(this, request, this.socialSignUpAuthenticationCallbacks, loginSource);
    }

    public void onGoogleLoginClick(View view) {
        LoginRequest request = LoginRequest.build(IxiAuth.GrantType.GOOGLE);
        request.setReferralCode(referralCode);
        IxiAuth.getInstance().socialLoginManager.login(this, request, this.socialSignUpAuthenticationCallbacks, loginSource);
    }

    /**
     * Swaps the refer-and-earn entry for the referrer details and sets referralCode, so only later
     * requests carry it.
     */
    public void showReferralDetails(ReferringUser referringUser) {
        binding.tvReferrerName.setText(referringUser.getName());
        binding.tvReferralCode.setText(referringUser.getReferralCode());
        binding.llReferralDetails.setVisibility(View.VISIBLE);
        binding.tvReferAndEarn.setVisibility(View.GONE);
        this.referralCode = referringUser.getReferralCode();
    }

    /**
     * The progress dialog is dismissed on both outcomes; on failure the error message is shown in
     * a toast and the screen stays open.
     */
    public void onAuthResponse(Resource<Response> response) {
        ProgressHelper.dismissProgressDialog(SignUpActivity.this);
        if (response.isSuccess()) {
            postSuccessfulSignUp();
        } else {
            Toast.makeText(SignUpActivity.this, response.error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any result from the profile update counts as success, including a cancelled one.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_VERIFY_PHONE:
                if (resultCode == 1001) {
                    postSuccessfulSignUp();
                }
                break;

            case REQUEST_UPDATE_PROFILE:
                postSuccessfulSignUp();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding has to exist before initViews and setUpViews touch the views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sign_up);

        getSupportActionBar().setTitle(R.string.sign_up_toolbar);

        // Extras are read before initViews because setUpViews, called from it, uses the
        // manual-registration response.
        manualRegistrationRequiredResponse = (ManualRegistrationRequiredResponse) getIntent()
                .getSerializableExtra(KEY_MANUAL_REGISTRATION_RESPONSE);
        loginSource = (String) getIntent().getSerializableExtra(KEY_SOURCE);
        // Gives selectedIsdDetail a value before setUpViews reads its phone length.
        selectedIsdDetail = IsdDetail.findByCode("");
        initViews();

        if (getIntent().hasExtra(KEY_STARTUP_TOAST_MESSAGE)) {
            Toast.makeText(this, getIntent().getExtras().getString(KEY_STARTUP_TOAST_MESSAGE),
                    Toast.LENGTH_LONG).show();
        }

        initSocialLoginButton();
    }

    /**
     * With a manual-registration response, the form is prefilled and the ISD code is locked; the
     * phone field is locked only when the response carries a phone. The length limit is applied in
     * every case.
     */
    public void setUpViews() {
        if (manualRegistrationRequiredResponse != null) {
            binding.etFirstName.setText(manualRegistrationRequiredResponse.getFirstName());
            binding.etLastName.setText(manualRegistrationRequiredResponse.getLastName());
            if (this.manualRegistrationRequiredResponse.getPhone() != null) {
                binding.etPhoneNumber.setText(manualRegistrationRequiredResponse.getPhone().getPhoneNumber());
                binding.etPhoneNumber.setEnabled(false);
                selectedIsdDetail = IsdDetail.findByCode(manualRegistrationRequiredResponse.getPhone().getPrefix());
            }
            binding.tvIsdCode.setText(selectedIsdDetail.getIsdCode());
            binding.tvIsdCode.setEnabled(false);
            if (!TextUtils.isEmpty(manualRegistrationRequiredResponse.getEmail())) {
                binding.etEmail.setText(manualRegistrationRequiredResponse.getEmail());
            }
        }
        AppUtils.setMaxLength(binding.etPhoneNumber, selectedIsdDetail.getPhoneNumberLength());
    }

    public enum Action {
        ONBOARDING,
        LAZY_LOGIN
    }

}
