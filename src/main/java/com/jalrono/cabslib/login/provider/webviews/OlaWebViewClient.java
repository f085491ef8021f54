package com.jalrono.cabslib.login.provider.webviews;

import android.net.Uri;

import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.lib.utils.StringUtils;

/**
 * Provider 202 grants the token itself (response_type=token), in the fragment of the address it
 * leads back to: access_token, expires_in (seconds), token_type and scope.
 */
public class OlaWebViewClient extends AuthenticationWebViewClient {

    @Override
    protected String getRedirectUri() {
        return "https://www.travelapp.example";
    }

    @Override
    protected void onRedirect(Uri uri) {
        Uri values = Uri.parse("?" + (uri.getFragment() != null ? uri.getFragment() : ""));
        String token = values.getQueryParameter("access_token");
        if (listener == null) {
            return;
        }
        if (StringUtils.isEmpty(token)) {
            listener.onAuthError(values.getQueryParameter("error"));
            return;
        }
        AccessToken.AccessTokenBuilder builder = new AccessToken.AccessTokenBuilder(202, token)
                .tokenType(values.getQueryParameter("token_type"))
                .scope(values.getQueryParameter("scope"));
        String expiresIn = values.getQueryParameter("expires_in");
        if (StringUtils.isNotEmpty(expiresIn)) {
            builder.expireTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        listener.onAccessToken(builder.build());
    }
}
