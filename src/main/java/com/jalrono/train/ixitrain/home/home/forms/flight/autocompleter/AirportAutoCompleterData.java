package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import com.jalrono.lib.flights.core.search.data.FlightSearchRequest;
import com.jalrono.lib.flights.entity.common.Airport;
import com.jalrono.train.ixitrain.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

@StabilityInferred(parameters = 0)
public final class AirportAutoCompleterData {
    public List<? extends Airport> fromAirports;
    public List<? extends Airport> toAirports;
    public List<? extends Airport> nearbyAirports;
    public boolean isRefreshing;
    public List<? extends FlightSearchRequest> recentSearchRequests;
    /** The airports matching what is typed; null while nothing is. */
    public List<? extends Airport> searchAirports;

    /**
     * Lists start as the shared immutable Kotlin EmptyList, never null, so adding to them throws.
     * Replace the list instead. isRefreshing starts false.
     */
    public AirportAutoCompleterData() {
        EmptyList emptyList = EmptyList.INSTANCE;
        fromAirports = emptyList;
        toAirports = emptyList;
        nearbyAirports = emptyList;
        recentSearchRequests = emptyList;
    }

    public void handleRecentResponse(List<? extends FlightSearchRequest> searches) {
        recentSearchRequests = searches == null ? EmptyList.INSTANCE : searches;
    }

    /**
     * The picker's rows in order: the recent searches, the nearby airports (or, while nearby is on
     * and none are known, the row that looks for them) and the other airports (those matching what is
     * typed, else the popular ones), each under its title.
     */
    public List<Object> flatten(Context context) {
        List<Object> items = new ArrayList<>();
        if (!recentSearchRequests.isEmpty()) {
            items.add(context.getString(R.string.recent_searches));
            items.addAll(recentSearchRequests);
        }
        if (!fromAirports.isEmpty()) {
            items.add(context.getString(R.string.nearby_airports));
            items.addAll(fromAirports);
        } else if (isRefreshing) {
            items.add(new AirportAutoCompleterNearby());
        }
        List<? extends Airport> airports = searchAirports != null ? searchAirports : toAirports;
        if (!airports.isEmpty()) {
            items.add(context.getString(R.string.airports));
            items.addAll(airports);
        }
        return items;
    }
};
