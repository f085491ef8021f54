package com.jalrono.train.ixitrain.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Loads the trains between two stations, on a date ("ddMMyy") or on any day when it is null.
 */
public class TrainSearchTask extends AsyncTask<Void, Void, List<Train>> {

    private Context context;
    private String origin;
    private String destination;
    private String date;

    public TrainSearchTask(Context context, String origin, String destination, String date) {
        this.context = context;
        this.origin = origin;
        this.destination = destination;
        this.date = date;
    }

    @Override
    protected List<Train> doInBackground(Void... params) {
        try {
            String url = TrainUrls.getBetweenStationsUrl(context, origin, destination, date);
            JSONObject root = CacheManager.getInstance().fetch(JSONObject.class, url, 1);
            return new TrainJsonParser().parseTrainList(root);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
