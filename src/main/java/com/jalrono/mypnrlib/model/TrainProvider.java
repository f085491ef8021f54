package com.jalrono.mypnrlib.model;

import android.annotation.SuppressLint;
import androidx.annotation.Keep;

import com.jalrono.mypnrlib.model.train.TrainItinerary;

@SuppressLint("SimpleDateFormat")
@Keep
public class TrainProvider extends Provider<TrainItinerary> {

    /**
     * Defaults name and website, which loadProviders overwrites from the JSON.
     */
    public TrainProvider() {
        super();
        setName("IRCTC");
        setWebsite("irctc.co.in");
    }

    /**
     * Orders by name only.
     */
    @Override
    public int compareTo(Provider<? extends TravelItinerary> another) {
        return getName().compareTo(another.getName());
    }
}
