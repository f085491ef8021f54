/*
 * Sets up the app's shared services when the process starts and holds process-wide static state
 * that other code reads through static getters. onCreate first sets up crash reporting, analytics,
 * push and sign-in, then the HTTP cache, social login, the flight SDK, remote config, ads, PNR,
 * currency, hotels, preference defaults and a periodic location job. Location fetch and device id
 * run later, in a Runnable posted to the main thread. Static fields hold the context, a lazily
 * built cookie store, a cached premium flag, the last location and the device id.
 */
package com.jalrono.train.ixitrain;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.multidex.MultiDexApplication;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.google.android.gms.ads.MobileAds;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.CabsContextHolder;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.helper.ActivityLifecycleTracker;
import com.jalrono.lib.components.helper.PushHelper;
import com.jalrono.lib.components.helper.PushWrapper;
import com.jalrono.lib.hotels.IxiHotels;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppPreferences;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.PlayServicesUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.train.ixitrain.flights.FlightSearchCallback;
import com.jalrono.train.ixitrain.locationtracking.LocationJobService;
import com.jalrono.train.ixitrain.util.CookieStore;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainApplication extends MultiDexApplication {

	public static final String TAG = TrainApplication.class.getSimpleName();

	/**
	 * Built on first use by getTrainConfig; reset nulls it, so the next access builds a new, empty
	 * store.
	 */
	private static CookieStore trainConfig;

	private static Context appContext;

	/**
	 * Cached premium flag; null means it has not yet been found in preferences.
	 */
	private static Boolean premium;

	/**
	 * Stays null until the deferred location fetch in onCreate delivers a fix.
	 */
	public static Location currentLocation;

	/**
	 * Empty until the posted Runnable fills it with the user agent string, so code that runs
	 * during onCreate sees "".
	 */
	public static String deviceId = "";

	public static int counter = 0;

	/** Openings of the live status web view since the application was last reinitialized. */
	public static int webViewOpenCount = 0;

	/**
	 * Assigned in onCreate, so this returns null before the application object is created.
	 */
	private static TrainApplication instance;

	public static TrainApplication getInstance() {
		return instance;
	}

	/** Drops the railway cookies the web views gathered. */
	public void reset() {
		trainConfig = null;
	}

	/**
	 * Stores the application context of the given context rather than the context itself, so a
	 * passed Activity is not kept alive; then makes sure the cookie store exists.
	 */
	public void initialize(Context context) {
		appContext = context.getApplicationContext();
		getTrainConfig();
	}

	public String getCookie(String url) {
		return getTrainConfig().getCookiesFor(url);
	}

	/**
	 * Not synchronized: two threads calling this at once while the field is null could each build
	 * a store, and the later assignment wins.
	 */
	public static CookieStore getTrainConfig() {
		if (trainConfig == null) {
			trainConfig = new CookieStore();
		}
		return trainConfig;
	}

	@SuppressWarnings("TryWithIdenticalCatches") @Override public void onCreate() {
		/* Enabling Clevertap SDK  */
		ActivityLifecycleCallback.register(this);
		super.onCreate();
		instance = this;

		registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

		// initialize context before anything else
		appContext = this;

		// Initialize Dexter for permissions
		com.karumi.dexter.Dexter.initialize(this);

		// Init crash analytics
		Fabric.with(this, new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(AppInfo.isDebuggable(this)).build());

		// Only the first account email, if any, tags crash reports; with no accounts, none is set.
		List<String> userEmails = AppUtils.getAccountEmails(this);
		if (!userEmails.isEmpty()) {
			com.crashlytics.android.Crashlytics.setUserEmail(userEmails.get(0));
		}

		// Init analytics
		initTracking();

		// Init push
		PushWrapper.init(this);
		PushHelper.initialize(this);

		initAuth();

		// May be null; then CacheManager receives a null name and FlightSdk is not initialized.
		JalronoTracker.AttributionTarget attributionTarget = JalronoTracker.getInstance().getAttributionTarget();

		// Init CacheManager With Some Values
		CacheManager
				.init(this, (attributionTarget == null) ? null : attributionTarget.name(),
						SocialManager.getFbLoginParam(this), "YOUR_API_SECRET",
						IxiAuth.getInstance().getToken());

		// init social
		SocialManager.init(getApplicationContext());

		if (attributionTarget != null) {
			FlightSdk.initialize(this, "INR", CacheManager.getInstance().getIxiSource());
			FlightSdk.getInstance().setSession(new FlightSearchCallback());
		}

		AppConfig.init(this, R.raw.constants,
				NetworkUtils.getBaseUrl() + "/static/appupdater/com.jalrono.train.ixitrain.json");

		JalronoTracker.getInstance().updateProfile();
        // A failure to start ads is logged to Crashlytics and does not stop the rest of startup.
        try {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        }catch (Exception e){
            com.crashlytics.android.Crashlytics.logException(e);
        }
		// AppConfig.init must come before this read; the cab feature defaults to on when the key
		// is absent.
		boolean enableCab = AppConfig.getBoolean("enableCab", true);
		MyPNR.init(MyPNR.Mode.TRAIN, this, "/mypnr_providers.js", enableCab);

		CurrencyConverter.init(appContext.getApplicationContext());

		IxiHotels.init(this, true);

		// With readAgain false, the XML defaults are written only if they were never applied
		// before, so values the user changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.user_preferences, false);

		// The location job runs every half hour on a network; it ends itself with no fix or no sign-in.
		((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1,
				new ComponentName(this, LocationJobService.class)).setPeriodic(30 * 60 * 1000L)
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());

		// A Handler built on the main thread posts to the main looper, so this runs after onCreate
		// returns and after FontUtils.init.
		new Handler().post(new Runnable() {
			@Override public void run() {
				PlayServicesUtils playServicesUtils =
						PlayServicesUtils.getInstance(appContext);
				playServicesUtils.fetchLocation(new PlayServicesUtils.LocationCallback() {
					@Override public void onLocationRequested() {
					}

					@Override public void onLocationReceived(Location location) {
						currentLocation = location;
					}

					@Override public void onError() {
					}
				});
				appContext = getApplicationContext();
				if (AppInfo.isDebuggable(getApplicationContext())) {
					Picasso.with(getApplicationContext()).setIndicatorsEnabled(true);
				}
				com.jalrono.train.ixitrain.util.AppUtils.storeAccountEmail(getApplicationContext());
				deviceId = com.jalrono.train.ixitrain.util.AppUtils.getUserAgent(getApplicationContext());
			}
		});

		FontUtils.init(appContext);
	}

	@SuppressWarnings("TryWithIdenticalCatches") private void initAuth() {
		List<IxiAuth.GrantType> grantTypes = new ArrayList<>();
		grantTypes.add(IxiAuth.GrantType.FACEBOOK);
		grantTypes.add(IxiAuth.GrantType.GOOGLEPLUS);
		grantTypes.add(IxiAuth.GrantType.GOOGLE);
		grantTypes.add(IxiAuth.GrantType.EMAILPSSWD);
		grantTypes.add(IxiAuth.GrantType.TRUECALLER);
		// The grant types are passed in the order they are added, together with the login
		// fragment's class name as a string.
		IxiAuth.init(this, grantTypes, "com.jalrono.train.ixitrain.login.LazyLoginFragment");
		CabsContextHolder.initialize(this);
	}

	private void initTracking() {
		Map<JalronoTracker.Service, String> mapping = new HashMap<>();
		mapping.put(JalronoTracker.Service.GA, "YOUR_GA_TRACKING_ID");
		mapping.put(JalronoTracker.Service.FLURRY, "YOUR_FLURRY_API_KEY");
		mapping.put(JalronoTracker.Service.FB, "YOUR_FB_APP_ID");
		mapping.put(JalronoTracker.Service.CLEVERTAP, "");
		mapping.put(JalronoTracker.Service.KEEN, "");
		mapping.put(JalronoTracker.Service.BRANCH, "");
		mapping.put(JalronoTracker.Service.ADWORDS, null);
		JalronoTracker.initialize(this, mapping);
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * If the key is missing, false is returned without caching, so a later write is seen on the
	 * next call. Once the key is found, its value stays cached for the life of the process. This
	 * needs getAppContext to be set, which happens in onCreate or initialize.
	 */
	public static Boolean isPremium() {
		if (premium == null) {
			AppPreferences sharedPreferences = new AppPreferences(getAppContext());
			if (sharedPreferences.contains("train_app_premium")) {
				premium = sharedPreferences.getBoolean("train_app_premium", false);
			} else {
				return false;
			}
		}
		return premium;
	}
}
