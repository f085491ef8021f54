/*
 * Fetches routes between two stations on a background thread and turns the JSON reply into either
 * a list of direct LocalTrain entries or a list of A2bLocalRoute entries with connecting legs and
 * via stations. loadRoutes builds the URL and reads the reply through CacheManager. Only when the
 * message field equals "success", ignoring case, does it pick a parser by the boolean direct
 * field. An IOException, a null reply, a non-success message or a JSONException inside either
 * parser gives null instead of a list.
 */
package com.jalrono.train.ixitrain.local.loader;

import android.content.Context;
import android.net.Uri;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.local.model.A2BLocalTrainInfo;
import com.jalrono.train.ixitrain.local.model.A2bLocalRoute;
import com.jalrono.train.ixitrain.local.model.LocalTrain;
import com.jalrono.train.ixitrain.local.model.LocalTrainResponseInterface;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for fetching all routes between origin and destination
 */
public class LocalRouteLoader extends AsyncTaskLoader<List<? extends LocalTrainResponseInterface>> {

    private static final String TAG = LocalRouteLoader.class.getSimpleName();

    private String origin;

    private String destination;

    private String travelDate;

    private String endTime;

    /**
     * travelDate and endTime go together: when travelDate is empty, neither is sent.
     */
    public LocalRouteLoader(Context context, String origin, String destination, String travelDate, String endTime) {
        super(context);
        this.origin = origin;
        this.destination = destination;
        this.travelDate = travelDate;
        this.endTime = endTime;
    }

    @Override
    public List<? extends LocalTrainResponseInterface> loadInBackground() {
        return loadRoutes();
    }

    public List<? extends LocalTrainResponseInterface> loadRoutes() {

        // Station codes are percent-encoded before they go into the URL; for example, a space
        // becomes %20.
        String url = TrainUrls.getLocalTrainsUrl(Uri.encode(origin), Uri.encode(destination));

        if (StringUtils.isNotEmpty(travelDate)) {
            // The time window is added as startTime and endTime query parameters, both taken from
            // this loader's fields.
            url += "&startTime=" + Uri.encode(travelDate) + "&endTime=" + Uri.encode(endTime);
        }

        List<? extends LocalTrainResponseInterface> routeList = null;

        try {
            // The reply is read as a JSONObject; a null reply leaves routeList null.
            JSONObject response = CacheManager.getInstance().get(JSONObject.class, url);
            if (response != null) {
                if (JsonUtils.getString(response, "message").equalsIgnoreCase("success")) {
                    // The direct flag chooses how the trains array is read: as plain trains when
                    // true, or as multi-leg routes when false.
                    if (JsonUtils.getBoolean(response, "direct")) {
                        routeList = parseDirectTrains(response);
                    } else {
                        routeList = parseRoutes(response);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return routeList;

    }

    /**
     * <p>
     * This function parses direct trains
     * </p>
     */
    private List<LocalTrain> parseDirectTrains(JSONObject response) {
        List<LocalTrain> trainList = null;
        try {
            JSONArray trainArray = response.getJSONArray("trains");
            int numTrains = trainArray.length();
            trainList = new ArrayList<LocalTrain>(numTrains);
            for (int i = 0; i < numTrains; i++) {
                JSONObject currentTrain = trainArray.getJSONObject(i);
                LocalTrain localTrain = new LocalTrain();
                localTrain.setTrainNo(currentTrain.getString("code"));
                localTrain.setName(currentTrain.getString("name"));
                localTrain.setArrive(currentTrain.getString("arrive"));
                localTrain.setDepart(currentTrain.getString("depart"));
                localTrain.setDays(currentTrain.getInt("days"));

                if (currentTrain.has("stops")) {
                    localTrain.setStops(JsonUtils.getIntegerOrDefault(currentTrain, "stops", 0));
                }

                if (currentTrain.has("duration")) {
                    localTrain.setDuration(JsonUtils.getStringOrDefault(currentTrain, "duration", ""));
                }

                trainList.add(localTrain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            trainList = null;
        }

        return trainList;
    }

    /**
     * This function parses a2b local routes
     */
    private List<A2bLocalRoute> parseRoutes(JSONObject response) {
        // An empty trains array returns null rather than an empty list. For each route, the
        // duration in minutes and the optional stop count are read. Its sub array then becomes the
        // legs and its via array the layover names, each set only when present and non-empty. A
        // JSONException anywhere discards the whole list.
        List<A2bLocalRoute> routeList = null;
        try {
            JSONArray routesArray = response.getJSONArray("trains");
            if (routesArray == null || routesArray.length() == 0) {
                return null;
            }
            routeList = new ArrayList<A2bLocalRoute>(routesArray.length());
            for (int i = 0; i < routesArray.length(); i++) {
                JSONObject routeObject = routesArray.getJSONObject(i);
                A2bLocalRoute route = new A2bLocalRoute();
                route.setDurationInMin(JsonUtils.getInteger(routeObject, "duration"));

                if (routeObject.has("noOfStops")) {
                    route.setStops(JsonUtils.getIntegerOrDefault(routeObject, "noOfStops", 0));
                }

                // Parsing train json array
                JSONArray trainArray = JsonUtils.getJsonArray(routeObject, "sub");
                if (trainArray != null && trainArray.length() > 0) {
                    // 5 is only a starting capacity; the list grows for longer sub or via arrays.
                    ArrayList<A2BLocalTrainInfo> infoList = new ArrayList<A2BLocalTrainInfo>(5);
                    for (int j = 0; j < trainArray.length(); j++) {
                        A2BLocalTrainInfo info = parseTrainInfo(trainArray.getJSONObject(j));
                        infoList.add(info);
                    }
                    route.setLocalTrainInfos(infoList);
                }

                // Parsing via
                JSONArray viaArray = JsonUtils.getJsonArray(routeObject, "via");

                if (viaArray != null && viaArray.length() > 0) {
                    ArrayList<String> viaList = new ArrayList<String>(5);
                    for (int j = 0; j < viaArray.length(); j++) {
                        String via = viaArray.getString(j);
                        viaList.add(via);
                    }

                    route.setLayovers(viaList);
                }

                routeList.add(route);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            routeList = null;
        }

        return routeList;
    }

    /**
     * <p>
     * This function parses a2b local train info
     * </p>
     */
    private A2BLocalTrainInfo parseTrainInfo(JSONObject trainInfoObject) {
        // Copies ten fields of one leg through JsonUtils getters: numeric origin and destination
        // ids, train name and code, arrive and depart times, and the names and codes of the
        // stations at both ends.
        A2BLocalTrainInfo info = new A2BLocalTrainInfo();
        info.setOid(JsonUtils.getInteger(trainInfoObject, "originId"));
        info.setDid(JsonUtils.getInteger(trainInfoObject, "destinationId"));
        info.setTrainName(JsonUtils.getString(trainInfoObject, "trainName"));
        info.setTrainCode(JsonUtils.getString(trainInfoObject, "trainCode"));
        info.setArriveTime(JsonUtils.getString(trainInfoObject, "arrive"));
        info.setDepartTime(JsonUtils.getString(trainInfoObject, "depart"));
        info.setDestName(JsonUtils.getString(trainInfoObject, "destName"));
        info.setOriginName(JsonUtils.getString(trainInfoObject, "originName"));
        info.setOriginCode(JsonUtils.getString(trainInfoObject, "originStationCode"));
        info.setDestCode(JsonUtils.getString(trainInfoObject, "destStationCode"));
        return info;
    }

}
