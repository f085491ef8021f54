/*
 * Shows an email-and-password sign-in form and runs two background loaders from it: one logs in
 * with a LoginRequest, the other starts a password reset for the typed email. Each click validates
 * the input, packs it into a Bundle and restarts the matching loader. Both loaders' callbacks
 * share one ProgressDialog, showing it on create and dismissing it on finish. Results go to the
 * optional LoginCallbacks, which is checked for null at each use, so events are dropped while it
 * is unset. A successful login is saved through IxiAuth and announced with a broadcast before the
 * host is told which phone step comes next.
 */
package com.jalrono.lib.auth.login.email;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.R;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthHelper;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.login.loaders.IxiAuthLoginLoader;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.verify.loader.ForgotPasswordLoader;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FeedbackUtils;

/**
 * Fragment to communicate with the Ixiauth server for login
 */

public class SignInFragment extends Fragment {

	/**
	 * TAG holds the simple class name, while TAG2 holds the fully qualified name including the
	 * package.
	 */
	public static final String TAG = SignInFragment.class.getSimpleName();
    public static final String TAG2 = SignInFragment.class.getCanonicalName();

    /**
     * The two ids keep the login and forgot-password loaders apart in the LoaderManager, so
     * restarting one never replaces the other.
     */
    public static final int ID_LOADER_LOGIN = 1;
	public static final int ID_FORGOT_PASSWORD = 2;

    /**
     * KEY_EMAIL is used both for the fragment arguments and for the forgot-password loader bundle;
     * KEY_LOGIN_REQUEST carries the Serializable LoginRequest to the login loader.
     */
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_LOGIN_REQUEST = "KEY_LOGIN_REQUEST";

	private EditText edEmail;
	private TextView tvSignIn;
    private PasswordEditText passwordEditText;
	private TextView tvForgotPassword;

	/**
	 * Held only in a field and not saved with the instance state, so a recreated fragment has null
	 * callbacks until the host sets them again.
	 */
	private LoginCallbacks loginCallbacks;

	/**
	 * Prefill value read from the arguments in onCreate; it stays null when the fragment was built
	 * without an email.
	 */
	private String email;

	/**
	 * Shared by both loaders; each onCreateLoader overwrites it with a new dialog, and
	 * dismissDialog closes whichever was shown last.
	 */
	private ProgressDialog progressDialog;
    private AutoValidatingTextInputLayout inputEmail;

