/*
 * Profile-edit screen that pre-fills first name, last name, phone and country from the stored auth
 * session and lets the user pick a country. On Continue it validates the fields and submits an
 * update request through a loader. The request travels as a serializable bundle extra into
 * onCreateLoader, which also shows a progress dialog. The result comes back through deliverResult,
 * which dismisses the dialog, saves a successful profile and reports the outcome to a listener.
 * The listener is resolved in onCreate from the target fragment or else the host activity, and
 * every listener call is skipped when neither implements the interface.
 */
package com.jalrono.lib.auth.verify;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.signup.CountryPickerDialog;
import com.jalrono.lib.auth.signup.model.Country;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.signup.views.PhoneView;
import com.jalrono.lib.auth.verify.loader.UpdateProfileLoader;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;

public class UpdateProfileFragment extends Fragment {

    public static final String TAG = UpdateProfileFragment.class.getSimpleName();
    public static final String canonicalName = UpdateProfileFragment.class.getCanonicalName();

    private static final String KEY_UPDATE_REQUEST = "KEY_UPDATE_REQUEST";

    private UpdateProfileListener listener;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private Button continueButton;
    private PhoneView phoneView;
    private PasswordEditText passwordEditText;

    /**
     * Default used until populateFields finds a stored or SIM country; it also stays in place if
     * the telephony service is unavailable.
     */
    private Country country = new Country("in", "India", 91);

    private ProgressDialog progressDialog;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout nameLayout;


