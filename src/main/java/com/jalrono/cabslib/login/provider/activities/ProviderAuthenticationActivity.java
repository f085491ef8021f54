package com.jalrono.cabslib.login.provider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.login.provider.AccessTokenRequest;
import com.jalrono.cabslib.login.provider.CabWebViewClientFactory;
import com.jalrono.cabslib.login.provider.webviews.AuthenticationWebViewClient;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.cabs.AccessTokenTask;

/**
 * Signs the rider in with a cab provider on the provider's own page. The token it grants, or gets
 * for the code it grants, is kept and returned under KEY_ACCESS_TOKEN.
 */
public class ProviderAuthenticationActivity extends BaseAppCompatActivity implements AuthenticationWebViewClient.Listener {

    private int providerId;

    public static Intent newInstance(Context context, int providerId) {
        Intent intent = new Intent(context, ProviderAuthenticationActivity.class);
        intent.putExtra("KEY_PROVIDER_ID", providerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        providerId = getIntent().getIntExtra("KEY_PROVIDER_ID", 208);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        AuthenticationWebViewClient client = CabWebViewClientFactory.createCabWebViewClient(providerId);
        client.setListener(this);
        webView.setWebViewClient(client);
        webView.loadUrl(AuthTokenManager.getInstance(this).getAuthUrl(providerId));
    }

    @Override
    public void onAuthCode(String authCode) {
        new AccessTokenTask() {
            @Override
            protected void onPostExecute(AccessToken accessToken) {
                onAccessToken(accessToken);
            }
        }.execute(new AccessTokenRequest.AccessTokenRequestBuilder(providerId).authCode(authCode).build());
    }

    @Override
    public void onAccessToken(AccessToken accessToken) {
        if (accessToken == null) {
            onAuthError(null);
            return;
        }
        AuthTokenManager.getInstance(this).saveAccessToken(accessToken);
        setResult(RESULT_OK, new Intent().putExtra("KEY_ACCESS_TOKEN", accessToken));
        finish();
    }

    @Override
    public void onAuthError(String error) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
