/*
 * Loads one provider's fare estimate for a booking draft as a background loader. fetchFareEstimate
 * POSTs the trip coordinates, product sub-type, draft fields and a one-element provider id array,
 * adding the stored access token for that provider when one exists. parseFareEstimate then scans
 * "fareEstimateResponses" for the entry whose "displayName" equals the draft's search id, ignoring
 * case, and parses only that entry. The result is null when the body is empty, no entry matches or
 * a JSON or IO error occurs.
 */
package com.jalrono.cabslib.search.task;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.CabsContextHolder;
import com.jalrono.cabslib.booking.models.BookingDraft;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.search.CabJsonParser;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FareEstimateLoader extends AsyncTaskLoader<FareEstimate> {

    private BookingDraft request;

    public FareEstimateLoader(Context context, BookingDraft request) {
        super(context);
        this.request = request;
    }

    @Override
    public FareEstimate loadInBackground() {
        return fetchFareEstimate();
    }

    public FareEstimate fetchFareEstimate() {

        FareEstimate parsedResponse = null;

        String url = CabUrls.getRideEstimateDetailsUrl();
        JSONObject requestJson = new JSONObject();

        try {

            // Every getter chain here must be non-null; a null product type or address throws
            // NullPointerException, which neither catch block handles.
            requestJson.put("productSubType", this.request.getProductType().getProductType());
            requestJson.put("sourceLatitude", this.request.getPickupAddress().getLatitude());
            requestJson.put("sourceLongitude", this.request.getPickupAddress().getLongitude());
            requestJson.put("destinationLatitude", this.request.getDropAddress().getLatitude());
            requestJson.put("destinationLongitude", this.request.getDropAddress().getLongitude());
            // The search id is sent as "displayName" and is the same value parseFareEstimate later
            // matches against each response entry.
            requestJson.put("displayName", request.getSearchId());
            requestJson.put("typeId", request.getCategoryName());
            requestJson.put("seats", this.request.getResultPosition());
            // The token is looked up twice, once to check it exists and once to read its value;
            // with no token stored, the request is sent without "accessToken".
            if (AuthTokenManager.getInstance(
                    CabsContextHolder.getInstance().getContext()).getAccessToken(this.request.getProviderId())
                        != null) {
                requestJson.put("accessToken", AuthTokenManager.getInstance(
                        CabsContextHolder.getInstance().getContext()).getAccessToken(this.request.getProviderId())
                        .getAccessTokenValue());
            }

            JSONArray providerIdArray = new JSONArray();
            providerIdArray.put(this.request.getProviderId());
            requestJson.put("providerIds", providerIdArray);

            // POSTs the JSON body with an empty int array as the last argument, unlike the
            // one-element arrays used elsewhere in this package.
            String response = CacheManager.getInstance().request(String.class, url,
                    CacheManager.RequestMethod.POST, requestJson.toString(), new int[0]);

            if (StringUtils.isNotEmpty(response)) {
                parsedResponse = parseFareEstimate(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parsedResponse;
    }

    private FareEstimate parseFareEstimate(String responseString) {
        FareEstimate estimate = null;
        try {
            JSONObject response = new JSONObject(responseString);
            if (JsonUtils.hasValue(response, "data")) {
                JSONObject data = response.getJSONObject("data");
                if (JsonUtils.hasValue(data, "fareEstimateResponses")) {
                    JSONArray array = data.getJSONArray("fareEstimateResponses");
                    if (array != null) {
                        if (array.length() > 0) {
                            // fetch the matching estimate(as per display name)
                            JSONObject estimateObject = null;
                            int i = 0;
                            // Stops at the first match, leaving i at that entry; entries with no
                            // or empty "displayName" are passed over.
                            while (i < array.length()) {
                                estimateObject = array.getJSONObject(i);
                                if (JsonUtils.hasValue(estimateObject, "displayName")) {
                                    String displayName = estimateObject.getString("displayName");
                                    if (StringUtils.isNotEmpty(displayName)) {
                                        if (displayName.equalsIgnoreCase(request.getSearchId())) {
                                            break;
                                        }
                                    }
                                }
                                i++;
                            }
                            // no estimate matched the display name
                            if (i >= array.length()) {
                                estimateObject = null;
                            }
                            estimate = parseEstimateObject(estimateObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return estimate;
    }

    /**
     * A null entry, meaning no match, gives a null estimate without calling the parser.
     */
    private FareEstimate parseEstimateObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            return CabJsonParser.parseFareEstimate(jsonObject);
        }
        return null;
    }
}
