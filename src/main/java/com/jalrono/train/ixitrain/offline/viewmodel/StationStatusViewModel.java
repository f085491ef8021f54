/*
 * Fetches train status for one station or a station pair and publishes it into statusResult,
 * together with a loading flag and a saved last search. A direct fetch first cancels both tracked
 * tasks. Without WebView it then runs a station or route task. With WebView it either starts a
 * scraper request, whose callback is given this view model, the stations and the trains, or, when
 * the hiddenWebview config is false, goes straight to a server task. mergeTrains combines scraper
 * and server train lists.
 */
package com.jalrono.train.ixitrain.offline.viewmodel;

import a.a.b.q;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import core.common.app.feature.config.AppConfig;
import core.common.app.feature.offline.store.StationStatusSearchStore;
import core.common.app.feature.offline.task.RouteStatusTask;
import core.common.app.feature.offline.task.StationStatusScraperCallback;
import core.common.app.feature.offline.task.StationStatusServerTask;
import core.common.app.feature.offline.task.StationStatusTask;
import core.common.lib.base.util.Utils;
import core.common.lib.data.common.DataResult;

import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.scraper.webview.WebViewScraperModule;
import com.jalrono.mypnrlib.scraper.webview.WebViewScraperRequest;
import com.jalrono.train.ixitrain.model.TrainData;
import com.jalrono.train.ixitrain.model.TrainStationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StationStatusViewModel extends AndroidViewModel {

    public StationStatusSearchStore searchStore;
    public q<DataResult<TrainStationStatus>> statusResult;
    public q<Boolean> loading;
    /**
     * stationStatusTask holds the direct station or route fetch, and fallbackTask holds the server
     * fetch. cancelTasks stops both.
     */
    public AsyncTask<String, Void, DataResult<TrainStationStatus>> stationStatusTask;
    public AsyncTask<String, Void, DataResult<TrainStationStatus>> fallbackTask;

    public StationStatusViewModel(Application application) {
        super(application);
        this.searchStore = new StationStatusSearchStore(getApplication());
        statusResult = new q<>();
        loading = new q<>();
    }

    // Static entry point for the background tasks
    public static void requestStatusWithWebView(StationStatusViewModel model, String source, String destination, List trains) {
        // The raw List goes straight to the typed parameter, so callers must pass TrainData
        // elements.
        model.fetchStatusWithWebView(source, destination, trains);
    }

    /**
     * Only tasks that are not already cancelled get cancel(true), which allows a running
     * doInBackground to be interrupted.
     */
    public final void cancelTasks() {
        if (stationStatusTask != null && !stationStatusTask.isCancelled()) {
            stationStatusTask.cancel(true);
        }
        if (fallbackTask != null && !fallbackTask.isCancelled()) {
            fallbackTask.cancel(true);
        }
    }

    /**
     * Reads both values straight from the store's preferences. Either one is null when nothing was
     * saved under its key.
     */
    public Pair<String, String> getLastSavedSearch() {
        StationStatusSearchStore store = this.searchStore;
        String firstStation = store.preferences.getString("KEY_LAST_SAVED_SEARCH_FIRST_STATION", null);
        String secondStations = store.preferences.getString("KEY_LAST_SAVED_SEARCH_SECOND_STATIONS", null);
        return new Pair<>(firstStation, secondStations);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<DataResult<TrainStationStatus>> getStatusResult() {
        return statusResult;
    }

    /**
     * Every fetch starts by cancelling both tracked tasks. The WebView branch passes an empty
     * destination and null trains for a single station.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchStatus(String source, boolean needsWebView) {
        this.cancelTasks();
        if (needsWebView) {
            fetchStatusWithWebView(source, "", null);
        } else {
            stationStatusTask = new StationStatusTask(this, source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void fetchStatusForRoute(String source, String destination, boolean needsWebView) {
        this.cancelTasks();
        if (needsWebView) {
            fetchStatusWithWebView(source, destination, null);
        } else {
            // Stored in the same field as the single-station task, so a station fetch and a route
            // fetch cancel each other.
            stationStatusTask = new RouteStatusTask(this, source, destination).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void fetchStatusWithWebView(
            String source,
            String destination,
            List<TrainData> trains
    ) {
        // Connectivity is checked before any scraper or server work. When offline, an error result
        // is set and loading is left unchanged.
        if (!NetworkUtils.isConnected(getApplication())) {
            statusResult.setValue(new DataResult<>(new Exception("No network connectivity.")));
            return;
        }
        // hiddenWebview defaults to true when it is absent from AppConfig, so only an explicit
        // false skips the scraper and calls the server task with a null access token.
        if (!Utils.getBooleanOrDefault(AppConfig.config, "hiddenWebview", true)) {
            fetchStatusFromServer(source, destination, trains, null);
        } else {
            // The scraper request data holds the flow type, both station codes, a duration, a
            // provider id and the hidden flag. Destination is an empty string for single-station
            // lookups.
            Map<String, Object> jalronoData = new HashMap<>();
            jalronoData.put("flowType", "stationStatus");
            jalronoData.put("fromStationCode", source);
            jalronoData.put("toStationCode", destination);
            jalronoData.put("duration", 8);
            jalronoData.put("providerId", "IRCTC");
            // In this branch the same lookup has just returned true, so this entry is true unless
            // AppConfig.config changes in between.
            jalronoData.put("isHiddenWebView", Utils.getBooleanOrDefault(AppConfig.config, "hiddenWebview", true));
            // The URL, user agent and cookie setting all come from config. acceptCookie defaults
            // to false, and the URL falls back to a built-in default.
            WebViewScraperRequest request = new WebViewScraperRequest.Builder().setUrl(Utils.getStringOrDefault(AppConfig.config, "stationStatusUrl", "https://enquiry.indianrail.gov.in/ntes/index.html")).setJalronoData(jalronoData).setUserAgent(Utils.getString(AppConfig.config, "userAgent")).setAcceptCookie(Utils.getBooleanOrDefault(AppConfig.config, "acceptCookie", false)).build();
            WebViewScraperModule.getInstance().start(request, new StationStatusScraperCallback(this, source, destination, trains));
            // loading is set only on the scraper path, after the request has started. The direct
            // and server paths shown here never touch it.
            loading.setValue(true);
        }
    }

    /**
     * Cancels both tracked tasks before the connectivity check, so even an offline call stops
     * earlier work. accessToken and trains are passed through unchanged, and fallbackTask keeps
     * the new handle.
     */
    @SuppressLint("StaticFieldLeak")
    public final void fetchStatusFromServer(String source, String destination, List<TrainData> trains, String accessToken) {
        this.cancelTasks();
        if (!NetworkUtils.isConnected(getApplication())) {
            statusResult.setValue(new DataResult<>(new Exception("No network connectivity.")));
            return;
        }
        fallbackTask = new StationStatusServerTask(this, source, destination, accessToken, trains).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * If one list is null the other is returned as it is; if both are null, an empty list is
     * returned. Otherwise the result keeps the WebView trains in order and drops any server train
     * that has no match.
     */
    public final List<TrainData> mergeTrains(List<TrainData> webviewTrains, List<TrainData> serverTrains) {
        List<TrainData> result = new ArrayList<>();
        if (webviewTrains == null && serverTrains == null) {
            return result;
        }
        if (webviewTrains == null) {
            return serverTrains;
        }
        if (serverTrains == null) {
            return webviewTrains;
        }
        for (TrainData webviewTrain : webviewTrains) {
            Iterator<TrainData> iterator = serverTrains.iterator();
            while (iterator.hasNext()) {
                TrainData serverTrain = iterator.next();
                // TextUtils.equals treats two null numbers as equal. The first server train whose
                // number matches gives its name, which overwrites the WebView name even when it is
                // null.
                if (TextUtils.equals(serverTrain.getTrainNumber(), webviewTrain.getTrainNumber())) {
                    webviewTrain.setTrainName(serverTrain.getTrainName());
                    // The start date is copied only when the WebView train has none.
                    if (webviewTrain.getStartDate() == null) {
                        webviewTrain.setStartDate(serverTrain.getStartDate());
                    }
                    // The matched server train is removed from serverTrains in place, so it cannot
                    // match again. Example: for WebView [12, 34] and server [34, 56], train 34
                    // takes its name from the server, the result is [12, 34], and serverTrains is
                    // left as [56].
                    iterator.remove();
                    break;
                }
            }
            result.add(webviewTrain);
        }
        return result;
    }

    public void saveLastSearch(String source, String destination) {
        this.searchStore.saveLastSearch(source, destination);
    }

}
