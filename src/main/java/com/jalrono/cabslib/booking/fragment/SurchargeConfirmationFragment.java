package com.jalrono.cabslib.booking.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.jalrono.lib.utils.StringUtils;

/**
 * Shows the provider's surge confirmation page. When the rider accepts, the page leads to an
 * address carrying surge_confirmation_id, which is handed to the host.
 */
public class SurchargeConfirmationFragment extends Fragment {

    public static final String TAG = SurchargeConfirmationFragment.class.getSimpleName();

    public interface Callbacks {
        void onSurgeConfirmed(String surgeConfirmationId);
    }

    private Callbacks callbacks;

    public static SurchargeConfirmationFragment newInstance(String confirmUrl, int providerId) {
        SurchargeConfirmationFragment fragment = new SurchargeConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("KEY_SURGE_CONFIRM_URL", confirmUrl);
        args.putInt("KEY_PROVIDER_ID", providerId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String surgeConfirmationId = Uri.parse(url).getQueryParameter("surge_confirmation_id");
                if (StringUtils.isNotEmpty(surgeConfirmationId)) {
                    if (callbacks != null) {
                        callbacks.onSurgeConfirmed(surgeConfirmationId);
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getArguments().getString("KEY_SURGE_CONFIRM_URL"));
        return webView;
    }
}
