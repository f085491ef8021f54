/*
 * Loads the schedule list for one train key off the main thread. doInBackground ignores its
 * parameters and calls loadSchedules, which builds the schedule URL from the context and key,
 * fetches the JSON through the CacheManager singleton and passes the root object to
 * TrainJsonParser.
 */
package com.jalrono.train.ixitrain.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.List;

/**
 * This class will execute a single load operation for the list of
 * {@link com.jalrono.train.ixitrain.model.Schedule}s of a train.
 *
 */
public class ScheduleListTask extends AsyncTask {

    private Context context;
    private String key;

    public ScheduleListTask(Context context, String key){
        this.context = context;
        this.key = key;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSchedules();
    }

    /**
     * The varargs are ignored; the key given to the constructor decides what is loaded. JSON and
     * IO failures are printed and become a null result, so callers must handle null; other
     * exceptions are not caught.
     */
    protected List<Schedule> loadSchedules(String... scheduleKeys){
        try {
            String detailUrl = TrainUrls.getTrainScheduleUrl(context, key);
            org.json.JSONObject root = CacheManager.getInstance().fetch(org.json.JSONObject.class, detailUrl, 1);
            TrainJsonParser parser = new TrainJsonParser();
            return parser.parseSchedules(root);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
