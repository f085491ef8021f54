package com.jalrono.mypnrlib.model.notification;

import com.jalrono.mypnrlib.model.TravelItinerary;

/**
 * The kinds of trip notification, each for the trip type it concerns.
 */
public enum TripNotificationEnum {
    SCHEDULED_TRAIN(TravelItinerary.TripType.TRAIN),
    DELAY_TRAIN(TravelItinerary.TripType.TRAIN),
    ONTIME_TRAIN(TravelItinerary.TripType.TRAIN),
    CHART_PREPARED_TRAIN(TravelItinerary.TripType.TRAIN),
    DELAY_FLIGHT(TravelItinerary.TripType.FLIGHT),
    ONTIME_FLIGHT(TravelItinerary.TripType.FLIGHT),
    CHECKIN_OPEN_FLIGHT(TravelItinerary.TripType.FLIGHT),
    CHECKIN_CLOSE_FLIGHT(TravelItinerary.TripType.FLIGHT);

    private final TravelItinerary.TripType tripType;

    TripNotificationEnum(TravelItinerary.TripType tripType) {
        this.tripType = tripType;
    }

    public TravelItinerary.TripType getTripType() {
        return tripType;
    }
}
