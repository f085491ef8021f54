/*
 * Background task that posts a bus search to the search URL and turns the reply into either an
 * AuthError or a BusSearchResponse. fetchSearchResponse builds a JSON body from the first request,
 * sends it through CacheManager and hands the reply to parseSearchResponse, which reads providers,
 * the search token, city ids and cashback tiers, using parseProvider for each provider. An empty
 * reply, a reply with neither "errors" nor "data", or any exception yields null.
 */
package com.jalrono.lib.bus.search.task;

import android.os.AsyncTask;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.cashback.CashBack;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSearchResponse;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends AsyncTask {
	
    public static final String TAG = SearchTask.class.getSimpleName();

    /**
     * The cast only succeeds when execute received a BusSearchRequest[] array, as the fragment
     * passes.
     */
    @Override
    protected Object doInBackground(Object[] params) {
    	return fetchSearchResponse((BusSearchRequest[]) params);
    }
    
	/**
	 * Only requests[0] is used.
	 */
	protected AuthResult fetchSearchResponse(BusSearchRequest...  requests) {
		BusSearchRequest request = requests[0];

        String url = BusUrls.searchUrl();
        
        try {
            JSONObject json = new JSONObject();
            // An id of 0 means no city id is known, so the name is sent instead; for id 42 the
            // body gets "destinationCityId":"42". The origin follows the same rule.
            if (request.getDestinationId() == 0) {
                json.put("destination", request.getDestination());
            } else {
            json.put("destinationCityId", String.valueOf(request.getDestinationId()));
            }

            if (request.getOriginId() == 0) {
                json.put("origin", request.getOrigin());
            } else {
                json.put("originCityId", String.valueOf(request.getOriginId()));
            }
            // The date is sent as day, month and four-digit year with no separators.
            json.put("leaveTime", DateUtils.formatDate(request.getLeaveDate(), "ddMMyyyy"));
            // The POST runs synchronously on the background thread and the whole body is read into
            // one string.
            Request.Builder builder = CacheManager.getInstance().newRequestBuilder(url);
            builder = builder.post(RequestBody.create(CacheManager.MediaTypes.JSON, json.toString()));
            Request httpRequest = builder.build();
            String responseBody = CacheManager.getInstance().execute(httpRequest).body().string();

            if (StringUtils.isNotEmpty(responseBody)) {
                json = new JSONObject(responseBody);

                return parseSearchResponse(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
	
	/**
	 * An "errors" object wins over "data" and becomes an AuthError from its code and message. A
	 * JSONException anywhere here, such as a missing code, is swallowed and gives null.
	 */
	private AuthResult parseSearchResponse(JSONObject json) {
        try {
            if (json != null) {

                if (JsonUtils.hasKey(json, "errors")) {
                    JSONObject errorJson = json.getJSONObject("errors");

                    return new AuthError(errorJson.getInt("code"), errorJson.getString("message"));
                }

                if (JsonUtils.hasKey(json, "data")) {
                    json = JsonUtils.getJsonObject(json, "data");
                    BusSearchResponse response = new BusSearchResponse();

                    // When the key is absent, searchProviders stays null, which the fragment
                    // treats as no results.
                    if (JsonUtils.hasKey(json, "searchProviders")) {
                        JSONArray searchProviders = JsonUtils.getJsonArray(json, "searchProviders");
                        int count = searchProviders.length();
                        response.setSearchProviders(new ArrayList<Integer>(count));
                        for (int i = 0; i < count; i++) {
                            response.getSearchProviders().add(searchProviders.getInt(i));
                        }
                    }

                    // Providers are keyed by id, so a later entry with the same id replaces an
                    // earlier one.
                    if (JsonUtils.hasKey(json, "providersList")) {
                        JSONArray providers = JsonUtils.getJsonArray(json, "providersList");
                        int count = providers.length();
                        response.setProviders(new HashMap<Integer, Provider>(count));
                        for (int i = 0; i < count; i++) {
                            Provider provider = parseProvider(providers.getJSONObject(i));
                            response.getProviders().put(provider.getId(), provider);
                        }
                    }

                    response.setSearchToken(JsonUtils.getString(json, "searchToken"));
                    response.setOriginId(JsonUtils.getLong(json, "originId"));
                    response.setDestinationId(JsonUtils.getLong(json, "destinationId"));

                    // Only the entry under key "26" is read, and the loop stops at the first
                    // match; without it the cashback list stays unset.
                    if(JsonUtils.hasKey(json,"cashback")) {

                        JSONObject cashbackJson = JsonUtils.getJsonObject(json, "cashback");

                        if (cashbackJson != null) {
                            Iterator<String> keys = cashbackJson.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();
                                if("26".equals(key)) {

                                    JSONArray cashbackArray = JsonUtils.getJsonArray(JsonUtils.getJsonObject(cashbackJson, key), "cashBackList");
                                    List<CashBack> cashBackList = new ArrayList<>();

                                    // With the key present but no "cashBackList" array, an empty
                                    // list is still stored.
                                    if (cashbackArray != null) {
                                        int arrayLength = cashbackArray.length();


                                        for (int i = 0; i < arrayLength; i++) {
                                            try {
                                                JSONObject cashBackArrayJson = cashbackArray.getJSONObject(i);
                                                CashBack cashBack = new CashBack();

                                                // Missing fields default to 0 or false, and an entry
                                                // that fails to parse is skipped so the rest still
                                                // load.
                                                cashBack.setAppCashBack(JsonUtils.hasKey(cashBackArrayJson, "appCashBack") ?
                                                        JsonUtils.getInteger(cashBackArrayJson, "appCashBack") : 0);

                                                cashBack.setEndAmount(JsonUtils.hasKey(cashBackArrayJson, "endAmount") ?
                                                        JsonUtils.getInteger(cashBackArrayJson, "endAmount") : 0);

                                                cashBack.setStartAmount(JsonUtils.hasKey(cashBackArrayJson, "startAmount") ?
                                                        JsonUtils.getInteger(cashBackArrayJson, "startAmount") : 0);

                                                cashBack.setEnabled(JsonUtils.hasKey(cashBackArrayJson, "enabled") ?
                                                        JsonUtils.getBoolean(cashBackArrayJson, "enabled") : false);


                                                cashBackList.add(cashBack);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    response.setCashbackInfoList(cashBackList);
                                    break;
                                }
                            }
                        }
                    }

                    return response;
                }
            }
        } catch (JSONException e) {}
        
        return null;
	}

    /**
     * An unknown "redirectionType" makes valueOf throw IllegalArgumentException;
     * parseSearchResponse does not catch it, so the whole search ends as null in
     * fetchSearchResponse.
     */
    private Provider parseProvider(JSONObject json) {
        Provider provider = new Provider();
        provider.setId(JsonUtils.getInteger(json, "providerId"));
        provider.setName(JsonUtils.getString(json, "name"));
        provider.setPriority(JsonUtils.getInteger(json, "priority"));
        provider.setUrl(JsonUtils.getString(json, "shortURL"));
        provider.setRedirectionType(Provider.RedirectionType.valueOf(JsonUtils.getString(json, "redirectionType").toUpperCase()));
        return provider;
    }
}
