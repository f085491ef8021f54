/*
 * Polls the results of a cab search for a search token and a set of provider ids, and builds a
 * FareEstimateStore. The store's keys are the ids in "completedProviders". Its estimates map each
 * id that also appears in "providerToResults" to that provider's estimates, keyed by lower-cased
 * display name. fetchCompletedProviders returns null on an empty body or IOException, and
 * parseCompletedProviders returns null when "data" is absent, the completed list is empty or a
 * JSONException occurs.
 */
package com.jalrono.cabslib.search.task;

import android.os.AsyncTask;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.CabJsonParser;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.cabslib.search.models.FareEstimateStore;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedProvidersTask extends AsyncTask<Object, Void, FareEstimateStore> {

    private String searchToken;

    private Set<Long> providerIds;

    public CompletedProvidersTask(String searchToken, Set<Long> providerIds) {
        super();
        this.searchToken = searchToken;
        this.providerIds = providerIds;
    }

    @Override
    protected FareEstimateStore doInBackground(Object... parms) {
        return fetchCompletedProviders(parms);
    }

    protected FareEstimateStore fetchCompletedProviders(Object... parms) {

        FareEstimateStore parsedResponse = null;

        // The poll URL comes only from the constructor's token and id set.
        String url = CabUrls.getPollWithProvidersUrl(searchToken, providerIds);
        try {
            String response = CacheManager.getInstance().fetch(String.class, url, 1);

            if (StringUtils.isNotEmpty(response)) {
                parsedResponse = parseCompletedProviders(response);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parsedResponse;
    }

    public static FareEstimateStore parseCompletedProviders(String data) {

        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("data")) {
                jsonObj = jsonObj.getJSONObject("data");
                FareEstimateStore details = new FareEstimateStore();

                // A missing "completedProviders" array throws JSONException here, so the whole
                // method returns null.
                JSONArray jArr = jsonObj.getJSONArray("completedProviders");
                if (jArr != null) {
                    if (jArr.length() > 0) {

                        Set<Long> providerSet = new HashSet<Long>();

                        for (int i = 0; i < jArr.length(); ++i) {
                            // Ids arrive as strings and are parsed to long; duplicates collapse in
                            // the set.
                            providerSet.add(Long.parseLong(jArr.getString(i)));
                        }

                        details.setKeys(providerSet);

                        // Needed once any provider has completed; if it is missing, the
                        // JSONException makes the whole store null.
                        jsonObj = jsonObj.getJSONObject("providerToResults");
                        Map<Long, Map<String, FareEstimate>> fareEstimates = new HashMap<Long, Map<String, FareEstimate>>();

                        Iterator<Long> iterator = providerSet.iterator();
                        while (iterator.hasNext()) {
                            long key = iterator.next();
                            String providerKey = String.valueOf(key);
                            // A completed id with no entry here stays in the keys but gets no
                            // estimates map.
                            if (jsonObj.has(providerKey)) {
                                JSONObject propObj = jsonObj.getJSONObject(providerKey);
                                jArr = propObj.getJSONArray("fareEstimateResponses");
                                fareEstimates.put(key, parseFareEstimates(jArr));
                            }
                        }
                        details.setFareEstimates(fareEstimates);
                        return details;
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    private static Map<String, FareEstimate> parseFareEstimates(JSONArray array)
            throws JSONException {
        Map<String, FareEstimate> estimates = new HashMap<String, FareEstimate>();
        if (array != null) {
            if (array.length() > 0) {
                JSONObject object = null;
                FareEstimate estimate = null;
                for (int i = 0, len = array.length(); i < len; i++) {
                    object = array.getJSONObject(i);
                    estimate = CabJsonParser.parseFareEstimate(object);
                    // Keys are lower-cased display names, so "Mini" and "MINI" collide and the
                    // later estimate replaces the earlier one.
                    estimates.put(estimate.getDisplayName().toLowerCase(), estimate);
                }
            }
        }
        return estimates;
    }
}
