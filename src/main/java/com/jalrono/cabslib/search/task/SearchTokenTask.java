/*
 * Starts a cab fare search by POSTing the trip's coordinates and provider ids, and returns a
 * RequestToken holding the server's "searchToken". The request and id set come from the
 * constructor, and doInBackground goes straight to fetchSearchToken. The result is null when the
 * request JSON cannot be built, the body is empty, the fetch throws IOException or the body is not
 * valid JSON.
 */
package com.jalrono.cabslib.search.task;

import android.os.AsyncTask;

import com.jalrono.cabslib.CabsContextHolder;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.RequestToken;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTokenTask extends AsyncTask<Object, Void, RequestToken> {

    public static final String logTag = SearchTokenTask.class.getSimpleName();

    private CabSearchRequest searchRequest;

    private Set<Long> providerIds;

    public SearchTokenTask(CabSearchRequest searchRequest, Set<Long> providerIds) {
        super();
        this.searchRequest = searchRequest;
        this.providerIds = providerIds;
    }

    @Override
    protected RequestToken doInBackground(Object... parms) {
        return fetchSearchToken(parms);
    }

    /**
     * Returns a RequestToken with no token set when "data" or "searchToken" is missing, and null
     * only on a JSON parse error.
     */
    private RequestToken parseSearchToken(String response) {
        RequestToken requestToken = null;
        try {
            requestToken = new RequestToken();
            JSONObject jsonObj = new JSONObject(response);
            if (JsonUtils.hasValue(jsonObj, "data")) {
                jsonObj = jsonObj.getJSONObject("data");
                if (jsonObj != null) {
                    if (JsonUtils.hasValue(jsonObj, "searchToken")) {
                        requestToken.setToken(jsonObj.getString("searchToken"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestToken = null;
        }

        return requestToken;
    }

    protected RequestToken fetchSearchToken(Object... parms) {

        RequestToken parseResult = null;
        String url = CabUrls.getRideEstimateUrl();

        JSONObject request = new JSONObject();
        try {
            request.put("productSubType", this.searchRequest.getProductType().getProductType());
            request.put("sourceLatitude", this.searchRequest.getLatitude());
            request.put("sourceLongitude", this.searchRequest.getLongitude());
            request.put("destinationLatitude", this.searchRequest.getDestinationLatitude());
            request.put("destinationLongitude", this.searchRequest.getDestinationLongitude());

            // Only provider 208's token is checked and sent, whatever ids are in providerIds.
            if ( AuthTokenManager.getInstance(
                    CabsContextHolder.getInstance().getContext()).hasValidToken(208)) {
                request.put("accessToken", AuthTokenManager.getInstance(
                        CabsContextHolder.getInstance().getContext()).getAccessToken(208).getAccessTokenValue());
            }

            JSONArray providerIdArray = new JSONArray();
            // providerIds must be non-null; an empty set sends an empty "providerIds" array.
            for (long providerId : providerIds) {
                providerIdArray.put(providerId);
            }
            request.put("providerIds", providerIdArray);

            // POSTs with a one-element int array {1} as the last argument, where
            // FareEstimateLoader passes an empty one.
            String response = CacheManager.getInstance().request(String.class, url,
                    CacheManager.RequestMethod.POST, request.toString(), new int[]{1});

            if (StringUtils.isNotEmpty(response)) {
                parseResult = parseSearchToken(response);
            }
        } catch (JSONException e) {
            // a request that cannot be built yields no token
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseResult;
    }

}
