package com.jalrono.mypnrlib.handlers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.notification.StatusTripNotification;
import com.jalrono.mypnrlib.model.notification.TripNotification;
import com.jalrono.mypnrlib.model.notification.TripNotificationEnum;
import com.jalrono.mypnrlib.model.notification.TripNotificationFactory;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

/**
 * Refreshes the PNR status of a coming train trip and stores it; once the chart is prepared, tells
 * the user once with the status the chart gives.
 */
public class StatusTripNotificationHandler extends NotificationHandler<TrainItinerary> {

    public StatusTripNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean needsHandling(TrainItinerary itinerary) {
        return itinerary.isActive() && !itinerary.isCanceled();
    }

    @Override
    public void handle(Context context, TrainItinerary itinerary) {
        if (!needsHandling(itinerary)) {
            return;
        }
        try {
            TrainPNRStatusHelper.updateTripDetail(context, itinerary);
            NotificationTracker ntChart = itinerary.getOrCreateNotifTracker(
                    TripNotificationEnum.CHART_PREPARED_TRAIN.name(), itinerary.getPnr());
            if (itinerary.isChartPrepared() && itinerary.isNotify() && !ntChart.isSent()) {
                TripNotification<TrainItinerary> notification = TripNotificationFactory.createNotification(
                        StatusTripNotification.class, context, itinerary, TripNotificationEnum.CHART_PREPARED_TRAIN);
                notification.send();
                ntChart.setSent(true);
            }
            OrmDatabaseHelper.getInstance(context).getTrainItineraryDao().update(itinerary);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
