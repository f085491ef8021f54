/*
 * Shows the about screen: a legal text whose links respond to taps, an up button that closes the
 * screen, and six download rows for related apps. Each row is shown only when its boolean resource
 * is true, and it then gets a PackageLauncher that opens the app if it is installed or its store
 * page if not. Rows whose flag is false are hidden and get no listener.
 */
package com.jalrono.lib.utils.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppResources;
import com.jalrono.lib.utils.LegalClickListener;

public class AboutActivity extends AppCompatActivity {
    // @formatter:off

	private View downloadTrain = null;
	private View downloadOntheway = null;
	private View downloadMypnr = null;
	private View downloadJalrono = null;
	private View downloadBuses = null;
	private View downloadCab = null;

    private TextView legalText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.about);
        // The link setup is skipped when this view is not found.
        legalText = (TextView) findViewById(AppResources.id.about_legal);
        if (legalText != null) {
            // LinkMovementMethod lets links inside the text receive taps, while LegalClickListener
            // handles clicks on the view as a whole.
            legalText.setMovementMethod(LinkMovementMethod.getInstance());
            legalText.setOnClickListener(new LegalClickListener());
        }
        if (Build.VERSION.SDK_INT >= 14) {
            getSupportActionBar();
            // Shows the up arrow; tapping it arrives in onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // These views are not null-checked, so the layout must contain all six ids.
        downloadTrain = findViewById(AppResources.id.download_train);
        downloadOntheway = findViewById(AppResources.id.download_ontheway);
        downloadMypnr = findViewById(AppResources.id.download_mypnr);
        downloadJalrono = findViewById(AppResources.id.download_jalrono);
        downloadBuses = findViewById(AppResources.id.download_buses);
        downloadCab = findViewById(AppResources.id.download_cab);
        bindDownloadOption(downloadTrain, new PackageLauncher("com.jalrono.train.ixitrain", this),
            getResources().getBoolean(AppResources.bool.aboutus_trains_enabled));
        bindDownloadOption(downloadOntheway, new PackageLauncher("com.jalrono.ontheway", this),
            getResources().getBoolean(AppResources.bool.aboutus_ontheway_enabled));
        bindDownloadOption(downloadMypnr, new PackageLauncher("com.jalrono.mypnr", this),
            getResources().getBoolean(AppResources.bool.aboutus_mypnr_enabled));
        bindDownloadOption(downloadJalrono, new PackageLauncher("com.jalrono", this),
            getResources().getBoolean(AppResources.bool.aboutus_jalrono_enabled));
        bindDownloadOption(downloadBuses, new PackageLauncher("com.jalrono.bus", this),
            getResources().getBoolean(AppResources.bool.aboutus_buses_enabled));
        bindDownloadOption(downloadCab, new PackageLauncher("com.jalrono.cabs", this),
            getResources().getBoolean(AppResources.bool.aboutus_cab_enabled));
	}

    private void bindDownloadOption(View downloadTrain, PackageLauncher onClickListener, Boolean trainsEnabled) {
        // GONE hides the row without keeping its space; the Boolean is unboxed here, so it must
        // not be null.
        if (trainsEnabled) {
            downloadTrain.setOnClickListener(onClickListener);
            downloadTrain.setVisibility(View.VISIBLE);
        } else {
            downloadTrain.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes this screen and reports the item as handled; all other items go to the
				// superclass.
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public static final class PackageLauncher implements View.OnClickListener {
		private Context context = null;
		private String packageName = null;
		
		public PackageLauncher(String packageName, Context context) {
			this.context = context;
			this.packageName = packageName;
		}
		
		@Override
		public void onClick(View v) {
			// An installed app is started through its launcher intent.
			if (AppInfo.isPackageInstalled(context, packageName)) {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				context.startActivity(intent);
			} else {
				try {
					// Tries the store app's market: scheme first; if nothing handles it, the web
					// store page opens instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ packageName)));
				}
			}
		}
	}

	// @formatter:on
}
