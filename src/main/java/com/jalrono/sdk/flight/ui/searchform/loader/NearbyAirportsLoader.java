/*
 * Builds a list of airports near the device's last known location. The coordinates go into a
 * nearby-locations URL, and each entry of the response's "r" array becomes an Airport. Each
 * airport code is then looked up in the local travel database to fill in its name and city. A
 * missing location, an empty body, an absent or empty "r" array, or a network or JSON error all
 * give a null list rather than an empty one.
 */
package com.jalrono.sdk.flight.ui.searchform.loader;

import android.content.Context;
import android.location.Location;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.AirportDetail;
import com.jalrono.sdk.flight.base.util.LocationHelper;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class NearbyAirportsLoader extends androidx.loader.content.AsyncTaskLoader<List<Airport>> {

    public NearbyAirportsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Airport> loadInBackground() {
        return loadNearbyAirports();
    }

    public List<Airport> loadNearbyAirports() {
        List<Airport> response = null;
        // With no last known location there is nothing to query, so the method returns null
        // without any network call.
        Location location = LocationHelper.getInstance(getContext()).getLastLocation();
        if (location == null) {
            return null;
        }

        String url = FlightUrlBuilder.buildNearbyLocationsUrl(getContext(), location.getLatitude(), location.getLongitude());
        try {
            String greenLabelResponse = NetworkClient.getInstance().fetch(String.class, url);
            if(!StringUtils.isNotNullOrEmpty(greenLabelResponse)){
                return response;
            }

            JSONObject jsonObject = new JSONObject(greenLabelResponse);
            if(!JsonUtils.hasValue(jsonObject, "r")) return response;
            JSONArray jsonArray = JsonUtils.optJSONArray(jsonObject, "r");
            // An empty array also returns null, so this method never returns an empty list.
            if(jsonArray.length() <= 0) return response;
            response = new ArrayList<>();
            for( int i = 0;i < jsonArray.length(); i++){
                // Each element is cast to a JSONObject; an element that parseAirport rejects is
                // added to the list as null.
                response.add(parseAirport((JSONObject) jsonArray.get(i)));
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Airport parseAirport(JSONObject book) {
        // An entry with no "c" code yields null.
        if (!JsonUtils.hasValue(book, "c")) return null;
        try {
            Airport airport = new Airport();
            airport.setCode(JsonUtils.optString(book, "c"));
            // The first AirportDetail row with a matching code supplies the name and city. When no
            // row matches, the airport keeps only its code. A database error yields null.
            AirportDetail detail = TravelDatabaseHelper.getInstance(getContext()).getAirportDetailDao().queryBuilder()
                    .where().eq("code", airport.getCode())
                    .queryForFirst();
            if(detail != null){
                airport.setName(detail.getName());
                airport.setCity(detail.getCity());
            }
            return airport;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
