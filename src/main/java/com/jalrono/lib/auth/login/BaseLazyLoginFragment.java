/*
 * Dialog fragment that reports a completed login to its Callbacks, or a cancellation if it is
 * destroyed while the user is still logged out. A broadcast receiver is registered on the activity
 * in onCreate and unregistered in onDestroy. On a logged-in broadcast it sends a message to a
 * handler, which calls onLoginSuccessFull, clears callbacks and dismisses the dialog. Because
 * callbacks is cleared after that first report, later broadcasts and onDestroy report nothing
 * more.
 */
package com.jalrono.lib.auth.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.jalrono.lib.auth.IxiAuth;

/**
 * Dialog that notifies its callbacks when the user logs in or the login is cancelled.
 */
public class BaseLazyLoginFragment extends DialogFragment {

    public static final String TAG = BaseLazyLoginFragment.class.getSimpleName();

    public static final String TAG2 = BaseLazyLoginFragment.class.getCanonicalName();

    public static final int SIGN_IN_ACTIVITY = 100;

    public static final int SIGN_UP_ACTIVITY = 101;

    private static final int MSG_LOGIN_SUCCESFULL = 1;

    private static final int MSG_LOGIN_CANCELLED = MSG_LOGIN_SUCCESFULL;

    public static interface Callbacks {

        public void onLoginSuccessFull();

        public void onLoginCancelled();

        public void onLoginError();
    }

    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Protected so subclasses can set it; cleared after a success, on detach and on destroy, so a
     * listener is told of success at most once.
     */
    protected Callbacks callbacks;

    /**
     * Both actions are registered, but only the logged-in one is acted on, and only when IxiAuth
     * also reports a logged-in user.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callbacks != null && intent != null) {
                if ("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN".equals(intent.getAction())
                        && IxiAuth.getInstance().isLoggedIn()) {
                    handler.sendEmptyMessage(MSG_LOGIN_SUCCESFULL);
                }
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGIN_SUCCESFULL) {
                if (callbacks != null) {
                    callbacks.onLoginSuccessFull();
                    callbacks = null;
                }

                // Dismisses only when visible; the state-loss variant avoids an exception if the
                // state has already been saved.
                if (isVisible()) {
                    dismissAllowingStateLoss();
                }
            }
        }
    };

    public BaseLazyLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
        intentFilter.addAction("com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is shown embedded rather than as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Full width, height of the content, anchored to the bottom; the transparent
                // background lets the layout's own background show.
                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onDestroy() {
        // After a success callbacks is already null, so cancellation is reported only when the
        // user never logged in.
        if (!IxiAuth.getInstance().isLoggedIn() && callbacks != null) {
            callbacks.onLoginCancelled();
        }

        callbacks = null;
        // The activity is still attached in onDestroy, so this unregisters the receiver registered
        // in onCreate.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
