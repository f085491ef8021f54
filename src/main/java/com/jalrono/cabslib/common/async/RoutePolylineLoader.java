/*
 * Fetches directions between an origin and a destination, optionally through waypoints, and
 * returns the first route's overview polyline string. loadInBackground runs loadRoute, which picks
 * the URL, fetches the reply through CacheManager and passes a non-empty body to parsePolyline. An
 * empty reply, an I/O failure or JSON without the expected keys gives null.
 */
package com.jalrono.cabslib.common.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.booking.models.WayPoint;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoutePolylineLoader extends AsyncTaskLoader<String> {

    private double originLat;
    private double originLng;
    private double destLat;
    private double destLng;

    /**
     * Left null by the four-coordinate constructor; a null list and an empty list both select the
     * plain directions URL.
     */
    private List<WayPoint> waypoints;

    public RoutePolylineLoader(Context context, double originLat, double originLng, double destLat, double destLng) {
        super(context);
        this.originLat = originLat;
        this.originLng = originLng;
        this.destLat = destLat;
        this.destLng = destLng;
    }

    public RoutePolylineLoader(Context context, double originLat, double originLng, double destLat, double destLng,
            List<WayPoint> waypoints) {
        super(context);
        this.originLat = originLat;
        this.originLng = originLng;
        this.destLat = destLat;
        this.destLng = destLng;
        this.waypoints = waypoints;
    }

    @Override
    public String loadInBackground() {
        return loadRoute();
    }

    public String loadRoute() {
        try {
            String url = waypoints != null && waypoints.size() > 0 ? CabUrls.getDirectionsWithWaypointsUrl(originLat,
                    originLng, destLat, destLng, waypoints) : CabUrls.getDirectionsUrl(originLat, originLng, destLat,
                    destLng);
            String data = CacheManager.getInstance().fetch(String.class, url);
            if (StringUtils.isNotEmpty(data)) {
                return parsePolyline(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String parsePolyline(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "routes" key, or a first entry without "overview_polyline", throws
            // JSONException and ends in null; an empty array also gives null.
            JSONArray jsonArray = jsonObject.getJSONArray("routes");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first route is used; any further routes in the array are ignored.
                JSONObject object = jsonArray.getJSONObject(0);
                JSONObject polylineObj = object.getJSONObject("overview_polyline");
                if (polylineObj != null) {
                    // The encoded points string is returned as received, without being decoded
                    // into coordinates.
                    return polylineObj.getString("points");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
