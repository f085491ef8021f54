package com.jalrono.mypnrlib.pnrprediction.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the server for the confirmation chances of a PNR's passengers, one answer a passenger in
 * their order; null when the server cannot be asked.
 */
public class PnrPredictionLoader extends AsyncTaskLoader<ArrayList<PnrPredictionResponse>> {

    private final PnrPredictionRequest request;

    public PnrPredictionLoader(Context context, PnrPredictionRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public ArrayList<PnrPredictionResponse> loadInBackground() {
        try {
            JSONObject json = CacheManager.getInstance().request(JSONObject.class,
                    NetworkUtils.getApiBaseUrl() + "/api/v2/pnr/prediction", CacheManager.RequestType.POST,
                    request.toJsonObject().toString());
            JSONArray data = json.getJSONArray("data");
            ArrayList<PnrPredictionResponse> responses = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                responses.add(new PnrPredictionResponse(data.getJSONObject(i)));
            }
            return responses;
        } catch (Exception e) {
            return null;
        }
    }
}
