/*
 * Builds request URLs as plain strings, for the cab backend (host from NetworkUtils.getBaseUrl())
 * and for the maps web services (host from getMapsBaseUrl). Every method is static and keeps no
 * state, and each call reads the host again, so a host change applies to the next URL built. The
 * booking, cancel, book and redirect URLs carry the tracker's attribution code as ixi_src, read at
 * call time. Only the autocomplete term is percent-encoded. The other arguments are joined in as
 * given, and several builders then just swap spaces for %20.
 */
package com.jalrono.cabslib.common.helpers;

import android.net.Uri;
import android.text.TextUtils;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.WayPoint;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class CabUrls {

	public static String getCabSearchUrl() {
		return NetworkUtils.getBaseUrl() + "/api/v2/cabs/search";
	}

    /**
     * The maps web services' host. A setting, the system property trainapp.maps_url, points the
     * secure services elsewhere; the directions service is reached in plain http.
     */
    public static String getMapsBaseUrl() {
        // With the property unset, the default host is used. It has no trailing slash, so the
        // callers' paths that start with "/maps/api" join without a doubled slash.
        return System.getProperty("trainapp.maps_url", "https://maps.googleapis.com");
    }

    public static String getPlaceAutocompleteUrl(String term, Double lat, Double lng) {
        StringBuilder url = new StringBuilder();
        // The input goes first, so every later parameter can be added with a leading '&'.
        url.append(getMapsBaseUrl() + "/maps/api/place/autocomplete/json?input=");
        url.append(Uri.encode(term));
        url.append("&key=YOUR_GOOGLE_API_KEY");
        // The location bias needs both coordinates. If either is null, both are dropped along with
        // the 50000 radius. Doubles 28.6 and 77.2 give "location=28.6,77.2".
        if (lat != null && lng != null) {
            url.append("&location=");
            url.append(lat + "," + lng);
            url.append("&radius=50000");
        }
        // The term is percent-encoded, so
        // "new delhi" becomes "new%20delhi".
        return url.toString().replaceAll(" ", "%20");
    }

    public static String getGeocodeAddressUrl(String pid) {
        // The pid goes in without encoding. Afterwards only spaces are rewritten, so "MG Road"
        // becomes "MG%20Road" and no other character is escaped.
        String url = getMapsBaseUrl() + "/maps/api/geocode/json?address=" + pid + "&key=YOUR_GOOGLE_API_KEY";
        return url.replaceAll(" ", "%20");
    }

    public static String getReverseGeocodeUrl(double lat, double lng) {
        // Double's string form is used, so 12.9 and 77.6 give "12.9,77.6", while a tiny value such
        // as 0.0001 prints as "1.0E-4". No spaces can appear, so the replace changes nothing here.
        String url = getMapsBaseUrl() + "/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key=YOUR_GOOGLE_API_KEY";
        return url.replaceAll(" ", "%20");
    }

    public static String getPlaceDetailsUrl(String pid) {
        String url = getMapsBaseUrl() + "/maps/api/place/details/json?placeid=" + pid + "&key=YOUR_GOOGLE_API_KEY";
        return url.replaceAll(" ", "%20");
    }

    public static String getUserBookingsUrl(int skip, int limit) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/user/booking");
        // skip and limit page through bookings. For example, skip=20&limit=10 asks for the third
        // page of ten.
        url.append("?skip=").append(skip).append("&limit=").append(limit);
        return url.toString();
    }

    public static String getBookingUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/booking");
        // The attribution code is fetched from the tracker singleton on every call and appended
        // unencoded. A null code becomes the text "null".
        String attributionCode = JalronoTracker.getInstance().getAttributionCode();
        url.append("?ixi_src=" + attributionCode);
        return url.toString();
    }

    public static String getPollUrl(String searchToken, String providerIds) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/poll");
        // The token and providerIds go in verbatim, so providerIds must already be comma-joined.
        // This hits the v2 poll path, while getPollWithProvidersUrl joins a set and hits v1.
        url.append("?searchToken=" + searchToken);
        url.append("&providers=" + providerIds);
        return url.toString();
    }

    public static String getCancelUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/cancel");
        String attributionCode = JalronoTracker.getInstance().getAttributionCode();
        url.append("?ixi_src=" + attributionCode);
        return url.toString();
    }

    public static String getBookUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/book");
        String attributionCode = JalronoTracker.getInstance().getAttributionCode();
        url.append("?ixi_src=" + attributionCode);
        return url.toString();
    }

    public static String getBookingStatusUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/booking/status");
        return url.toString();
    }

    public static String getStatusUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cabs/status");
        return url.toString();
    }

    public static String getNearbyPlacesUrl(Double lat, Double lng, String keys) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/rest/content/namedentity/nearby/categoriedNamedEntity?");
        // The type filter is written pre-encoded: three categories separated by %2C commas, with
        // '+' standing for spaces.
        url.append("type=Airport%2CTrain+Station%2CPlaces+To+Visit");
        url.append("&limit=3");
        url.append("&radiusInKm=20");
        url.append("&sortby=po");
        url.append("&keys=" + keys);
        // Longitude comes first here, unlike the other builders. With lat 28.6 and lng 77.2 this
        // gives "longlat=77.2,28.6". The parameter is left out unless both are non-null.
        if (lng != null && lat != null) {
            url.append("&longlat=" + lng + "," + lat);
        }
        return url.toString();
    }

    public static String getDirectionsUrl(double startLat, double startLong, double endLat, double endLong) {
        String originLat = Double.toString(startLat);
        String originLong = Double.toString(startLong);
        String destLat = Double.toString(endLat);
        String destLong = Double.toString(endLong);
        // The host is fixed, not taken from getMapsBaseUrl, so the system property does not
        // redirect directions requests.
        return "http://maps.googleapis.com/maps/api/directions/json" +
                "?origin=" + originLat + "," + originLong +
                "&destination=" + destLat + "," + destLong +
                "&mode=driving";
    }

    public static String getDirectionsWithWaypointsUrl(double startLat, double startLong, double endLat, double endLong, List<WayPoint> wayPoints) {
        StringBuilder url = new StringBuilder();
        String originLat = Double.toString(startLat);
        String originLong = Double.toString(startLong);
        String destLat = Double.toString(endLat);
        String destLong = Double.toString(endLong);
        url.append("http://maps.googleapis.com/maps/api/directions/json");
        url.append("?origin=");
        url.append(originLat);
        url.append(",");
        url.append(originLong);
        url.append("&destination=");
        url.append(destLat);
        url.append(",");
        url.append(destLong);
        url.append("&mode=driving");
        // optimize:true lets the directions service reorder the stops. Each waypoint is then added
        // after a '|', so two points give "optimize:true|12.9,77.6|13.0,77.7".
        url.append("&waypoints=optimize:true");
        for (WayPoint wp : wayPoints) {
            // A null entry is skipped with no separator added. A null list itself throws
            // NullPointerException in the for-each.
            if (wp == null) {
                continue;
            }
            url.append("|");
            url.append(wp.getLatitude());
            url.append(",");
            url.append(wp.getLongitude());
        }
        return url.toString();
    }

    public static String getRedirectUrl(JSONObject params, int providerId) {
        StringBuilder url = new StringBuilder();
        url.append(NetworkUtils.getBaseUrl());
        url.append("/redirect.ixi?mobile=true&type=4");
        url.append("&provider=" + providerId);
        url.append("&ixi_src=" + JalronoTracker.getInstance().getAttributionCode());
        // Every key in params becomes an extra query parameter after the fixed mobile, type,
        // provider and ixi_src ones. Values are appended unencoded.
        Iterator<String> iterator = params.keys();
        if (iterator != null) {
            while (iterator.hasNext()) {
                try {
                    String name = iterator.next();
                    // getString turns non-string values into text. If one lookup throws, only that
                    // key is logged and skipped, and the loop goes on with the next key.
                    url.append("&" + name + "=" + params.getString(name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return url.toString();
    }

    public static String getBookingByIdUrl(String bookingId) {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/user/booking?bookingId=" + bookingId;
    }

    public static String getRideEstimateUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/ride-estimate";
    }

    public static String getPollWithProvidersUrl(String searchToken, Set<Long> providers) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getBaseUrl());
        sb.append("/api/v1/cabs/poll");
        sb.append("?searchToken=" + searchToken);
        // TextUtils.join writes the set in its iteration order, so {3, 7} may give
        // "providers=3,7". An empty set leaves "providers=" with nothing after it.
        sb.append("&providers=" + TextUtils.join(",", providers));
        return sb.toString();
    }

    public static String getRideEstimateDetailsUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v1/cabs/ride-estimate-details";
    }

    public static String getCouponUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/coupon";
    }

    public static String getCredentialsUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/credentials";
    }

    public static String getNamedEntityByCodeUrl(String code, String type) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getBaseUrl());
        // The code and type are appended unencoded, and keys=r,la,ln is a fixed field selection
        // sent with every request.
        sb.append("/api/v2/namedentity/code/").append(code).append("?type=").append(type).append("&keys=r,la,ln");
        return sb.toString();
    }

    public static String getTokenUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/token";
    }

    public static String getProviderCredentialsUrl(String providerIds) {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/credentials?providers=" + providerIds;
    }

    public static String getAddressUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/address";
    }

    public static String getPaymentMethodsUrl(int providerId) {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/provider/payment/methods?pId=" + providerId;
    }

    public static String getActiveBookingUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/user/activebooking";
    }

    public static String getUserPlacesUrl(PlacesEntity.Type placeType) {
        // The enum constant's name, lowercased, becomes the last path segment. A constant named
        // WORK would end the URL in "/places/work".
        return NetworkUtils.getBaseUrl() + "/api/v3/users/places/" + placeType.name().toLowerCase();
    }

    public static String getPreferredProvidersUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/cabs/preferred/providers?productSubType=2";
    }
}
