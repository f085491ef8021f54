/*
 * When a broadcast arrives and IxiAuth reports a logged-in user, copies that session's token and
 * profile fields into the store kept by AccessTokenManager.
 */
package com.jalrono.train.ixitrain.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.sdk.flight.base.auth.AccessToken;
import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.UserProfile;

public class LoginBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = LoginBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no user is logged in, nothing is saved or cleared, so whatever AccessTokenManager
        // already holds is left untouched.
        if (IxiAuth.getInstance().isLoggedIn()) {
            // Get UserProfile and token
            IxiAuth ixiAuth = IxiAuth.getInstance();
            AccessToken accessToken = new AccessToken(IxiAuth.getInstance().getExpiresIn(), IxiAuth.getInstance().getToken(), IxiAuth.getInstance().getTokenType());
            // Profile fields are passed by position, so their order must match the UserProfile
            // constructor.
            UserProfile userProfile = new UserProfile(ixiAuth.getUserId(), ixiAuth.getFirstName(), ixiAuth.getLastName(), ixiAuth.getUserName(), ixiAuth.getEmail(), ixiAuth.getPhoneNumber(), ixiAuth.getPrefix());

            // Save token and UserProfile
            AccessTokenManager.getInstance(context).saveToken(accessToken);
            AccessTokenManager.getInstance(context).saveUserProfile(userProfile);
        }
    }
}
