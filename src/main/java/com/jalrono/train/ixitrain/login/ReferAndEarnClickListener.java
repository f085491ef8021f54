package com.jalrono.train.ixitrain.login;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.jalrono.train.ixitrain.login.referral.ReferralCodeDialogFragment;

/**
 * Opens the referral code dialog; the referring user it finds goes to the login options or to
 * the sign-up screen.
 */
public class ReferAndEarnClickListener implements View.OnClickListener {

    private final FragmentManager fragmentManager;

    private final ReferralCodeDialogFragment.Callback callback;

    public ReferAndEarnClickListener(LoginOptionsFragment fragment) {
        this.fragmentManager = fragment.getChildFragmentManager();
        this.callback = new ReferralCodeCallback(fragment);
    }

    public ReferAndEarnClickListener(SignUpActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.callback = activity::showReferralDetails;
    }

    @Override
    public void onClick(View view) {
        ReferralCodeDialogFragment dialog = ReferralCodeDialogFragment.newInstance();
        dialog.setCallback(callback);
        dialog.show(fragmentManager, ReferralCodeDialogFragment.TAG);
    }
}
