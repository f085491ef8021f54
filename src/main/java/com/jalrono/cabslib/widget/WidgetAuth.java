/*
 * Reports whether the token manager holds a valid token for the given provider.
 */
package com.jalrono.cabslib.widget;

import android.content.Context;

import com.jalrono.cabslib.login.AuthTokenManager;

public final class WidgetAuth {

    public static boolean isProviderLoggedIn(Context context, int provider) {
        return AuthTokenManager.getInstance(context).hasValidToken(provider);
    }

}
