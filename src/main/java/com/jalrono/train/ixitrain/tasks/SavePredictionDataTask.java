/*
 * Uploads a list of availability prediction records in the background as one JSON array, with each
 * element built by the record's toJSONObject, and posts it as a string body to the availability
 * URL.
 */
package com.jalrono.train.ixitrain.tasks;

import android.os.AsyncTask;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.AvailabilityPredictionData;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.List;

import org.json.JSONArray;

public final class SavePredictionDataTask extends AsyncTask<Void, Void, Boolean> {

    private List<AvailabilityPredictionData> data;

    @Override
    protected Boolean doInBackground(Void... v) {
        return saveToServer(v);
    }

    public SavePredictionDataTask(List<AvailabilityPredictionData> data) {
        this.data = data;
    }

    /**
     * A null or empty list sends nothing. Any exception is only printed, and true is returned in
     * every case.
     */
    protected Boolean saveToServer(Void... v) {
        try {
            if (data != null && data.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (AvailabilityPredictionData prediction : data) {
                    jsonArray.put(prediction.toJSONObject());
                }
                CacheManager.getInstance().sendRequest(String.class, TrainUrls.getAvailabilityUrl(),
                        CacheManager.HttpMethod.POST, jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
