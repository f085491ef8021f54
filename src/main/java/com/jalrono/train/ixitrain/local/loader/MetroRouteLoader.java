package com.jalrono.train.ixitrain.local.loader;

import android.content.Context;
import android.net.Uri;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.local.model.LocalStation;
import com.jalrono.train.ixitrain.local.model.MetroRouteModel;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the metro routes between two stations. The result is null when the request or the parse
 * fails, or the answer is not a success.
 */
public class MetroRouteLoader extends AsyncTaskLoader<ArrayList<MetroRouteModel>> {

    private final String origin;

    private final String destination;

    public MetroRouteLoader(Context context, String origin, String destination) {
        super(context);
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public ArrayList<MetroRouteModel> loadInBackground() {
        try {
            JSONObject response = CacheManager.getInstance().get(JSONObject.class,
                    TrainUrls.getMetroRoutesUrl(Uri.encode(origin), Uri.encode(destination)));
            if (response == null || !"success".equalsIgnoreCase(JsonUtils.getString(response, "message"))) {
                return null;
            }
            JSONArray routes = response.getJSONArray("routes");
            ArrayList<MetroRouteModel> routeList = new ArrayList<>(routes.length());
            for (int i = 0; i < routes.length(); i++) {
                JSONObject routeObject = routes.getJSONObject(i);
                MetroRouteModel route = new MetroRouteModel();
                JSONArray stationArray = routeObject.getJSONArray("stations");
                List<LocalStation> stations = new ArrayList<>(stationArray.length());
                for (int j = 0; j < stationArray.length(); j++) {
                    LocalStation station = new LocalStation();
                    station.setCode(stationArray.getJSONObject(j).getString("code"));
                    station.setName(stationArray.getJSONObject(j).getString("name"));
                    stations.add(station);
                }
                route.setMetroStations(stations);
                JSONArray junctionArray = routeObject.getJSONArray("junctions");
                List<String> junctions = new ArrayList<>(junctionArray.length());
                for (int j = 0; j < junctionArray.length(); j++) {
                    junctions.add(junctionArray.getString(j));
                }
                route.setJunctionStations(junctions);
                route.setFare(JsonUtils.getIntegerOrDefault(routeObject, "fare", 0));
                route.setDuration(JsonUtils.getIntegerOrDefault(routeObject, "duration", 0));
                routeList.add(route);
            }
            return routeList;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