    /**
     * No arguments are set, so onCreate leaves email null and the email field starts empty.
     */
    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();
        return fragment;
    }

    public static SignInFragment newInstance(String email) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
		// The literal equals KEY_EMAIL, which is the key onCreate reads the value back from.
		args.putString("KEY_EMAIL", email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this constructor, which is why the email travels
     * in the arguments Bundle instead of a constructor parameter.
     */
    public SignInFragment() {
        // Required empty public constructor
    }

    public void setCallbacks(LoginCallbacks loginCallbacks) {
        this.loginCallbacks = loginCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the no-argument newInstance was used.
        if (getArguments() != null) {
            email = getArguments().getString(KEY_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.auth_fragment_login, container, false);
        initViews(view);
        return view;
    }

	private void initViews(View view) {

        edEmail = (EditText) view.findViewById(R.id.ed_email);
        tvSignIn = (TextView) view.findViewById(R.id.tv_sign_in);
        passwordEditText = (PasswordEditText) view.findViewById(R.id.ed_pwd);
        // Hides the password length hint that PasswordEditText exposes, since sign-in does not
        // show it.
        passwordEditText.getPasswordLimitTextview().setVisibility(View.GONE);
        tvForgotPassword = (TextView) view.findViewById(R.id.tv_forgot_password);
        inputEmail = (AutoValidatingTextInputLayout) view.findViewById(R.id.input_layout_email);

		// With a prefilled email, focus moves straight to the password field.
		if (StringUtils.isNotEmpty(email)) {
			edEmail.setText(email);
            passwordEditText.getEditText().requestFocus();
		}

		tvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The trimmed email must be non-empty and pass EmailValidator; otherwise the error
				// goes on the surrounding input layout and no request is made.
				if (!StringUtils.isNotEmpty(edEmail.getText().toString().trim())
						|| !EmailValidator.isValid(edEmail.getText().toString().trim())) {
					inputEmail.setError("Please enter a valid email");
				} else {

					Bundle bundle = new Bundle();
					bundle.putString(KEY_EMAIL, edEmail.getText().toString().trim());
					// restartLoader drops any earlier forgot-password loader with this id;
					// forceLoad triggers the load immediately instead of relying on the loader's
					// start behaviour.
					getLoaderManager().restartLoader(ID_FORGOT_PASSWORD, bundle, forgotLoaderCallbacks).forceLoad();

				}

			}
		});

		tvSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Order is validation, then the network check, then the request, so the offline
                // message only appears for input that is otherwise valid.
                if (validateDetails()) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        FeedbackUtils.showNoNetworkMessage(getActivity());
                    } else {
                        Bundle bundle = new Bundle();
                        // The email is trimmed, but the password is passed exactly as typed.
                        bundle.putSerializable(KEY_LOGIN_REQUEST, LoginRequest.build(edEmail.getText().toString().trim(),
                                passwordEditText.getText(), IxiAuth.GrantType.EMAILPSSWD));
                        getLoaderManager().restartLoader(ID_LOADER_LOGIN, bundle, loginLoaderCallbacks).forceLoad();
                        if (loginCallbacks != null) {
                            // Fired after the loader is restarted, so the host learns a login is
                            // in flight.
                            loginCallbacks.onLoginStarted();
                        }
                    }
                }
			}
		});
	}

	/**
	 * Login Loader Callbacks
	 */
	private LoaderManager.LoaderCallbacks<AuthResult> loginLoaderCallbacks =
			new LoaderManager.LoaderCallbacks<AuthResult>() {

				// Remembered so onLoadFinished can pass the grant type to the login tracking.
				private LoginRequest loginRequest;

				@Override
				public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

					// The four-argument show creates an indeterminate dialog that the user cannot
					// cancel while the login runs.
					progressDialog = ProgressDialog.show(getActivity(), null, "Signing in", true);
					loginRequest = (LoginRequest) args.getSerializable(KEY_LOGIN_REQUEST);
					return new IxiAuthLoginLoader(getActivity(), loginRequest);
				}

				@Override
				public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {

					// The dialog is dismissed before the attachment check, so it closes even when
					// the result is then ignored.
					dismissDialog();
					// Results arriving after the fragment has left its activity are dropped,
					// because the toasts and broadcast below need a live activity.
					if (getActivity() == null ||
							!isAdded() ||
							isRemoving() ||
							isDetached()) {
						return;
					}

					// Tracking runs for every result, including null and errors.
					AuthHelper.trackLoginResult(getActivity(), data, loginRequest.getGrantType());
					// A null result shows only the generic toast and is not forwarded to the
					// callbacks.
					if (data == null) {

						SuperToast.create(getActivity(),
								getActivity().getResources().getString(R.string.generic_error_message),
								3500,
                                Style.getStyle(2, SuperToast.Animations.FLYIN))
								.show();

					} else if (data instanceof AuthError) {

						AuthError error = (AuthError) data;
						// Only error code 1002 shows a toast here; every AuthError, whatever its
						// code, is still forwarded to onLoginError.
						if (error.getCode() == 1002) {
							SuperToast.create(getActivity(),
									"Please enter a valid email and password combination",
									3500,
                                    Style.getStyle(2, SuperToast.Animations.FLYIN)
                            )
									.show();

						}
                        if (loginCallbacks != null) {
                            loginCallbacks.onLoginError((AuthError) data);
                        }
					} else if (data instanceof LoginResult) {

                        // The result is saved and handled before the broadcast and routing, and
                        // the routing check below reads phone state from IxiAuth, not from data.
                        IxiAuth.getInstance().saveLoginResult((LoginResult) data);

                        AuthHelper.handleAuthSuccess((LoginResult) data);

                        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
                        // setPackage limits the login broadcast to receivers inside this app.
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(intent);

                        UserInfo userInfo = ((LoginResult) data).getInfo();
                        if (loginCallbacks != null) {

                            // Routing example: a stored, verified phone number leads to
                            // onLoginSuccessful; otherwise an OTP result with both mobile and
                            // prefix leads to onPhoneVerificationInitiated; any other case leads
                            // to onPhoneValidationRequired.
                            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber()) && IxiAuth.getInstance().isPhoneVerified()) {
                                loginCallbacks.onLoginSuccessful((LoginResult) data);
                            } else if (((LoginResult) data).isOtp() && StringUtils.isNotEmpty(userInfo.getMobile()) &&
                                    StringUtils.isNotEmpty(userInfo.getPrefix())) {
                                loginCallbacks.onPhoneVerificationInitiated(((LoginResult) data));
                            } else {
                                loginCallbacks.onPhoneValidationRequired(((LoginResult) data));
                            }
                        }
                    }
				}

				// The callbacks hold no loader data, so there is nothing to release on reset.
				@Override
				public void onLoaderReset(Loader<AuthResult> loader) {
				}
			};

	/**
	 * The email is checked first, so at most one error is shown per attempt; the method returns
	 * true only when both checks pass.
	 */
	private boolean validateDetails() {

		if (!EmailValidator.isValid(edEmail.getText().toString().trim())) {
			inputEmail.setError("Please enter a valid email");
			return false;
		} else if (StringUtils.isEmpty(passwordEditText.getText())) {
			passwordEditText.getInputLayout().setError("Please enter a valid password");
			return false;
		}
		return true;
	}

	/**
	 * Forgot Password Loader callbacks
	 */
	private LoaderManager.LoaderCallbacks<AuthResult> forgotLoaderCallbacks =
			new LoaderManager.LoaderCallbacks<AuthResult>() {

				// Kept from the loader arguments so a successful reset can be reported together
				// with the email it was requested for.
				private String email;

				@Override
				public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

					// Unlike the login dialog, this one is created with cancelable set to true, so
					// the user can dismiss it.
					progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", false, true);
					email = args.getString(KEY_EMAIL, null);
					return new ForgotPasswordLoader(getActivity(), args.getString(KEY_EMAIL, null));
				}

				@Override
				public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {

					// As in the login flow, the dialog closes before detached fragments return
					// early.
					dismissDialog();
					if (getActivity() == null ||
							!isAdded() ||
							isRemoving() ||
							isDetached()) {
						return;
					}

					// Unlike the login flow, neither null nor error results reach the callbacks;
					// only toasts are shown.
					if (data == null) {

						SuperToast.create(getActivity(),
								getActivity().getResources().getString(R.string.generic_error_message),
								3500,
                                Style.getStyle(2, SuperToast.Animations.FLYIN)
                        )
								.show();

					} else if (data instanceof AuthError) {

						// Code 40005 shows the server's own error message, and every other code
						// shows the generic message.
						if (((AuthError) data).getCode() == 40005) {
							SuperToast.create(getActivity(),
									((AuthError) data).getMessage(),
									3500,
                                    Style.getStyle(2, SuperToast.Animations.FLYIN)
                            )
									.show();
						} else {
							SuperToast.create(getActivity(),
									getActivity().getResources().getString(R.string.generic_error_message),
									3500,
                                    Style.getStyle(2, SuperToast.Animations.FLYIN)
                            )
									.show();
						}

					} else if (data instanceof ForgotPasswordResponse) {

                        // Only a ForgotPasswordResponse reaches the host, together with the email
                        // it was requested for.
                        if (loginCallbacks != null) {
                            loginCallbacks.onForgotPassword((ForgotPasswordResponse) data, email);
                        }

					}
				}

				@Override
				public void onLoaderReset(Loader<AuthResult> loader) {}
			};

    /**
     * Interface for the SignInFragment
     */
    public interface LoginCallbacks {

		/**
		 * Receives the reset response and the trimmed email that was submitted.
		 */
		public void onForgotPassword(ForgotPasswordResponse response, final String email);

        /**
         * Called only when IxiAuth already holds a verified phone number.
         */
        public void onLoginSuccessful(LoginResult authSuccess);
        /**
         * The fallback when there is no verified number and no OTP path with a full mobile and
         * prefix.
         */
        public void onPhoneValidationRequired(LoginResult authSuccess);
        /**
         * Receives every AuthError from the login loader, including those that also showed a
         * toast.
         */
        public void onLoginError(AuthError authError);
        /**
         * Called for OTP results whose user info carries both mobile and prefix.
         */
        public void onPhoneVerificationInitiated(LoginResult authSuccess);
        /**
         * Fired right after the login loader is restarted.
         */
        public void onLoginStarted();
    }

	/**
	 * Does nothing when no dialog was created or the current one is already closed.
	 */
	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
