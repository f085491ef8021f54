package com.jalrono.train.ixitrain.task;

import android.os.AsyncTask;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.TrainUrls;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

/**
 * Fetches the seat availability of one class of a train in a quota on a date. The answer goes into
 * the train's availability map under "class|quota" and its status under "class#quota": CACHED with
 * an answer, ERROR without one. Hands the train to onPostExecute.
 */
public class SeatAvailabilityTask extends AsyncTask<Object, Void, Object> {

    private final Train train;
    private final String classCode;
    private final String quota;
    private final Date date;

    public SeatAvailabilityTask(Train train, String classCode, String quota, Date date) {
        this.train = train;
        this.classCode = classCode;
        this.quota = quota;
        this.date = date;
    }

    @Override
    protected Object doInBackground(Object... params) {
        TrainAvailabilityResponse response = null;
        try {
            String url = TrainUrls.getAvailabilitySearchUrl(train.getBoard(), train.getDeBoard(), train.getTrainNumber(),
                    quota, classCode, AppUtils.formatDate(date, "ddMMyyyy"));
            JSONObject data = new JSONObject(CacheManager.getInstance().get(String.class, url, 1))
                    .getJSONObject("data").getJSONObject(classCode + "|" + quota);
            response = new TrainAvailabilityResponse();
            response.setSeatStatus(data.getString("a"));
            response.setPrediction(data.getDouble("p"));
            response.setTimeOfCaching(new Date(data.getLong("t")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (train) {
            if (response != null) {
                if (train.getTrainAvailabilityResponseMap() == null) {
                    train.setTrainAvailabilityResponseMap(new HashMap<String, TrainAvailabilityResponse>());
                }
                train.getTrainAvailabilityResponseMap().put(classCode + "|" + quota, response);
            }
            train.getAvailabilityStatusMap().put(classCode + "#" + quota, response != null ? RequestStatus.CACHED : RequestStatus.ERROR);
        }
        return train;
    }
}
