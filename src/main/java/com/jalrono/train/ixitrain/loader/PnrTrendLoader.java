/*
 * Loads the status trends of similar tickets for one passenger of a train itinerary.
 * fetchPnrTrends builds the URL from the itinerary and passenger, fetches the body through
 * NetworkClient, and lets parsePnrTrends turn the data array into PnrTrend objects. The parser
 * always returns a list, so an empty body, a missing data key or a parse error gives an empty or
 * partial list instead of null.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.train.ixitrain.model.PnrTrend;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PnrTrendLoader extends AsyncTaskLoader<List<PnrTrend>> {

    private TrainItinerary itinerary;
    private TrainPax passenger;

    /**
     * True only while fetchPnrTrends is running.
     */
    private boolean loading;

    public PnrTrendLoader(Context context, TrainItinerary itinerary, TrainPax passenger) {
        super(context);
        this.itinerary = itinerary;
        this.passenger = passenger;
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public List<PnrTrend> loadInBackground() {
        return fetchPnrTrends();
    }


    /**
     * The list created first is replaced by the parser's result, so the returned list always comes
     * from parsePnrTrends.
     */
    public List<PnrTrend> fetchPnrTrends() {
        loading = true;
        List<PnrTrend> pnrTrends = new ArrayList<PnrTrend>();
        String url = TrainUrls.getSimilarTicketsUrl(itinerary, passenger);
        String trendsJSON = NetworkClient.getInstance().get(url);
        pnrTrends = parsePnrTrends(trendsJSON);
        loading = false;
        return pnrTrends;
    }

    /**
     * Reads daysRemaining, finalStatus, initialStatus and journeyDate as strings from each element
     * of data. If an element lacks one of them, the JSONException stops the loop, and the trends
     * parsed before it are still returned.
     */
    private List<PnrTrend> parsePnrTrends(String trendsJSON) {
        List<PnrTrend> pnrTrends = new ArrayList<PnrTrend>();
        if (StringUtils.isNotEmpty(trendsJSON)) {
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(trendsJSON);
                if (resultObject.has("data")) {
                    JSONArray predictionArray = resultObject.getJSONArray("data");
                    for (int loop = 0; loop < predictionArray.length(); loop++) {
                        JSONObject jsonObject = predictionArray.getJSONObject(loop);
                        PnrTrend pnrTrend = new PnrTrend();
                        pnrTrend.setDaysRemaining(jsonObject.getString("daysRemaining"));
                        pnrTrend.setFinalStatus(jsonObject.getString("finalStatus"));
                        pnrTrend.setInitialStatus(jsonObject.getString("initialStatus"));
                        pnrTrend.setJourneyDate(jsonObject.getString("journeyDate"));
                        pnrTrends.add(pnrTrend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return pnrTrends;
    }

}
