/*
 * Sends a review vote through RatingService.voteReview with every given string in the background.
 * The result, or null after a printed exception, is dropped, since onPostExecute does nothing.
 */
package com.jalrono.train.ixitrain.tasks;

import android.os.AsyncTask;

import com.jalrono.train.ixitrain.services.RatingService;

public final class BooleanServiceTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... urls) {
        return callService(urls);
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    protected Boolean callService(String... urls) {
        try {
            return RatingService.voteReview(urls);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
