/*
 * Exposes train running status to the UI. loadStatus and loadStatusByNumber both ask one
 * TrainStatusLoader to fetch, passing the application context and the same statusCallback, which
 * is a TrainStatusCallback built with this view model. statusResult holds a ResultHolder of
 * TrainStatus or ResultException and is what observeStatus hands out. onCleared cancels each of
 * the loader's four task fields that is set and not yet cancelled.
 */
package com.jalrono.train.ixitrain.trainstatus.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import com.jalrono.lib.components.framework.DataCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.ResultHolder;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.runningstatus.callback.TrainStatusCallback;
import com.jalrono.train.ixitrain.runningstatus.loader.TrainStatusLoader;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatus;

import java.util.Date;

public class TrainStatusViewModel extends AndroidViewModel {

    public MutableLiveData<ResultHolder<TrainStatus, ResultException>>
            statusResult = new MutableLiveData<>();

    /**
     * There is one loader per view model, and its statusTask, itineraryTask, trainTask and
     * scheduleTask fields are what onCleared inspects.
     */
    public TrainStatusLoader statusLoader = new TrainStatusLoader();

    /**
     * Both load methods hand over this same callback instance.
     */
    public DataCallback<ResultHolder<TrainStatus, ResultException>> statusCallback =
            new TrainStatusCallback(this);

    public TrainStatusViewModel(Application application) {
        super(application);
    }

    public LiveData<ResultHolder<TrainStatus, ResultException>> observeStatus() {
        return statusResult;
    }

    /**
     * Starts a lookup from a booked itinerary; loadStatusByNumber starts one from a train number
     * and a date instead.
     */
    public void loadStatus(TrainItinerary mItinerary) {
        statusLoader.loadForItinerary(getApplication(),mItinerary, statusCallback);
    }

    public void loadStatusByNumber(String number, Date date) {
        statusLoader.loadForTrain(getApplication(),number, date, statusCallback);
    }

    @Override
    public void onCleared() {
        TrainStatusLoader loader = this.statusLoader;
        AsyncTask statusTask = loader.statusTask;
        // The null check skips a task field that is not set, and isCancelled skips one already
        // cancelled. cancel(true) also allows interrupting the thread of a task that is running.
        // The same check repeats for the other three tasks.
        if (statusTask != null && !statusTask.isCancelled()) {
            loader.statusTask.cancel(true);
        }
        AsyncTask itineraryTask = loader.itineraryTask;
        if (itineraryTask != null && !itineraryTask.isCancelled()) {
            loader.itineraryTask.cancel(true);
        }
        AsyncTask trainTask = loader.trainTask;
        if (trainTask != null && !trainTask.isCancelled()) {
            loader.trainTask.cancel(true);
        }
        AsyncTask scheduleTask = loader.scheduleTask;
        if (scheduleTask != null && !scheduleTask.isCancelled()) {
            loader.scheduleTask.cancel(true);
        }
    }
}
