/*
 * Fetches place autocomplete predictions for typed text around a point and returns a Result
 * holding either the filtered list of GooglePlace suggestions or the failure. loadInBackground
 * builds the URL from the text, centre, radius and strict-bound flag, fetches JSON and hands it to
 * parseResponse. Parsing first maps the response status to an error, then keeps only predictions
 * that have both display texts and at least one wanted place type.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.GooglePlace;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlacesLoader extends AsyncTaskLoader<Result<List<GooglePlace>>> {

    public static final String TAG = GooglePlacesLoader.class.getSimpleName();

    /**
     * These codes travel in ResultException so a caller can tell an empty search (800) and a
     * rejected request (801) apart from other failures.
     */
    public static final int ERROR_CODE_ZERO_RESULT = 800;

    public static final int ERROR_CODE_INVALID_REQUEST = 801;

    private String inputText;

    private double latitude;

    private double longitude;

    private int radiusInMeter;

    private boolean strictBound;

    /**
     * strictBound is a boxed Boolean unboxed into the primitive field, so passing null throws
     * NullPointerException in the constructor.
     */
    public GooglePlacesLoader(Context context, String inputText, double latitude, double longitude, int radiusInMeter, Boolean strictBound) {
        super(context);
        this.inputText = inputText;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radiusInMeter = radiusInMeter;
        this.strictBound = strictBound;
    }

    @Override
    public Result<List<GooglePlace>> loadInBackground() {
        try {
            String url = UrlBuilder.getGooglePlacesAutoCompleteUrl(inputText, latitude, longitude, radiusInMeter, strictBound);
            JSONObject object = HttpClient.getInstance().fetch(JSONObject.class, url);

            if (object != null) {
                return new Result<List<GooglePlace>>(parseResponse(object));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Result<List<GooglePlace>>(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<List<GooglePlace>>(e);
        }
        return new Result<List<GooglePlace>>(new Exception());
    }

    private List<GooglePlace> parseResponse(JSONObject object) throws Exception {
        // Types that qualify a prediction; one match is enough, whatever else its types array
        // holds.
        List<String> neededPlaceTypes = Arrays.asList("administrative_area_level_3", "administrative_area_level_4", "administrative_area_level_5", "establishment", "point_of_interest", "route", "sublocality", "sublocality_level_1", "sublocality_level_2", "sublocality_level_3", "sublocality_level_4", "sublocality_level_5", "premise", "subpremise", "transit_station");
        List<GooglePlace> result = new ArrayList<GooglePlace>();
        String status = object.getString("status");
        // Status checks run before any prediction is read, comparing without regard to case:
        // ZERO_RESULTS gives code 800, REQUEST_DENIED or INVALID_REQUEST gives 801, and any other
        // non-OK status gives a plain Exception.
        if ("ZERO_RESULTS".equalsIgnoreCase(status)) {
            throw new ResultException(ERROR_CODE_ZERO_RESULT, status);
        } else if ("REQUEST_DENIED".equalsIgnoreCase(status) || "INVALID_REQUEST".equalsIgnoreCase(status)) {
            throw new ResultException(ERROR_CODE_INVALID_REQUEST, status);
        } else if (!"OK".equalsIgnoreCase(status)) {
            throw new Exception("Something went Wrong:" + status);
        }

        JSONArray predictions = object.getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject jsonObject = predictions.getJSONObject(i);
            String id = jsonObject.getString("place_id");
            JSONObject formatting = jsonObject.getJSONObject("structured_formatting");
            // Predictions lacking main_text or secondary_text are skipped silently, while a
            // missing place_id or structured_formatting throws and fails the whole load.
            if (JsonUtils.has(formatting, "main_text") && JsonUtils.has(formatting, "secondary_text")) {
                String title = formatting.getString("main_text");
                String subtitle = formatting.getString("secondary_text");

                // keep only predictions having at least one of the needed place types
                Set<String> types = new HashSet<String>();
                boolean neededPlace = false;
                JSONArray array = jsonObject.getJSONArray("types");
                for (int j = 0; j < array.length(); j++) {
                    String type = (String) array.get(j);
                    if (neededPlace == false && neededPlaceTypes.contains(type)) {
                        neededPlace = true;
                    }
                    types.add(type);
                }

                // For types ["locality", "political"] nothing matches, so the prediction is
                // dropped; for ["route", "geocode"] "route" matches, and the place is kept with
                // both types in its set.
                if (neededPlace) {
                    GooglePlace googlePlace = new GooglePlace(id, title, subtitle, types);
                    result.add(googlePlace);
                }
            }
        }

        return result;
    }
}
