package com.jalrono.cabslib.login.provider.webviews;

import android.net.Uri;

import com.jalrono.lib.utils.StringUtils;

/**
 * Provider 208 signs in with a code (response_type=code), which the app's server exchanges for a
 * token.
 */
public class UberWebViewClient extends AuthenticationWebViewClient {

    @Override
    protected String getRedirectUri() {
        return "https://www.travelapp.example/cabs";
    }

    @Override
    protected void onRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");
        if (listener != null) {
            if (StringUtils.isNotEmpty(code)) {
                listener.onAuthCode(code);
            } else {
                listener.onAuthError(uri.getQueryParameter("error"));
            }
        }
    }
}
