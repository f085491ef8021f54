/*
 * Downloads a JSON array of holiday packages from the features URL and turns each element into a
 * HolidayPackage. loadInBackground delegates to fetchPackages, which builds the URL from
 * responseFields, fetches the array through the shared HttpClient and hands it to parsePackages.
 * parsePackage is public and static so that SearchResultLoader can reuse the same field mapping. A
 * network failure or a null response gives an empty list, and an element that fails to parse is
 * dropped while the rest are kept.
 */
package com.jalrono.lib.packages.searchresult.fetch;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageDuration;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageListLoader extends AsyncTaskLoader<List<HolidayPackage>> {

    public static final String TAG = PackageListLoader.class.getSimpleName();

    /**
     * Field keys passed to PackageUrls when the request URL is built. SearchResultLoader passes
     * this same array, so both loaders request the keys that parsePackage reads. The array is
     * public, static and mutable, so a change made anywhere affects every later request from both
     * loaders.
     */
    public static String[] responseFields = new String[]{
            "du",
            "_oid",
            "t",
            "pim.iu",
            "pim.im",
            "ppr.p",
            "ph.sr",
            "c",
            "ht",
            "im",
            "issi",
            "iati",
            "pt",
            "dr"
    };

    public PackageListLoader(Context context) {
        super(context);
    }

    @Override
    public List<HolidayPackage> loadInBackground() {
        return fetchPackages();
    }

    public List<HolidayPackage> fetchPackages() {
        String url = PackageUrls.getFeaturesUrl(responseFields);
        JSONArray response = null;
        try {
            response = HttpClient.getInstance().fetch(JSONArray.class, url, 2);

            if (response != null) {
                return parsePackages(response);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on IOException or a null response, so callers get an empty list, never null.
        return Collections.emptyList();
    }

    private List<HolidayPackage> parsePackages(JSONArray response) {
        List<HolidayPackage> packages = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject packageJson = response.getJSONObject(i);
                // A JSONException from this element, including one thrown inside parsePackage,
                // skips only this element. For example, three elements where the second has a pim
                // entry without im yield a two-item list.
                packages.add(parsePackage(packageJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return packages;
    }

    /**
     * Only fields whose keys are present are filled, so an absent key leaves the HolidayPackage
     * default. Nested lookups use throwing getters, such as im and iu inside pim or p inside the
     * first ppr entry. A missing nested key therefore fails the whole package.
     */
    public static HolidayPackage parsePackage(JSONObject packageJson) throws JSONException {

        HolidayPackage holidayPackage = new HolidayPackage();
        if (packageJson.has("_id")) {
            holidayPackage.setId(packageJson.getString("_id"));
        }
        if (packageJson.has("_oid")) {
            holidayPackage.setOid(packageJson.getLong("_oid"));
        }
        if (packageJson.has("t")) {
            holidayPackage.setTitle(packageJson.getString("t"));
        }
        if (packageJson.has("pim")) {
            JSONArray imageArray = packageJson
                    .getJSONArray("pim");
            boolean isDefault = false;
            // Each image overwrites the thumbnail URL, and the loop stops at the first image
            // flagged im true. If no image is flagged, the last image's URL is kept. For example,
            // [{im:false,iu:a},{im:true,iu:b},{im:false,iu:c}] gives b.
            for (int j = 0; j < imageArray.length(); j++) {
                isDefault = imageArray.getJSONObject(j)
                        .getBoolean("im");
                holidayPackage.setMainThumbUrl(imageArray.getJSONObject(j)
                        .getString("iu"));
                if (isDefault) {
                    break;
                }
            }
        }
        if (packageJson.has("du")) {
            PackageDuration duration = new PackageDuration();
            JSONObject durationJson = packageJson
                    .getJSONObject("du");
            if (durationJson.has("numDays")) {
                duration.setNumDays((durationJson
                        .getInt("numDays")));
            }
            if (durationJson.has("numNights")) {
                duration.setNumNights((durationJson
                        .getInt("numNights")));
            }
            holidayPackage.setPackageDuration(duration);
        }

        if (packageJson.has("pt")) {
            List<String> pinnedThemes = new ArrayList<>();
            JSONArray pinnedThemeOids = packageJson.getJSONArray("pt");
            for (int i = 0; i < pinnedThemeOids.length(); i++) {
                pinnedThemes.add(pinnedThemeOids.getString(i));
            }
            holidayPackage.setHolidayThemes(pinnedThemes);
        }

        // The price comes from the first ppr entry's p. dr is a fallback used whenever that leaves
        // 0: ppr absent, ppr empty, or a first price of 0. For example, ppr [{p:0}] with dr 4500
        // sets 4500, and with no dr the rate stays 0.
        long packageFinalPrice = 0;

        if (packageJson.has("ppr")) {

            JSONArray paxTypeRateElements = packageJson
                    .getJSONArray("ppr");
            if (paxTypeRateElements.length() > 0) {
                packageFinalPrice = paxTypeRateElements.getJSONObject(0)
                        .getLong("p");
            }

        }
        if ((packageJson.has("dr") && packageFinalPrice == 0)) {
            packageFinalPrice = packageJson.getLong("dr");
        }
        holidayPackage.setDisplayRates(packageFinalPrice);


        if (packageJson.has("ph")) {

            JSONArray hotelArray = packageJson
                    .getJSONArray("ph");
            if (hotelArray != null) {
                // Keeps the highest sr among the hotels and ignores hotels without sr. An empty
                // array, or one with no ratings, stores 0.
                int propertyRating = 0;
                for (int j = 0; j < hotelArray.length(); j++) {
                    if (hotelArray.getJSONObject(j).has("sr")) {
                        int ratingInt = hotelArray.getJSONObject(j)
                                .getInt("sr");
                        if (ratingInt > propertyRating) {
                            propertyRating = ratingInt;
                        }
                    }
                }
                holidayPackage.setMaxRatedHotel(propertyRating);
            }
        }
        //Package categories
        if (packageJson.has("c")) {

            List<String> categories = new ArrayList<>();
            JSONArray categoryArray = packageJson
                    .getJSONArray("c");
            if (categoryArray != null) {
                for (int j = 0; j < categoryArray.length(); j++) {
                    categories.add(categoryArray.getString(j));
                }
            }
            holidayPackage.setCategories(categories);
        }

        if (packageJson.has("issi")) {
            holidayPackage.setSimilarPackageItinerary(packageJson.getBoolean("issi"));
        }

        if (packageJson.has("im")) {
            holidayPackage.setContainsFlight(packageJson.getBoolean("im"));
        }

        return holidayPackage;
    }
}
