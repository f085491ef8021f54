package com.jalrono.mypnrlib.handlers;

import android.content.Context;

import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

/**
 * One step of the trip refresh: it decides whether a trip needs it, then refreshes the trip and
 * sends the notifications that apply. {@link #handleChain} runs the steps in order for one trip.
 */
public abstract class NotificationHandler<T extends TravelItinerary> {

    private final Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract boolean needsHandling(T itinerary);

    public abstract void handle(Context context, T itinerary);

    /**
     * The PNR status (and chart) first, then live delays, then check-in for flights; then the
     * hotel and cab offers, where the user lets them.
     */
    public static void handleChain(Context context, TravelItinerary itinerary) {
        if (itinerary instanceof TrainItinerary) {
            new StatusTripNotificationHandler(context).handle(context, (TrainItinerary) itinerary);
        }
        new DelayTripNotificationHandler(context).handle(context, itinerary);
        if (itinerary instanceof FlightItinerary) {
            new CheckinTripNotificationHandler(context).handle(context, (FlightItinerary) itinerary);
        }
        if (MyPNR.getInstance().isHotelNotificationsEnabled()) {
            new HotelNotificationHandler(context).handle(context, itinerary);
        }
        if (MyPNR.getInstance().isCabNotificationsEnabled()) {
            new BookACabNotificationHandler(context).handle(context, itinerary);
        }
    }
}
