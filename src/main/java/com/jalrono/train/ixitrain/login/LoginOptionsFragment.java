/*
 * Shows the login choices screen: Truecaller, Facebook and Google logins (each only if its grant
 * type is enabled in IxiAuth), an embedded LoginFragment for email or phone OTP login, and a
 * register button that opens SignUpActivity. Successful logins are passed on to the
 * AuthenticationCallbacks set through setAuthenticationCallbacks. Incomplete profiles and phone
 * verification steps open UpdateUserProfileActivity instead. onAttach resolves the host that
 * implements Callbacks, onCreate reads the message and source arguments, and onViewCreated wires
 * the buttons, the child fragment and the referral campaign check. referringUser and
 * showReferAndEarnUi feed the referral code and refer-and-earn flag into social logins and
 * sign-up.
 */
package com.jalrono.train.ixitrain.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.EmailLoginOtpRequest;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.LoginOtpRequest;
import com.jalrono.lib.auth.common.ManualRegistrationRequiredResponse;
import com.jalrono.lib.auth.common.PhoneLoginOtpRequest;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.response.EmailAndPhoneLoginResponse;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.common.referral.banner.ReferralCampaignData;
import com.jalrono.lib.common.referral.data.ReferringUser;
import com.jalrono.lib.common.referral.viewmodel.ReferralCampaignViewModel;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;

import internal.app.train.main.databinding.FragmentAuthenticationButtonsBinding;

public class LoginOptionsFragment extends BaseFragment {

    public static final String KEY_LOGIN_MESSAGE = "KEY_LOGIN_MESSAGE";

    public static final String KEY_SOURCE = "KEY_SOURCE";

    /**
     * Request code for SignUpActivity. onActivityResult treats RESULT_OK for it as a login success
     * with a null AuthResponse.
     */
    private static final int REQ_CODE_SIGN_UP = 1001;

    public static final String TAG = LoginOptionsFragment.class.getSimpleName();

    public static final String TAG2 = LoginOptionsFragment.class.getCanonicalName();

    /**
     * Package-private so ReferralCodeCallback can write the chosen referral code into
     * referralCodeText.
     */
    FragmentAuthenticationButtonsBinding binding;

    private String loginMessage;

    private AuthenticationCallbacks authenticationCallbacks;

    private Callbacks callbacks;

    /**
     * Stays null when the KEY_SOURCE argument is absent, and is passed unchanged to every
     * socialLoginManager.login call.
     */
    private String loginSource = null;

    /**
     * Set by ReferralCodeCallback. While null, social logins send a null referral code and sign-up
     * gets no KEY_REFERRING_USER extra.
     */
    ReferringUser referringUser;

    /**
     * False until the referral observer reports an active campaign. It is always sent to sign-up
     * as KEY_SHOW_REFER_AND_EARN_UI.
     */
    private boolean showReferAndEarnUi;

    /**
     * Handles results of the Facebook, Google and Truecaller logins started by this fragment.
     */
    public AuthenticationCallbacks localAuthenticationCallbacks = new LocalAuthenticationCallbacks();

    /**
     * Variant whose cancellation falls through to the sign-up screen with nothing prefilled.
     */
    public AuthenticationCallbacks trueCallerAuthenticationCallbacks =
            new LocalAuthenticationCallbacks() {

                @Override
                public void onLoginCancelled() {
                    super.onLoginCancelled();
                    initiateSignUp(null);
                }
            };

    private Observer<Resource<ReferralCampaignData>> referralCampaignDataObserver =
            this::onReferralCampaignDataChanged;

    /**
     * The ViewModel is scoped to this fragment and the observer to its lifecycle. The observer is
     * registered before the fetch is requested, and results arrive in
     * onReferralCampaignDataChanged.
     */
    private void checkReferralCampaign() {
        ReferralCampaignViewModel referralCampaignViewModel =
                ViewModelProviders.of(this).get(ReferralCampaignViewModel.class);
        referralCampaignViewModel
                .getReferralCampaignDataLiveData()
                .observe(this, referralCampaignDataObserver);
        referralCampaignViewModel.fetchReferralCampaign();
    }

