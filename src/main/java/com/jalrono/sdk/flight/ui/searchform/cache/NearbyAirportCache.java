/*
 * Keeps one shared copy of the nearby-airport list and the time it was fetched. loadNearbyAirports
 * runs a NearbyAirportsLoader through the caller's LoaderManager and sends the result to the
 * callback, storing the list and timestamp only on success. isStale tells callers when the stored
 * list is missing or too old and should be loaded again.
 */
package com.jalrono.sdk.flight.ui.searchform.cache;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.framework.ResultCallback;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.ui.searchform.loader.NearbyAirportsLoader;

import java.util.List;

public class NearbyAirportCache {

    public static final String TAG = NearbyAirportCache.class.getSimpleName();
    private List<Airport> nearbyAirports;
    private Long lastFetchTime;

    private static NearbyAirportCache instance;

    /**
     * Creates the instance on first call; every later call returns that same object, so all
     * callers share one list and timestamp.
     */
    public static NearbyAirportCache getInstance() {
        if (instance == null) {
            instance = new NearbyAirportCache();
        }
        return instance;
    }

    public void loadNearbyAirports(final Context context, final LoaderManager loaderManager,
                                   final ResultCallback<LoaderResult<List<Airport>>> callback) {
        // initLoader reuses a loader that already has this id, and forceLoad starts a fresh fetch
        // either way.
        final int nearbyAirportLoaderId = 101;

        loaderManager.initLoader(nearbyAirportLoaderId, null, new LoaderManager.LoaderCallbacks<List<Airport>>() {

            @Override
            public Loader<List<Airport>> onCreateLoader(int id, Bundle args) {
                return new NearbyAirportsLoader(context);
            }

            @Override
            public void onLoadFinished(Loader<List<Airport>> loader, List<Airport> nearbyAirports) {
                deliverAirports(loader, nearbyAirports);
            }

            public void deliverAirports(Loader<List<Airport>> loader, List<Airport> nearbyAirports) {
                // A null list means the loader found no location, no usable response or an error;
                // the callback gets an error result and the stored list and timestamp are left
                // unchanged.
                if (nearbyAirports == null) {
                    LoaderResult<List<Airport>> result = new LoaderResult<>(new Exception("Unable to fetch nearby airport"));
                    if (callback != null) callback.onResult(result);
                } else {

                    LoaderResult<List<Airport>> result = new LoaderResult<>(nearbyAirports);
                    // The callback runs before the cache is updated, so reading getNearbyAirports
                    // inside it still returns the previous list.
                    if (callback != null) callback.onResult(result);
                    NearbyAirportCache.this.nearbyAirports = nearbyAirports;
                    lastFetchTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onLoaderReset(Loader<List<Airport>> loader) {
            }
        }).forceLoad();
    }

    public List<Airport> getNearbyAirports() {
        return nearbyAirports;
    }

    /**
     * Stale when nothing has been fetched yet or the last success was more than 1,800,000 ms ago;
     * a fetch 31 minutes ago gives true, 29 minutes ago gives false.
     */
    public boolean isStale() {
        int MAX_NEARBY_AIRPORTS_TTL_MILLIS = 30 * 60 * 1000;
        return lastFetchTime == null
                || (System.currentTimeMillis() - lastFetchTime) > MAX_NEARBY_AIRPORTS_TTL_MILLIS;
    }
}
