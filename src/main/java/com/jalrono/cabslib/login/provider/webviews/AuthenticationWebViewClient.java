package com.jalrono.cabslib.login.provider.webviews;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrono.cabslib.login.provider.AccessToken;

/**
 * Follows a cab provider's sign-in page until it leads back to the app's address, and reads what
 * the provider granted from that address.
 */
public abstract class AuthenticationWebViewClient extends WebViewClient {

    public interface Listener {
        /** A code to be exchanged for a token on the app's server. */
        void onAuthCode(String authCode);

        void onAccessToken(AccessToken accessToken);

        void onAuthError(String error);
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The address the provider leads back to once the rider has signed in. */
    protected abstract String getRedirectUri();

    protected abstract void onRedirect(Uri uri);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(getRedirectUri())) {
            onRedirect(Uri.parse(url));
            return true;
        }
        return false;
    }
}
