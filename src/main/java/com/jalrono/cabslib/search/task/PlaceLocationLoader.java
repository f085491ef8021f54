/*
 * Finds latitude and longitude for a PlacesEntity by address, trying three sources in turn. The
 * platform Geocoder runs first and its top match is used. If it finds nothing or throws
 * IOException, the geocode URL is fetched over HTTP and the first result's location is read. If
 * that reply's status is not "Ok" or its results are empty, resolvePlaceById looks the place up by
 * its place id. Coordinates are written into the same place object, which is returned; a null
 * place or null address gives null.
 */
package com.jalrono.cabslib.search.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceLocationLoader extends AsyncTaskLoader<PlacesEntity> {

    public static final String logTag = PlaceLocationLoader.class.getSimpleName();

    private Context context;

    private PlacesEntity place;

    public PlaceLocationLoader(Context context, PlacesEntity place) {
        super(context);
        this.context = context;
        this.place = place;
    }

    @Override
    public PlacesEntity loadInBackground() {
        return resolvePlace();
    }

    public PlacesEntity resolvePlace() {

        PlacesEntity entity = null;
        // A null place or null address skips every lookup and returns null.
        if (place != null && place.getAddress() != null) {

            String url = null;
            if (place != null && place.getAddress() != null) {
                url = CabUrls.getGeocodeAddressUrl(place.getAddress());
            }

            Geocoder geocoder = new Geocoder(context);
            try {
                // Asks for up to 5 matches but uses only the first.
                List<Address> addressList = geocoder.getFromLocationName(place.getAddress(), 5);

                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);

                    place.setLatitude(address.getLatitude());
                    place.setLongitude(address.getLongitude());

                    // Returns at once, so neither HTTP lookup runs when the Geocoder succeeds.
                    return place;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String response = null;
                response = CacheManager.getInstance().fetch(String.class, url, 1);

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = JsonUtils.getStringValue(jsonObject, "status");
                        if (status.equalsIgnoreCase("Ok")) {
                            // A status of "Ok" with no "results" key leaves entity null and does
                            // not try the place-id lookup.
                            if (JsonUtils.hasValue(jsonObject, "results")) {
                                JSONArray results = JsonUtils.getJsonArrayValue(jsonObject, "results");
                                if (results.length() > 0) {
                                    /**
                                     * this implementation only fetches the top
                                     * result
                                     */
                                    if (place == null) {
                                        place = new PlacesEntity();
                                        place.setAddress(JsonUtils.getStringValue(jsonObject,
                                                "formatted_address"));
                                    }
                                    // Reads results[0].geometry.location; a missing key throws
                                    // JSONException, which is caught below and leaves entity null.
                                    JSONObject result = results.getJSONObject(0);
                                    JSONObject geometry = result.getJSONObject("geometry");
                                    JSONObject location = geometry.getJSONObject("location");
                                    place.setLatitude(JsonUtils.getDoubleValue(location, "lat"));
                                    place.setLongitude(JsonUtils.getDoubleValue(location, "lng"));

                                    entity = place;
                                } else {
                                    entity = resolvePlaceById();
                                }
                            }
                        } else {
                            entity = resolvePlaceById();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    /**
     * Falls back to a place-details lookup and needs a place id; without one it returns null.
     */
    private PlacesEntity resolvePlaceById() {
        if (place == null || place.getPlaceId() == null) {
            return null;
        }

        String url = CabUrls.getPlaceDetailsUrl(place.getPlaceId());
        try {
            String response = null;
            response = CacheManager.getInstance().fetch(String.class, url, 1);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = JsonUtils.getStringValue(jsonObject, "status");
                    if (status.equalsIgnoreCase("Ok")) {
                        // Coordinates change only when "result" is present.
                        JSONObject result = JsonUtils.getJsonObjectValue(jsonObject, "result");
                        if (result != null) {
                            if (place == null) {
                                place = new PlacesEntity();
                                place.setAddress(JsonUtils.getStringValue(result, "formatted_address"));
                            }
                            JSONObject geometry = result.getJSONObject("geometry");
                            JSONObject location = geometry.getJSONObject("location");
                            place.setLatitude(JsonUtils.getDoubleValue(location, "lat"));
                            place.setLongitude(JsonUtils.getDoubleValue(location, "lng"));
                        }
                        // Any "Ok" reply returns the place, even when "result" is missing and the
                        // coordinates were left unchanged.
                        return place;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
