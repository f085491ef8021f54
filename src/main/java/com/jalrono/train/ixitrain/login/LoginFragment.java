/*
 * Takes an email address or a phone number, asks the server for a login OTP, and then hands
 * verification to LoginOtpVerificationActivity. onCreate obtains EmailAndPhoneLoginViewModel and
 * observes its response LiveData. The continue button or the keyboard's done action calls
 * processInputDetails, which validates the input and calls requestOtp with an email or phone
 * request. onLoginResponse then launches the OTP activity for a result, falls back to sign-up for
 * two specific error codes, or shows the error. onActivityResult reports success or failure to the
 * Callbacks, while isdDetail holds the chosen dialing detail shown as a flag and code.
 */
package com.jalrono.train.ixitrain.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.common.EmailLoginOtpRequest;
import com.jalrono.lib.auth.common.PhoneLoginOtpRequest;
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneLoginViewModel;
import com.jalrono.lib.auth.response.EmailAndPhoneLoginResponse;
import com.jalrono.lib.auth.signup.model.IsdDetail;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.squareup.picasso.Picasso;

import shared.app.train.core.databinding.FragmentLoginBinding;

/**
 * Contains the UI to login using an existing Email ID or a phone number
 */
public class LoginFragment extends BaseFragment {

    /**
     * These request codes keep the two result flows apart in onActivityResult, so they must stay
     * distinct.
     */
    private static final int REQUEST_CODE_LOGIN_OTP_VERIFY = 101;
    private static final int REQUEST_CODE_EDIT_ISD_DETAIL = 103;

    public static final String TAG2 = LoginFragment.class.getCanonicalName();

