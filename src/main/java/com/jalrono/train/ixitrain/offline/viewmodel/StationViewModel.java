/*
 * Searches stations by query in the background and exposes the outcome through stations. The store
 * is built from the application. Each search cancels the previously tracked task before starting
 * StationSearchTask with this view model, so only the newest query's task stays referenced.
 */
package com.jalrono.train.ixitrain.offline.viewmodel;

import a.a.b.q;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.os.AsyncTask;

import core.common.app.feature.offline.store.StationStore;
import core.common.app.feature.offline.task.StationSearchTask;
import core.common.lib.data.common.DataResult;

import com.jalrono.train.ixitrain.model.Station;

import java.util.List;

public class StationViewModel extends AndroidViewModel {

    public StationStore stationStore;
    public AsyncTask<String, Void, DataResult<List<Station>>> stationsTask;
    public q<DataResult<List<Station>>> stations;

    public StationViewModel(Application application) {
        super(application);
        stationStore = new StationStore(getApplication());
        stations = new q<>();
    }

    @SuppressLint("StaticFieldLeak")
    public void searchStations(String query) {
        if (stationsTask != null && !stationsTask.isCancelled()) {
            stationsTask.cancel(true);
        }
        // The task runs on the shared thread pool, so an earlier search that was already running
        // may still finish.
        stationsTask = new StationSearchTask(this, query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public LiveData<DataResult<List<Station>>> getStations() {
        return stations;
    }

}
