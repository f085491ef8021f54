package com.jalrono.lib.hotels.common;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalrono.lib.components.activity.GenericWebViewActivity;

/**
 * Shows the claim form loaded from KEY_URL. The page reports a finished claim through the
 * JavaScript bridge.
 */
public class CashbackClaimFormWebViewActivity extends GenericWebViewActivity {

	private boolean claimSubmitted;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView web = getWebView();
		// The page reaches the bridge through the global name "Android", so renaming it breaks the
		// page's calls.
		web.addJavascriptInterface(new WebAppInterface(this), "Android");
		String url = getIntent().getStringExtra("KEY_URL");
		web.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Once the page has reported a submission, Back closes the activity instead of using the
		// default handling.
		if (claimSubmitted) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A bridge for communication b/w javascript and app
	 */
	public class WebAppInterface {

		private Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Show a toast from the web page and mark the claim as submitted
		 */
		@JavascriptInterface
		public void onClaimSubmittedSuccessfully() {
			Toast.makeText(mContext, "Claim Submitted", Toast.LENGTH_SHORT).show();
			// Only read by onBackPressed.
			claimSubmitted = true;
		}
	}
}
