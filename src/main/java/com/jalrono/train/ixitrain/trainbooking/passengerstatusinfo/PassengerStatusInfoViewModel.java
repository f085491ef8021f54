/*
 * Runs the passenger status request in the background and exposes its outcome as LiveData.
 * refreshStatus cancels a previous task that is not already cancelled before starting a new one,
 * and keeps the new task in statusTask.
 */
package com.jalrono.train.ixitrain.trainbooking.passengerstatusinfo;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import core.app.lib.data.result.Outcome;
import core.app.train.main.booking.passengerstatus.PassengerStatusResponse;
import core.app.train.main.booking.passengerstatus.PassengerStatusTask;

public final class PassengerStatusInfoViewModel extends AndroidViewModel {

    public final MutableLiveData<Outcome<PassengerStatusResponse>> statusResult = new MutableLiveData<>();
    public AsyncTask<String, Void, Outcome<PassengerStatusResponse>> statusTask;

    public PassengerStatusInfoViewModel(final Application application) {
        super(application);
    }

    @SuppressLint("StaticFieldLeak")
    public final void refreshStatus() {
        AsyncTask<String, Void, Outcome<PassengerStatusResponse>> asyncTask = statusTask;
        // cancel(true) may interrupt the worker thread; a task that is already cancelled is left
        // alone.
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
        // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
        // instead of queueing behind them on the default serial executor.
        statusTask = new PassengerStatusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final LiveData<Outcome<PassengerStatusResponse>> getStatusResult() {
        return statusResult;
    }
}
