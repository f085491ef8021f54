/*
 * Receives a referring user from the referral code dialog and stores it on the given
 * LoginOptionsFragment, showing its code in the fragment's referral code field so later social
 * logins and sign-up send it along.
 */
package com.jalrono.train.ixitrain.login;

import com.jalrono.lib.common.referral.data.ReferringUser;
import com.jalrono.train.ixitrain.login.referral.ReferralCodeDialogFragment;

public class ReferralCodeCallback implements ReferralCodeDialogFragment.Callback {

    private final LoginOptionsFragment fragment;

    public ReferralCodeCallback(LoginOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReferringUserReceived(ReferringUser referringUser) {
        fragment.binding.referralCodeText.setText(referringUser.getReferralCode());
        fragment.referringUser = referringUser;
    }
}