    private Callbacks callbacks;
    /**
     * Starts as IsdDetail.DEFAULT, which processInputDetails treats specially by requiring an
     * exact phone number length.
     */
    private IsdDetail isdDetail = IsdDetail.DEFAULT;
    private FragmentLoginBinding binding;
    private EmailAndPhoneLoginViewModel emailAndPhoneLoginViewModel;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void processInputDetails() {
        // Nothing is sent while offline: the no-internet message is shown instead, and the
        // progress indicator is never started.
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetMessage(getActivity());
            return;
        }
        final String enteredText = binding.inputLayout.getEditText().getText().toString().trim();
        // Email is tested first, so text valid both as an email and as a phone number takes the
        // email path.
        if (EmailValidator.isValid(enteredText)) {
            ProgressHelper.showProgress(getActivity());
            emailAndPhoneLoginViewModel.requestOtp(new EmailLoginOtpRequest(enteredText));
        } else if (StringUtils.isValidPhone(enteredText)) {
            // With a non-default ISD detail any valid phone number is accepted. With the default
            // one the digit count must equal its getPhoneNumberLength(); for example, if that is
            // 10, a 9-digit entry falls to the error branch.
            if (isdDetail != IsdDetail.DEFAULT || (isdDetail == IsdDetail.DEFAULT && isdDetail.getPhoneNumberLength() == enteredText.length())) {
                ProgressHelper.showProgress(getActivity());
                // The ISD code is read from the text view that setUpISDDetail filled, not from
                // isdDetail itself, so the two agree only while setUpISDDetail is the only writer.
                final String isdCode = binding.isdCodeText.getText().toString();
                emailAndPhoneLoginViewModel.requestOtp(new PhoneLoginOtpRequest(isdCode, enteredText));
            } else {
                binding.errorText.setVisibility(View.VISIBLE);
                binding.errorText.setText(getString(R.string.error_login_otp_valid_params));
            }
        } else {
            binding.errorText.setVisibility(View.VISIBLE);
            binding.errorText.setText(getString(R.string.error_login_otp_valid_params));
        }
    }

    private void setUpISDDetail(IsdDetail isdDetail) {
        // The flag URL is built from the base URL and the country code; for example, a code XY
        // gives the base URL followed by /img/flags/country_XY.png.
        Picasso.with(getContext()).load(NetworkUtils.getBaseUrl() + "/img/flags/country_" + isdDetail.getCountryCode() + ".png").into(binding.flagImage);
        binding.isdCodeText.setText(isdDetail.getIsdCode());
    }

    public void onLoginResponse(EmailAndPhoneLoginResponse response) {
        // Progress is hidden first for every response, because each request path shows it just
        // before calling requestOtp.
        ProgressHelper.hideProgress(getActivity());
        if (response.resource.isError()) {
            boolean shouldSignup = false;
            if (response.resource.error instanceof ResultException) {
                final ResultException resultException = (ResultException) response.resource.error;
                // Only ResultException codes 40009 and 40010 lead to the sign-up fallback; any
                // other error, including non-ResultException ones, is shown as a short toast of
                // its message.
                if (resultException.getCode() == 40009
                        || resultException.getCode() == 40010) {
                    shouldSignup = true;
                }
            }
            if (shouldSignup) {
                // callbacks must already be set here, since it is used without a null check.
                callbacks.onSignUpFallback(response);
            } else {
                Toast.makeText(getActivity(), response.resource.error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginOtpVerificationActivity.class);
            // On success the returned OTP request is passed to the verification screen under
            // KEY_LOGIN_OTP_REQUEST.
            intent.putExtra("KEY_LOGIN_OTP_REQUEST", response.loginOtpRequest);
            startActivityForResult(intent, REQUEST_CODE_LOGIN_OTP_VERIFY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN_OTP_VERIFY) {
            // Any result other than RESULT_OK, including the user backing out, is reported as
            // onLoginFailed; on OK the auth response comes from the KEY_AUTH_RESPONSE extra.
            if (resultCode == Activity.RESULT_OK) {
                callbacks.onLoginSuccessful((AuthResponse) data.getSerializableExtra("KEY_AUTH_RESPONSE"));
            } else {
                callbacks.onLoginFailed();
            }
        } else if (requestCode == REQUEST_CODE_EDIT_ISD_DETAIL && resultCode == Activity.RESULT_OK) {
            isdDetail = (IsdDetail) data.getSerializableExtra("KEY_ISD_DETAIL");
            setUpISDDetail(isdDetail);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailAndPhoneLoginViewModel = ViewModelProviders.of(this).get(EmailAndPhoneLoginViewModel.class);
        // Observing in onCreate with the fragment as owner registers the observer once per
        // fragment rather than once per view. LiveData delivers responses only while the fragment
        // is at least started.
        emailAndPhoneLoginViewModel.getEmailAndPhoneLoginResponseLiveData().observe(this, this::onLoginResponse);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);
        return binding.getRoot();
    }

    /**
     * Callback when the view is created
     *
     * @param view               returned view of the fragment
     * @param savedInstanceState fragment's saved state
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Run on every view creation so that a recreated view shows the current isdDetail,
        // including one changed by an earlier ISD edit.
        setUpISDDetail(isdDetail);

        binding.continueButton.setOnClickListener(view1 -> processInputDetails());

        binding.inputLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    processInputDetails();
                }
                // Returning false leaves the event unconsumed, so the default handling of the done
                // action still runs after processInputDetails.
                return false;
            }
        });

        binding.inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit hides the earlier error. The ISD selector is shown only while the text
                // is numeric, so it appears for phone input and hides for email input.
                binding.errorText.setVisibility(View.INVISIBLE);
                if (StringUtils.isNumeric(editable.toString())) {
                    binding.isdSelector.setVisibility(View.VISIBLE);
                } else {
                    binding.isdSelector.setVisibility(View.GONE);
                }
            }
        });

        binding.isdSelector.setOnClickListener(new IsdSelectorClickListener(this));
    }

    /**
     * Adds {@link Callbacks} to the fragment
     *
     * @param callbacks {@link Callbacks}
     */
    public void setAuthenticationCallbacks(Callbacks callbacks) {
        // Must be set before an OTP response or activity result arrives, because those paths call
        // it without a null check.
        this.callbacks = callbacks;
    }

    public interface Callbacks {

        /**
         * Called when the login is successful
         *
         * @param authResponse {@link AuthResponse}
         */
        void onLoginSuccessful(AuthResponse authResponse);

        /**
         * Callback when the login fails
         */
        void onLoginFailed();

        /**
         * Called when signup option is required. pass the login status {@link EmailAndPhoneLoginResponse}
         */
        void onSignUpFallback(EmailAndPhoneLoginResponse loginStatus);
    }

}
