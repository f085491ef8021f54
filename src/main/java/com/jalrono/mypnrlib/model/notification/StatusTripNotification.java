package com.jalrono.mypnrlib.model.notification;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

/**
 * Tells that the chart of a train PNR is prepared, with the booking status it shows.
 */
public class StatusTripNotification extends TripNotification<TrainItinerary> {

    @Override
    protected String getTitle() {
        return itinerary.getTrainNumber() + " " + itinerary.getTrainName();
    }

    @Override
    protected String getText() {
        return context.getString(R.string.pnr_notification_chart_prepared, itinerary.getPnr(), itinerary.getStatus());
    }
}
