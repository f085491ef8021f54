/*
 * Collects sign-up details (names, email, phone with country, password), validates them and
 * submits a SignUpRequest through a SignUpLoader. The form is prefilled from a TrueProfile
 * argument when present, otherwise from an MmxResponse argument, or else from the stored IxiAuth
 * user and the SIM country. The hosting activity, if it implements SignUpListener, hears when
 * sign-up starts, succeeds or fails, and when the user chooses to log in instead. The loader
 * callbacks handle the outcome, saving a LoginResult through IxiAuth or showing an error or an
 * already-registered dialog. The country field is the one selected Country that the picker, the
 * prefill code and the request builder all read and write.
 */
package com.jalrono.lib.auth.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.login.mmx.MmxResponse;
import com.jalrono.lib.auth.signup.loader.SignUpLoader;
import com.jalrono.lib.auth.signup.model.Country;
import com.jalrono.lib.auth.signup.model.SignUpRequest;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.signup.views.PhoneView;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueProfile;

public class SignUpFragment extends Fragment {

    public static final String TAG = SignUpFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = SignUpFragment.class.getCanonicalName();

    private UserPhone userPhone;

    /**
     * Used only in prefillFields: a non-empty value stops the stored user's first and last name
     * from being copied in.
     */
    private String name;

    /**
     * When present it supplies the prefill values, and its token is sent with the sign-up request.
     */
    private MmxResponse mmxResponse;

    private ProgressDialog progressDialog;

    /**
     * Default until a TrueProfile, MmxResponse, SIM country or picker choice replaces it; the
     * request's ISD code and country code both come from it.
     */
    private Country country = new Country("in", "India", 91);

    private EditText firstNameField;

    private EditText lastNameField;

    private Button continueButton;

    private PhoneView phoneView;

    private PasswordEditText passwordView;

    private SignUpListener listener;

    private EditText emailField;

    private AutoValidatingTextInputLayout firstNameLayout;

    private AutoValidatingTextInputLayout lastNameLayout;

    private AutoValidatingTextInputLayout emailLayout;

    private RelativeLayout separatorLayout;

    private FrameLayout trueCallerContainer;

    /**
     * Set only from the arguments; when non-null it takes precedence over every other prefill
     * source.
     */
    private TrueProfile trueProfile;

    /**
     * onLoginInitiated receives the login string from the already-registered dialog, which can be
     * null.
     */
    public interface SignUpListener {
        void onSignUpStarted();

        void onSignUpSuccessFull(UserInfo userInfo);

        void onSignUpFailed(AuthError authError);

        void onLoginInitiated(String login);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is taken only from the activity, so a host that does not implement
        // SignUpListener gets no callbacks; every call site checks for null.
        if (getActivity() instanceof SignUpListener) {
            listener = (SignUpListener) getActivity();
        }
        // Each argument key is optional, and a missing one leaves its field null.
        if (getArguments() != null) {
            userPhone = (UserPhone) getArguments().getSerializable("KEY_PHONE");
            name = getArguments().getString("KEY_NAME");
            mmxResponse = (MmxResponse) getArguments().getSerializable("KEY_MMX_RESPONSE");
            trueProfile = (TrueProfile) getArguments().getParcelable("KEY_TRUE_CALLER_PROFILE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AuthResources.Layout.auth_fragment_sign_up, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        firstNameField = (EditText) view.findViewById(AuthResources.Id.user_first_name);
        lastNameField = (EditText) view.findViewById(AuthResources.Id.user_last_name);
        emailField = (EditText) view.findViewById(AuthResources.Id.tv_email);
        continueButton = (Button) view.findViewById(AuthResources.Id.btn_login_continue);
        phoneView = (PhoneView) view.findViewById(AuthResources.Id.phone_view);
        passwordView = (PasswordEditText) view.findViewById(AuthResources.Id.password_view);
        firstNameLayout = (AutoValidatingTextInputLayout) view.findViewById(AuthResources.Id.text_input_first_name);
        lastNameLayout = (AutoValidatingTextInputLayout) view.findViewById(AuthResources.Id.text_input_last_name);
        emailLayout = (AutoValidatingTextInputLayout) view.findViewById(AuthResources.Id.text_input_email);
        separatorLayout = (RelativeLayout) view.findViewById(AuthResources.Id.rl_separator);
        trueCallerContainer = (FrameLayout) view.findViewById(AuthResources.Id.fl_true_caller_container);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every required field passes validateInputs.
                if (validateInputs()) {
                    attemptSignUp();
                }
            }
        });

