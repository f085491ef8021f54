package com.jalrono.train.ixitrain.flights;

import android.content.Context;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest.TravelClass;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.FlightsActivity;
import com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the flight results of a search made outside the flight screens (the home's flight form),
 * with the search form behind them, as the results' deep link does.
 */
public final class FlightSearchLauncher {

    private FlightSearchLauncher() {
    }

    /**
     * Dates are ddMMyyyy (an empty return date is a one-way trip), counts are numbers and the
     * class its one-letter code. A null activity class opens the app's flight screens.
     */
    public static void launch(Context context, Class<? extends FlightsActivity> activityClass, String origin,
                              String destination, String departDate, String returnDate, String adults,
                              String children, String infants, String travelClass, String source) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        Date depart;
        Date back;
        try {
            depart = format.parse(departDate);
            back = StringUtils.isNotEmpty(returnDate) ? format.parse(returnDate) : null;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        FlightSearchRequest request = new FlightSearchRequest.Builder().departAirport(origin)
                .arriveAirport(destination).departDate(depart).returnDate(back)
                .adultCount(Integer.parseInt(adults)).childCount(Integer.parseInt(children))
                .infantCount(Integer.parseInt(infants)).travelClass(TravelClass.parse(travelClass)).build();
        FlightSdk.getInstance().startSearch(context, activityClass == null ? FlightsSdkActivity.class : activityClass,
                request);
    }
}
