/*
 * Follows the same fetch-and-parse flow as the schedule task, but for one train's basic details:
 * the URL comes from getTrainInfoUrl and the root JSON goes to parseTrainResponse.
 */
package com.jalrono.train.ixitrain.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;

/**
 * This class will execute a single {@link com.jalrono.train.ixitrain.model.Train} load
 * operation.
 *
 */
public class TrainTask extends AsyncTask {

    private Context context;
    private String key;

    public TrainTask(Context context, String key){
        this.context = context;
        this.key = key;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTrain();
    }

    /**
     * Uses the constructor's key, not its varargs; a JSON or IO failure prints the stack trace and
     * returns null, which becomes the task's result instead of a Train.
     */
    protected Train loadTrain(String... trainKeys){
        try {
            String detailUrl = TrainUrls.getTrainInfoUrl(context, key);
            org.json.JSONObject root = CacheManager.getInstance().fetch(org.json.JSONObject.class, detailUrl, 1);
            TrainJsonParser parser = new TrainJsonParser();
            return parser.parseTrainResponse(root);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