        phoneView.getPreEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });

        // Phone entry is hidden or shown based on the app's package name; any other package keeps
        // the layout's own visibility.
        String packageName = getActivity().getApplicationContext().getPackageName();
        if ("com.examplecorp".equals(packageName)) {
            phoneView.setVisibility(View.GONE);
        } else if ("com.examplecorp.cabs".equals(packageName)) {
            phoneView.setVisibility(View.VISIBLE);
        }

        TrueButton mTrueButton = new TrueButton(getActivity());

        // With a TrueProfile, prefillFields is skipped, and the name input filters it installs are
        // skipped with it.
        if (trueProfile != null) {
            fillFromTrueProfile(trueProfile);
        } else {
            mTrueButton.isUsable();
            prefillFields();
        }
    }

    /**
     * Copies the profile's values into the form. The country is looked up from the profile first,
     * because the dial code removed from the phone value comes from it.
     */
    public void fillFromTrueProfile(TrueProfile profile) {
        if (profile != null) {
            country = Country.findByCountryCode(profile.h);
            phoneView.setCountryView(country);
            String dialCode = "+" + country.getIsdCode();
            firstNameField.setText(profile.a);
            lastNameField.setText(profile.b);
            String phoneNumber = profile.c;
            // For example, with India the dial code is '+91', so '+919876543210' is placed in the
            // field as '9876543210'.
            if (phoneNumber.startsWith(dialCode)) {
                phoneNumber = phoneNumber.replace(dialCode, "");
            }

            phoneView.getPhoneEditText().setText(phoneNumber);
            // The email is overwritten only when the profile has one; otherwise the field keeps
            // what it already held.
            if (StringUtils.isNotEmpty(profile.k)) {
                emailField.setText(profile.k);
            }
        }
    }

    /**
     * When no SIM country is reported, the current default country is left in place. The method
     * always ends by installing the name input filter.
     */
    private void prefillFields() {

        if (mmxResponse != null) {
            firstNameField.setText(mmxResponse.getFirstName());
            lastNameField.setText(mmxResponse.getLastName());
            phoneView.getPhoneEditText().setText(mmxResponse.getUserPhone().getPhoneNumber());
            country = Country.findByCountryCode(mmxResponse.getUserPhone().getCountryCode());
            phoneView.setCountryView(country);
        } else {
            // Stored first and last names are used only when a user name is stored and no name
            // argument was passed.
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getUserName()) && StringUtils.isEmpty(name)) {
                firstNameField.setText(IxiAuth.getInstance().getFirstName());
                lastNameField.setText(IxiAuth.getInstance().getLastName());
            }

            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail())) {
                emailField.setText(IxiAuth.getInstance().getEmail());
            }

            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String countryCode = tm.getSimCountryIso();
                if (StringUtils.isNotEmpty(countryCode)) {
                    country = Country.findByCountryCode(countryCode);
                }
                // The country view is refreshed even when the SIM gives no country, so it shows
                // the current default.
                phoneView.setCountryView(country);
            }
        }

        // Returning source keeps the inserted text unchanged, and returning the empty string drops
        // the whole inserted chunk. For example, pasting 'Ann-Marie' inserts nothing, while 'Ann
        // Mar-ie' is kept whole because the hyphen comes after the space.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end && !Character.isSpaceChar(source.charAt(i)); i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return source;
            }
        };

        // Accept only letters and digits; checking stops at the first space
        firstNameField.setFilters(new InputFilter[]{filter});
        lastNameField.setFilters(new InputFilter[]{filter});
    }

    /**
     * The selection callback only updates the shared country and its view; the request reads the
     * country later, when it is sent.
     */
    private void showCountryPicker() {
        CountryPickerDialog countriesFragment = CountryPickerDialog.newInstance();
        countriesFragment.setListener(new CountryPickerDialog.CountrySelectionListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                country = selectedCountry;
                phoneView.setCountryView(country);
            }
        });
        countriesFragment.show(getActivity().getSupportFragmentManager(), CountryPickerDialog.CANONICAL_NAME);
    }

    /**
     * When offline it only shows a toast. Otherwise it builds the request from the trimmed fields,
     * taking the dial code and country code from the selected country, e.g. '+91' and 'in' for the
     * default.
     */
    private void attemptSignUp() {

        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
        } else {
            // A token is sent only when the screen was opened with an MmxResponse.
            String token = mmxResponse != null ? mmxResponse.getToken() : null;
            SignUpRequest signUpRequest = new SignUpRequest.Builder()
                    .firstName(firstNameField.getText().toString().trim())
                    .lastName(lastNameField.getText().toString().trim())
                    .email(emailField.getText().toString().trim())
                    .userPhone(new UserPhone("+" + country.getIsdCode(), country.getCountryCode(),
                            phoneView.getPhoneEditText().getText().toString().trim()))
                    .password(passwordView.getEditText().getText().toString().trim()).token(token).build();

            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_SIGN_UP_REQUEST", signUpRequest);

            // restartLoader discards any earlier loader with id 1 and calls onCreateLoader, which
            // shows the progress dialog; forceLoad then starts the background sign-up.
            getLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
            if (listener != null) {
                listener.onSignUpStarted();
            }
        }
    }

    /**
     * Asks the user to log in instead. LOGIN passes the given login, possibly null, to the
     * listener, and CANCEL only closes the dialog.
     */
    private void showLoginDialog(String msg, final String login) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "LOGIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLoginInitiated(login);
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The progress dialog opens when the loader is created and closes as soon as a result arrives,
     * before the lifecycle checks, so it is also closed when the fragment has gone away.
     */
    private LoaderManager.LoaderCallbacks<AuthResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

            progressDialog = ProgressDialog.show(getActivity(), null, "Processing...", true);
            // The request is read from the args bundle under the same key attemptSignUp stored it
            // with; a mismatched key would hand the loader null.
            return (new SignUpLoader(getActivity(), (SignUpRequest) args.get("KEY_SIGN_UP_REQUEST")));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult result) {
            dismissProgress();

            // Results are ignored unless the fragment is still attached and active, because the
            // toast and dialogs need its activity.
            if (getActivity() != null && isAdded() && !isDetached() && !isRemoving()) {
                // A null result gets the generic error message.
                if (result == null) {
                    SuperToast superToast = SuperToast.create(
                            getActivity(),
                            getActivity().getResources().getString(
                                    AuthResources.Strings.generic_error_message), 3500,
                            Style.getStyle(2,
                                    SuperToast.Animations.FLYIN));
                    superToast.show();
                } else if (result instanceof AuthError) {
                    if (listener != null) {
                        listener.onSignUpFailed((AuthError) result);
                    }

                    // Already-registered errors offer a login instead
                    if (((AuthError) result).getCode() == 1011) {
                        showLoginDialog("You seem to have already registered with us. Please login instead.",
                                emailField.getText().toString().trim());
                    } else if (((AuthError) result).getCode() == 1012) {
                        // Unlike code 1011, which prefills the trimmed email as the login, this
                        // code passes no login value.
                        showLoginDialog("You seem to have already registered with us. Please login instead.", null);
                    } else {
                        // Any other error code shows the error's own message in a toast.
                        SuperToast superToast = SuperToast.create(
                                getActivity(),
                                ((AuthError) result).getMessage(),
                                3500,
                                Style.getStyle(2,
                                        SuperToast.Animations.FLYIN));
                        superToast.show();
                    }

                } else if (result instanceof LoginResult) {
                    // The login result is saved and the tracking attributes are sent before the
                    // listener is told of success.
                    IxiAuth.getInstance().saveLoginResult(((LoginResult) result));
                    IxiAuth.getInstance().sendTrackingAttributes();
                    if (listener != null) {
                        listener.onSignUpSuccessFull(((LoginResult) result).getInfo());
                    }
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }
    };

    /**
     * Checks fields in form order and stops at the first failure, so each tap sets at most one
     * error. The trimmed password must be at least 8 characters long, e.g. 'abc1234' (7) fails and
     * 'abc12345' (8) passes.
     */
    private boolean validateInputs() {
        boolean isValid = false;
        if (StringUtils.isEmpty(firstNameField.getText().toString().trim())) {
            firstNameLayout.setError(getResources().getString(AuthResources.Strings.error_empty_first__name));
        } else if (StringUtils.isEmpty(lastNameField.getText().toString().trim())) {
            lastNameLayout.setError(getResources().getString(AuthResources.Strings.error_empty_last_name));
        } else if (StringUtils.isEmpty(emailField.getText().toString().trim())) {
            emailLayout.setError(getResources().getString(AuthResources.Strings.error_empty_email));
        } else if (StringUtils.isEmpty(phoneView.getPhoneEditText().getText().toString().trim())) {
            phoneView.getTextInputPhoneNumber().setError(
                    getResources().getString(AuthResources.Strings.error_empty_mobile_number));
        } else if (StringUtils.isEmpty(passwordView.getText().toString().trim())) {
            passwordView.getInputLayout().setError("Please enter a valid password");
        } else if (StringUtils.isNotEmpty(passwordView.getText().toString().trim())
                && passwordView.getText().toString().trim().length() < 8) {
            passwordView.getInputLayout().setError("Password length should be minimum 8 characters");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Covers both a dialog that was never created and one that is already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
