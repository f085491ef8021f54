/*
 * Shows a full-screen exit view with the app's name and icon, then closes itself after about 1.5
 * seconds. onCreate fills the views and starts a loader. The loader's background task only sleeps,
 * and when it delivers its result the callbacks finish the activity.
 */
package com.jalrono.lib.components.promotion.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.components.R;
import com.jalrono.lib.utils.AppUtils;

public class InterstitialAdExitActivity extends FragmentActivity {

    public static final String TAG = InterstitialAdExitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_interstitial_exit);
        TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
        tvAppName.setText(AppUtils.getAppName(this));

        try {
            // If the package's icon cannot be found, the failure is logged and the icon view keeps
            // whatever the layout defines.
            Drawable iconDrawable = getPackageManager().getApplicationIcon(getPackageName());
            ImageView ivAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
            ivAppIcon.setImageDrawable(iconDrawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // restartLoader drops any existing loader with id 1, so a recreated activity starts a
        // fresh delay. AsyncTaskLoader does not load on start by itself, so forceLoad is what runs
        // the background task.
        getSupportLoaderManager()
                .restartLoader(1, null, loaderCallbacks)
                .forceLoad();


    }

    private LoaderManager.LoaderCallbacks<Void> loaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public void onLoadFinished(androidx.loader.content.Loader<Void> loader, Void data) {
            finishOnLoad(loader, data);
        }

        @Override
        public androidx.loader.content.Loader<Void> onCreateLoader(int id, Bundle args) {
            // The loader is given the application context, so a pending sleep does not keep a
            // reference to this activity.
            return new DelayLoader(getApplicationContext());
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader<Void> loader) {}

        public void finishOnLoad(androidx.loader.content.Loader<Void> loader, Void data) {
            InterstitialAdExitActivity.this.finish();
        }
    };

    // Keeps the exit screen visible for a short delay before finishing
    private static final class DelayLoader extends AsyncTaskLoader<Void> {

        @Override
        public Void loadInBackground() {
            return waitDelay();
        }

        public DelayLoader(Context context) {
            super(context);
        }

        public Void waitDelay() {
            try {
                // An interrupt ends the wait early; the loader still returns null, so the activity
                // finishes sooner.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
