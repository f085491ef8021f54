package com.jalrono.cabslib.search;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.CabSearchFilters;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Starts a cab search on the server: the providers serving the pickup, the cab filters and the
 * token under which their results are then polled.
 */
public class CabSearchEngine {

    /**
     * Returns null when the request fails or the answer holds no search.
     */
    public CabSearchFilters search(CabSearchRequest request) {
        try {
            JSONObject body = new JSONObject();
            body.put("productSubType", request.getProductType().getProductType());
            body.put("latitude", request.getLatitude());
            body.put("longitude", request.getLongitude());
            body.put("address", request.getAddress());
            body.put("destinationLatitude", request.getDestinationLatitude());
            body.put("destinationLongitude", request.getDestinationLongitude());
            String response = CacheManager.getInstance().request(String.class, CabUrls.getCabSearchUrl(),
                    CacheManager.RequestMethod.POST, body.toString());
            if (StringUtils.isNotEmpty(response)) {
                return new CabJsonParser().parseSearchResponse(response, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
