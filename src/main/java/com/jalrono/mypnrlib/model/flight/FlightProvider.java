package com.jalrono.mypnrlib.model.flight;

import androidx.annotation.Keep;

import com.jalrono.mypnrlib.model.Provider;
import com.jalrono.mypnrlib.model.TravelItinerary;

@Keep
public class FlightProvider extends Provider<FlightItinerary> {

    @Override
    public String toString() {
        return getWebsite();
    }

    @Override
    public int compareTo(Provider<? extends TravelItinerary> another) {
        // Orders providers by name alone, so two providers with the same name compare as equal.
        return this.getName().compareTo(another.getName());
    }
}
