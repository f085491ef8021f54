package com.jalrono.train.ixitrain.trainbooking.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The gateway's own payment page, for a gateway the app has no native screen for. The page ends
 * at the server's payment status address, which the callback then reads.
 */
public class TrainGenericPaymentWebViewFragment extends Fragment {

    public static final String TAG = TrainGenericPaymentWebViewFragment.class.getCanonicalName();

    /** Told the address the payment page ended at. */
    public interface Callback {
        boolean onPageLoaded(String url);
    }

    public Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback != null && callback.onPageLoaded(url);
            }
        });
        webView.loadUrl(requireArguments().getString("KEY_URL"));
        return webView;
    }
}
