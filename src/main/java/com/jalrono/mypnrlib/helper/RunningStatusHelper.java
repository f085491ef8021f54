/*
 * Fetches live running status for a train itinerary at its boarding and deboarding stations and
 * folds the reported times back into the itinerary. startRunningStatusTask starts one background
 * task per station, and each task calls fetchRunningStatusForStation. That method picks the
 * scheduled time for the station, queries LiveTrainStatusSeeker with weekday names and a day hint,
 * tags the result, and passes it to updateTrainItinerary. updateTrainItinerary either resets the
 * time to the schedule or merges the reported day and time into the stored time through
 * getDateToBeUpdated and getUpdatedDate, saving through ItineraryHelper. Results reach the caller
 * through Callbacks on the main thread.
 */
package com.jalrono.mypnrlib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.train.NewTrainStatus;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.service.LiveTrainStatusSeeker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class RunningStatusHelper {

    /**
     * The pattern has no year; getUpdatedDate later copies only day, month, hour and minute from
     * the parsed date, so the itinerary's own year is kept.
     */
    private static final String DATE_TIME_FORMAT = "dd-MMM HH:mm";

    /**
     * Called once for each non-null status, so up to twice per startRunningStatusTask call, once
     * per station.
     */
    public interface Callbacks {

        void onNewTrainStatusFound(NewTrainStatus status);
    }


    /**
     * Holds the itinerary, station, context and callbacks for one fetch; doInBackground ignores
     * its varargs and uses these fields.
     */
    private static class TrainRunningStatusTask
            extends AsyncTask<String, Void, NewTrainStatus> {

        private Callbacks callbacks;
        private String sCode;
        private TrainItinerary trainItinerary;
        private Context context;

        public TrainRunningStatusTask(TrainItinerary trainItinerary, String stationCode,
                Context context, Callbacks callbacks) {
            this.callbacks = callbacks;
            this.sCode = stationCode;
            this.trainItinerary = trainItinerary;
            this.context = context;
        }

        @Override
        protected NewTrainStatus doInBackground(String... params) {
            NewTrainStatus status =
                    RunningStatusHelper.fetchRunningStatusForStation(trainItinerary, sCode,
                            context);
            return status;
        }

        @Override
        protected void onPostExecute(NewTrainStatus newTrainStatus) {
            // A null status is not reported; it comes from an unmatched station, a missing
            // scheduled time or a failed lookup.
            if (callbacks != null && newTrainStatus != null) {
                this.callbacks.onNewTrainStatusFound(newTrainStatus);
            }
        }
    }

    public static void startRunningStatusTask(TrainItinerary trainItinerary,
            Callbacks callbacks, Context context) {
        // A null itinerary starts nothing and never calls back.
        if (trainItinerary != null) {
            TrainRunningStatusTask boardingRunningStatusTask =
                    new TrainRunningStatusTask(trainItinerary,
                            trainItinerary.getBoardingStationCode(),
                            context, callbacks);
            // execute uses AsyncTask's serial executor, while the second task goes to the thread
            // pool so the deboarding fetch need not wait behind the boarding one.
            boardingRunningStatusTask.execute();

            TrainRunningStatusTask deboardingRunningStatusTask =
                    new TrainRunningStatusTask(trainItinerary,
                            trainItinerary.getDeboardingStationCode(),
                            context, callbacks);
            deboardingRunningStatusTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the parsed departure time when isDeparture is true, otherwise the arrival time.
     */
    private static Date getDateToBeUpdated(NewTrainStatus.RunningStatus runningStatus,
            boolean isDeparture) {
        // The expected time wins over the actual time; if both are empty, the result is null.
        String receivedDate = "";
        if (isDeparture) {
            if (StringUtils.isNotEmpty(runningStatus.getExpectedDeparture())) {
                receivedDate = runningStatus.getExpectedDeparture();
            } else {
                receivedDate = runningStatus.getActualDeparture();
            }
        } else {
            if (StringUtils.isNotEmpty(runningStatus.getExpectedArrival())) {
                receivedDate = runningStatus.getExpectedArrival();
            } else {
                receivedDate = runningStatus.getActualArrival();
            }
        }
        Date dateObj = null;
        if (StringUtils.isNotEmpty(receivedDate)) {
            // Asterisks are stripped before parsing, so "11-Mar 01:30*" parses as "11-Mar 01:30".
            receivedDate = receivedDate.replace("*", "");
            dateObj = DateFormatter.parse(DATE_TIME_FORMAT, receivedDate);
        }
        return dateObj;
    }

    /**
     * Mutates and saves trainItinerary in place; a status without a running-status block changes
     * nothing.
     */
    private static void updateTrainItinerary(Context context, TrainItinerary trainItinerary,
            NewTrainStatus newTrainStatus) {
        if (newTrainStatus.getRunningStatus() != null) {
            NewTrainStatus.RunningStatus runningStatus = newTrainStatus.getRunningStatus();
            // The boarding station is checked first; if both station codes match the status
            // station, only the boarding time is updated.
            if (trainItinerary.getBoardingStationCode()
                    .equalsIgnoreCase(newTrainStatus.getStationCode())) {
                // A "no delay" report restores the timetable time and saves.
                if ("no delay".equalsIgnoreCase(runningStatus.getDepartureDelay())) {
                    trainItinerary.setBoardTime(trainItinerary.getScheduledBoardTime());
                    ItineraryHelper.createOrReplaceItinerary(context, trainItinerary);
                } else {
                    Date dateObj =
                            getDateToBeUpdated(runningStatus, true);
                    // Merges onto the previously updated board time; null means nothing changed or
                    // a time was missing, and nothing is saved.
                    Date newBoardTime = getUpdatedDate(dateObj, trainItinerary
                            .getUpdatedBoardTime());
                    if (newBoardTime != null) {
                        // Example: scheduled 10 Mar 22:00, merged result 11 Mar 01:30 is 3.5 hours
                        // later and is saved; a result more than four days later is only logged,
                        // and the itinerary is left unchanged.
                        if (trainItinerary.getScheduledBoardTime() != null &&
                                (newBoardTime.getTime() - trainItinerary
                                        .getScheduledBoardTime().getTime()) >
                                        4 * DateUtils.DAY_IN_MILLIS) {
                            String journeyDate = StringUtils
                                    .isNotEmpty(runningStatus.getExpectedDeparture()) ?
                                    runningStatus
                                            .getExpectedDeparture() : runningStatus.getActualDeparture();
                            Crashlytics.logException(new Exception(
                                    "Error for Delay - Pnr : " + trainItinerary.getPnr() +
                                            " Train Number " + trainItinerary.getTrainNumber()
                                            + "Board Time" + DateFormatter
                                            .format(newBoardTime.getTime()) + "Scheduled Board Time"
                                            + DateFormatter
                                            .format(trainItinerary.getScheduledBoardTime()
                                                    .getTime())
                                            + " Date received from running status " + journeyDate));
                        } else {
                            trainItinerary.setBoardTime(newBoardTime);
                            ItineraryHelper.createOrReplaceItinerary(context, trainItinerary);
                        }
                    }
                }
            } else if (trainItinerary.getDeboardingStationCode()
                    .equalsIgnoreCase(newTrainStatus.getStationCode())) {
                // Same flow for the deboarding station, using the arrival fields and the deboard
                // times.
                if ("no delay".equalsIgnoreCase(runningStatus.getArrivalDelay())) {
                    trainItinerary.setArriveTime(trainItinerary.getScheduledArriveTime());
                    ItineraryHelper.createOrReplaceItinerary(context, trainItinerary);
                } else {
                    Date dateObj = getDateToBeUpdated(runningStatus, false);
                    Date newDeboardingTime = getUpdatedDate(dateObj, trainItinerary
                            .getUpdatedDeboardTime());
                    if (newDeboardingTime != null) {
                        if (trainItinerary.getScheduledDeboardTime() != null &&
                                (newDeboardingTime.getTime() - trainItinerary
                                        .getScheduledDeboardTime().getTime()) >
                                        4 * DateUtils.DAY_IN_MILLIS) {
                            String journeyDate = StringUtils
                                    .isNotEmpty(runningStatus.getExpectedArrival()) ? runningStatus
                                    .getExpectedArrival() : runningStatus.getActualArrival();
                            Crashlytics.logException(new Exception(
                                    "Error for Delay - Pnr : " + trainItinerary.getPnr() +
                                            " Train Number " + trainItinerary.getTrainNumber()
                                            + "Deboard Time" + DateFormatter
                                            .format(newDeboardingTime.getTime()) + "Scheduled Deboard Time"
                                            + DateFormatter
                                            .format(trainItinerary.getScheduledDeboardTime()
                                                    .getTime())
                                            + " Date received from running status " + journeyDate));
                        } else {
                            trainItinerary.setDeboardTime(newDeboardingTime);
                            ItineraryHelper.createOrReplaceItinerary(context, trainItinerary);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies only day, month, hour and minute from newTime onto itineraryDate, keeping the
     * itinerary's year and seconds, except that a December itinerary with a January newTime moves
     * to the next year. Example: 10 Mar 22:15 plus "11-Mar 01:30" gives 11 Mar 01:30.
     * Returns null when either input is null or day, hour and minute already match (month is not
     * compared).
     */
    private static Date getUpdatedDate(Date newTime, Date itineraryDate) {
        if (newTime != null && itineraryDate != null) {
            Calendar newTimeCal = Calendar.getInstance();
            newTimeCal.setTime(newTime);
            Calendar itineraryDateCal = Calendar.getInstance();
            itineraryDateCal.setTime(itineraryDate);
            if (newTimeCal.get(Calendar.DAY_OF_MONTH) != itineraryDateCal
                    .get(Calendar.DAY_OF_MONTH) ||
                    newTimeCal.get(Calendar.HOUR_OF_DAY) != itineraryDateCal
                            .get(Calendar.HOUR_OF_DAY) ||
                    newTimeCal.get(Calendar.MINUTE) != itineraryDateCal
                            .get(Calendar.MINUTE)) {
                // Starts from itineraryDate so that milliseconds also carry over unchanged.
                Calendar boardingTimeCal = Calendar.getInstance();
                boardingTimeCal.setTime(itineraryDate);
                boardingTimeCal
                        .set(Calendar.DAY_OF_MONTH, newTimeCal.get(Calendar.DAY_OF_MONTH));
                boardingTimeCal.set(Calendar.MONTH, newTimeCal.get(Calendar.MONTH));
                boardingTimeCal.set(Calendar.HOUR_OF_DAY, newTimeCal.get(Calendar.HOUR_OF_DAY));
                boardingTimeCal.set(Calendar.MINUTE, newTimeCal.get(Calendar.MINUTE));
                // Only the forward wrap is handled; a January itinerary given a December time
                // keeps its year.
                if (itineraryDateCal.get(Calendar.MONTH) == Calendar.DECEMBER
                        && newTimeCal.get(Calendar.MONTH) == Calendar.JANUARY) {
                    boardingTimeCal.add(Calendar.YEAR, 1);
                }
                return boardingTimeCal.getTime();
            }
        }
        return null;
    }

    /**
     * Runs the network lookup on the calling thread, so callers other than the background task
     * block on it.
     */
    public static NewTrainStatus fetchRunningStatusForStation(TrainItinerary trainItinerary,
            String stationCode, Context context) {
        NewTrainStatus newTrainStatus = null;
        Date journeyDate = null;
        // Station codes match case-insensitively; a code matching neither end leaves journeyDate
        // null, and the method returns null without a lookup.
        if (trainItinerary.getBoardingStationCode().equalsIgnoreCase(stationCode)) {
            journeyDate = trainItinerary.getScheduledBoardTime();
        } else if (trainItinerary.getDeboardingStationCode().equalsIgnoreCase(stationCode)) {
            journeyDate = trainItinerary.getScheduledDeboardTime();
        }
        if (journeyDate != null) {
            Date yesterdayDate = addOrSubtractDaysFromDate(journeyDate, -1);
            Date tommorowDate = addOrSubtractDaysFromDate(journeyDate, 1);
            // The hint compares day of month only: same day gives TD, a journey day already past
            // gives YS, and one still ahead gives TM. Because months are ignored, a journey on 5
            // Mar checked on 5 Apr still gets TD.
            String refreshInterval = "TD";
            Calendar now = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            cal.setTime(journeyDate);
            if (now.get(Calendar.DAY_OF_MONTH) != cal.get(Calendar.DAY_OF_MONTH) &&
                    now.after(cal)) {
                refreshInterval = "YS";
            } else if (now.get(Calendar.DAY_OF_MONTH) != cal.get(Calendar.DAY_OF_MONTH) &&
                    now.before(cal)) {
                refreshInterval = "TM";
            }
            try {
                // Sends weekday names for the journey day and the days on either side, e.g. Tue,
                // Mon and Wed for a Tuesday.
                newTrainStatus =
                        new LiveTrainStatusSeeker(context)
                                .find(getShortDayName(journeyDate), getShortDayName(yesterdayDate),
                                        getShortDayName(tommorowDate), trainItinerary.getTrainNumber(),
                                        stationCode, refreshInterval);
                if (newTrainStatus != null) {
                    newTrainStatus.setStationCode(stationCode);
                    newTrainStatus.setTrainNo(trainItinerary.getTrainNumber());
                    // The running date is the scheduled station time, not the current date.
                    newTrainStatus.setRunningDate(journeyDate);
                    // Without a context the status is returned, but the itinerary is not updated
                    // or saved.
                    if (context != null) {
                        RunningStatusHelper.updateTrainItinerary(context, trainItinerary,
                                newTrainStatus);
                    }
                }
            } catch (Exception e) {
                // Any failure, including one inside updateTrainItinerary, turns the whole result
                // into null.
                e.printStackTrace();
                newTrainStatus = null;
            }
        }
        return newTrainStatus;

    }

    private static Date addOrSubtractDaysFromDate(Date journeyDate, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(journeyDate);
        // Calendar.add rolls over months and years, e.g. 1 Mar minus one day gives the last day of
        // February.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    private static String getShortDayName(Date journeyDate) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getShortWeekdays();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(journeyDate);
        // getShortWeekdays is indexed by Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) with
        // index 0 unused, and the names follow the default locale.
        return dayNames[calendar.get(Calendar.DAY_OF_WEEK)];
    }
}
