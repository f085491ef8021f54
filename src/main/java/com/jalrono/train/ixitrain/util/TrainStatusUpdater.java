/*
 * Refreshes the live running status of a saved train itinerary and moves its stored board or
 * deboard time when the train runs late. refreshItineraryStatus starts two separate
 * StatusFetchTasks, one for the boarding station and one for the deboarding station, each sending
 * weekday names, the train number, the station code and a day tag to TrainRunningStatusService. On
 * the main thread, and only while the activity is not finishing, each result goes through
 * applyDelayUpdate, which may save the itinerary through ItineraryHelper, and then to the
 * callback. The two tasks can finish in either order, so one refresh may call the callback zero,
 * one or two times.
 */
package com.jalrono.train.ixitrain.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.model.NewTrainStatus;
import com.jalrono.train.ixitrain.services.TrainRunningStatusService;

import java.util.Calendar;
import java.util.Date;

public final class TrainStatusUpdater {

    public static void refreshItineraryStatus(
            TrainItinerary itinerary, StatusCallback callback, Activity activity) {
        if (itinerary != null) {
            fetchStatus(true, itinerary, callback, activity);
            fetchStatus(false, itinerary, callback, activity);
        }
    }

    private static void fetchStatus(boolean isSource, TrainItinerary pnr,
            StatusCallback callback, Activity activity) {
        String station;
        String stationCode;
        Date date;

        if (isSource) {
            station = pnr.getBoardingStationName();
            date = pnr.getScheduledBoardTime();
            stationCode = pnr.getBoardingStationCode();
        } else {
            station = pnr.getDeboardingStationName();
            date = pnr.getScheduledDeboardTime();
            stationCode = pnr.getDeboardingStationCode();
        }

        // A side with no scheduled time sends no request, so only the other side's result can
        // arrive.
        if (date != null) {
            // before and after shift the journey date by -1 and +1 in the first duration field of
            // AppUtils.addDuration; their weekday names travel with the journey's own.
            Date before = AppUtils.addDuration(date, -1, 0, 0, 0, 0, 0);
            Date after = AppUtils.addDuration(date, 1, 0, 0, 0, 0, 0);

            String when = "TD";
            Calendar todayCalendar = Calendar.getInstance(); // creates calendar
            Calendar journeyCalendar = Calendar.getInstance(); // creates calendar
            journeyCalendar.setTime(date); // sets calendar time/date
            // Year times 1000 plus day of year gives a number that orders whole days, since a day
            // of year never reaches 1000: day 365 of year Y gives Y*1000+365, below (Y+1)*1000+1
            // for the next year's first day.
            int todayOrdinal = todayCalendar.get(Calendar.YEAR) * 1000 + todayCalendar.get(Calendar.DAY_OF_YEAR);
            int journeyOrdinal = journeyCalendar.get(Calendar.YEAR) * 1000 + journeyCalendar.get(Calendar.DAY_OF_YEAR);
            // A journey day already past sends "YS", a future one "TM", and the same day keeps
            // "TD".
            if (todayOrdinal > journeyOrdinal)
                when = "YS";
            else if (todayOrdinal < journeyOrdinal)
                when = "TM";

            StatusFetchTask fetchTask =
                    new StatusFetchTask(pnr, date, activity, callback);
            // The six arguments must keep this order, because doInBackground reads them by index
            // as day, previous day, next day, train number, station and day tag.
            fetchTask.execute(AppUtils.getShortWeekday(date),
                    AppUtils.getShortWeekday(before), AppUtils.getShortWeekday(after),
                    pnr.getTrainNumber(), stationCode, when);
        }
    }

