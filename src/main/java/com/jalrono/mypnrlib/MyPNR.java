/*
 * Keeps the library's process-wide state, set up by init and reached through getInstance, which
 * throws until init has run. The constructor reads preferences, calls JsonUpdater.update, starts
 * an SMS parse on first use if consent is stored, queues failed SMS for reparsing, schedules a
 * repeating alarm and sets up the cab booking trigger. Train PNRs are looked up in a background
 * loader, then written over any stored row with the same PNR and announced by local broadcast. A
 * comma-joined preference holds recent PNRs, newest first. Other methods gate SMS consent and
 * notifications, and build a zip of active trips and device details.
 */
package com.jalrono.mypnrlib;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.LineSeparator;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.common.PnrEventsTracker;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.dialog.SmsUsageConsentDialog;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.helper.OneTapCabBookingHelper;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.RetryTripSMS;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.service.OnAlarmReceiver;
import com.jalrono.mypnrlib.service.SMSParsingService;
import com.jalrono.mypnrlib.util.Constant;
import com.jalrono.mypnrlib.util.JsonUpdater;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPNR {

    /**
     * Decides which PNR patterns isValidPNR accepts: FLIGHT and TRAIN each test one pattern, and
     * BOTH accepts a match of either.
     */
    public enum Mode {
        FLIGHT, TRAIN, BOTH
    }

    public static final String TAG = MyPNR.class.getSimpleName();

    public static final String ACTION_BROADCAST_HOTELS_AVAILABALE =
            "com.jalrono.mypnrlib.BROADCAST_HOTELS_AVAILABALE";
    public static final String KEY_HOTEL_NOTIFICATIONS_ENABLED = "hotelNotificationEnabled";

    /**
     * Loader id for restartLoader, so a new train lookup in the same activity replaces any loader
     * already registered under this id.
     */
    private static final int ID_LOADER_TRAIN_PNR_LOOKUP = 1;

    public static final String KEY_UPDATE_COMPLETE =
            "com.jalrono.mypnrlib.KEY_UPDATE_COMPLETE";
    /**
     * Local broadcast sent when a train lookup returns an itinerary; it goes out before that
     * itinerary is written to the database.
     */
    public static final String BROADCAST_TRIPS_UPDATED =
            "com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED";
    public static final String KEY_UPDATE_START = "com.jalrono.mypnrlib.KEY_UPDATE_START";

    public static final String KEY_TRIP = "com.jalrono.mypnrlib.KEY_TRIP";

    /**
     * Read in the constructor. While it is false and SMS consent is stored, each init starts the
     * existing-message parse again.
     */
    public static final String KEY_PREF_FIRST_LAUNCH_PARSING_COMPLETE =
            "com.jalrono.mypnrlib.KEY_PREF_FIRST_LAUNCH_PARSING_COMPLETE";
    /**
     * Written by setUseSmsParsingServiceAlways. It must be true for isSmsParsingAvailable and for
     * the first-launch SMS parse in the constructor.
     */
    public static final String KEY_PREF_USE_SMS_PARSING_SERVICE =
            "com.jalrono.mypnrlib.KEY_PREF_USE_SMS_PARSING_SERVICE";

    /**
     * The {@link Context}.
     */
    private Context context;

    /**
     * The {@link SharedPreferences}.
     */
    private SharedPreferences preferences;

    /**
     * Instance of self.
     */
    private static MyPNR myPNR;

    /**
     * The {@link com.jalrono.mypnrlib.MyPNR.Mode}.
     */
    private Mode mode;

    /**
     * Indicates whether cabs is enabled.
     */
    private boolean cabsEnabled;

    /**
     * The providers url.
     */
    private static String providersJsonUrl;

    /**
     * Preference that stores recent PNRs as one comma-joined string, newest first.
     */
    private static final String KEY_PREF_PNR_HISTORY =
            "com.jalrono.mypnrlib.KEY_PREF_PNR_HISTORY";

    /**
     * Upper bound on stored history. savePnrInHistory trims to this many entries, counting the PNR
     * being added.
     */
    private static final int MAX_PNR_HISTORY_SIZE = 10;

    /**
     * Counts how many times the consent dialog has been shown. showSmsUsageConsentDialog
     * increments it and isSmsConsentRequired compares it with the cap.
     */
    public static final String KEY_PREF_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT =
            "KEY_PREF_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT";

    public static final int MAX_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT = 3;

    public static final String ACTION_PNR_NOTIFATION =
            "com.jalrono.mypnrlib.ACTION_NOTIFICATION_PRESS";

    public static final String ACTION_CAB_NOTIFICATION_PRESS =
            "com.jalrono.mypnrlib.ACTION_CAB_NOTIFICATION_PRESS";

    /**
     * Get an instance of self.
     *
     * @return an instance of {@link MyPNR}.
     */
    public static MyPNR getInstance() {
        // A call before init fails here instead of returning null.
        if (MyPNR.myPNR == null) {
            throw new RuntimeException("MyPNR has not been initialized");
        }
        return myPNR;
    }

    /**
     * Initialize the PNR library
     *
     * @param mode           whether it is a train pnr or flight pnr application
     * @param app            {@link Application}
     * @param providersUrl   the providers json url
     * @param cabsEnabled    whether cabs are enabled
     */
    public static void init(Mode mode, Application app, String providersUrl, boolean cabsEnabled) {
        // Each call builds a new instance and repeats every constructor step: the SMS checks, the
        // reparse, the alarm and the cab trigger.
        myPNR = new MyPNR(mode, app, providersUrl, cabsEnabled);
    }

    /**
     * Initialize the PNR library with cabs disabled.
     *
     * @param mode           whether it is a train pnr or flight pnr application
     * @param app            {@link Application}
     * @param providersUrl   the providers json url
     */
    public static void init(Mode mode, Application app, String providersUrl) {
        // Same as the four-argument init, with cabs disabled.
        init(mode, app, providersUrl, false);
    }

    /**
     * Private constructor.
     *
     * @param mode           the {@link Mode}
     * @param application    {@link Application}
     */
    private MyPNR(Mode mode, Application application, String providersJsonUrl, boolean cabsEnabled) {
        this.mode = mode;
        this.context = application.getApplicationContext();
        // The URL is static, so getProvidersJsonUrl returns the value from the latest init, or
        // null if init has not run.
        MyPNR.providersJsonUrl = providersJsonUrl;
        this.cabsEnabled = cabsEnabled;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean useSmsParsingService = preferences.getBoolean(KEY_PREF_USE_SMS_PARSING_SERVICE, false);

        JsonUpdater.update(application.getApplicationContext(), mode, false);
        OrmDatabaseHelper.getInstance(application.getApplicationContext());

        boolean isFirstLaunchParsingComplete = preferences.getBoolean(KEY_PREF_FIRST_LAUNCH_PARSING_COMPLETE, false);
        // Both conditions are needed. With consent stored and first-launch parsing not yet
        // complete, the parse starts; once complete is true, it is skipped.
        if (useSmsParsingService && !isFirstLaunchParsingComplete) {
            loadTripsFromSms();
        }

        // Runs on every init, whatever the SMS consent flag says.
        reparseTrips(context);

        // Repeated inits register the same alarm again. The same request code, target and
        // FLAG_UPDATE_CURRENT match the existing pending intent, so the alarm is replaced rather
        // than added.
        startAlarmService();

        OneTapCabBookingHelper.setupTrigger(context);
    }

    /**
     * Start the alarm service
     */
    public void startAlarmService() {
        try {
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, OnAlarmReceiver.class);

            // The request code and the OnAlarmReceiver intent together identify this pending
            // intent for later matches.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    696966900,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Counts on the boot-time clock and wakes the device. The first fire comes about
            // fifteen minutes from now, then roughly every hour, with inexact timing.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_HOUR,
                    pendingIntent);
        } catch (Exception e) {
            // A scheduling failure is only logged to Crashlytics, and init carries on.
            Crashlytics.logException(e);
        }
    }

    /**
     * Starts SMSParsingService with the action for parsing messages already on the device. The
     * call returns at once and the work runs in that service.
     */
    public void loadTripsFromSms() {
        Intent service = new Intent(context, SMSParsingService.class);
        service.setAction("com.jalrono.mypnrlib.ACTION_PARSE_EXISTING_MESSAGES");
        context.startService(service);
    }

    /**
     * Gathers stored failed SMS whose retryCount is below 3 (0, 1 or 2) and hands them to
     * SMSParsingService in one intent. Nothing is started when no row matches.
     */
    private void reparseTrips(Context context) {
        List<RetryTripSMS> retryTripSMSList = null;
        try {
            retryTripSMSList = OrmDatabaseHelper.getInstance(context).getRetryTripSMSDao().queryBuilder().where()
                    .lt("retryCount", 3).query();

            if (retryTripSMSList != null && !retryTripSMSList.isEmpty()) {
                // Copied into an ArrayList so the extra goes through putExtra's Serializable
                // overload; the List type the query returns is not Serializable.
                ArrayList<RetryTripSMS> retryList = new ArrayList<>();
                retryList.addAll(retryTripSMSList);
                Intent intent = new Intent(context, SMSParsingService.class);
                intent.setAction("com.jalrono.mypnrlib.ACTION_REPARSE_FAILED_MESSAGES");
                intent.putExtra("com.jalrono.mypnrlib.KEY_TRIP_SMS_LIST", retryList);
                context.startService(intent);
            }
        } catch (SQLException e) {
            // A database error only prints a stack trace, and init continues without reparsing.
            e.printStackTrace();
        }
    }

    /**
     * Get the application {@link Context}.
     *
     * @return the application {@link Context}.
     */
    public Context getAppContext() {
        return context;
    }

    /**
     * Get the {@link Mode}.
     *
     * @return the {@link Mode}.
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Indicates whether the PNR is valid for this {@link Mode}.
     *
     * @param pnr the PNR
     * @return <code>true</code> if the PNR is valid, <code>false</code> otherwise.
     */
    public boolean isValidPNR(String pnr) {
        // For example, in TRAIN mode a string that matches only the flight pattern gives false,
        // while in BOTH mode a match of either gives true.
        return (getMode() == Mode.BOTH && (isFlightPNR(pnr) || isTrainPNR(pnr)))
                || (getMode() == Mode.FLIGHT && isFlightPNR(pnr))
                || (getMode() == Mode.TRAIN && isTrainPNR(pnr));
    }

    /**
     * Indicates whether the PNR is a train PNR.
     *
     * @param pnr the PNR.
     * @return <code>true</code> if the PNR is a train PNR, <code>false</code> otherwise.
     */
    public static boolean isTrainPNR(String pnr) {
        // Uses find(), so a match anywhere in the string counts unless the pattern is anchored. A
        // null pnr throws NullPointerException from matcher.
        return Constant.PATTERN_TRAIN_PNR.matcher(pnr).find();
    }

    /**
     * Indicates whether the PNR is a flight PNR.
     *
     * @param pnr the PNR
     * @return <code>true</code> if the PNR is a flight PNR, <code>false</code> otherwise.
     */
    public static boolean isFlightPNR(String pnr) {
        return Constant.PATTERN_FLIGHT_PNR.matcher(pnr).find();
    }

    /**
     * onTrainPnrLookupStarted and onTrainPnrAlreadyExists run synchronously inside addTrainPnr.
     * onTrainPnrLookupComplete runs later from the loader and gets a null itinerary when the
     * lookup failed.
     */
    public interface TrainPnrCallbacks extends Serializable {

        void onTrainPnrLookupStarted(String pnr);

        void onTrainPnrLookupComplete(String pnr, TrainItinerary itinerary);

        void onTrainPnrAlreadyExists(TravelItinerary itinerary);

    }

    /**
     * Add a train pnr. If it already exists, is not deleted and is valid, the callbacks are
     * told so; else it is looked up and added, replacing any stored trip with the same PNR.
     *
     * @param pnr the PNR
     */
    public void addTrainPnr(final FragmentActivity activity, final String pnr,
                            final TrainPnrCallbacks trainPnrCallbacks) {
        if (!isValidPNR(pnr)) {
            // Invalid input shows a 3500 ms toast and calls no callback at all.
            SuperToast.create(activity, activity.getString(R.string.invalid_train_pnr), 3500).show();
            return;
        }

        try {
            // Only the first stored row with this PNR is checked.
            TrainItinerary itinerary = OrmDatabaseHelper.getInstance(context).getTrainItineraryDao()
                    .queryBuilder().where().eq("pnr", pnr).queryForFirst();
            // A deleted or invalid stored trip counts as missing, so it is looked up again and
            // replaced later by the new result.
            if (itinerary != null && !itinerary.isDeleted() && itinerary.isValid()) {
                trainPnrCallbacks.onTrainPnrAlreadyExists(itinerary);
            } else {
                trainPnrCallbacks.onTrainPnrLookupStarted(pnr);
                // restartLoader followed by forceLoad starts a fresh background lookup each time.
                // forceLoad is needed because TrainPnrLookupLoader does not override
                // onStartLoading.
                activity.getSupportLoaderManager().restartLoader(
                        ID_LOADER_TRAIN_PNR_LOOKUP,
                        null,
                        new LoaderManager.LoaderCallbacks<TrainItinerary>() {

                            @Override
                            public Loader<TrainItinerary> onCreateLoader(int id, Bundle args) {
                                // Built with the application context rather than the activity.
                                return new TrainPnrLookupLoader(context, pnr);
                            }

                            @Override
                            public void onLoadFinished(Loader<TrainItinerary> loader,
                                                       TrainItinerary itinerary) {
                                // A found PNR leaves the recent-history list and listeners are
                                // told that trips changed. This happens before the database write
                                // further down.
                                if (itinerary != null) {
                                    MyPNR.this.deletePnrFromHistory(itinerary.getPnr());
                                    LocalBroadcastManager.getInstance(MyPNR.this.context).sendBroadcast(new Intent(BROADCAST_TRIPS_UPDATED));
                                }

                                if (itinerary == null) {
                                    String errorMessage = context.getString(R.string.error_pnr_check);
                                    // When DateUtils reports the time between these two values, a
                                    // different message is shown. Otherwise an image request
                                    // carrying the PNR is sent to the base URL and loaded into an
                                    // ImageView that is never attached.
                                    boolean timeBetween = DateUtils.isTimeBetween("23:30:00", "00:30:00");
                                    if (timeBetween) {
                                        errorMessage = context.getString(R.string.error_irctc_check);
                                    } else {
                                        Picasso.with(context).load(NetworkUtils.getBaseUrl() + "/img/no_results.jpg?from=train&type=pnr_not_found&pnr=" + pnr).into(new ImageView(context));
                                    }
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                    alertDialog.setMessage(errorMessage);
                                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    alertDialog.create().show();
                                } else {
                                    try {
                                        Dao<TrainItinerary, Integer> trainItineraryDao
                                                = OrmDatabaseHelper.getInstance(loader.getContext())
                                                .getTrainItineraryDao();
                                        TrainItinerary existingItinerary = trainItineraryDao
                                                .queryBuilder().where().eq("pnr", itinerary.getPnr())
                                                .queryForFirst();
                                        // Replaces instead of updating: the first stored row with
                                        // this PNR, deleted or not, is removed before the new
                                        // itinerary is created.
                                        if (existingItinerary == null) {
                                            trainItineraryDao.create(itinerary);
                                        } else {
                                            trainItineraryDao.delete(existingItinerary);
                                            trainItineraryDao.create(itinerary);
                                        }

                                        // Tracking runs only after a successful write. A
                                        // SQLException skips it, but the completion callback below
                                        // still fires.
                                        PnrEventsTracker.trackTrainPnrAddition(itinerary);
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("type", "Train");
                                        FlurryAgent.logEvent("pnr_added", params);

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Called for both outcomes, with a null itinerary on failure.
                                trainPnrCallbacks.onTrainPnrLookupComplete(pnr, itinerary);
                            }

                            @Override
                            public void onLoaderReset(Loader<TrainItinerary> loader) {
                                // Do nothing
                            }
                        }).forceLoad();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the PNR to history.
     *
     * @param pnr the PNR
     */
    public void savePnrInHistory(String pnr) {
        // Moves the PNR to the front. With ten stored and a new PNR, entries from index 9 on are
        // cleared, leaving nine, and the new one at index 0 makes ten. A PNR already present is
        // removed and re-added, so the size stays the same.
        List<String> pnrsFromHistory = getPnrsFromHistory();
        if (pnrsFromHistory.contains(pnr)) {
            pnrsFromHistory.remove(pnr);
        } else if (pnrsFromHistory.size() >= MAX_PNR_HISTORY_SIZE) {
            int end = pnrsFromHistory.size();
            int start = MAX_PNR_HISTORY_SIZE - 1;
            pnrsFromHistory.subList(start, end).clear();
        }
        pnrsFromHistory.add(0, pnr);
        String pnrs = TextUtils.join(",", pnrsFromHistory);
        new StringBuilder("Saving PNRs: ").append(pnrsFromHistory);
        // commit writes synchronously before returning.
        preferences.edit().putString(KEY_PREF_PNR_HISTORY, pnrs).commit();
    }

    /**
     * Delete the PNR from history.
     *
     * @param pnr the PNR.
     */
    public void deletePnrFromHistory(String pnr) {
        // Rewrites the preference only when the PNR was present, and removes only its first
        // occurrence.
        List<String> pnrsFromHistory = getPnrsFromHistory();
        if (pnrsFromHistory.contains(pnr)) {
            pnrsFromHistory.remove(pnr);
            String pnrs = TextUtils.join(",", pnrsFromHistory);
            preferences.edit().putString(KEY_PREF_PNR_HISTORY, pnrs).commit();
        }
    }

    /**
     * Get the PNR from history.
     *
     * @return the list of PNRs.
     */
    public List<String> getPnrsFromHistory() {
        // Rebuilt from the stored string on each call, so callers get a new mutable list. A
        // missing preference gives an empty list.
        List<String> pnrsFromHistory = new ArrayList<String>();
        String pnrs = preferences.getString(KEY_PREF_PNR_HISTORY, null);
        if (pnrs != null) {
            String[] splitPnrs = pnrs.split(",");
            new StringBuilder("Split PNRs: ").append(pnrs.split(","));
            pnrsFromHistory.addAll(Arrays.asList(splitPnrs));
        }
        return pnrsFromHistory;
    }

    public void setUseSmsParsingServiceAlways(boolean allowed) {
        // Stores the consent choice that isSmsParsingAvailable reads and that the next init
        // checks.
        preferences.edit().putBoolean(KEY_PREF_USE_SMS_PARSING_SERVICE, allowed).commit();
    }

    public boolean isSmsParsingAvailable() {
        boolean isSmsConsentAlwaysAllowed = preferences.getBoolean(KEY_PREF_USE_SMS_PARSING_SERVICE, false);

        // Needs stored consent, plus either AppInfo.isSupported or the telephony feature on the
        // device.
        return isSmsConsentAlwaysAllowed && (AppInfo.isSupported(context)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }

    public boolean isSmsConsentRequired() {
        int count = preferences.getInt(KEY_PREF_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT, 0);

        // With the cap of 3, counts 0, 1 and 2 still require consent. After the third display the
        // count is 3 and this returns false.
        return count >= 0 && count < MAX_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT;
    }

    public void showSmsUsageConsentDialog(FragmentActivity activity, SmsUsageConsentDialog.Callbacks callbacks) {
        int count = preferences.getInt(KEY_PREF_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT, 0);

        SmsUsageConsentDialog.showDialog(activity, callbacks);

        // The count goes up after each display, whatever the user answers in the dialog.
        preferences.edit().putInt(KEY_PREF_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT, count + 1).commit();
    }

    public void showSmsUsageConsentDialogIfRequired(FragmentActivity activity, SmsUsageConsentDialog.Callbacks callbacks) {
        // Shown only while SMS parsing is unavailable and fewer than three displays have happened.
        if (!isSmsParsingAvailable() && isSmsConsentRequired()) {
            showSmsUsageConsentDialog(activity, callbacks);
        }
    }

    public boolean isCabsEnabled() {
        return cabsEnabled;
    }

    public boolean isCabNotificationsEnabled() {
        // Needs cabs enabled at init and the marketing-notifications preference set; both default
        // to false.
        return isCabsEnabled() && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.marketing_notifications_preference), false);
    }

    public boolean isHotelNotificationsEnabled() {
        // Needs the AppConfig value under KEY_HOTEL_NOTIFICATIONS_ENABLED, default false, plus the
        // same marketing preference that cab notifications use.
        return AppConfig.getBoolean(
                KEY_HOTEL_NOTIFICATIONS_ENABLED,
                Boolean.valueOf(false)) &&
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(
                                context.getString(R.string.marketing_notifications_preference),
                                false);
    }

    /**
     * Runs the train PNR status request off the main thread. A null pnr, an API error or a parse
     * error all produce null, which addTrainPnr shows as an error dialog.
     */
    private static class TrainPnrLookupLoader extends AsyncTaskLoader<TrainItinerary> {

        private String pnr;

        public TrainPnrLookupLoader(Context context, String pnr) {
            super(context);
            this.pnr = pnr;
        }

        @Override
        public TrainItinerary loadInBackground() {
            TrainItinerary itinerary = null;
            try {
                if (pnr != null) {
                    itinerary = TrainPNRStatusHelper.getTripDetail(getContext(), pnr);
                }
            } catch (TripApiException e) {
                new StringBuilder("Problem making PNR request for ").append(pnr);
            } catch (TripParseException e) {
                new StringBuilder("Problem making PNR request for ").append(pnr);
            }
            return itinerary;
        }
    }

    /**
     * Writes appdata.zip in the cache directory with two entries, trips.json and deviceinfo.txt,
     * and returns it, or null after a JSON or IO failure. Only trips that are not deleted, valid
     * and active are included, flight and train together, in their natural sort order.
     */
    public File createTripsAndDeviceInfoDump() {
        List<TravelItinerary> trips = new ArrayList<>();
        try {
            List<TravelItinerary> allItineraries = new ArrayList<>();
            allItineraries.addAll(OrmDatabaseHelper.getInstance(context)
                    .getFlightItineraryDao().queryForEq("deleted", false));
            allItineraries.addAll(OrmDatabaseHelper.getInstance(context)
                    .getTrainItineraryDao().queryForEq("deleted", false));
            for (TravelItinerary itinerary : allItineraries) {
                if (itinerary.isValid() && itinerary.isActive()) {
                    trips.add(itinerary);
                }
            }
        } catch (SQLException e) {
            // A database failure skips the filtering loop, so trips stays empty and an empty
            // trips.json is still written.
            e.printStackTrace();
        }

        // Sort the trips.
        Collections.sort(trips);

        // Create the trips json file dump.
        File tripsJsonFile = null;
        try {
            // The temp name only matters on disk, because the zip entry is named trips.json
            // separately.
            tripsJsonFile = File.createTempFile("trips", "json");
            FileWriter fileWriter = new FileWriter(tripsJsonFile);

            // With no trips the file stays empty rather than holding an empty JSON array.
            if (trips.size() > 0) {
                // Create the list of json objects representing the itineraries.
                JSONArray itinerariesJsonArray = new JSONArray();
                for (TravelItinerary itinerary : trips) {
                    itinerariesJsonArray.put(itinerary.toJsonObject());
                }

                // Write the info to a file and save it.
                fileWriter.write(itinerariesJsonArray.toString());
            }

            fileWriter.close();

            // Create the device info dump.
            StringBuilder deviceInfoBuilder = new StringBuilder("Device Info");

            deviceInfoBuilder.append(LineSeparator.SEPARATOR).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("API Level: " + Build.VERSION.SDK_INT).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("Brand: " + Build.BRAND).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("Manufacturer: " + Build.MANUFACTURER).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("Device: " + Build.DEVICE).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("Model: " + Build.MODEL).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("Product: " + Build.PRODUCT).append(LineSeparator.SEPARATOR);
            deviceInfoBuilder.append("SMS Consent Accepted: " + isSmsParsingAvailable()).append(LineSeparator.SEPARATOR);

            String offsetString = new SimpleDateFormat("Z").format(TimeZone.getDefault().getRawOffset());
            deviceInfoBuilder.append("Device Timezone: " + TimeZone.getDefault().getDisplayName() + " GMT" + offsetString).append(LineSeparator.SEPARATOR);

            // The system setting holds the string "1" when automatic time zone is on.
            boolean timezoneAutomatic = Settings.System.getString(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE).equals("1");
            deviceInfoBuilder.append("Automatic Timezone: " + timezoneAutomatic);

            // Write the info to a file and save it.
            File deviceInfoFile = File.createTempFile("deviceinfo", "txt");
            FileWriter deviceInfoFileWriter = new FileWriter(deviceInfoFile);
            deviceInfoFileWriter.write(deviceInfoBuilder.toString());
            deviceInfoFileWriter.close();

            // The name is fixed, so each call overwrites the previous archive; FileOutputStream
            // truncates the existing file.
            File zipFile = new File(context.getCacheDir(),
                    "appdata.zip");
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(outStream));

            // One 2048-byte buffer copies both files in chunks. count holds the bytes read on each
            // pass and is -1 at end of file.
            byte data[] = new byte[2048]; // 2Kb buffer.
            int count;

            FileInputStream fi = new FileInputStream(tripsJsonFile);
            BufferedInputStream bi = new BufferedInputStream(fi, 2048);

            ZipEntry zipEntry = new ZipEntry("trips.json");
            out.putNextEntry(zipEntry);

            // Copy the file into the zip entry.
            while ((count = bi.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            bi.close();

            fi = new FileInputStream(deviceInfoFile);
            bi = new BufferedInputStream(fi, 2048);

            zipEntry = new ZipEntry("deviceinfo.txt");
            // Starting a new entry closes the trips.json entry before the device info is copied.
            out.putNextEntry(zipEntry);

            // Copy the file into the zip entry.
            while ((count = bi.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            bi.close();

            // Closing finishes the last entry and writes the zip's central directory; the archive
            // is incomplete without it.
            out.close();

            return zipFile;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getProvidersJsonUrl() {
        // Static, so callers can read it without getInstance.
        return providersJsonUrl;
    }
}
