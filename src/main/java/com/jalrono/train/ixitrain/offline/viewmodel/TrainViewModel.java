/*
 * Runs offline train lookups, namely search, schedule, train with schedule, all trains and train
 * selection, each as its own background task given this view model, and exposes three result
 * holders. For search, schedule, train and all trains, the earlier task of the same kind is
 * cancelled before a new one starts, so at most one tracked task per kind is referenced.
 * selectTrain keeps no handle. getSearchMode picks a result mode by comparing how closely the
 * query matches a train name versus a train number.
 */
package com.jalrono.train.ixitrain.offline.viewmodel;

import a.a.b.q;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.os.AsyncTask;
import android.text.TextUtils;

import core.common.app.feature.offline.model.OfflineTrain;
import core.common.app.feature.offline.store.ScheduleStore;
import core.common.app.feature.offline.store.TrainStore;
import core.common.app.feature.offline.task.AllTrainsTask;
import core.common.app.feature.offline.task.SelectTrainTask;
import core.common.app.feature.offline.task.TrainScheduleTask;
import core.common.app.feature.offline.task.TrainSearchTask;
import core.common.app.feature.offline.task.TrainWithScheduleTask;
import core.common.app.feature.util.text.similarity.StringSimilarity;
import core.common.lib.data.common.DataResult;

import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.offline.common.TrainSearchResultMode;

import java.util.List;

public class TrainViewModel extends AndroidViewModel {

    public TrainStore trainStore;
    public ScheduleStore scheduleStore;
    public AsyncTask<String, Void, DataResult<TrainWithSchedule>> scheduleTask;
    public AsyncTask<String, Void, DataResult<TrainWithSchedule>> trainTask;
    public AsyncTask<String, Void, DataResult<List<OfflineTrain>>> allTrainsTask;
    public AsyncTask<String, Void, DataResult<List<OfflineTrain>>> searchTask;
    public q<DataResult<List<OfflineTrain>>> searchResults;
    public q<DataResult<TrainWithSchedule>> scheduleResult;
    public q<DataResult<List<OfflineTrain>>> allTrainsResult;

    public TrainViewModel(Application application) {
        super(application);
        trainStore = new TrainStore(getApplication());
        scheduleStore = new ScheduleStore(getApplication());
        searchResults = new q<>();
        scheduleResult = new q<>();
        allTrainsResult = new q<>();
        new q<>();
    }

    // Static entry points for the background tasks
    public static ScheduleStore getScheduleStore(TrainViewModel model) {
        return model.scheduleStore;
    }

    public static q getScheduleLiveData(TrainViewModel model) {
        // This is the same object that getScheduleResult returns, only typed raw here.
        return model.scheduleResult;
    }

    @SuppressLint("StaticFieldLeak")
    public void searchTrains(String query) {
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = new TrainSearchTask(this, query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public LiveData<DataResult<List<OfflineTrain>>> getSearchResults() {
        return searchResults;
    }

    public LiveData<DataResult<TrainWithSchedule>> getScheduleResult() {
        return scheduleResult;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadTrainSchedule(String trainNo) {
        // Goes through the flagged variant with isRunningTrain false, so plain schedule loads and
        // running-train loads share scheduleTask and cancel each other.
        loadTrainScheduleWithFlag(trainNo, false);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadTrainWithSchedule(String trainNo) {
        if (trainTask != null && !trainTask.isCancelled()) {
            trainTask.cancel(true);
        }
        // trainTask is tracked separately from scheduleTask, so a train-with-schedule load and a
        // schedule load do not cancel each other.
        trainTask = new TrainWithScheduleTask(this, trainNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadTrainScheduleWithFlag(String trainNo, boolean isRunningTrain) {
        if (scheduleTask != null && !scheduleTask.isCancelled()) {
            scheduleTask.cancel(true);
        }
        scheduleTask = new TrainScheduleTask(this, trainNo, isRunningTrain).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public LiveData<DataResult<List<OfflineTrain>>> getAllTrains() {
        return allTrainsResult;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadAllTrains() {
        if (allTrainsTask != null && !allTrainsTask.isCancelled()) {
            allTrainsTask.cancel(true);
        }
        allTrainsTask = new AllTrainsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The task is not stored, so every selection runs and none is cancelled here.
     */
    @SuppressLint("StaticFieldLeak")
    public void selectTrain(OfflineTrain train) {
        new SelectTrainTask(this, train).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An empty query or an empty trainName gives TRAIN_NAME, and an empty trainNo gives
     * TRAIN_COMMON_NAME. Otherwise the lowercased name and number are scored against the
     * lowercased query, and TRAIN_COMMON_NAME is returned only when the name scores strictly
     * higher. Example: scores of 0.8 for the name and 0.1 for the number give TRAIN_COMMON_NAME.
     * Equal scores, or an IllegalArgumentException from the scorer, give TRAIN_NAME.
     */
    public final TrainSearchResultMode getSearchMode(String query, String trainNo, String trainName) {
        if (TextUtils.isEmpty(query)) {
            return TrainSearchResultMode.TRAIN_NAME;
        }
        if (TextUtils.isEmpty(trainName)) {
            return TrainSearchResultMode.TRAIN_NAME;
        }
        if (TextUtils.isEmpty(trainNo)) {
            return TrainSearchResultMode.TRAIN_COMMON_NAME;
        }
        try {
            if (StringSimilarity.score((CharSequence) query.toLowerCase(), (CharSequence) trainName.toLowerCase())
                    > StringSimilarity.score((CharSequence) query.toLowerCase(), (CharSequence) trainNo.toLowerCase())) {
                return TrainSearchResultMode.TRAIN_COMMON_NAME;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return TrainSearchResultMode.TRAIN_NAME;
    }
}