    private LoaderManager.LoaderCallbacks<AuthResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {

        // Kept from onCreateLoader so that the OTP branch in deliverResult can hand back the phone
        // number that was actually submitted.
        UpdateProfileRequest request;

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult result) {
            deliverResult(loader, result);
        }

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle bundle) {
            // Shown as cancelable and dismissed in deliverResult; each submit passes through here,
            // because restartLoader creates a fresh loader every time.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading", false, true);
            request = (UpdateProfileRequest) bundle.get(KEY_UPDATE_REQUEST);
            return new UpdateProfileLoader(getActivity(), request);
        }

        public void deliverResult(Loader<AuthResult> loader, AuthResult result) {
            // Returns early when the fragment is no longer attached, because the toasts and the
            // dialog need a live activity; in that case the progress dialog is left as it is.
            if (getActivity() == null || !isAdded() || isDetached() || isRemoving()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A null result shows a generic toast without notifying the listener. An AuthError
            // shows its message and calls onUpdateFailed. A LoginResult is saved to the session
            // first. Any other AuthResult type is ignored.
            if (result == null) {
                SuperToast.create(getActivity(), "Profile can not be updated", 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            } else if (result instanceof AuthError) {
                SuperToast.create(getActivity(), ((AuthError) result).getMessage(), 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                if (listener != null) {
                    listener.onUpdateFailed((AuthError) result);
                }
            } else if (result instanceof LoginResult) {
                IxiAuth.getInstance().saveUserProfile((LoginResult) result);
                UserInfo userInfo = ((LoginResult) result).getInfo();
                if (listener != null) {
                    // An OTP result means the phone still needs verifying, so the listener
                    // receives the submitted phone. Otherwise success is reported only when the
                    // session now has a non-empty token and reports logged in; if not, nothing is
                    // signalled.
                    if (((LoginResult) result).isOtp()) {
                        listener.onPhoneValidationInitiated(userInfo, request.getUserPhone());
                    } else if (StringUtils.isNotEmpty(IxiAuth.getInstance().getToken()) && IxiAuth.getInstance().isLoggedIn()) {
                        listener.onUpdateSuccess(userInfo);
                        SuperToast.create(getActivity(), "Profile updated successfully", 2750).show();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) { }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is looked up only once, and a target fragment takes priority over the
        // activity when both implement the interface.
        if (listener == null) {
            if (getTargetFragment() instanceof UpdateProfileListener) {
                listener = (UpdateProfileListener) getTargetFragment();
            } else if (getActivity() instanceof UpdateProfileListener) {
                listener = (UpdateProfileListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AuthResources.Layout.auth_fragment_sign_up, container, false);
        bindViews(view);

        return view;
    }

    private void bindViews(View v) {
        firstNameEditText = (EditText) v.findViewById(AuthResources.Id.user_first_name);
        lastNameEditText = (EditText) v.findViewById(AuthResources.Id.user_last_name);
        continueButton = (Button) v.findViewById(AuthResources.Id.btn_login_continue);
        phoneView = (PhoneView) v.findViewById(AuthResources.Id.phone_view);
        passwordEditText = (PasswordEditText) v.findViewById(AuthResources.Id.password_view);
        // The shared sign-up layout is reused, so the password field is hidden here.
        passwordEditText.setVisibility(View.GONE);
        emailEditText = (EditText) v.findViewById(AuthResources.Id.tv_email);
        firstNameLayout = (TextInputLayout) v.findViewById(AuthResources.Id.text_input_first_name);
        lastNameLayout = (TextInputLayout) v.findViewById(AuthResources.Id.text_input_last_name);
        nameLayout = (TextInputLayout) v.findViewById(AuthResources.Id.text_input_first_name);
        // The email field is shown only when the stored email contains the domain fragment tested
        // here. Otherwise it stays hidden but is still read on submit, where its blank text is
        // skipped.
        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail()) && IxiAuth.getInstance().getEmail().contains("@facebook.co")) {
            emailEditText.setVisibility(View.VISIBLE);
        } else {
            emailEditText.setVisibility(View.GONE);
        }
        populateFields();
    }

    private void populateFields() {
        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getFirstName())) {
            firstNameEditText.setText(IxiAuth.getInstance().getFirstName());
        }
        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getLastName())) {
            lastNameEditText.setText(IxiAuth.getInstance().getLastName());
        }

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    submitUpdate();
                }
            }
        });

        phoneView.getPreEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });

        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhone())) {
            phoneView.getPhoneEditText().setText(IxiAuth.getInstance().getPhone());
        }

        // The country comes from the stored code, or else from the SIM's ISO country. When the
        // telephony service is unavailable, the default country remains and this method leaves the
        // prefix field unset.
        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getCountryCode())) {
            country = Country.findByCountryCode(IxiAuth.getInstance().getCountryCode());
            phoneView.setCountryView(country);
        } else {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                country = Country.findByCountryCode(manager.getSimCountryIso());
                phoneView.setCountryView(country);
            }
        }


        // Rejects the input if a non-alphanumeric character appears before the first space
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Scans only the inserted chunk. The first space accepts the chunk as typed, and
                // any earlier character that is not a letter or digit discards the whole chunk.
                // For example, pasting a-b inserts nothing, while typing ab c- keeps all five
                // characters.
                for (int i = start; i < end; i++) {

                    if (!Character.isSpaceChar(source.charAt(i))) {
                        if (!Character.isLetterOrDigit(source.charAt(i))) {
                            return "";
                        }
                    } else {
                        return source;
                    }
                }
                return source;
            }
        };

        firstNameEditText.setFilters(new InputFilter[]{filter});
        lastNameEditText.setFilters(new InputFilter[]{filter});
    }

    private void showCountryPicker() {
        CountryPickerDialog dialog = CountryPickerDialog.newInstance();
        dialog.setListener(new CountryPickerDialog.CountrySelectionListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                country = selectedCountry;
                phoneView.setCountryView(country);
            }
        });
        // Picking a country replaces the field and refreshes the prefix and flag; the phone number
        // text is left untouched.
        dialog.show(getActivity().getSupportFragmentManager(), CountryPickerDialog.CANONICAL_NAME);
    }

    private void submitUpdate() {
        // With no connection, only a toast is shown and the listener hears nothing.
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
        } else {
            // The phone is sent as prefix, country code and trimmed number, for example +91, in
            // and the digits typed.
            UpdateProfileRequest request = UpdateProfileRequest.create(firstNameEditText.getText().toString().trim(), lastNameEditText.getText().toString().trim(),
                    new UserPhone("+" + country.getIsdCode(),
                            country.getCountryCode(),
                            phoneView.getPhoneEditText().getText().toString().trim()));
            if (StringUtils.isNotEmpty(emailEditText.getText().toString().trim())) {
                request.setEmail(emailEditText.getText().toString().trim());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_UPDATE_REQUEST, request);
            // restartLoader with id 1 discards any earlier update loader so the new bundle is
            // used, and forceLoad starts the request right away; onUpdateStarted follows.
            getLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
            if (listener != null) {
                listener.onUpdateStarted();
            }
        }
    }

    private boolean validateInputs() {
        // Checks run in order and stop at the first empty field, so with both names blank only the
        // first-name error shows. Earlier errors are not cleared here, and the phone check tests
        // only for non-blank text.
        boolean status = false;
        if (StringUtils.isEmpty(firstNameEditText.getText().toString().trim())) {
            firstNameLayout.setError("Please enter your first name");
        } else if (StringUtils.isEmpty(lastNameEditText.getText().toString().trim())) {
            lastNameLayout.setError("Please enter your last name");
        } else if (StringUtils.isEmpty(phoneView.getPhoneEditText().getText().toString().trim())) {
            phoneView.getTextInputPhoneNumber().setError("Please enter a valid mobile number");
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Callbacks a host implements to follow the update: started on submit, failed on an AuthError,
     * success when the session is logged in, or phone validation when the result asks for an OTP.
     */
    public interface UpdateProfileListener {

        void onPhoneValidationInitiated(UserInfo userInfo, UserPhone userPhone);
        void onUpdateStarted();
        void onUpdateSuccess(UserInfo userInfo);
        void onUpdateFailed(AuthError error);
    }
}
