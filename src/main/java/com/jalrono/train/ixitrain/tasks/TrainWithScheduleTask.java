/*
 * Fetches a train together with its schedule in one request, using the detailed info URL, the
 * shared CacheManager and TrainJsonParser.parseTrainWithSchedule. The background step takes no
 * input beyond the key given to the constructor.
 */
package com.jalrono.train.ixitrain.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;

/**
 * This class will execute a single {@link com.jalrono.train.ixitrain.model.TrainWithSchedule} load
 * operation.
 *
 */
public class TrainWithScheduleTask extends AsyncTask {

    private Context context;
    private String key;

    public TrainWithScheduleTask(Context context, String key){
        this.context = context;
        this.key = key;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTrainWithSchedule();
    }

    /**
     * JSON and IO failures are reported to Crashlytics instead of being printed, and the method
     * then returns null, so callers get null for any caught error.
     */
    protected TrainWithSchedule loadTrainWithSchedule(String... trainKeys){
        try {
            String detailUrl = TrainUrls.getDetailedTrainInfoUrl(context, key);
            org.json.JSONObject root = CacheManager.getInstance().fetch(org.json.JSONObject.class, detailUrl, 1);
            TrainJsonParser parser = new TrainJsonParser();
            return parser.parseTrainWithSchedule(root);
        } catch (org.json.JSONException e) {
            Crashlytics.logException(e);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        return null;
    }
}
