/*
 * Fetches rating and reviews for a schedule's destination station in the background, then closes
 * the progress dialog and opens StationReviewListActivity with the schedule and the fetched data
 * as extras. The schedule field is written in doInBackground and read when the activity starts, so
 * it carries state from the background step to the UI step.
 */
package com.jalrono.train.ixitrain.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalrono.train.ixitrain.StationReviewListActivity;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.StationRatingAndreviews;
import com.jalrono.train.ixitrain.services.ObjectApiService;
import com.jalrono.train.ixitrain.services.StationRatingService;

public final class StationReviewTask extends AsyncTask<Schedule, Void, StationRatingAndreviews> {

    private ProgressDialog progressDialog;

    private ObjectApiService<StationRatingAndreviews> ratingService;

    private Activity activity;

    private Schedule schedule;

    public StationReviewTask(Activity activity, ProgressDialog progressDialog) {
        this.ratingService = new StationRatingService();
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected StationRatingAndreviews doInBackground(Schedule... schedules) {
        return fetchStationRating(schedules);
    }

    @Override
    protected void onPostExecute(StationRatingAndreviews stationRatingAndreviews) {
        showStationReviews(stationRatingAndreviews);
    }

    protected StationRatingAndreviews fetchStationRating(Schedule... schedules) {
        try {
            // Only the first schedule is used. If the array is empty or the fetch throws, the
            // exception is printed and null is returned, and the review screen still opens with a
            // null rating.
            schedule = schedules[0];
            return ratingService.fetch(schedule.getDstCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void showStationReviews(final StationRatingAndreviews stationRatingAndreviews) {
        // onPostExecute already runs on the UI thread, where runOnUiThread runs the runnable at
        // once.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // do nothing
                    }
                    // Dismiss errors are ignored and the field is cleared, so a later call will
                    // not touch the same dialog.
                    progressDialog = null;
                }

                Intent intent = new Intent(activity, StationReviewListActivity.class);
                intent.putExtra("schedule", schedule);
                intent.putExtra("stationrating", stationRatingAndreviews);
                activity.startActivity(intent);
            }
        });
    }

}
