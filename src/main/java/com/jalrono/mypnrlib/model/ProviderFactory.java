/*
 * Keeps process-wide, static lookup tables of travel providers and airlines, built from a
 * versioned JSON configuration. One init overload saves a newer configuration into
 * SharedPreferences, and the other reloads whatever was saved last. loadProviders turns the JSON
 * into train or flight Provider objects keyed by website, and into AirlineProvider objects keyed
 * by code. Every lookup method lazily calls init(context) when its table is empty. With nothing
 * stored, those calls find nothing and return empty lists, null, or a new generic provider.
 */
package com.jalrono.mypnrlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.Keep;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.flight.AirlineProvider;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightProvider;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ProviderFactory {

    /**
     * Keyed by the provider's website string; replaced as a whole by loadProviders instead of
     * being changed in place.
     */
    private static Map<String, Provider<? extends TravelItinerary>> providers = new HashMap<String, Provider<? extends TravelItinerary>>();

    /**
     * Keyed by airline code; kept from the previous load whenever a new configuration has no
     * "airlines" key.
     */
    private static Map<String, AirlineProvider> airlineProviders = new HashMap<>();

    /**
     * Builds each map in a temporary first, so an exception partway through leaves the previous
     * tables in use.
     */
    private static void loadProviders(JSONObject jsonProviders) throws JSONException {
        Map<String, Provider<? extends TravelItinerary>> tempProviders =
                new HashMap<String, Provider<? extends TravelItinerary>>();

        JSONArray jsonProvidersList = jsonProviders.getJSONArray("providers");
        Provider<? extends TravelItinerary> provider = null;

        for (int i = 0; i < jsonProvidersList.length(); i++) {
            JSONObject jsonOb = jsonProvidersList.getJSONObject(i);
            // Any type other than a case-insensitive "TRAIN" becomes a flight provider, including
            // unknown or misspelled types.
            if ("TRAIN".equalsIgnoreCase(jsonOb.getString("type"))) {
                provider = new TrainProvider();
            } else {
                provider = new FlightProvider();
            }

            provider.setName(jsonOb.getString("name"));
            provider.setWebsite(jsonOb.getString("website"));
            provider.setId(JsonUtils.getInt(jsonOb, "id"));
            if (jsonOb.has("airlineCode")) {
                provider.setAirlineCode(jsonOb.getString("airlineCode"));
            }

            // A missing or malformed "bookingEmails" array is swallowed, leaving the map empty, as
            // is a missing "bookingEmail" below.
            HashMap<String, String> bookingEmails = new HashMap<>();
            try {
                JSONArray jsonArray = jsonOb.getJSONArray("bookingEmails");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                        bookingEmails.put(jsonObject.getString("code"), jsonObject.getString("email"));
                    }
                }
            } catch (Exception ex) {
            }

            try {
                provider.setBookingEmail(jsonOb.getString("bookingEmail"));
            } catch (Exception e) {
            }

            provider.setBookingEmails(bookingEmails);

            // Two entries with the same website collapse to the later one.
            tempProviders.put(provider.getWebsite(), provider);
        }

        // Swapped in before airlines are parsed, so a failure in the airline section still leaves
        // the new providers active.
        providers = tempProviders;

        if (JsonUtils.hasKey(jsonProviders, "airlines")) {
            Map<String, AirlineProvider> tempAirlines = new HashMap<>();
            jsonProvidersList = jsonProviders.getJSONArray("airlines");
            AirlineProvider airlineProvider;
            for (int i = 0; i < jsonProvidersList.length(); i++) {
                JSONObject jsonOb = jsonProvidersList.getJSONObject(i);
                airlineProvider = new AirlineProvider();
                airlineProvider.setCode(jsonOb.getString("code"));
                airlineProvider.setName(jsonOb.getString("name"));
                airlineProvider.setCallCenterNo(jsonOb.getString("callCenterNo"));
                airlineProvider.setOnlineCheckinUrl(jsonOb.getString("onlineCheckinUrl"));
                JSONArray jsonFieldsList = jsonOb.getJSONArray("fields");
                ArrayList<String> fields = new ArrayList<>();
                for (int j = 0; j < jsonFieldsList.length(); j++) {
                    fields.add(jsonFieldsList.getString(j));
                }
                airlineProvider.setFields(fields);
                tempAirlines.put(airlineProvider.getCode(), airlineProvider);
            }
            airlineProviders = tempAirlines;
        }
    }

    /**
     * Used for lazy loading; when nothing has been saved yet the tables stay as they are and no
     * error is raised.
     */
    public static void init(Context context) throws JSONException {
        SharedPreferences prefs = context.getSharedPreferences("jsonupdater", Context.MODE_PRIVATE);
        String jsonProvidersString = prefs.getString("jsonProviders", "");
        if (StringUtils.isNotEmpty(jsonProvidersString)) {
            JSONObject jsonProviders = new JSONObject(jsonProvidersString);
            loadProviders(jsonProviders);
        }
    }

    /**
     * For example, with 3 saved and a version of 5 supplied, the new JSON is saved and loaded;
     * with 3 supplied, the saved copy is loaded instead.
     */
    public static void init(Context context, String jsonProvidersString) throws JSONException {
        SharedPreferences prefs = context.getSharedPreferences("jsonupdater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Long currentVersion = prefs.getLong("currentVersion", 0);

        // Parsed before the version check, so malformed input or a missing "version" throws even
        // when a valid copy is saved.
        JSONObject jsonProviders = new JSONObject(jsonProvidersString);
        Long jsonVersion = jsonProviders.getLong("version");

        if (jsonVersion > currentVersion) {
            editor.putString("jsonProviders", jsonProvidersString);
            editor.putLong("currentVersion", jsonVersion);
            editor.commit();
        } else {
            // Falls back to the supplied JSON when nothing is saved, for example on a first run
            // where currentVersion defaulted to 0.
            jsonProvidersString = prefs.getString("jsonProviders", "");
            if (StringUtils.isNotEmpty(jsonProvidersString)) {
                jsonProviders = new JSONObject(jsonProvidersString);
            }
        }

        loadProviders(jsonProviders);
    }

    public static List<FlightProvider> getAllFlightProviders(Context context) {
        if(providers.isEmpty()) {
            try {
                init(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<FlightProvider> pList = new ArrayList<FlightProvider>();
        for (Provider p : providers.values()) {
            if (p instanceof FlightProvider) {
                pList.add((FlightProvider) p);
            }
        }
        // Uses the providers' own compareTo ordering.
        Collections.sort(pList);
        return pList;
    }

    public static List<AirlineProvider> getAllAirlines(Context context) {
        if (airlineProviders.isEmpty()) {
            try {
                init(context);
            } catch (JSONException ignored) {
            }
        }

        List<AirlineProvider> pList = new ArrayList<>();
        for (AirlineProvider p : airlineProviders.values()) {
            pList.add(p);
        }
        // Puts any "OTHER AIRLINE" entries last and orders the rest by case-sensitive name, so
        // "Air X" sorts before "air y".
        Collections.sort(pList, new Comparator<AirlineProvider>() {
            @Override
            public int compare(AirlineProvider lhs, AirlineProvider rhs) {
                if (lhs.getName().equalsIgnoreCase("OTHER AIRLINE")) {
                    return rhs.getName().equalsIgnoreCase("OTHER AIRLINE") ? 0 : 1;
                }
                if (rhs.getName().equalsIgnoreCase("OTHER AIRLINE")) {
                    return -1;
                }
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return pList;
    }

    /**
     * Exact, case-sensitive match on the website key; null when no such provider is loaded.
     */
    public static Provider<? extends TravelItinerary> getProviderBySite(Context context, String website) {
        if(providers.isEmpty()) {
            try {
                init(context);
            } catch (JSONException ignored) {}
        }

        return providers.get(website);
    }

    public static AirlineProvider getAirlineByCode(Context context, String airlineCode) {
        if (airlineProviders.isEmpty()) {
            try {
                init(context);
            } catch (JSONException ignored) {}
        }
        // Scans linearly with a case-insensitive comparison, so "ai" finds the entry stored under
        // "AI" even though the map key differs.
        for (Map.Entry<String, AirlineProvider> entry : airlineProviders.entrySet()) {
            AirlineProvider airline = entry.getValue();
            if (airline != null && airline.getCode().equalsIgnoreCase(airlineCode)) {
                return airline;
            }
        }
        return null;
    }

    /**
     * Returns a new provider with default name and website each call, not an entry from the loaded
     * table.
     */
    public static Provider<TrainItinerary> getGenericTrainProvider() {
        return new TrainProvider();
    }

    public static Provider<FlightItinerary> getGenericFlightProvider() {
        return new FlightProvider();
    }

    /** The provider of an airline (its "airlineCode"), or the generic flight provider. */
    public static Provider<? extends TravelItinerary> getProviderByAirlineCode(Context context, String airlineCode) {
        if (providers.isEmpty()) {
            try {
                init(context);
            } catch (JSONException ignored) {}
        }
        for (Provider<? extends TravelItinerary> provider : providers.values()) {
            if (provider.getAirlineCode() != null && provider.getAirlineCode().equalsIgnoreCase(airlineCode)) {
                return provider;
            }
        }
        // The fallback is a new unconfigured FlightProvider with no name, website or booking
        // emails set here.
        return getGenericFlightProvider();
    }

    public static Provider<? extends TravelItinerary> getProviderById(Context context, Integer id) {
        if (providers.isEmpty()) {
            try {
                init(context);
            } catch (JSONException ignored) {}
        }
        for (Provider<? extends TravelItinerary> provider : providers.values()) {
            // A null id never matches, because equals(null) is false for every non-null provider
            // id.
            if (provider.getId() != null && provider.getId().equals(id)) {
                return provider;
            }
        }
        return null;
    }

}
