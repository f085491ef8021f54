package com.jalrono.mypnrlib.model.notification;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

/**
 * Tells whether a train or flight leaves on time or late.
 */
public class DelayTripNotification extends TripNotification<TravelItinerary> {

    /** Flights are watched for delays from this many seconds before departure. */
    public static final long FLIGHT_DELAY_GAP = 6 * 60 * 60;

    @Override
    protected String getTitle() {
        if (itinerary instanceof TrainItinerary) {
            TrainItinerary trip = (TrainItinerary) itinerary;
            return trip.getTrainNumber() + " " + trip.getTrainName();
        }
        return segment.getAirlineName() + " " + segment.getFlightNumber();
    }

    @Override
    protected String getText() {
        if (itinerary instanceof TrainItinerary) {
            TrainItinerary trip = (TrainItinerary) itinerary;
            String time = DateUtils.formatDate(trip.getUpdatedBoardTime(), "HH:mm");
            switch (type) {
                case DELAY_TRAIN:
                    return context.getString(R.string.pnr_notification_train_delayed, trip.getDepartureDelay(),
                            trip.getBoardingStationName(), time);
                case ONTIME_TRAIN:
                    return context.getString(R.string.pnr_notification_train_on_time, trip.getBoardingStationName(), time);
                default:
                    return context.getString(R.string.pnr_notification_train_scheduled, trip.getBoardingStationName(), time);
            }
        }
        String time = DateUtils.formatDate(segment.getUpdatedDepart(), "HH:mm", segment.getDepartTimezone());
        return type == TripNotificationEnum.DELAY_FLIGHT
                ? context.getString(R.string.pnr_notification_flight_delayed, segment.getDepartAirportCode(), time)
                : context.getString(R.string.pnr_notification_flight_on_time, segment.getDepartAirportCode(), time);
    }
}
