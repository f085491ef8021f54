package com.jalrono.lib.auth.common;

import android.content.Context;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;

/**
 * What a sign-in screen does around a login: track its outcome, and hand a new session's profile to
 * the trackers.
 */
public final class AuthHelper {

    private AuthHelper() {
    }

    public static void trackLoginResult(Context context, AuthResult result, IxiAuth.GrantType grantType) {
        JalronoTracker.getInstance().trackEvent(context, "Login", grantType.getGrantValue(),
                result instanceof LoginResult ? "Success" : "Failure");
    }

    public static void handleAuthSuccess(LoginResult result) {
        IxiAuth.getInstance().sendTrackingAttributes();
    }
}
