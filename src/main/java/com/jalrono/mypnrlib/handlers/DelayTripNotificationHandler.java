/*
 * Refreshes live status for an upcoming train or flight and sends a delay, on-time or scheduled
 * notice based on what it finds. For trains, the result from LiveTrainStatusSeeker decides which
 * notice to send, and NotificationTrackers keyed by PNR limit the one-time notices; the itinerary
 * is saved afterwards. For flights, FlightPNRStatusHelper is called on the in-memory itinerary,
 * and each segment's delays are then compared with the copy read from the database to detect a
 * change. The itinerary is then saved. needsHandling limits both paths to future, notify-enabled
 * trips close to departure.
 */
package com.jalrono.mypnrlib.handlers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.http.FlightPNRStatusHelper;
import com.jalrono.mypnrlib.http.LiveTrainStatusSeeker;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.UpcomingStationStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.notification.DelayTripNotification;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.notification.TripNotification;
import com.jalrono.mypnrlib.model.notification.TripNotificationEnum;
import com.jalrono.mypnrlib.model.notification.TripNotificationFactory;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

public class DelayTripNotificationHandler extends NotificationHandler<TravelItinerary> {

    public DelayTripNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Context context, TravelItinerary itinerary) {
        try {
            if (needsHandling(itinerary)) {
                if (itinerary instanceof TrainItinerary) {

                    TrainItinerary trainItinerary = (TrainItinerary) itinerary;
                    // A null result means no live status was obtained; in that case the only
                    // notice possible is the one-time SCHEDULED_TRAIN notice.
                    UpcomingStationStatus upcomingStationStatus =
                            LiveTrainStatusSeeker.getTrainStatus(trainItinerary);
                    // This is read before updateTripDelay runs below, so it reflects the board
                    // time as it was before this refresh.
                    boolean isLiveStatusUnavailable =
                            trainItinerary.getBoardTime() == null ? true : false;

                    NotificationTracker ntScheduled = trainItinerary.
                            getOrCreateNotifTracker(TripNotificationEnum.SCHEDULED_TRAIN.name(),
                                    trainItinerary.getPnr());

                    // Created up front because the on-time path below may mark it sent.
                    NotificationTracker ntDelay = trainItinerary
                            .getOrCreateNotifTracker(TripNotificationEnum.DELAY_TRAIN.name(),
                                    trainItinerary.getPnr());

                    // When status is missing and the scheduled notice has already gone out,
                    // nothing is sent and the itinerary is not saved.
                    if (upcomingStationStatus == null && !ntScheduled.isSent()) {
                        TripNotification delayNotification = TripNotificationFactory
                                .createNotification(DelayTripNotification.class, context,
                                        itinerary, TripNotificationEnum.SCHEDULED_TRAIN);

                        delayNotification.send();
                        ntScheduled.setSent(true);
                        ntScheduled.setTrainItinerary(trainItinerary);
                        OrmDatabaseHelper.getInstance(context).getTrainItineraryDao()
                                .update(trainItinerary);
                    }

                    // Whenever live status was found, this path saves the itinerary at the end,
                    // whichever notice, if any, is sent.
                    if (upcomingStationStatus != null) {

                        // Runs before isDelayed and hasDelayChanged, so those calls see the
                        // itinerary after this update.
                        upcomingStationStatus.updateTripDelay(
                                (trainItinerary));
                        NotificationTracker ntOnTime = trainItinerary
                                .getOrCreateNotifTracker(TripNotificationEnum.ONTIME_TRAIN.name(),
                                        trainItinerary.getPnr());

                        TripNotification trainNotification;

                        // A DELAY_TRAIN notice goes out each time the boarding-station delay is
                        // reported as changed; no tracker gates this branch, so repeated changes
                        // produce repeated notices.
                        if (!trainItinerary.isCanceled() &&
                                upcomingStationStatus.isDelayed
                                        (trainItinerary.getBoardingStationCode()) &&
                                upcomingStationStatus.hasDelayChanged(trainItinerary)) {

                            trainNotification = TripNotificationFactory
                                    .createNotification(DelayTripNotification.class, context,
                                            itinerary, TripNotificationEnum.DELAY_TRAIN);
                            trainNotification.send();
                        } else if (isLiveStatusUnavailable && !trainItinerary.isCanceled()) {
                            // Reached only when there was no board time and the delay branch did
                            // not fire; ntOnTime limits it to once per PNR.
                            if (!ntOnTime.isSent()) {
                                trainNotification = TripNotificationFactory
                                        .createNotification(DelayTripNotification.class, context,
                                                itinerary, TripNotificationEnum.ONTIME_TRAIN);
                                ntOnTime.setSent(true);
                                ntOnTime.setTrainItinerary(trainItinerary);

                                // If the boarding station is delayed, the ONTIME notice built
                                // above is replaced by a DELAY_TRAIN notice and both trackers are
                                // marked, so exactly one notice is sent here.
                                if (upcomingStationStatus.isDelayed(
                                        trainItinerary.getBoardingStationCode())) {

                                    trainNotification = TripNotificationFactory
                                            .createNotification(DelayTripNotification.class, context,
                                                    itinerary, TripNotificationEnum.DELAY_TRAIN);

                                    ntDelay.setSent(true);
                                    ntDelay.setTrainItinerary(trainItinerary);

                                }

                                trainNotification.send();
                            }
                        }

                        // Stores the delay applied by updateTripDelay together with any tracker
                        // changes.
                        OrmDatabaseHelper.getInstance(context).getTrainItineraryDao()
                                .update(trainItinerary);
                    }

                } else if (itinerary instanceof FlightItinerary) {

                    FlightItinerary flightItinerary = (FlightItinerary) itinerary;

                    //1. Get Update Status for Current Flight
                    FlightPNRStatusHelper.updateFlightStatus(flightItinerary);
                    // This stored copy is the baseline that the refreshed segments are compared
                    // against.
                    FlightItinerary flightItineraryInDb =
                            OrmDatabaseHelper.getInstance(context).getFlightItineraryDao()
                                    .queryForId(itinerary.getId());

                    for (FlightSegment segment : flightItinerary
                            .getSegments()) {

                        // Segments are matched by id; a refreshed segment with no stored match is
                        // logged below instead of handled.
                        FlightSegment segmentDb =
                                flightItineraryInDb
                                        .getSegment(segment.getId());

                        if (segmentDb != null) {
                            // This branch is gated on the refreshed segment's delayed flag, not
                            // the stored one.
                            if (segment.isDelayed()) {

                                // Both trackers are keyed by PNR and not by flight number, so one
                                // ONTIME flag and one DELAY flag cover all segments of the
                                // itinerary.
                                NotificationTracker ntOnTime = itinerary
                                        .getOrCreateNotifTracker(
                                                TripNotificationEnum.ONTIME_FLIGHT
                                                        .name(),
                                                itinerary.getPnr());
                                NotificationTracker ntDelay = itinerary
                                        .getOrCreateNotifTracker(
                                                TripNotificationEnum.DELAY_FLIGHT
                                                        .name(),
                                                itinerary.getPnr());

                                // Only segments whose scheduled departure lies within
                                // FLIGHT_DELAY_GAP get any notice; other delayed segments are
                                // passed over without change.
                                if (DateUtils
                                        .isWithinSeconds(
                                                segment
                                                        .getScheduledDeparture(),
                                                DelayTripNotification.FLIGHT_DELAY_GAP)) {

                                    // Unchanged depart and arrive delays mean no new delay. The
                                    // ONTIME notice is sent once, unless a DELAY notice already
                                    // went out, and continue skips the DELAY notice for this segment.
                                    if (segment.getDepartDelay() == segmentDb
                                            .getDepartDelay()
                                            &&
                                            segment.getArriveDelay() == segmentDb
                                                    .getArriveDelay()) {
                                        if (!ntOnTime.isSent() && !ntDelay.isSent()) {

                                            // Flight ontime notification
                                            TripNotification delayNotification =
                                                    TripNotificationFactory
                                                            .createNotification(
                                                                    DelayTripNotification.class,
                                                                    context, itinerary,
                                                                    TripNotificationEnum.ONTIME_FLIGHT
                                                            );
                                            delayNotification.setSegment(segment);
                                            delayNotification.send();
                                            ntOnTime.setSent(true);
                                            ntOnTime.setFlightItinerary(flightItinerary);
                                        }
                                        continue;
                                    }

                                    // Reached when either delay differs from the stored value;
                                    // ntDelay does not gate this notice, so each detected change
                                    // sends it again.
                                    TripNotification delayNotification =
                                            TripNotificationFactory.createNotification(
                                                    DelayTripNotification.class, context,
                                                    itinerary, TripNotificationEnum.DELAY_FLIGHT
                                            );
                                    delayNotification.setSegment(segment);
                                    delayNotification.send();
                                    ntDelay.setSent(true);
                                    ntDelay.setFlightItinerary(flightItinerary);
                                }
                            }
                        } else {
                            // Attaches the stored PNR and trip text to the logged exception; this
                            // runs once per unmatched segment and the loop carries on.
                            Crashlytics
                                    .setString("PNR",
                                            flightItineraryInDb.getPnr());
                            Crashlytics
                                    .setString("TRIP",
                                            flightItineraryInDb.toString());
                            Crashlytics
                                    .logException(new Exception("Error in Flight Trip, has no segments!"));
                        }
                    }

                    // Saved even when no notice was sent, so the refreshed itinerary and its
                    // tracker flags are stored together.
                    OrmDatabaseHelper.getInstance(context).getFlightItineraryDao()
                            .update(flightItinerary);
                }
            }
        } catch (Exception e) {
            // Any exception from the status lookups or the database ends handling for this
            // itinerary and is logged, not rethrown.
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean needsHandling(TravelItinerary itinerary) {
        // Trains need a future journey date, notifications on, no cancellation, and a journey date
        // within TRAIN_DELAY_CHECK by DateUtils.isWithinSeconds. Any itinerary that is neither a
        // train nor a flight returns false.
        boolean boo = false;
        if (itinerary instanceof TrainItinerary) {
            if (itinerary.getJourneyDate().after(DateUtils.now()) &&
                    itinerary.isNotify() &&
                    !itinerary.isCanceled() &&
                    DateUtils.isWithinSeconds(itinerary.getJourneyDate(),
                            TrainPNRStatusHelper.TRAIN_DELAY_CHECK)) {
                boo = true;
            }
        } else if (itinerary instanceof FlightItinerary) {
            // Flights need no pending user data, a future journey date, notifications on, and at
            // least one segment whose scheduled departure is within FLIGHT_DELAY_GAP; the loop
            // stops at the first match.
            if (!itinerary.requiresUserData() &&
                    itinerary.getJourneyDate().after(DateUtils.now()) &&
                    itinerary.isNotify()) {
                for (FlightSegment segment : ((FlightItinerary) itinerary)
                        .getSegments()) {
                    if (DateUtils.isWithinSeconds(segment.getScheduledDeparture(),
                            DelayTripNotification.FLIGHT_DELAY_GAP)) {
                        boo = true;
                        break;
                    }
                }
            }
        }
        return boo;
    }
}
