/*
 * Runs a hotel search off the main thread. doInBackground builds the request URL from the context,
 * search request and hotel id list, fetches JSON through the shared CacheManager and hands it to
 * parseSearchResponse. Parsing fills a HotelSearchResponse with the search token, a map of
 * providers, optional cashback and optional saved hotel ids. A failed fetch or a missing body
 * gives null, while a parse error part-way still returns the partly filled response.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.hotels.common.CashbackHelper;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelSearchResponse;
import com.jalrono.lib.hotels.common.entity.SearchProvider;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.lib.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelSearchRequestTask  extends AsyncTask<String, String, HotelSearchResponse > {

    public static final String TAG = HotelSearchRequestTask.class.getSimpleName();

    private Context context;
    /**
     * Ids of the hotels to search; used only to build the request URL.
     */
    private List<Integer> hotelsList;
    private HotelSearchRequest searchRequest;


    public HotelSearchRequestTask(Context context, HotelSearchRequest searchRequest, List<Integer> hotelsList) {
        this.context = context;
        this.hotelsList = hotelsList;
        this.searchRequest = searchRequest;
    }

    @Override
    protected HotelSearchResponse doInBackground(String... params) {

        // The String params passed to execute are ignored, so the URL depends only on the fields
        // set in the constructor.
        String url = UrlBuilder.getHotelSearchRequestUrl(context, searchRequest, hotelsList);

        JSONObject json = null;
        try {
            json = CacheManager.getInstance().get(JSONObject.class, url);

            // A null body falls through to the final return, so the caller sees null.
            if (json!= null)
                return parseSearchResponse(json);

        } catch (IOException e) {
            // The IOException is swallowed, so a network failure also ends in null, the same as a
            // missing body.
            e.printStackTrace();
        }

        return null;
    }



    private HotelSearchResponse parseSearchResponse(JSONObject json) {

        HotelSearchResponse searchResponse=new HotelSearchResponse();

        // One catch wraps the whole parse. An exception at any step keeps the fields already set
        // and skips the rest, so a bad provider entry means the map, cashback and saved hotels are
        // never set.
        try {
            searchResponse.setSearchToken(JsonUtils.getStringVal(json, "searchToken"));

            final JSONObject jsonProviderObject = JsonUtils.getJsonObject(json, "providers");
            JSONArray searchPrividerArray = JsonUtils.getJsonArray(json, "searchProviders");

            Map<String, SearchProvider> searchProviderMap=new HashMap<String, SearchProvider>();
            for (int i = 0; i < searchPrividerArray.length(); i++) {

                SearchProvider searchProvider= new SearchProvider();

                // Each searchProviders entry is unboxed to int and turned into its decimal string
                // to look up the providers object, so 12 looks up key "12". The cast needs the
                // element to be an Integer; any other type throws and ends the parse through the
                // outer catch.
                final JSONObject providerJson = JsonUtils.getJsonObject(jsonProviderObject, Integer.toString((int) searchPrividerArray.get(i)));

                searchProvider.setId(JsonUtils.getStringVal(providerJson, "id"));
                searchProvider.setSinleHotel(JsonUtils.getBooleanVal(providerJson, "isha"));
                searchProvider.setName(JsonUtils.getStringVal(providerJson,"name"));
                searchProvider.setShortURL(JsonUtils.getStringVal(providerJson,"shortURL"));
                searchProvider.setPhoneNo(JsonUtils.getStringVal(providerJson, "phNo"));
                searchProvider.setPreference(JsonUtils.getIntegerVal(providerJson, "pref"));
                searchProvider.setRedirectionType(SearchProvider.RedirectionType.parse(JsonUtils.getStringVal(providerJson,"redirType")));

                // The map is keyed by the provider's own "id" value, not by the number from
                // searchProviders. A repeated id overwrites the earlier provider.
                searchProviderMap.put(JsonUtils.getStringVal(providerJson,"id"), searchProvider);
            }

            searchResponse.setProviderIdToProvider(searchProviderMap);


            if (JsonUtils.hasKey(json, "cashback")) {
                CashbackHelper cashback = new CashbackHelper(json);
                searchResponse.setCashback(cashback);
            }

            if(JsonUtils.hasKey(json, "savedHotels")) {
                JSONArray savedHotels = JsonUtils.getJsonArray(json, "savedHotels");

                List<Integer> savedHotelsList = new ArrayList<>();
                for (int i=0; i<savedHotels.length(); i++) {
                    // As with providers, each saved hotel element must be an Integer for the cast
                    // to succeed.
                    savedHotelsList.add((int)savedHotels.get(i));
                }

                searchResponse.setSavedHotelXidList(savedHotelsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchResponse;
    }
}
