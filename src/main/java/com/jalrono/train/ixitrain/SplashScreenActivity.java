/*
 * Splash screen that waits for install attribution, then initializes the flight SDK, draws the
 * logo, version and an optional affiliate banner, and moves on to the next screen. On the first
 * launch after an update, with invite-and-earn enabled, it waits for referral initialization;
 * otherwise it waits for a SleepTask whose length comes from config. A referral that carries a
 * referrer name opens RefereeWelcomeActivity, and every other path ends in proceedToNextScreen.
 * That method runs an auth migration loader when a login cookie is present. Otherwise it opens
 * SMSUsageConsentActivity on the first launch after an update, or TrainActivity on any other
 * launch.
 */
package com.jalrono.train.ixitrain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.analytics.attribution.AttributionHelper;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.loaders.AuthenticationMigrateLoader;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.train.ixitrain.flights.FlightSearchCallback;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.BranchHelper;
import com.jalrono.train.ixitrain.util.SplashActivityToggler;
import com.jalrono.train.mypnr.tasks.SleepTask;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseAppCompatActivity {

    public static final String TAG = SplashScreenActivity.class.getSimpleName();

    private ImageView logoImageView;

    private SleepTask splashAdTask;

    private boolean firstLaunchAfterUpdate;

    /**
     * Loader id 1 is backed by an AuthenticationMigrateLoader; its result is handled in
     * handleAuthResult, which then routes again through proceedToNextScreen.
     */
    private LoaderManager.LoaderCallbacks<AuthResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {
            handleAuthResult(loader, data);
        }

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            return new AuthenticationMigrateLoader(SplashScreenActivity.this);
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }

        public void handleAuthResult(Loader<AuthResult> loader, AuthResult authResult) {
            // commit() writes synchronously, so both cookie keys are removed from the default
            // preferences before the routing decision below runs.
            PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this)
                    .edit().remove("COOKIE_DOMAIN").remove("COOKIE_LOGIN").commit();
            // Only a LoginResult is saved; a null result or any other AuthResult is dropped, but
            // routing continues in every case.
            if (authResult != null && authResult instanceof LoginResult) {
                IxiAuth.getInstance().saveLoginResult((LoginResult) authResult);
            }

            proceedToNextScreen();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);
        logoImageView = (ImageView) findViewById(R.id.splashIconImageView);

        // All remaining setup waits for this callback, because setupViews reads the attribution
        // target that the attribution request sets.
        new AttributionHelper(this).requestAttribution(new AttributionHelper.AttributionCallback() {
            @Override
            public void onAttributed(JalronoTracker.AttributionTarget attributionTarget) {
                FlightSdk.initialize(SplashScreenActivity.this,
                        "INR",
                        CacheManager.getInstance().getIxiSource());
                FlightSdk.getInstance().setSession(new FlightSearchCallback());
                setupViews();
            }
        });
    }

    public void setupViews() {
        // The logo depends on the attribution target, and the powered-by image is made visible
        // only for this one target.
        if (JalronoTracker.getInstance().getAttributionTarget() == JalronoTracker.AttributionTarget.MICROMAX) {
            logoImageView.setImageResource(R.drawable.ic_splash_logo_trains_mmx);
            findViewById(R.id.iv_powered_by).setVisibility(View.VISIBLE);
        } else {
            logoImageView.setImageResource(R.drawable.ic_splash_logo_trains);
        }

        SplashActivityToggler splashActivityToggler = new SplashActivityToggler(this);
        splashActivityToggler.updateSplashActivityState();

        SharedPreferences cakePreferences = getSharedPreferences("com.jalrono.trains", MODE_PRIVATE);
        // The default of true means that when no value is stored under this key, the launch counts
        // as the first launch after an update.
        firstLaunchAfterUpdate = cakePreferences.getBoolean("firstLaunchAfterUpdateV3", true);

        TextView versionTextView = (TextView) findViewById(R.id.versionField);
        versionTextView.setText("v." + AppInfo.getVersionName(this));
        versionTextView.setTypeface(AppUtils.getRegularTypeface(this));

        // Invite-and-earn defaults to enabled when the config has no value for it.
        boolean inviteAndEarnEnabled = AppConfig.getBoolean("inviteAndEarnEnabled", Boolean.TRUE);
        if (firstLaunchAfterUpdate && inviteAndEarnEnabled) {
            BranchHelper.initialize(getApplicationContext(), new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject params, BranchError error) {
                    try {
                        // Waits 500 ms inside the init callback before reading the first referring
                        // parameters.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    JSONObject sessionParams = BranchHelper.getBranch().getFirstReferringParams();
                    if (JsonUtils.hasValue(sessionParams, "name")) { //If friend's name is set, show RefereeWelcomeActivity.
                        Intent intent = new Intent(SplashScreenActivity.this, RefereeWelcomeActivity.class);
                        intent.putExtra("KEY_REFERRER_NAME", JsonUtils.getString(sessionParams, "name"));
                        startActivity(intent);
                        // finish() removes the splash from the back stack, so pressing Back on the
                        // welcome screen does not return here.
                        finish();
                    } else {
                        proceedToNextScreen();
                    }
                }
            });
        } else {
            proadAdTask();
        }

        // do affiliation part
        String affiliateText = AppConfig.getString("splash_affiliate_text", null);
        final String affiliateUrl = AppConfig.getString("splash_affiliate_url", null);
        final String affiliateLogo = AppConfig.getString("splash_affiliate_logo", null);

        if (StringUtils.isNotBlank(affiliateText) && StringUtils.isNotBlank(affiliateLogo)) {
            TextView textView = (TextView) findViewById(R.id.tv_affiliate_text);
            textView.setText(affiliateText);
            ImageView imageView = (ImageView) findViewById(R.id.iv_affiliate_logo);
            Picasso.with(this).load(affiliateLogo).into(imageView);
            if (StringUtils.isNotBlank(affiliateUrl)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(affiliateUrl));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Runs a SleepTask on the thread pool with the config value splashAdTime (default 500) and
     * routes onward in onPostExecute, which runs after the task finishes.
     */
    private void proadAdTask() {
        splashAdTask = new SleepTask() {
            @Override
            protected void onPostExecute(Void result) {
                proceedToNextScreen();
            }
        };
        splashAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.getInteger("splashAdTime", 500));
    }

    @Override
    protected void onDestroy() {
        // Cancelling the AsyncTask stops onPostExecute from being called, so a destroyed splash
        // does not start the next screen.
        if (splashAdTask != null) {
            splashAdTask.cancel(true);
            splashAdTask = null;
        }
        super.onDestroy();
    }

    public void proceedToNextScreen() {
        if (StringUtils.isNotEmpty(SocialManager.getInstance().getLoginCookieValue())) {
            // restartLoader followed by forceLoad makes the migration run even if a loader with id
            // 1 already exists from an earlier call.
            getSupportLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
        } else if (firstLaunchAfterUpdate) {
            startActivity(new Intent(this, SMSUsageConsentActivity.class));
            // Finishing the splash keeps it out of the back stack; openTrainActivity does the
            // same.
            finish();
        } else {
            openTrainActivity();
        }
    }

    private void openTrainActivity() {
        startActivity(new Intent(getApplicationContext(), TrainActivity.class));
        // The transition has to be overridden right after startActivity for these push-down
        // animations to apply to this switch.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        finish();
    }
}
