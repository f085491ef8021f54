/*
 * Shows a web page from the URL given to newInstance in an untitled dialog, with a progress bar
 * that tracks page loading and a button that starts the cashback claim. The URL travels in the
 * arguments so it survives recreation. The web view's own state is saved in onSaveInstanceState
 * and restored in onCreateView. The claim button logs in through IxiAuth if needed, opens the
 * claim form through CashbackClaimDialogFragment.launchGenericClaim and finishes the host
 * activity.
 */
package com.jalrono.lib.hotels.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.hotels.R;

public class CashbackInfoDialogFragment extends DialogFragment
{
	//-------------
	// CONSTANTS
	//-------------
	private static final String KEY_URL = "KEY_URL";

	//------------
	// UI
	//------------
	private WebView webView;

	private ProgressBar progressBar;

	private Button btnClaimCashback;

	private String url;

	//---------------
	// CONSTRUCTOR
	//---------------
	public static CashbackInfoDialogFragment newInstance(String url)
	{
		// Create instances through here so that KEY_URL is in the arguments, since onCreateView
		// reads it unconditionally.
		CashbackInfoDialogFragment f = new CashbackInfoDialogFragment();

		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Theme 0 lets DialogFragment pick its default theme; only the title is removed.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.hot_fragment_ltc_information_dialog, null);
		initLayouts(v);

		// The web view is configured on every creation. First creation loads the URL from the
		// arguments. After recreation, the state saved in onSaveInstanceState is restored instead.
		{
			// Read on every creation, including a restored one, so the field is set before the web
			// view is configured.
			url = getArguments().getString(KEY_URL);

			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setFocusable(true);
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// market:, mailto: and tel: links go to an external app through ACTION_VIEW.
					// If no app can handle the link, the exception is printed and the page stays
					// as it was. The url here is the callback's parameter, not the field.
					if (url.startsWith("market:") || url.startsWith("mailto:") || url.startsWith("tel:"))
					{
						Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
						try
						{
							startActivity(i);
						}
						catch (ActivityNotFoundException ex)
						{
							ex.printStackTrace();
						}
					}
					else
					{
						view.loadUrl(url);
					}
					// Returning true in both branches means the web view never navigates on its
					// own; other links are loaded into it explicitly above.
					return true;
				}

				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
				{
				}
			});

			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(final WebView view, int progress)
				{
					progressBar.setProgress(progress);

					// At 100 the bar is hidden with INVISIBLE, which keeps its layout space so the
					// page does not shift. Any lower value shows it again, for example when a new
					// link starts loading at 10.
					if (progress == 100)
					{
						progressBar.setVisibility(View.INVISIBLE);
					}
					else
					{
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});

			// A fresh dialog loads the argument URL, while a recreated one resumes the page and
			// history saved in onSaveInstanceState instead.
			if (savedInstanceState == null)
			{
				webView.loadUrl(url);
			}
			else
			{
				webView.restoreState(savedInstanceState);
			}
		}
		btnClaimCashback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured first because dismiss() below runs straight away, before any login
				// callback, so the callbacks cannot rely on this fragment still being attached.
				final FragmentActivity activity = getActivity();
				if (!IxiAuth.getInstance().isLoggedIn()) {
					IxiAuth.getInstance().login(activity, getString(R.string.hot_login_to_claim_cashback), new BaseLazyLoginFragment.Callbacks() {

						@Override
						public void onLoginSuccessFull() {
							CashbackClaimDialogFragment.launchGenericClaim(activity);
							activity.finish();
						}

						@Override
						public void onLoginError() {
						}

						@Override
						public void onLoginCancelled() {
						}
					});
				} else {
					CashbackClaimDialogFragment.launchGenericClaim(activity);
					activity.finish();
				}
				// Dismisses in both branches, even while a login is still in progress.
				dismiss();
			}
		});
		return v;
	}

	private void initLayouts(View v)
	{
		webView = (WebView) v.findViewById(R.id.webView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		btnClaimCashback = (Button) v.findViewById(R.id.btn_claim_now);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saved into the same bundle that onCreateView later receives as savedInstanceState.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Null when the view was never created. The view is hidden before it is destroyed.
		if (webView != null)
		{
			webView.setVisibility(View.GONE);
			webView.destroy();
		}

	}
}
