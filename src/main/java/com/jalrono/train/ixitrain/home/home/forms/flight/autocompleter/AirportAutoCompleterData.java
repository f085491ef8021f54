package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter;

import androidx.compose.runtime.internal.StabilityInferred;

import com.jalrono.lib.flights.core.search.data.FlightSearchRequest;
import com.jalrono.lib.flights.entity.common.Airport;

import java.util.List;

import kotlin.collections.EmptyList;

@StabilityInferred(parameters = 0)
public final class AirportAutoCompleterData {
    public List<? extends Airport> fromAirports;
    public List<? extends Airport> toAirports;
    public List<? extends Airport> nearbyAirports;
    public boolean isRefreshing;
    public List<? extends FlightSearchRequest> recentSearchRequests;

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
};
