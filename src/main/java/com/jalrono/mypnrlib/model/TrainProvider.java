/*
 * Train-booking provider whose fetch and refresh simply delegate to TrainPNRStatusHelper using
 * only the PNR and the stored trip. Its constructor sets a default name and website, which
 * loadProviders overwrites from the JSON configuration.
 */
package com.jalrono.mypnrlib.model;

import android.annotation.SuppressLint;
import androidx.annotation.Keep;

import android.content.Context;

import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.util.Date;

@SuppressLint("SimpleDateFormat")
@Keep
public class TrainProvider extends Provider<TrainItinerary> {

    public TrainProvider() {
        super();
        setName("IRCTC");
        setWebsite("irctc.co.in");
    }

    @Override
    public TrainItinerary fetchTripDetails(Context context, String pnr, Integer providerId, String bookingId,
                                           String email, String phone, Date departDate, String departCity,
                                           String arriveCity) throws TripApiException, TripParseException {
        // Every argument except context and PNR is ignored.
        return TrainPNRStatusHelper.getTripDetail(context, pnr);
    }

    @Override
    public void updateTripDetails(Context context, TrainItinerary trip) throws TripApiException, TripParseException {
        TrainPNRStatusHelper.updateTripDetail(context, trip);
    }

    @Override
    public int compareTo(Provider<? extends TravelItinerary> another) {
        // Compares names with case-sensitive String ordering; a provider whose name is null would
        // throw here.
        return getName().compareTo(another.getName());
    }
}
