/*
 * Runs as an Android scheduled job that reads the device's current location and drops it if it
 * fails a validity filter. Otherwise it hands the latitude, longitude, fix time and the auth and
 * user tokens to a background UserLocationTask. onStartJob creates and starts that task and stores
 * it in userLocationTask, and onStopJob later reads the same field to cancel it. The job ends
 * either when the task's completion callback calls jobFinished or when the system stops it.
 */
package com.jalrono.train.ixitrain.locationtracking;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.location.Location;
import android.os.AsyncTask;

import kotlin.jvm.internal.Intrinsics;

import com.jalrono.lib.auth.IxiAuth;

import core.app.train.common.location.LocationFilter;
import core.app.train.common.location.UserLocationParams;
import core.app.train.common.location.UserLocationTask;
import core.app.lib.utils.location.LocationHelper;

public final class LocationJobService extends JobService {

    public UserLocationTask userLocationTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        LocationHelper locationHelper = new LocationHelper(this);
        Intrinsics.checkExpressionValueIsNotNull(locationHelper, "LocationHelper.getInstance(this)");
        Location location = locationHelper.getLocation();
        // Returning false tells the job framework that no work is pending. So when there is no
        // location, or the filter rejects it, the job is treated as finished at once.
        if (location != null) {
            if (!LocationFilter.INSTANCE.isValid(location)) {
                return false;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            long time = location.getTime();
            IxiAuth auth = IxiAuth.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(auth, "IxiAuth.getInstance()");
            String authToken = auth.getAuthToken();
            IxiAuth userAuth = IxiAuth.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(userAuth, "IxiAuth.getInstance()");
            String userToken = userAuth.getUserToken();
            UserLocationParams userLocationParams = new UserLocationParams(latitude, longitude, time, authToken, userToken);
            this.userLocationTask = new UserLocationTask(userLocationParams) {

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    String TAG = LocationJobService.TAG;
                    String message = "onPostExecute : result - " + result;
                    JobParameters jobParameters = params;
                    if (jobParameters != null) {
                        // Passing false asks the scheduler not to reschedule. The job counts as
                        // done once the task finishes, whatever its result.
                        LocationJobService.this.jobFinished(jobParameters, false);
                    }

                }
            };
            UserLocationTask task = this.userLocationTask;
            if (task != null) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                // Returning true keeps the job alive while the task runs on the shared thread
                // pool, until onPostExecute calls jobFinished.
                return true;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("userLocationTask");
                throw null;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        UserLocationTask task = this.userLocationTask;
        if (task != null) {
            if (task != null) {
                // Cancels the task with interruption allowed. Returning false means the stopped
                // job is not rescheduled.
                task.cancel(true);
            }

            return false;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("userLocationTask");
            throw null;
        }
    }

    public static final String TAG = LocationJobService.class.getSimpleName();
}