    private static void applyDelayUpdate(Context context, TrainItinerary itinerary, NewTrainStatus status) {

        // A status with no running status leaves the itinerary unchanged.
        if (status.getRunningStatus()!=null)
        {
            String timeString = null;
            NewTrainStatus.RunningStatus runningStatus = status.getRunningStatus();
            // The boarding station is checked first; when it matches but shows "no delay", control
            // falls through to the deboarding test. An expected time is used before an actual one.
            if (itinerary.getBoardingStationCode().equalsIgnoreCase(status.getStationCode())
                    && !"no delay".equalsIgnoreCase(runningStatus.getDepartureDelay())) {
                if (StringUtils.isNotEmpty(runningStatus.getExpectedDeparture())) {
                    timeString = runningStatus.getExpectedDeparture();
                } else if (StringUtils.isNotEmpty(runningStatus.getActualDeparture())) {
                    timeString = runningStatus.getActualDeparture();
                }

                if (StringUtils.isNotEmpty(timeString)) {
                    // Asterisks are removed before parsing "dd-MMM HH:mm"; that text has no year,
                    // and computeAdjustedTime copies only day, month, hour and minute from the
                    // parsed Date.
                    timeString = timeString.replace("*", "");
                    Date departureTime = DateUtils.parseDateOrNull("dd-MMM HH:mm", timeString);

                    Date adjustedTime = computeAdjustedTime(departureTime, itinerary
                            .getUpdatedBoardTime());
                    if (adjustedTime != null) {
                        itinerary.setBoardTime(adjustedTime);
                        // Saved at once; departure and arrival updates from the two tasks are each
                        // saved separately.
                        ItineraryHelper.createOrReplaceItinerary(context, itinerary);
                    }
                }
            } else if (itinerary.getDeboardingStationCode().equalsIgnoreCase(
                    status.getStationCode())
                    && !"no delay".equalsIgnoreCase(runningStatus.getArrivalDelay())) {
                if (StringUtils.isNotEmpty(runningStatus.getExpectedArrival())) {
                    timeString = runningStatus.getExpectedArrival();
                } else if (StringUtils.isNotEmpty(runningStatus.getActualArrival())) {
                    timeString = runningStatus.getActualArrival();
                }

                if (StringUtils.isNotEmpty(timeString)) {
                    timeString = timeString.replace("*", "");
                    Date arrivalTime = DateUtils.parseDateOrNull("dd-MMM HH:mm", timeString);

                    Date adjustedTime = computeAdjustedTime(arrivalTime, itinerary
                            .getUpdatedDeboardTime());
                    if (adjustedTime != null) {
                        itinerary.setDeboardTime(adjustedTime);
                        ItineraryHelper.createOrReplaceItinerary(context, itinerary);
                    }
                }
            }
        }
    }

    /**
     * Puts the status's day, month, hour and minute onto the itinerary's updated time, keeping
     * that time's year and seconds. It returns null when either input is null or when day, hour
     * and minute already agree, and callers then skip the save.
     */
    private static Date computeAdjustedTime(Date adjusted, Date updatedDateTime) {

        if (adjusted != null && updatedDateTime != null) {
            Calendar adjustedCal = Calendar.getInstance();
            adjustedCal.setTime(adjusted);

            Calendar updatedCal = Calendar.getInstance();
            updatedCal.setTime(updatedDateTime);
            if (!(adjustedCal.get(Calendar.DAY_OF_MONTH) == updatedCal.get(Calendar.DAY_OF_MONTH)
                    && adjustedCal.get(Calendar.HOUR_OF_DAY) == updatedCal
                    .get(Calendar.HOUR_OF_DAY) && adjustedCal.get(Calendar.MINUTE) == updatedCal
                    .get(Calendar.MINUTE))) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(updatedDateTime);
                calendar.set(Calendar.DAY_OF_MONTH, adjustedCal.get(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.MONTH, adjustedCal.get(Calendar.MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, adjustedCal.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, adjustedCal.get(Calendar.MINUTE));
                // Handles year rollover: with an updated time late in December and a status time
                // early in January, the merged date falls before the updated time, so one year is
                // added.
                if (calendar.before(updatedCal)
                        && adjustedCal.get(Calendar.MONTH) == Calendar.JANUARY
                        && updatedCal.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    calendar.add(Calendar.YEAR, 1);
                }
                return calendar.getTime();
            }
        }

        return null;
    }

    public static interface StatusCallback {

        void onStatusReceived(NewTrainStatus status);
    }

    /**
     * Holds the itinerary, the journey date and the activity, which is both the Context for the
     * service and the object whose finishing state is checked.
     */
    private static final class StatusFetchTask extends
            AsyncTask<String, Integer, NewTrainStatus> {

        private TrainRunningStatusService statusService;
        private StatusCallback callback;
        private Activity activity;
        private TrainItinerary itinerary;
        private Date runningDate;

        public StatusFetchTask(TrainItinerary trainItinerary, Date runningDate,
                Activity activity, StatusCallback callback) {
            this.statusService = new TrainRunningStatusService(activity);
            this.activity = activity;
            this.callback = callback;
            this.runningDate = runningDate;
            this.itinerary = trainItinerary;
        }

        @Override
        protected NewTrainStatus doInBackground(String... params) {
            NewTrainStatus status = null;
            try {  // day, prevDay, nextDay, number, station, when
                status = statusService.getRunningStatus(params[0], params[1], params[2],
                        params[3], params[4], params[5]);

                // Stamps the requested station code and train number on the status so
                // applyDelayUpdate can compare it with the board and deboard codes.
                if (status != null) {
                    status.setStationCode(params[4]);
                    status.setTrainNo(params[3]);
                    status.setRunningDate(runningDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = null;
            }
            return status;
        }

        @Override
        protected void onPostExecute(NewTrainStatus result) {
            // A finishing activity or a null result skips both the itinerary update and the
            // callback.
            if (activity != null && !activity.isFinishing() && result != null) {
                applyDelayUpdate(activity, itinerary, result);
                if (callback != null) {
                    callback.onStatusReceived(result);
                }
            }
        }
    }

}
