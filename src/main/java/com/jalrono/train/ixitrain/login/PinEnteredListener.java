package com.jalrono.train.ixitrain.login;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.jalrono.lib.utils.AppUtils;

/**
 * Hides the keyboard once the whole code is entered; the screen's text watcher then verifies it.
 */
public class PinEnteredListener implements PinEntryEditText.OnPinEnteredListener {

    private final LoginOtpVerificationActivity activity;

    public PinEnteredListener(LoginOtpVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPinEntered(CharSequence str) {
        AppUtils.hideSoftKeyboard(activity);
    }
}
