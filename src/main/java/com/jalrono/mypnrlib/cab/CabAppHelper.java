/*
 * Looks up the cab providers for an itinerary's station, and opens the cabs app or its store
 * listing. isCabAvailable picks an airport or railway provider URL from the itinerary type. When
 * the network is up, it fetches that URL through the shared CacheManager and maps each entry of
 * the response's "data" array to an ActiveCabProvider. launchCabsApp opens a location deep link
 * and falls back to launchCabsAppDownloadPage when no activity handles it; that method tries the
 * market scheme before the web store URL. The helper keeps no state, so a new instance per call is
 * fine.
 */
package com.jalrono.mypnrlib.cab;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabAppHelper {
    /**
     * The inner separators are percent-encoded (%3D for '=', %26 for '&'), so the whole string
     * stays the value of a single referrer query parameter on both store URLs.
     */
    private static final String REFERRER = "&referrer=utm_source%3Dmypnrlib%26utm_medium%3Dinapp_push%26utm_campaign%3Dmypnrlib";

    public static final String TAG = CabAppHelper.class.getSimpleName();

    public static CabAppHelper newInstance() {
        return new CabAppHelper();
    }

    /**
     * Returns an empty list when the itinerary is neither a flight nor a train, when there is no
     * network, when the response has no non-null "data", or when fetching or parsing fails. The
     * station code is upper-cased with Locale.ENGLISH so that locale-specific case rules cannot
     * change the code.
     */
    public List<ActiveCabProvider> isCabAvailable(Context context, Itinerary itinerary, String stationCode) {
        String cabProviderUrl = null;
        if (itinerary instanceof FlightItinerary)
            cabProviderUrl = getCabProviderByAirportIdUrl(stationCode.toUpperCase(Locale.ENGLISH));
        else if (itinerary instanceof TrainItinerary)
            cabProviderUrl = getCabProviderByStationUrl(stationCode.toUpperCase(Locale.ENGLISH));
        else
            return Collections.emptyList();

        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                // The whole response body is read as a String and must be a JSON object; a
                // JSONException from the parse or from a malformed array entry abandons every
                // provider, including those already built.
                String providerJSONResponse = CacheManager.getInstance().fetch(String.class, cabProviderUrl, 1);
                JSONObject jObject = new JSONObject(providerJSONResponse);
                if (JsonUtils.hasNonNull(jObject, "data")) {
                    List<ActiveCabProvider> providers = new ArrayList<ActiveCabProvider>();
                    JSONArray providersArray = jObject.getJSONArray("data");

                    // A present but empty "data" array returns the new empty ArrayList, not the
                    // shared empty list.
                    if (providersArray != null && providersArray.length() > 0) {
                        for (int i = 0; i < providersArray.length(); i++) {
                            JSONObject providerJson = providersArray.getJSONObject(i);
                            ActiveCabProvider provider = new ActiveCabProvider();

                            // Each key is optional; a provider missing "_id", "name" or
                            // "promoText" is still added, with that field left unset.
                            if (JsonUtils.hasNonNull(providerJson, "_id")) {
                                provider.setProviderId(providerJson.getInt("_id"));
                            }
                            if (JsonUtils.hasNonNull(providerJson, "name")) {
                                provider.setProviderName(providerJson.getString("name"));
                            }
                            if (JsonUtils.hasNonNull(providerJson, "promoText")) {
                                provider.setPromoText(providerJson.getString("promoText"));
                            }
                            providers.add(provider);
                        }
                    }
                    return providers;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Collections.emptyList();
    }

    public void launchCabsApp(Context context, Location locationPoint) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getDeeplinkUrl(locationPoint)));
            // FLAG_ACTIVITY_NEW_TASK is required when the Context is not an Activity, such as the
            // receiver context that calls this.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No activity handles the cabs URL scheme, so the user is sent to the store listing
            // instead.
            launchCabsAppDownloadPage(context);
        }
    }

    public void launchCabsAppDownloadPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreDeeplink()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreRedirectionUrl()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public String getPlayStoreDeeplink() {
        return "market://details?id=com.jalrono.cabs" + REFERRER;
    }

    public String getPlayStoreRedirectionUrl() {
        return "http://play.google.com/store/apps/details?id=com.jalrono.cabs" + REFERRER;
    }

    /**
     * The coordinates are appended with Java's default double formatting: lat 12.5 and lng 77.25
     * give "...search-cabs?lat=12.5&lng=77.25&utm_source=...".
     */
    public String getDeeplinkUrl(Location locationPoint) {
        return "ixigocabs://www.cabs.example/search-cabs?lat=" + locationPoint.getLatitude() + "&lng=" + locationPoint.getLongitude() + "&utm_source=mypnrlib&utm_medium=inapp_push&utm_campaign=mypnrlib";
    }

    /**
     * Airport lookups send stationType=A; the railway variant below is identical except for
     * stationType=R.
     */
    private String getCabProviderByAirportIdUrl(String airportCode) {
        StringBuilder cabProvidersByStationUrl = new StringBuilder(NetworkUtils.getApiBaseUrl());
        cabProvidersByStationUrl.append("/api/v2/cabs/preferred/providers?").append("productSubType=2").append("&stationType=A")
                .append("&stationCode=").append(airportCode);
        return cabProvidersByStationUrl.toString();
    }

    private String getCabProviderByStationUrl(String stationCode) {
        StringBuilder cabProvidersByStationUrl = new StringBuilder(NetworkUtils.getApiBaseUrl());
        cabProvidersByStationUrl.append("/api/v2/cabs/preferred/providers?").append("productSubType=2").append("&stationType=R")
                .append("&stationCode=").append(stationCode);
        return cabProvidersByStationUrl.toString();
    }
}
