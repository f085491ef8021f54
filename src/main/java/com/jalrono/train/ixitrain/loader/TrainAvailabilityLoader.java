/*
 * Fetches the seat availability of one train for a single journey date, quota and class.
 * fetchAvailability builds the search URL from all six constructor values and reads it through
 * CacheManager. parseAvailability then picks the single entry keyed by quota and date out of the
 * data object. The loader delivers that entry or null.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrainAvailabilityLoader extends AsyncTaskLoader<TrainAvailabilityResponse> {

    private String trainNumber;
    private String journeyDate;
    private String quota;
    private String fromStation;
    private String toStation;
    private String classCode;

    public TrainAvailabilityLoader(Context ctx, String trainNumber, String fromStation,
            String toStation, String journeyDate, String quota, String classCode) {
        super(ctx);
        this.trainNumber = trainNumber;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.journeyDate = journeyDate;
        this.quota = quota;
        this.classCode = classCode;
    }

    @Override
    public TrainAvailabilityResponse loadInBackground() {
        return fetchAvailability();
    }

    /**
     * Returns null when the read throws IOException or when parseAvailability finds no matching
     * entry.
     */
    public TrainAvailabilityResponse fetchAvailability() {
        TrainAvailabilityResponse seatAvailability = null;
        String url = TrainUrls.getAvailabilitySearchUrl(trainNumber, fromStation, toStation,
                journeyDate, quota, classCode);
        try {
            String response = CacheManager.getInstance().get(String.class, url, 1);
            seatAvailability = parseAvailability(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return seatAvailability;
    }

    /**
     * The body is not checked for emptiness first, and an empty string makes the JSONObject
     * constructor throw JSONException, which is caught and gives null. Null is also returned when
     * data or the quota|date entry is absent.
     */
    private TrainAvailabilityResponse parseAvailability(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject dataString = null;
            if (JsonUtils.has(jsonObject, "data")) {
                dataString = JsonUtils.getObject(jsonObject, "data");
                // The lookup key joins the quota and the journey date with a pipe; for example,
                // quota Q and date D give "Q|D".
                String key = quota + "|" + journeyDate;
                if (dataString.has(key)) {
                    JSONObject availability = dataString.getJSONObject(key);
                    TrainAvailabilityResponse res = new TrainAvailabilityResponse();
                    res.setPrediction(availability.getDouble("p"));
                    // The status is kept exactly as sent, without the shortening applied by
                    // TrainAvailabilityByDateLoader.
                    res.setSeatStatus(availability.getString("a"));
                    Date d = new Date();
                    // t is taken as milliseconds since the epoch, as Date.setTime expects.
                    d.setTime(availability.getLong("t"));
                    res.setTimeOfCaching(d);
                    return res;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
