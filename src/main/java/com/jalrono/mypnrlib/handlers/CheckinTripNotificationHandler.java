/*
 * Sends a check-in-open notice and a check-in-close notice for each segment of a booked flight, at
 * most once each. needsHandling is a quick filter that passes when any segment's scheduled
 * departure falls in either check-in window. handle then tests every segment against both windows
 * again, using per-segment NotificationTrackers so no notice repeats. Sent trackers are saved with
 * the itinerary in one database update at the end.
 */
package com.jalrono.mypnrlib.handlers;

import android.content.Context;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.notification.CheckinTripNotification;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.notification.TripNotification;
import com.jalrono.mypnrlib.model.notification.TripNotificationEnum;
import com.jalrono.mypnrlib.model.notification.TripNotificationFactory;

import java.sql.SQLException;

public class CheckinTripNotificationHandler extends NotificationHandler<FlightItinerary> {

    public CheckinTripNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Context context, FlightItinerary itinerary) {
        if (needsHandling(itinerary)) {
            // Set when any tracker changes, so the itinerary is written at most once per call and
            // not at all when nothing was sent.
            boolean changed = false;
            for (FlightSegment segment : itinerary.getSegments()) {
                // The tracker is keyed by the enum name and the flight number, so each segment has
                // its own open flag and close flag.
                NotificationTracker ntOpen = itinerary.getOrCreateNotifTracker(
                        TripNotificationEnum.CHECKIN_OPEN_FLIGHT.name(),
                        segment.getFlightNumber());

                // Both windows use the scheduled departure rather than an updated time, so
                // check-in notices follow the original schedule even when the flight moves.
                if (!ntOpen.isSent() &&
                        DateUtils.isWithinWindow(segment.getScheduledDeparture(),
                                CheckinTripNotification.FLIGHT_CHECKIN_GAP,
                                CheckinTripNotification.FLIGHT_CHECKIN_GAP_MIN)) {
                    TripNotification notification = TripNotificationFactory
                            .createNotification(
                                    CheckinTripNotification.class,
                                    context, itinerary, TripNotificationEnum.CHECKIN_OPEN_FLIGHT);
                    // The notice is told which segment it concerns before send, and the tracker is
                    // marked only after send returns.
                    notification.setSegment(segment);
                    notification.send();
                    ntOpen.setSent(true);
                    ntOpen.setFlightItinerary(itinerary);
                    changed = true;
                }

                NotificationTracker ntClose = itinerary.getOrCreateNotifTracker(
                        TripNotificationEnum.CHECKIN_CLOSE_FLIGHT.name(),
                        segment.getFlightNumber());
                // Open and close are tested independently, so one call can send both for a segment
                // when both windows hold at once.
                if (!ntClose.isSent() &&
                        DateUtils.isWithinWindow(segment.getScheduledDeparture(),
                                CheckinTripNotification.FLIGHT_CHECKIN_CLOSE_GAP,
                                CheckinTripNotification.FLIGHT_CHECKIN_CLOSE_GAP_MIN)) {
                    TripNotification notification = TripNotificationFactory
                            .createNotification(
                                    CheckinTripNotification.class,
                                    context, itinerary,
                                    TripNotificationEnum.CHECKIN_CLOSE_FLIGHT);
                    notification.setSegment(segment);
                    notification.send();
                    ntClose.setSent(true);
                    ntClose.setFlightItinerary(itinerary);
                    changed = true;
                }
            }
            if (changed) {
                try {
                    OrmDatabaseHelper.getInstance(context)
                            .getFlightItineraryDao()
                            .update(itinerary);
                } catch (SQLException e) {
                    // A failed update is only printed; the trackers stay marked in memory but are
                    // not stored, so a later run can send the same notices again.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean needsHandling(FlightItinerary itinerary) {
        // Requires a valid, notify-enabled BOOKING itinerary and stops at the first segment found
        // in either window. An itinerary with no segments returns false.
        boolean boo = false;
        if (itinerary.isValid() &&
                itinerary.isNotify() &&
                FlightItinerary.Type.BOOKING == itinerary.getType()) {
            for (FlightSegment segment : itinerary.getSegments()) {
                if (DateUtils.isWithinWindow(segment.getScheduledDeparture(),
                        CheckinTripNotification.FLIGHT_CHECKIN_GAP,
                        CheckinTripNotification.FLIGHT_CHECKIN_GAP_MIN)) {
                    boo = true;
                    break;
                } else if (DateUtils.isWithinWindow(segment.getScheduledDeparture(),
                        CheckinTripNotification.FLIGHT_CHECKIN_CLOSE_GAP,
                        CheckinTripNotification.FLIGHT_CHECKIN_CLOSE_GAP_MIN)) {
                    boo = true;
                    break;
                }
            }
        }
        return boo;
    }
}
