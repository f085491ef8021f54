/*
 * Fetches preferred cab providers for a city, and optionally for a station, as a background
 * AsyncTask. fetchProviders builds the URL from the parameters, gets the body through CacheManager
 * and hands it to parseProviders, which returns a ProviderList typed as AuthResult. fetchProviders
 * returns null when the parameters are null, the body is empty or the fetch throws IOException.
 * parseProviders never returns null: parse errors leave an empty or partly filled list.
 */
package com.jalrono.cabslib.search.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalrono.cabslib.booking.models.ProviderList;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.PromotionalInfo;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabProviderTask extends AsyncTask<String, Void, AuthResult> {

    @Override
    protected AuthResult doInBackground(String... params) {
        return fetchProviders(params);
    }

    protected AuthResult fetchProviders(String... params) {

        AuthResult parsedResponse = null;
        if (params != null) {
            // A non-null parameter array must have at least one element; an empty array makes this
            // index throw.
            String city = params[0];
            String url = CabUrls.getPreferredProvidersUrl();
            if (StringUtils.isNotEmpty(city)) {
                // Only the city is URL-encoded; the station values below are appended as given.
                url = url + "&city=" + Uri.encode(city);
            }

            // Station filters apply only with exactly three parameters (city, station type,
            // station code); two or four parameters leave the station out.
            if (params.length == 3) {
                final String stationType = params[1];
                final String stationCode = params[2];
                url = url + "&stationType=" + stationType + "&stationCode=" + stationCode;
            }

            try {
                String response = CacheManager.getInstance().fetch(String.class, url, 1);
                if (StringUtils.isNotEmpty(response)) {
                    parsedResponse = parseProviders(response);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return parsedResponse;
    }

    /**
     * Errors in the outer JSON are swallowed, so a malformed body gives the same empty
     * ProviderList as a body with no "data".
     */
    public static AuthResult parseProviders(String string) {
        ProviderList providerList = new ProviderList();

        try {
            JSONObject object = new JSONObject(string);

            if (JsonUtils.hasValue(object, "data")) {
                JSONArray providers = object.getJSONArray("data");

                if (providers != null) {
                    if (providers.length() > 0) {
                        List<CabProvider> list = new ArrayList<CabProvider>();
                        int i = 0;
                        JSONObject providerObject = null;
                        CabProvider provider = null;

                        // Each entry is parsed on its own, so a bad entry is skipped with its
                        // stack trace printed and the loop goes on.
                        for (i = 0; i < providers.length(); i++) {
                            try {
                                providerObject = providers.getJSONObject(i);
                                provider = new CabProvider();
                                if (JsonUtils.hasValue(providerObject, "_id")) {
                                    // Only ids 202 and 208 are accepted. Entries with other ids
                                    // are skipped and parsing goes on. An entry
                                    // without "_id" is still added, with no id set.
                                    int cabProviderId = providerObject.getInt("_id");
                                    // only preferred providers are accepted
                                    if (cabProviderId == 202 || cabProviderId == 208) {
                                        provider.setCabProviderId(cabProviderId);
                                    } else {
                                        continue;
                                    }
                                }

                                if (JsonUtils.hasValue(providerObject, "name")) {
                                    provider.setCabProviderName(providerObject.getString("name"));
                                }

                                if (JsonUtils.hasValue(providerObject, "promoText")) {
                                    PromotionalInfo promoInfo = new PromotionalInfo();
                                    promoInfo.setPromotionText(providerObject.getString("promoText"));
                                    provider.setPromotionalInfo(promoInfo);
                                }

                                list.add(provider);
                                // Runs after each accepted entry with the same list, so the
                                // providers are set only when at least one entry passes the id
                                // check.
                                providerList.setProviders(list);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

        }

        return providerList;
    }

}
