/*
 * Drives an OTP screen that confirms a code for the flow described by a VerifyCode passed in
 * through the fragment arguments. The code is typed in or filled in from an incoming SMS, then
 * sent through a verify loader. A login result is saved and reported to an
 * OtpVerificationListener. A resend loader asks the server for a new code. For mobile modes the
 * user can dial a missed-call number; when the call ends, a 90-second timer polls the server every
 * 10 seconds through a third loader. progressDialog is shared by all these paths, and
 * awaitingMissedCall decides whether a call-state change starts the polling.
 */
package com.jalrono.lib.auth.verify;

import android.Manifest.permission;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Animations;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.CredentialValidator;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.receiver.LoginSMSReceiver;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.loader.PhoneVerificationLoader;
import com.jalrono.lib.auth.verify.loader.SendOtpLoader;
import com.jalrono.lib.auth.verify.loader.VerifyCodeLoader;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.auth.verify.model.VerifyStatus;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class VerifyCodeFragment extends Fragment {
    public static final String TAG = VerifyCodeFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = VerifyCodeFragment.class.getCanonicalName();
    /**
     * Loader ids: submit uses the literal 1, so the three loaders use ids 1, 2 and 3. Each
     * restartLoader therefore replaces only the loader of its own kind and keeps its own
     * callbacks.
     */
    private final int autoVerifyLoaderId = 2;
    private final int resendLoaderId = 3;
    private ProgressDialog progressDialog;
    private OtpVerificationListener listener;
    private EditText otpEditText;
    private TextView otpTitleView;
    private Button submitButton;
    private TextView editNumberView;
    private TextView resendOtpView;
    private TextView verifyingMobileView;
    private LoginSMSReceiver smsReceiver;
    private TextView callView;
    private LinearLayout missedCallContainer;
    private PasswordEditText passwordView;
    private AutoValidatingTextInputLayout otpInputLayout;
    private VerifyCode verifyCode;
    /**
     * Set only after the dialer activity has started, and cleared on the first timer tick. This
     * way, only the first idle call state after dialling starts a polling run.
     */
    private boolean awaitingMissedCall;
    private PhoneStateListener phoneStateListener;
    /**
     * A single listener instance is used both for a fresh permission check and for continuing a
     * pending one.
     */
    private PermissionListener permissionListener = new PermissionListener();
    private TextView callDescriptionView;
    /**
     * Started once the missed call has ended; checks every 10 seconds whether the mobile no. has been verified.
     */
    private CountDownTimer otpTimer = new CountDownTimer(90000, 1000) {

        // seconds is truncated by integer division. A tick at 80,000 ms gives 80 and triggers a
        // poll, while a tick at 79,990 ms gives 79 and does not.
        public void onTick(long millisUntilFinished) {
            // Cleared on each tick so that later idle call states, such as from unrelated calls,
            // do not cancel and restart the running timer.
            awaitingMissedCall = false;
            long seconds = millisUntilFinished / 1000;
            verifyingMobileView.setVisibility(View.VISIBLE);
            // The seconds value is zero-padded to two digits, so 5 is shown as "05".
            verifyingMobileView.setText(getResources().getString(AuthResources.Strings.verifying_phone) + " in "
                    + String.format("%02d", seconds) + " seconds");
            verifyingMobileView.setVisibility(View.GONE);
            //Making a call to server every 10 seconds to check if the mobile no. has been verified
            if (seconds % 10 == 0) {
                // The bundle keys must match the ones autoVerifyCallback.onCreateLoader reads
                // back.
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_PHONE_NUMBER", verifyCode.getUserPhone());
                bundle.putString("KEY_EMAIL", verifyCode.getEmail());
                // restartLoader with the same id drops any unfinished earlier poll. forceLoad then
                // starts the new request right away.
                getLoaderManager().restartLoader(autoVerifyLoaderId, bundle, autoVerifyCallback).forceLoad();
            }
        }

        public void onFinish() {
            // Reached after 90 s with no LoginResult from polling, so resend is offered again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Hides the countdown text and offers resend again, since polling has stopped.
            verifyingMobileView.setVisibility(View.GONE);
            resendOtpView.setVisibility(View.VISIBLE);
            SuperToast.create(getActivity(), "Verification failed. Please try again",3500, Style.getStyle(2, Animations.FLYIN)).show();
        }

    };
    /**
     * Callback when the users fires a resend otp call to server
     */
    private LoaderManager.LoaderCallbacks<AuthResult> resendOtpCallback = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            // onCreateLoader runs when restartLoader is called, so the dialog appears as the
            // request starts. The last argument makes it cancelable by the user.
            progressDialog = ProgressDialog.show(getActivity(), null, "Resending OTP", false, true);
            // The loader arguments are ignored, since the resend click passes null and the phone
            // comes from verifyCode. The resend view is only visible when that phone is non-null.
            return new PhoneVerificationLoader(getActivity(), verifyCode.getUserPhone());
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult authResult) {
            handleResendResult(loader, authResult);
        }

        // Always dismisses the dialog first. Only AuthError and VerifyStatus results produce a
        // toast, so a null or other result ends silently.
        public void handleResendResult(Loader<AuthResult> loader, AuthResult authResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (authResult instanceof AuthError) {
                SuperToast.create(getActivity(), ((AuthError) authResult).getMessage(),3500, Style.getStyle(2, Animations.FLYIN)).show();
            }
            //Once the user query is successfully submitted, we display a toast
            if (authResult instanceof VerifyStatus) {
                SuperToast.create(getActivity(), "OTP sent successfully",3500, Style.getStyle(2, Animations.FLYIN)).show();
            }
        }
    };
    /**
     * Callback when the user fires submit otp call to server
     */
    private LoaderManager.LoaderCallbacks<AuthResult> verifyOtpCallback = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", false, true);
            // The key must match the one submitOtp writes into the bundle.
            return new VerifyCodeLoader(getActivity(), (VerifyRequest) args.getSerializable("KEY_VERIFY_REQUEST"));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult loginResult) {
            handleVerifyResult(loader, loginResult);
        }

        // A null result only dismisses the dialog. An AuthError shows a toast. A LoginResult is
        // saved and reported. A VerifyStatus counts as mobile verification success whatever the
        // mode.
        public void handleVerifyResult(Loader<AuthResult> loader, AuthResult authResult) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (authResult != null) {
                if (authResult instanceof AuthError) {
                    AuthError authError = (AuthError) authResult;
                    // For these two error codes the server's own message is shown; any other code
                    // gets the generic failure text.
                    if (authError.getCode() == 1071 || authError.getCode() == 1072) {
                        SuperToast.create(getActivity(), ((AuthError) authResult).getMessage(),3500, Style.getStyle(2, Animations.FLYIN)).show();
                    }else{
                        SuperToast.create(getActivity(), "Verification failed. Please try again",3500, Style.getStyle(2, Animations.FLYIN)).show();
                    }
                } else {
                    if (authResult instanceof LoginResult) {

                        // The result is saved and tracking attributes are sent before the
                        // logged-in broadcast is fired and before the listener is called.
                        IxiAuth.getInstance().saveLoginResult((LoginResult) authResult);
                        IxiAuth.getInstance().sendTrackingAttributes();
                        Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
                        getActivity().sendBroadcast(intent);
                        if (listener != null) {

                            // Only the two sign-up modes count as mobile verification. Every other
                            // mode that yields a LoginResult is reported as a forgot-password
                            // success.
                            if (VerifyRequest.Mode.UPDATE_MOBILE_SIGN_UP == verifyCode.getVerifyMode() || VerifyRequest.Mode.VERIFY_MOBILE_SIGN_UP == verifyCode.getVerifyMode()) {
                                listener.onMobileVerificationSuccess();
                            } else {
                                listener.onForgotPasswordSuccess((LoginResult) authResult);
                            }
                        }
                    }
                    // This is a separate check rather than an else branch, but since a result
                    // cannot be both types, at most one branch runs.
                    if (authResult instanceof VerifyStatus) {
                        if (listener != null) {
                            listener.onMobileVerificationSuccess();
                        }
                    }

                }
            }
        }
    };
    /**
     * Callback used for auto verifying the user's mobile no. This is called every 10 seconds
     * from the otp timer to detect the missed call
     */
    private LoaderManager.LoaderCallbacks<AuthResult> autoVerifyCallback = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            // Reads the phone and email that onTick put into the bundle under the same keys.
            return new SendOtpLoader(getActivity(), (UserPhone) args.getSerializable("KEY_PHONE_NUMBER"), args.getString("KEY_EMAIL"));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult authResult) {
            handleAutoVerifyResult(loader, authResult);
        }

        public void handleAutoVerifyResult(Loader<AuthResult> loader, AuthResult authResult) {
            // Any other result, null included, is ignored and the timer keeps polling. A
            // LoginResult ends the flow and stops the timer so that no further polls start.
            if (authResult != null && authResult instanceof LoginResult) {

                //Mobile verification is success
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                IxiAuth.getInstance().saveLoginResult((LoginResult) authResult);
                // Cancelling stops the remaining ticks, so no further polling loaders are started
                // after success.
                otpTimer.cancel();
                listener.onMobileVerificationSuccess();
            }

        }

    };

    /**
     * The listener is kept only in this field, not in the arguments. Any new instance of the
     * fragment needs it set again.
     */
    public void setListener(OtpVerificationListener listener) {
        this.listener = listener;
    }

    /**
     * The VerifyCode goes into the arguments bundle, so it is available to onCreate whenever the
     * framework builds the fragment.
     */
    public static VerifyCodeFragment newInstance(VerifyCode verifyCode) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_VERIFY_CODE", verifyCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // verifyCode is used without null checks in bindViews, setupViews and the loaders. The
        // fragment therefore has to be created through newInstance.
        if (getArguments() != null) {
            verifyCode = (VerifyCode) getArguments().getSerializable("KEY_VERIFY_CODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(AuthResources.Layout.auth_fragment_verify_code, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        submitButton = (Button) view.findViewById(AuthResources.Id.btn_submit);
        otpEditText = (EditText) view.findViewById(AuthResources.Id.ed_otp_code);
        otpTitleView = (TextView) view.findViewById(AuthResources.Id.tv_otp_title);
        resendOtpView = (TextView) view.findViewById(AuthResources.Id.tv_resend_otp);
        editNumberView = (TextView) view.findViewById(AuthResources.Id.tv_edit_number);
        callView = (TextView) view.findViewById(AuthResources.Id.tv_call);
        verifyingMobileView = (TextView) view.findViewById(AuthResources.Id.tv_verifying_mobile);
        otpTitleView = (TextView) view.findViewById(AuthResources.Id.tv_otp_title);
        missedCallContainer = (LinearLayout) view.findViewById(AuthResources.Id.ll_missed_call_container);
        callDescriptionView = (TextView) view.findViewById(AuthResources.Id.tv_call_description);
        passwordView = (PasswordEditText) view.findViewById(AuthResources.Id.password_view);
        otpInputLayout = (AutoValidatingTextInputLayout) view.findViewById(AuthResources.Id.text_input_otp);
        // getAttribute is the destination named in the title. In FORGOT_PASSWORD_EMAIL mode the
        // text stays as built; every other mode appends " by SMS".
        String otpText = "Your One Time Password (OTP) has been sent to " + verifyCode.getAttribute();
        otpText = VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL==verifyCode.getVerifyMode() ? otpText : otpText + " by SMS";
        otpTitleView.setText(otpText);
        // setupViews is called only after every view field has been bound, because it sets
        // visibility and listeners on them.
        setupViews();

    }

    private void setupViews() {
        // The password field shows for the same two forgot-password modes in which validateInput
        // requires a password. The missed-call option shows in every other mode.
        if (VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL == verifyCode.getVerifyMode() || VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE == verifyCode.getVerifyMode()) {
            passwordView.setVisibility(View.VISIBLE);
            missedCallContainer.setVisibility(View.GONE);
        } else {
            passwordView.setVisibility(View.GONE);
            missedCallContainer.setVisibility(View.VISIBLE);
        }

        // Number editing is offered only in VERIFY_MOBILE_SIGN_UP mode and only when a phone is
        // present.
        if (VerifyRequest.Mode.VERIFY_MOBILE_SIGN_UP == verifyCode.getVerifyMode() && verifyCode.getUserPhone() != null) {
            editNumberView.setVisibility(View.VISIBLE);
        } else {
            editNumberView.setVisibility(View.GONE);
        }

        if (verifyCode.getUserPhone() == null) {
            resendOtpView.setVisibility(View.GONE);
        } else {
            resendOtpView.setVisibility(View.VISIBLE);
        }

        // Only these three mobile modes ask for SMS permissions and watch call state. When a
        // permission request is already in progress, the pending one is continued, and call-state
        // listening is not started on this pass.
        if (verifyCode.getVerifyMode() == VerifyRequest.Mode.VERIFY_MOBILE_SIGN_UP || verifyCode.getVerifyMode() == VerifyRequest.Mode.UPDATE_MOBILE || verifyCode.getVerifyMode() == VerifyRequest.Mode.UPDATE_MOBILE_SIGN_UP) {
            if (Dexter.isRequestOngoing()) {
                Dexter.continuePendingRequestsIfPossible(permissionListener);
            } else {
                Dexter.checkPermissions(permissionListener,
                    permission.RECEIVE_SMS,
                    permission.READ_SMS);

                listenForCallState();
            }
        }

        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView projSpinnerDepartureView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action submits. Returning false for other actions lets
                // the system handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitOtp();
                    handled = true;
                }
                return handled;
            }
        });

        AppUtils.hideSoftKeyboard(getActivity());

        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    // No arguments are passed because the resend loader takes the phone from
                    // verifyCode. The id keeps it apart from the submit and polling loaders.
                    getLoaderManager().restartLoader(resendLoaderId, null, resendOtpCallback).forceLoad();
                }
            }
        });

        editNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditNumberClicked();
                }
            }
        });

        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialMissedCall();
            }
        });

        //Setting the button colors dynamically
        if (getActivity() != null && "com.jalrono.cabs".equals(getActivity().getPackageName())) {
            submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), AuthResources.Color.black));
            submitButton.setTextColor(ContextCompat.getColor(getActivity(), AuthResources.Color.cab_yellow));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOtp();
            }
        });


    }

    private void dialMissedCall() {
        // The number comes from AppConfig under "missedCallNumber", with a built-in default when
        // no value is configured.
        String missedCallNumber = AppConfig.getString("missedCallNumber", "+915550100100");
        try {
            // Encoding turns "+" into "%2B", so a leading plus survives parsing as part of the
            // tel: URI.
            missedCallNumber = URLEncoder.encode(missedCallNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports. If this catch were reached, the
            // unencoded number would be used.
            e.printStackTrace();
        }
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + missedCallNumber));
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no dialer activity exists, the method returns without setting
            // awaitingMissedCall, so call-state changes are ignored.
            return;
        }
        awaitingMissedCall = true;
    }

    private void registerSmsReceiver() {
        // Any earlier receiver is unregistered before a new one is made. This avoids two
        // registrations both writing into the OTP field. Failures there are swallowed.
        if (smsReceiver != null) {
            try {
                getActivity().unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        smsReceiver = new LoginSMSReceiver();
        smsReceiver.setCallback(new CredentialValidator() {

            @Override
            public boolean validate(String otp, String senderNumber) {
                // The received code is only put into the OTP field; submitting is still done by
                // the user through the button or Done action.
                otpEditText.setText(otp);
                return false;
            }
        });
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered on the activity for the SMS_RECEIVED broadcast. onDestroy unregisters it.
        getActivity().registerReceiver(smsReceiver, filter);

    }

    private void listenForCallState() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneStateListener != null) {
            // A listener left over from an earlier call is detached with LISTEN_NONE before being
            // replaced, so only one listener reacts.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int callState, String incomingNumber) {
                super.onCallStateChanged(callState, incomingNumber);
                if (awaitingMissedCall && getActivity() != null) {
                    // Call state idle: the missed call has ended
                    if (callState == 0) {
                        // Cancel before start makes each idle event begin a full 90-second run.
                        // The dialog opened here stays up until onFinish or a successful poll
                        // dismisses it.
                        otpTimer.cancel();
                        progressDialog = ProgressDialog.show(getActivity(), null, "Verifying Mobile", false, true);
                        otpTimer.start();
                    }
                }
            }

        };
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The keyboard is hidden first, then connectivity is checked, then input is validated. The
     * request is only sent when all of these pass.
     */
    private void submitOtp() {
        AppUtils.hideSoftKeyboard(getActivity());
        if (!NetworkUtils.isConnected(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
        } else if (validateInput()) {
            Bundle args = new Bundle();
            // The two update modes use the overload that also carries the phone; the other modes
            // send only code, email, password and mode.
            if (verifyCode.getVerifyMode() == VerifyRequest.Mode.UPDATE_MOBILE || verifyCode.getVerifyMode() == VerifyRequest.Mode.UPDATE_MOBILE_SIGN_UP) {
                args.putSerializable("KEY_VERIFY_REQUEST", VerifyRequest.create(otpEditText.getText().toString().trim(), verifyCode.getEmail(), passwordView.getText(), verifyCode.getVerifyMode(), verifyCode.getUserPhone()));
            } else {
                args.putSerializable("KEY_VERIFY_REQUEST", VerifyRequest.create(otpEditText.getText().toString().trim(), verifyCode.getEmail(), passwordView.getText(), verifyCode.getVerifyMode()));
            }


            // The literal id 1 belongs to the submit loader. Restarting it discards any unfinished
            // earlier submission.
            getLoaderManager().restartLoader(1, args, verifyOtpCallback).forceLoad();
        }

    }

    /**
     * Only the first failing check sets an error, and it returns false. For example, an OTP of "
     * " trims to empty and fails. In a forgot-password mode, a 7-character password fails while 8
     * characters pass. The password is not trimmed.
     */
    public boolean validateInput() {
        boolean valid = false;
        if (StringUtils.isEmpty(otpEditText.getText().toString().trim())) {
            otpInputLayout.setError("Please enter a valid otp");
        } else if ((VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL == verifyCode.getVerifyMode() || VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE == verifyCode.getVerifyMode()) && (StringUtils.isEmpty(passwordView.getEditText().getText().toString()) || passwordView.getEditText().getText().toString().length() < 8)) {
            passwordView.getInputLayout().setError("Please enter a valid password");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so no more ticks or polls run for a destroyed fragment.
        otpTimer.cancel();
        // The call-state listener is detached and dropped only when one exists and the activity is
        // still available to reach the telephony service.
        if (phoneStateListener != null && getActivity() != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        // The receiver is unregistered inside a try block. Any exception is printed and swallowed,
        // so destruction carries on.
        try {
            getActivity().unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host callbacks. The first fires from the edit-number view. The second gets the LoginResult
     * for forgot-password modes. The third fires for sign-up modes, for VerifyStatus results and
     * for successful missed-call polling.
     */
    public interface OtpVerificationListener {

        void onEditNumberClicked();

        void onForgotPasswordSuccess(LoginResult loginResult);

        void onMobileVerificationSuccess();
    }

    /**
     * The SMS receiver is registered only when both RECEIVE_SMS and READ_SMS are granted. If
     * either is denied, the OTP has to be typed by hand.
     */
    private final class PermissionListener implements MultiplePermissionsListener {
        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
                registerSmsReceiver();
            }
        }

        @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
            PermissionToken token) {
            // The permission request continues at once, without first showing the user a
            // rationale.
            token.continuePermissionRequest();
        }
    }

}
