package com.jalrono.train.ixitrain.trainstatus.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatus;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatusResponse;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Loads the running status of a train that leaves its first station on the given date. The result
 * is null when the server has no status for it.
 */
public class TrainStatusFetchTask extends AsyncTask {

    private final String trainNumber;
    private final Date date;

    public TrainStatusFetchTask(String trainNumber, Date date) {
        this.trainNumber = trainNumber;
        this.date = date;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = CacheManager.getInstance().fetch(JSONObject.class, NetworkUtils.getBaseUrl()
                    + "/api/v2/trains/status/" + trainNumber + "?date=" + TrainStatusUtils.formatCompactDate(date));
            if (json == null || !json.has("data") || !json.getJSONObject("data").has("trainStations")) {
                return null;
            }
            TrainStatusResponse response = new TrainStatusResponse();
            response.setJson(json);
            response.setTrainStatus(new Gson().fromJson(json.getJSONObject("data").toString(), TrainStatus.class));
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        publishResult((TrainStatusResponse) result);
    }

    protected void publishResult(TrainStatusResponse result) {
    }
}
