/*
 * Fetches the routes between an origin and a destination in the background and turns the JSON
 * reply into an A2BResponse. loadInBackground delegates to fetchRoutes, which builds the URL from
 * the two constructor arguments, reads the body through CacheManager, and hands the nested parts
 * to the private parsers. parseOrigin and parseDestination read the two cities, and parseRoutes
 * reads each route, calling parseSubRoutes, which calls parseCarriers. A JSONException from any
 * parser propagates up to fetchRoutes, so a single malformed piece makes the loader deliver null
 * rather than a partial response.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.A2BData;
import com.jalrono.train.ixitrain.model.A2BResponse;
import com.jalrono.train.ixitrain.model.Carrier;
import com.jalrono.train.ixitrain.model.CityInfo;
import com.jalrono.train.ixitrain.model.Route;
import com.jalrono.train.ixitrain.model.SubRoute;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A2BRouteLoader extends AsyncTaskLoader<A2BResponse> {

    public static final String TAG = A2BRouteLoader.class.getSimpleName();

    /**
     * Assigned by fetchRoutes before the exception flag is checked, so after a load that ends in
     * null it may still hold a response with no data set; the loader's result is the return value,
     * not this field.
     */
    private A2BResponse a2BResponse;

    private String origin;
    private String destination;

    /**
     * Origin and destination are kept as given and are only used to build the request URL.
     */
    public A2BRouteLoader(Context context, String origin, String destination) {
        super(context);
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public A2BResponse loadInBackground() {
        return fetchRoutes();
    }

    /**
     * Returns a filled A2BResponse, or null in any of these cases: the body is empty, the reply
     * has exception set to true, a required key is missing or has the wrong type (JSONException),
     * or the read throws IOException. It is public and runs the read on the calling thread.
     */
    public A2BResponse fetchRoutes() {
        String url = TrainUrls.getA2bUrl(origin, destination);
        try {
            String response = CacheManager.getInstance().get(String.class, url, 1);
            if (StringUtils.isNotEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                a2BResponse = new A2BResponse();
                // The exception flag is required, and a reply without it throws and ends in null.
                // When the flag is true the method returns null instead of an object carrying the
                // flag.
                a2BResponse.setException(jsonObject.getBoolean("exception"));
                if (a2BResponse.isException()) {
                    return null;
                }
                JSONObject dataJsonObject;
                // The data object is required; getJSONObject throws when it is absent, which also
                // leads to null.
                if ((dataJsonObject = jsonObject.getJSONObject("data")) != null) {
                    A2BData a2BData = new A2BData();

                    // Origin, destination and routes are optional inside data. A missing one
                    // leaves that field of A2BData unset, and an empty routes array is treated the
                    // same way.
                    if (dataJsonObject.has("origin")) {
                        a2BData.setOrigin(parseOrigin(dataJsonObject));
                    }
                    if (dataJsonObject.has("dest")) {
                        a2BData.setDestination(parseDestination(dataJsonObject));
                    }
                    if (dataJsonObject.has("routes")) {
                        JSONArray routesJsonArray;
                        if ((routesJsonArray = dataJsonObject.getJSONArray("routes")) != null
                                && routesJsonArray.length() > 0) {
                            a2BData.setRoutes(parseRoutes(routesJsonArray));
                        }
                    }
                    a2BResponse.setA2bData(a2BData);
                    return a2BResponse;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one Route per array element, in array order. Each element must carry sub, modes, via,
     * td and tp, and a single missing key throws and discards the whole response. An empty sub
     * array leaves the route's sub-routes unset, while empty modes or via arrays give empty lists.
     */
    private List<Route> parseRoutes(JSONArray jsonArray) throws JSONException {
        int count = jsonArray.length();
        List<Route> list = new ArrayList<Route>(count);
        for (int loop = 0; loop < count; loop++) {
            JSONObject jsonObject = jsonArray.getJSONObject(loop);
            Route route = new Route();

            JSONArray subRoutesJsonArray;
            if ((subRoutesJsonArray = jsonObject.getJSONArray("sub")) != null
                    && subRoutesJsonArray.length() > 0) {
                List<SubRoute> subRoutes = parseSubRoutes(subRoutesJsonArray);
                route.setSubRoutes(subRoutes);
            }
            JSONArray modesJsonArray = jsonObject.getJSONArray("modes");
            int len = modesJsonArray.length();
            List<String> modes = new ArrayList<String>(len);
            for (int looper = 0; looper < len; looper++) {
                modes.add(modesJsonArray.getString(looper));
            }
            route.setModes(modes);

            JSONArray viaJsonArray = jsonObject.getJSONArray("via");
            len = viaJsonArray.length();
            List<String> via = new ArrayList<String>(len);
            for (int looper = 0; looper < len; looper++) {
                via.add(viaJsonArray.getString(looper));
            }
            route.setVia(via);
            // td and tp are read as longs, so a fractional JSON value is truncated; for example,
            // 12.9 becomes 12.
            route.setTotalDistance(jsonObject.getLong("td"));
            route.setTotalPrice(jsonObject.getLong("tp"));
            list.add(route);
        }
        return list;
    }

    /**
     * Maps each sub-route object, in order, to a SubRoute holding its origin and destination ids
     * and names, mode, fastest carrier, price, time and carriers. All of these keys are required,
     * and carriers is only parsed when the array is non-empty.
     */
    private List<SubRoute> parseSubRoutes(JSONArray subRoutesJsonArray) throws JSONException {
        int count = subRoutesJsonArray.length();
        List<SubRoute> list = new ArrayList<SubRoute>(count);
        for (int loop = 0; loop < count; loop++) {
            SubRoute subRoute = new SubRoute();
            JSONObject jsonObject = subRoutesJsonArray.getJSONObject(loop);

            subRoute.setOid(jsonObject.getLong("oid"));
            subRoute.setDid(jsonObject.getLong("did"));
            subRoute.setOriginName(jsonObject.getString("on"));
            subRoute.setDestinationName(jsonObject.getString("dn"));
            jsonObject.getString("m");
            subRoute.setMode(jsonObject.getString("m"));
            subRoute.setFastestCarrier(jsonObject.getString("fc"));
            JSONArray carriersJsonArray;
            if ((carriersJsonArray = jsonObject.getJSONArray("carriers")) != null
                    && carriersJsonArray.length() > 0) {
                subRoute.setCarriers(parseCarriers(carriersJsonArray));
            }
            subRoute.setPrice(jsonObject.getLong("p"));
            subRoute.setTime(jsonObject.getLong("t"));
            list.add(subRoute);
        }
        return list;
    }

    /**
     * Copies seven string fields from each carrier entry. Every one of dc, oc, dur, arr, cn, dep
     * and cc must be present, and getString returns numeric values in their string form.
     */
    private List<Carrier> parseCarriers(JSONArray carriersJsonArray) throws JSONException {
        int count = carriersJsonArray.length();
        List<Carrier> list = new ArrayList<Carrier>(count);
        for (int loop = 0; loop < count; loop++) {
            JSONObject jsonObject = carriersJsonArray.getJSONObject(loop);
            Carrier carrier = new Carrier();
            carrier.setDestinationCode(jsonObject.getString("dc"));
            carrier.setOriginCode(jsonObject.getString("oc"));
            carrier.setDuration(jsonObject.getString("dur"));
            carrier.setArr(jsonObject.getString("arr"));
            carrier.setCarrierName(jsonObject.getString("cn"));
            carrier.setDep(jsonObject.getString("dep"));
            carrier.setCarrierCode(jsonObject.getString("cc"));
            list.add(carrier);
        }
        return list;
    }

    /**
     * Reads the dest object inside data. id, name, lat, lng, st and co are all required, and lat
     * and lng are read as doubles.
     */
    private CityInfo parseDestination(JSONObject dataJsonObject) throws JSONException {
        CityInfo destCity = new CityInfo();
        JSONObject destinationJsonObject;
        destinationJsonObject = dataJsonObject.getJSONObject("dest");
        destCity.setId(destinationJsonObject.getLong("id"));
        destCity.setName(destinationJsonObject.getString("name"));
        destCity.setLatitude(destinationJsonObject.getDouble("lat"));
        destCity.setLongitude(destinationJsonObject.getDouble("lng"));
        destCity.setState(destinationJsonObject.getString("st"));
        destCity.setCountry(destinationJsonObject.getString("co"));
        return destCity;
    }

    /**
     * Uses the same layout and required keys as parseDestination, read from the origin object
     * instead.
     */
    private CityInfo parseOrigin(JSONObject dataJsonObject) throws JSONException {
        CityInfo originCity = new CityInfo();
        JSONObject originJsonObject = dataJsonObject.getJSONObject("origin");
        originCity.setId(originJsonObject.getLong("id"));
        originCity.setName(originJsonObject.getString("name"));
        originCity.setLatitude(originJsonObject.getDouble("lat"));
        originCity.setLongitude(originJsonObject.getDouble("lng"));
        originCity.setState(originJsonObject.getString("st"));
        originCity.setCountry(originJsonObject.getString("co"));
        return originCity;
    }

}
