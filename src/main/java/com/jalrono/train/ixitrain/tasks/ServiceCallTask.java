/*
 * Submits a rating through RatingService.submitRating in the background and hands the result to
 * the callback on the UI thread, or null if an exception was thrown and printed.
 */
package com.jalrono.train.ixitrain.tasks;

import android.os.AsyncTask;

import com.jalrono.train.ixitrain.services.RatingService;
import com.jalrono.train.ixitrain.ui.widget.ResultCallback;

public final class ServiceCallTask extends AsyncTask<String, Void, Object> {

    private ResultCallback listener;

    public ServiceCallTask(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... urls) {
        return callService(urls);
    }

    protected Object callService(String... urls) {
        try {
            return RatingService.submitRating(urls);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The listener must be non-null, or this throws on the UI thread.
        listener.onResult(result);
    }

}
