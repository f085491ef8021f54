/*
 * Sets up the flight SDK once for an accepted host app, then opens flight search screens and
 * tracks login state. initialize must run first: it creates the shared instance and token manager,
 * and only when the manifest holds both keys does it set up the network client, location and
 * currency formatting. The search methods build activity back stacks. isLoggedIn and logout work
 * through the static token manager that initialize sets.
 */
package com.jalrono.sdk.flight.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import androidx.core.app.TaskStackBuilder;

import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.AuthEventListener;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.launch.BookingLauncher;
import com.jalrono.sdk.flight.base.util.LocationHelper;
import com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest;

/**
 * A singleton class for communicating with platform and client app.
 * {@link #initialize(Context, String, String)}
 * {@link #startNewSearch(Context, Class)}
 * {@link #startSearch(Context, Class, FlightSearchRequest)}
 */

public class FlightSdk {

    private static final String TAG = FlightSdk.class.getSimpleName();

    /**
     * Set only inside initialize's accepted branch, so isLoggedIn and logout need a prior
     * successful initialize call.
     */
    private static AccessTokenManager authManager;

    /**
     * Stays null until initialize accepts the caller, so getInstance can return null.
     */
    private static FlightSdk instance;

    private BookingLauncher session;
    private AuthEventListener config;

    public static FlightSdk getInstance() {
        return instance;
    }

    public static void initialize(final Context context , final String currencyCode, final String source) {

        // The package name is checked first, case-insensitively, so source is read only when the
        // package name does not match.
        if (context.getPackageName().equalsIgnoreCase("com.jalrono.train.ixitrain")
                || source.equalsIgnoreCase("iximatr")) {

            // The instance is created before the manifest keys are read, so getInstance is
            // non-null even if the network setup below is skipped.
            instance = new FlightSdk();
            authManager = AccessTokenManager.getInstance(context);

            String apiKey = null;
            String clientId = null;

            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo ai =
                        packageManager.getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Without manifest meta-data both values stay null and the setup below is skipped.
                if (ai.metaData != null) {
                    apiKey = ai.metaData.getString("com.jalrono.sdk.flight.apiKey");
                    clientId = ai.metaData.getString("com.jalrono.sdk.flight.clientId");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // without meta-data the network client is not set up
            }

            // Both keys must be non-empty, or none of the network client, location or currency
            // setup runs.
            if (!StringUtils.isNullOrEmpty(apiKey) && !StringUtils.isNullOrEmpty(clientId)) {
                // A previously stored token is passed on so requests can start authenticated, or
                // null when none is saved.
                NetworkClient.init(context, clientId, apiKey,source,authManager.getStoredToken() != null ? authManager.getStoredToken().getToken(): null);

                // The location callbacks are empty, so this only starts a location request and
                // uses no result here.
                LocationHelper.getInstance(context).requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onLocationReceived(Location location) {
                        // nothing to do
                    }

                    @Override
                    public void onLocationFailed() {
                        // nothing to do
                    }
                });

                CurrencyFormatter.init(context, currencyCode);
            }
        }
    }


    public void startNewSearch(Context context, Class<? extends FlightsActivity> activityClass){
        // open new search - clear top
        Intent searchIntent = new Intent(context, activityClass);
        searchIntent.setAction("ACTION_NEW_FLIGHT_SEARCH");

        // TaskStackBuilder starts its first intent in a fresh task, replacing the caller's current
        // back stack.
        TaskStackBuilder.create(context).
                addNextIntent(searchIntent).
                startActivities();
    }

    public void startSearch(Context context, Class<? extends FlightsActivity> activityClass, FlightSearchRequest searchRequest){

        // A null request falls back to a plain new search.
        if( searchRequest != null){
            // open new search - clear top
            Intent searchIntent = new Intent(context, activityClass);
            searchIntent.setAction("ACTION_NEW_FLIGHT_SEARCH");

            // show the results activity with my search request
            Intent resultsIntent = new Intent(context, activityClass);
            resultsIntent.setAction(FlightsActivity.ActionNames.RESULTS_FLIGHT_SEARCH);
            resultsIntent.putExtra("KEY_FLIGHT_SEARCH_REQUEST", searchRequest);

            // The search screen sits under the results screen, so pressing back from the results
            // returns to the search form.
            TaskStackBuilder.create(context).
                    addNextIntent(searchIntent).
                    addNextIntent( resultsIntent).
                    startActivities();
        }else {
            startNewSearch(context,activityClass);
        }
    }

    public BookingLauncher getSession() {
        return session;
    }

    public void setSession(BookingLauncher session) {
        this.session = session;
    }

    public AuthEventListener getConfig() {
        return config;
    }

    /**
     * True only when the stored token belongs to the current domain, as judged by the token
     * manager.
     */
    public boolean isLoggedIn() {
        return authManager.isTokenForCurrentDomain();
    }

    /**
     * Clears the token session first, then the saved traveller profiles for this context.
     */
    public void logout(Context context) {
        authManager.clearSession();
        TravelDatabaseHelper.clearProfiles(context);
    }
}
