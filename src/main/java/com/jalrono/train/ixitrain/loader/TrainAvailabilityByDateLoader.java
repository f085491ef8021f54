/*
 * Fetches a month of seat availability for one train and turns it into a map from travel date to
 * TrainAvailabilityResponse. fetchAvailabilityByDate builds the URL from all five constructor
 * values and reads it through CacheManager. parseAvailabilityByDate walks the data object date by
 * date and keeps only the entry for this loader's class and station, shortening the status text on
 * the way. The result is null on a read or parse failure.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrainAvailabilityByDateLoader
        extends AsyncTaskLoader<Map<Date, TrainAvailabilityResponse>> {

    private String trainNumber;
    private String fromStation;
    private String toStation;
    private String station;
    private String classCode;

    public TrainAvailabilityByDateLoader(Context ctx, String trainNumber, String fromStation,
            String toStation, String station, String classCode) {
        super(ctx);
        this.trainNumber = trainNumber;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.station = station;
        this.classCode = classCode;
    }

    @Override
    public Map<Date, TrainAvailabilityResponse> loadInBackground() {
        return fetchAvailabilityByDate();
    }

    /**
     * Returns null when the read throws IOException or when the parser returns null.
     */
    public Map<Date, TrainAvailabilityResponse> fetchAvailabilityByDate() {
        String url = TrainUrls.getMonthlyAvailabilityUrl(trainNumber, fromStation, toStation,
                station, classCode);
        Map<Date, TrainAvailabilityResponse> resultMap = null;
        try {
            String response = CacheManager.getInstance().get(String.class,
                    url, 1);
            resultMap = parseAvailabilityByDate(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Each key of data is a date string whose value is an object of availability entries keyed by
     * class and station. Any JSONException, such as a date value that is not an object or an entry
     * missing p, a or t, discards the whole map and returns null.
     */
    private Map<Date, TrainAvailabilityResponse> parseAvailabilityByDate(String response) {
        try {
            if (StringUtils.isNotEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (JsonUtils.has(jsonObject, "data")) {
                    Map<Date, TrainAvailabilityResponse> availabilityMap = new HashMap<Date, TrainAvailabilityResponse>();
                    JSONObject dataObject = JsonUtils.getObject(jsonObject, "data");
                    Iterator<String> iteratorDate = dataObject.keys();
                    while (iteratorDate.hasNext()) {
                        String date = iteratorDate.next();
                        JSONObject dataString = dataObject.getJSONObject(date);
                        // The lookup key joins the class code and the station with a pipe; for
                        // example, "3A" and "ABC" give "3A|ABC".
                        String key = classCode + "|" + station;
                        if (dataString.has(key)) {
                            JSONObject availability = dataString.getJSONObject(key);
                            TrainAvailabilityResponse seatAvailability = new TrainAvailabilityResponse();
                            seatAvailability.setPrediction(availability.getDouble("p"));
                            // For example, "GNWL10/WL4" becomes "WL4", and "AVAILABLE-0050"
                            // becomes "AVL-0050". Text after a '/' is kept as is and is not
                            // shortened.
                            String seatStatus = availability.getString("a");
                            // Keep only the part after '/', otherwise shorten "AVAILABLE" to "AVL"
                            seatAvailability
                                    .setSeatStatus(seatStatus.contains("/") ? seatStatus
                                            .substring(seatStatus.indexOf("/") + 1) : seatStatus
                                            .replace("AVAILABLE", "AVL"));
                            Date d = new Date();
                            // t is taken as milliseconds since the epoch, as Date.setTime expects.
                            d.setTime(availability.getLong("t"));
                            seatAvailability.setTimeOfCaching(d);

                            // The date key is parsed with the ddMMyyyy pattern, so the map is
                            // keyed by Date objects instead of the raw strings.
                            Date tempDate = DateUtils.parseDateOrNull("ddMMyyyy", date);
                            availabilityMap.put(tempDate, seatAvailability);
                        }
                    }
                    // Dates whose entry lacks the class|station key are left out, so the map can
                    // be empty.
                    return availabilityMap;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
