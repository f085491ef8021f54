/*
 * Shows login as a full-screen, bottom-anchored dialog with a transparent background, hosting a
 * LoginOptionsFragment in the fl_login_container child slot. onViewCreated builds that child with
 * the KEY_TITLE argument and attaches AuthenticationCallbacks that turn its outcomes into calls on
 * the outer BaseLazyLoginFragment.Callbacks given to setCallbacks. Success and cancellation both
 * notify the outer callbacks and dismiss the dialog. A login error only shows a toast and leaves
 * the dialog open. The back key and onLoginOptionsClose are also reported as cancellation.
 */
package com.jalrono.train.ixitrain.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.train.ixitrain.R;


public class LazyLoginFragment extends DialogFragment implements LoginOptionsFragment.Callbacks {

    /**
     * May be null; each use checks it first, so outcomes that occur before setCallbacks is called
     * are dropped.
     */
    private BaseLazyLoginFragment.Callbacks callbacks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 removes the dialog title and keeps the default theme for
        // that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Dialog subclass is returned so that the back key, after the default handling, is also
        // reported to the outer callbacks as a cancelled login.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                if (callbacks != null) {
                    callbacks.onLoginCancelled();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lazy_login, container, false);
    }

    @Override
    public void onLoginOptionsClose() {
        // The dialog is dismissed before the outer callbacks hear of the cancellation; the
        // state-loss variant lets this work even after state has been saved.
        dismissAllowingStateLoss();
        if (callbacks != null) {
            callbacks.onLoginCancelled();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Done in onStart because the dialog window exists by then. Filling the screen
                // with bottom gravity and a transparent background leaves the visible shape
                // entirely to the inflated layout.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Callback when the view is created
     *
     * @param view               returned view of the fragment
     * @param savedInstanceState fragment's saved state
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments() must be non-null here, since getString is called on it directly; a
        // missing KEY_TITLE only gives a null title.
        LoginOptionsFragment loginOptionsFragment = LoginOptionsFragment.newInstance(bundle.getString("KEY_TITLE"));
        loginOptionsFragment.setAuthenticationCallbacks(new AuthenticationCallbacks() {
            /**
             * Called when the login is successful
             *
             * @param authResponse {@link AuthResponse}
             */
            @Override
            public void onLoginSuccessful(AuthResponse authResponse) {
                super.onLoginSuccessful(authResponse);
                // The outer callbacks learn of success before the dialog is dismissed.
                if (callbacks != null) {
                    callbacks.onLoginSuccessFull();
                }
                dismissAllowingStateLoss();
            }

            /**
             * Callback when the user cancels the login
             */
            @Override
            public void onLoginCancelled() {
                super.onLoginCancelled();
                if (callbacks != null) {
                    callbacks.onLoginCancelled();
                }
                dismissAllowingStateLoss();
            }

            /**
             * Callback when login fails
             *
             * @param error {@link GenericErrorResponse}
             */
            @Override
            public void onLoginError(GenericErrorResponse error) {
                super.onLoginError(error);
                // Skips the toast if the fragment is no longer attached when the error arrives;
                // the dialog stays open either way, so the user can try again.
                if (getContext() != null && isAdded()) {
                    Toast.makeText(getContext(), "Login failed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // commitNow attaches the child synchronously, so it is already in place when onViewCreated
        // returns.
        getChildFragmentManager().beginTransaction().add(R.id.fl_login_container,
                loginOptionsFragment, LoginOptionsFragment.TAG2).commitNowAllowingStateLoss();
    }

    /**
     * Add {@link BaseLazyLoginFragment.Callbacks} to the LazyLoginFragment
     *
     * @param callbacks {@link BaseLazyLoginFragment.Callbacks}
     */
    public void setCallbacks(BaseLazyLoginFragment.Callbacks callbacks) {
        // Should be set before the dialog is shown to receive every outcome; a later replacement
        // only affects events after the call.
        this.callbacks = callbacks;
    }
}
