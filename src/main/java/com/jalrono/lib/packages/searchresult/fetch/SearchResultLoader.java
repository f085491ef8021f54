/*
 * Fetches the holiday packages that match the PackageSearchRequest given at construction. It
 * requests the same fields as PackageListLoader and parses each item with that class's
 * parsePackage. The response is an object whose data string holds the JSON array of packages.
 */
package com.jalrono.lib.packages.searchresult.fetch;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageSearchRequest;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultLoader extends AsyncTaskLoader<List<HolidayPackage>> {

    public static String TAG = SearchResultLoader.class.getSimpleName();

    private PackageSearchRequest searchRequest;

    public SearchResultLoader(Context context, PackageSearchRequest searchRequest) {
        super(context);

        this.searchRequest = searchRequest;
    }

    @Override
    public List<HolidayPackage> loadInBackground() {
        return fetchPackages();
    }

    public List<HolidayPackage> fetchPackages() {

        String url = PackageUrls.getPackageIdsUrl(PackageListLoader.responseFields, searchRequest);
        JSONObject response;
        try {
            response = HttpClient.getInstance().fetch(JSONObject.class, url, 2);
            // Results are used only when the exception key is present and false. A missing
            // exception key is treated as a failure.
            if (response != null && response.has("exception") && !response.getBoolean("exception")) {
                if (response.has("data")) {
                    String json = response.getString("data");
                    if (json != null) {
                        return parsePackages(json);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callers receive null on IOException, JSONException, a null response, a missing or true
        // exception flag, or missing data. They must check for it, unlike the empty list from
        // PackageListLoader.
        return null;
    }

    private List<HolidayPackage> parsePackages(String json) throws JSONException {
        List<HolidayPackage> holidayPackages = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        // One malformed element throws out of this loop, so fetchPackages discards the whole list
        // and returns null rather than skipping that element.
        for (int i = 0; i < count; i++) {
            HolidayPackage holidayPackage = PackageListLoader.parsePackage(jsonArray.getJSONObject(i));
            holidayPackages.add(holidayPackage);
        }
        return holidayPackages;
    }

}