    /**
     * Starts sign-up with no startup toast. A null response means no phone or email is prefilled.
     */
    private void initiateSignUp(ManualRegistrationRequiredResponse manualRegistrationRequiredResponse) {
        initiateSignUp(manualRegistrationRequiredResponse, null);
    }

    /**
     * Leaves the arguments empty, so onCreate reads null for both the message and the source.
     */
    public static LoginOptionsFragment newInstance() {
        LoginOptionsFragment fragment = new LoginOptionsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Adds the close action at runtime. Taps go to CloseMenuItemListener, which receives this
        // fragment.
        MenuItem closeMenuItem = toolbar.getMenu().add("Close");
        closeMenuItem.setIcon(R.drawable.ic_close_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        closeMenuItem.setOnMenuItemClickListener(new CloseMenuItemListener(this));
    }

    private void showTrueCaller() {
        // Requires the host activity to be an AppCompatActivity because of the cast below. The
        // referral code is attached only when a referring user was chosen.
        LoginRequest loginRequest = LoginRequest.build(IxiAuth.GrantType.TRUECALLER);
        loginRequest.setReferralCode(referringUser == null ? null : referringUser.getReferralCode());
        IxiAuth.getInstance().socialLoginManager.login((AppCompatActivity) getActivity(), loginRequest,
                localAuthenticationCallbacks, loginSource);
    }

    private void updateDetails() {
        // Login callbacks can arrive after the fragment is detached. Without this check,
        // startActivity would be called on a detached fragment.
        if (isAdded()) {
            Intent intent = new Intent(getContext(), UpdateUserProfileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * An error result forces the flag to false; otherwise the campaign's isActive decides. The
     * view is only ever made visible here and is never hidden again, so a false result leaves it
     * as the layout defines it.
     */
    public void onReferralCampaignDataChanged(Resource<ReferralCampaignData> referralCampaignDataResource) {

        if (referralCampaignDataResource.isError()) {
            showReferAndEarnUi = false;
        } else {
            showReferAndEarnUi = referralCampaignDataResource.data.isActive();
        }

        if (showReferAndEarnUi) {
            binding.referAndEarnView.setOnClickListener(new ReferAndEarnClickListener(this));
            binding.referAndEarnView.setVisibility(View.VISIBLE);
        }
    }

    public void onFacebookClick(View view) {
        LoginRequest loginRequest = LoginRequest.build(IxiAuth.GrantType.FACEBOOK);
        loginRequest.setReferralCode(referringUser == null ? null : referringUser.getReferralCode());
        IxiAuth.getInstance().socialLoginManager.login((AppCompatActivity) getActivity(),
                loginRequest, localAuthenticationCallbacks, loginSource);
    }

    public void onGoogleClick(View view) {
        LoginRequest loginRequest = LoginRequest.build(IxiAuth.GrantType.GOOGLE);
        loginRequest.setReferralCode(referringUser == null ? null : referringUser.getReferralCode());
        IxiAuth.getInstance().socialLoginManager.login((AppCompatActivity) getActivity(), loginRequest,
                localAuthenticationCallbacks, loginSource);
    }

    /**
     * Returns false, so the click is not reported as consumed.
     */
    public boolean onCloseMenuItemClick(MenuItem menuItem) {
        if (callbacks != null) {
            callbacks.onLoginOptionsClose();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_SIGN_UP:
                    if (authenticationCallbacks != null) {
                        authenticationCallbacks.onLoginSuccessful(null);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (callbacks == null) {
            if (getParentFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getParentFragment();
            } else if (getActivity() instanceof Callbacks) {
                callbacks = (Callbacks) getActivity();
            } else {
                throw new RuntimeException("Parent must implement LoginOptionsFragment.Callbacks");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the Bundle that every newInstance overload sets. Keys that were not supplied
        // read as null.
        loginMessage = getArguments().getString(KEY_LOGIN_MESSAGE);
        loginSource = getArguments().getString(KEY_SOURCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The binding's fields are used from
        // onViewCreated onward.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_authentication_buttons, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        binding.messageText.setText(loginMessage);

        // The button appears only when Truecaller is enabled and usable on this device. If the
        // default preference truecallerAutoLoginEnabled is true (it defaults to false), login also
        // starts immediately without a tap.
        if (IxiAuth.getInstance().enabledGrantTypes.contains(IxiAuth.GrantType.TRUECALLER)
                && AppUtils.isTruecallerUsable(getActivity())) {
            binding.truecallerButton.setVisibility(View.VISIBLE);
            binding.truecallerButton.setOnClickListener(v -> showTrueCaller());
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("truecallerAutoLoginEnabled", false)) {
                showTrueCaller();
            }
        }

        // Facebook and Google buttons get a click handler only when their grant type is enabled.
        if (IxiAuth.getInstance().enabledGrantTypes.contains(IxiAuth.GrantType.FACEBOOK)) {
            binding.facebookButton.setOnClickListener(this::onFacebookClick);
        }


        if (IxiAuth.getInstance().enabledGrantTypes.contains(IxiAuth.GrantType.GOOGLE)) {
            binding.googleButton.setOnClickListener(this::onGoogleClick);
        }

        // The outer callback is notified before sign-up opens with nothing prefilled.
        binding.registerButton.setOnClickListener(v -> {
            if (authenticationCallbacks != null) {
                authenticationCallbacks.onRegisterClicked();
            }
            initiateSignUp(null);
        });

        // After recreation, the child already added under TAG2 is reused rather than added a
        // second time. The callbacks below are set on both paths, so a reused child also reports
        // to this instance.
        LoginFragment loginFragment = (LoginFragment) getChildFragmentManager()
                .findFragmentByTag(LoginFragment.TAG2);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(binding.loginFragmentContainer.getId(), loginFragment, LoginFragment.TAG2)
                    .commitAllowingStateLoss();
        }

        loginFragment.setAuthenticationCallbacks(new LoginFragment.Callbacks() {
            @Override
            public void onLoginSuccessful(AuthResponse authResponse) {
                // Incomplete profiles open the update screen, and the success is still forwarded
                // to the outer callback.
                if (!IxiAuth.getInstance().isProfileComplete()) {
                    updateDetails();
                }
                if (authenticationCallbacks != null) {
                    authenticationCallbacks.onLoginSuccessful(authResponse);
                }
            }

            @Override
            public void onSignUpFallback(EmailAndPhoneLoginResponse emailAndPhoneLoginResponse) {
                // Turns a failed OTP login into a prefilled sign-up: the phone prefix and number
                // for phone requests, the email for email requests. Any other request type leaves
                // the response null, so sign-up opens without prefill but still shows the fallback
                // toast.
                LoginOtpRequest loginOtpRequest = emailAndPhoneLoginResponse.loginOtpRequest;
                ManualRegistrationRequiredResponse manualRegistrationRequiredResponse = null;
                if (loginOtpRequest instanceof PhoneLoginOtpRequest) {
                    PhoneLoginOtpRequest phoneLoginOtpRequest = (PhoneLoginOtpRequest) loginOtpRequest;
                    manualRegistrationRequiredResponse = new ManualRegistrationRequiredResponse(null, null,
                            null, new UserPhone(phoneLoginOtpRequest.getPrefix(), phoneLoginOtpRequest.getPhone()), null);
                } else if (loginOtpRequest instanceof EmailLoginOtpRequest) {
                    EmailLoginOtpRequest emailLoginOtpRequest = (EmailLoginOtpRequest) loginOtpRequest;
                    manualRegistrationRequiredResponse = new ManualRegistrationRequiredResponse(null, null,
                            null, null, emailLoginOtpRequest.getEmail());
                }

                initiateSignUp(manualRegistrationRequiredResponse, getString
                        (R.string.train_login_sign_up_fallback_toast));
            }

            @Override
            public void onLoginFailed() {
            }
        });

        checkReferralCampaign();
    }

    /**
     * Every forward to this callback is null-checked, so leaving it unset only drops the
     * notifications.
     */
    public void setAuthenticationCallbacks(AuthenticationCallbacks authenticationCallbacks) {
        this.authenticationCallbacks = authenticationCallbacks;
    }

    /**
     * Does nothing unless the fragment is added and has both a context and an activity. Optional
     * extras are put only when present, but the refer-and-earn flag is always sent, and the result
     * comes back to onActivityResult.
     */
    private void initiateSignUp(ManualRegistrationRequiredResponse manualRegistrationRequiredResponse,
                                String startupToastMessage) {
        if (isAdded() && getContext() != null && getActivity() != null) {
            Intent signUpIntent = new Intent(getContext(), SignUpActivity.class);
            signUpIntent.setAction(SignUpActivity.Action.LAZY_LOGIN.toString());
            if (manualRegistrationRequiredResponse != null) {
                signUpIntent.putExtra("KEY_MANUAL_REGISTRATION_RESPONSE",
                        manualRegistrationRequiredResponse);
            }
            // A null or empty message adds no toast extra.
            if (StringUtils.isNotEmpty(startupToastMessage)) {
                signUpIntent.putExtra("KEY_STARTUP_TOAST_MESSAGE", startupToastMessage);
            }
            if (referringUser != null) {
                signUpIntent.putExtra("KEY_REFERRING_USER", referringUser);
            }
            signUpIntent.putExtra("KEY_SHOW_REFER_AND_EARN_UI", showReferAndEarnUi);
            startActivityForResult(signUpIntent, REQ_CODE_SIGN_UP);
        }
    }

    /**
     * Variant with a message and no source, so loginSource stays null.
     */
    public static LoginOptionsFragment newInstance(String loginMessage) {
        LoginOptionsFragment fragment = new LoginOptionsFragment();

        Bundle args = new Bundle();
        args.putString(KEY_LOGIN_MESSAGE, loginMessage);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Supplies both arguments that onCreate reads.
     */
    public static LoginOptionsFragment newInstance(String loginMessage, String source) {
        LoginOptionsFragment fragment = new LoginOptionsFragment();

        Bundle args = new Bundle();
        args.putString(KEY_LOGIN_MESSAGE, loginMessage);
        args.putString(KEY_SOURCE, source);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the parent fragment or the activity, as resolved in onAttach. Used only for
     * the close action.
     */
    public interface Callbacks {
        void onLoginOptionsClose();
    }

    /**
     * Inner class so it can reach the fragment's fields and methods. Its private constructor
     * limits creation to this fragment.
     */
    public class LocalAuthenticationCallbacks extends AuthenticationCallbacks {

        private LocalAuthenticationCallbacks() {
        }

        @Override
        public void onLoginSuccessful(AuthResponse authResponse) {
            super.onLoginSuccessful(authResponse);
            // A null response skips the profile check but is still forwarded. Otherwise the update
            // screen opens when the profile needs an update or the phone is unverified.
            if (authResponse != null && (authResponse.getUserProfile().isProfileUpdateRequired()
                    || !authResponse.getUserProfile().isPhoneVerified())) {
                updateDetails();
            }
            if (authenticationCallbacks != null) {
                authenticationCallbacks.onLoginSuccessful(authResponse);
            }
        }

        @Override
        public void onPhoneValidationRequired(AuthResponse authResponse) {
            // Phone validation opens the profile update screen and is not forwarded to the outer
            // callback.
            super.onPhoneValidationRequired(authResponse);
            updateDetails();
        }

        @Override
        public void onPhoneVerificationInitiated(AuthResponse authResponse) {
            // Phone verification follows the same route as validation: it opens the update screen
            // and is not forwarded.
            super.onPhoneVerificationInitiated(authResponse);
            updateDetails();
        }

        @Override
        public void onLoginError(GenericErrorResponse genericErrorResponse) {
            super.onLoginError(genericErrorResponse);
            // Every login error shows the same generic toast and is not forwarded.
            Toast.makeText(getActivity(), R.string.fla_social_signup_error_message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onManualRegistrationRequired(ManualRegistrationRequiredResponse emailRegistrationRequiredResponse) {
            super.onManualRegistrationRequired(emailRegistrationRequiredResponse);
            // Opens sign-up prefilled from the server's response, with a toast explaining why.
            initiateSignUp(emailRegistrationRequiredResponse,
                    getString(R.string.manual_signup_toast_message));
        }
    }
}
