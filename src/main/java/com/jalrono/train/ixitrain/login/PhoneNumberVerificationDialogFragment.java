package com.jalrono.train.ixitrain.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.loader.VerifyCodeLoader;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.train.ixitrain.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks for the code sent to a phone number and verifies the number with it.
 */
public class PhoneNumberVerificationDialogFragment extends DialogFragment {

    public static final String TAG2 = PhoneNumberVerificationDialogFragment.class.getCanonicalName();

    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_PREFIX = "KEY_PREFIX";
    private static final String KEY_PHONE = "KEY_PHONE";
    private static final String KEY_SOURCE = "KEY_SOURCE";

    public enum Mode {
        VERIFY_ONLY
    }

    public interface Callbacks {
        void onPhoneVerified(UserPhone userPhone);

        void onPhoneVerificationCancelled();
    }

    private Callbacks callbacks;

    public static PhoneNumberVerificationDialogFragment newInstance(Mode mode, String prefix, String phone, String source) {
        PhoneNumberVerificationDialogFragment fragment = new PhoneNumberVerificationDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODE, mode);
        args.putString(KEY_PREFIX, prefix);
        args.putString(KEY_PHONE, phone);
        args.putString(KEY_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_phone_number_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserPhone userPhone = new UserPhone(getArguments().getString(KEY_PREFIX), getArguments().getString(KEY_PHONE));
        ((TextView) view.findViewById(R.id.tv_message)).setText(getString(R.string.activity_phone_verification_otp_sent_on_phone,
                userPhone.getPrefix() + " " + userPhone.getPhoneNumber()));
        EditText otp = view.findViewById(R.id.et_otp);
        TextView error = view.findViewById(R.id.tv_otp_error);
        view.findViewById(R.id.btn_continue).setOnClickListener(v -> {
            VerifyRequest request = VerifyRequest.create(otp.getText().toString().trim(), IxiAuth.getInstance().getEmail(), null,
                    VerifyRequest.Mode.UPDATE_MOBILE, userPhone);
            Handler main = new Handler(Looper.getMainLooper());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                AuthResult result = new VerifyCodeLoader(getContext().getApplicationContext(), request).fetch();
                main.post(() -> {
                    if (result instanceof LoginResult) {
                        IxiAuth.getInstance().saveUserProfile((LoginResult) result);
                        if (callbacks != null) {
                            callbacks.onPhoneVerified(userPhone);
                        }
                        // A result that comes after the dialog was cancelled or its screen went
                        // away is still saved, but no longer touches the dialog.
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    } else if (isAdded()) {
                        error.setText(result instanceof AuthError ? ((AuthError) result).getMessage()
                                : getString(R.string.activity_phone_verification_error_otp_not_entered));
                        error.setVisibility(View.VISIBLE);
                    }
                });
            });
            executor.shutdown();
        });
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (callbacks != null) {
            callbacks.onPhoneVerificationCancelled();
        }
    }
}
