/*
 * Helpers for the train running-status screens. They turn station times from TrainStation and
 * TrainStatus into progress fractions, minute counts and readable durations, pick key stations by
 * index or code, and map a train's run days to Calendar day numbers. The station-time and
 * compact-date helpers share two static SimpleDateFormat instances, so they all read strings with
 * the same patterns. Sharing goes through shareTrainStatus, which requests a Branch short link
 * and, once it arrives, builds the text from buildShareMessage or, failing that,
 * buildStationShareMessage before handing it to ShareHelper. fetchTrainAsync starts a TrainTask
 * and reports its Train through TrainLoadListener.
 */
package com.jalrono.train.ixitrain.trainstatus.util;

import android.app.Activity;
import android.content.Context;

import com.jalrono.lib.components.helper.ShareHelper;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStation;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatus;
import com.jalrono.train.ixitrain.util.AppUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.ChoiceFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members and no per-instance state.
 */
public final class TrainStatusUtils {

    /**
     * Reads station times built as a date, a space and HH:mm, e.g. getActDepDate() + " " +
     * getActDep(). MMM month names follow the default locale, and times are read in the default
     * time zone.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
    /**
     * Compact eight-digit day-month-year form, used in share links and by parseCompactDate.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

    /**
     * Patterns passed to AppUtils by normalizeDate: a full day-month-year input is shortened to
     * day and month.
     */
    private static String dayMonthPattern = "dd MMM";
    private static String dayMonthYearPattern = "dd MMM yyyy";

    /**
     * Callback for fetchTrainAsync. It receives the task result as cast, with no null check on the
     * Train.
     */
    public interface TrainLoadListener {
        void onTrainLoaded(Train train);
    }

    /**
     * Fraction of the time elapsed between departing currentStation and arriving at
     * destinationStation. Before departure, or when either time can't be read, it is 0.
     */
    public static float getJourneyProgress(TrainStation currentStation, TrainStation destinationStation) {
        float progress = 0f;
        try {
            // Departure at the current station marks the start. An unparseable string in either
            // parse jumps to the catch and yields 0.
            Date sourceDate = dateTimeFormat.parse(
                    currentStation.getActDepDate() + " " + currentStation.getActDep());
            Date destDate = dateTimeFormat.parse(
                    destinationStation.getActArrDate() + " " + destinationStation.getActArr());

            Calendar sourceCal = Calendar.getInstance();
            sourceCal.setTime(sourceDate);

            Calendar destCal = Calendar.getInstance();
            destCal.setTime(destDate);

            Calendar currentCal = Calendar.getInstance();
            // Before departure the train has made no progress, and after arrival the fraction is
            // full.
            if (currentCal.before(sourceCal)) {
                progress = 0f;
            } else if (currentCal.after(destCal)) {
                progress = 1f;
            } else {
                // Progress is linear in time. With departure 10:00, arrival 14:00 and now 11:00,
                // passedDiff 3,600,000 ms over diff 14,400,000 ms gives 0.25.
                long diff = destCal.getTimeInMillis() - sourceCal.getTimeInMillis();
                long passedDiff = currentCal.getTimeInMillis() - sourceCal.getTimeInMillis();
                progress = (float) passedDiff / diff;
            }
        } catch (ParseException e) {
            progress = 0f;
            e.printStackTrace();
        }
        return progress;
    }

    //returns diff in minutes
    public static Integer getTimeDifferenceMinutes(TrainStation station) {
        // Stays null when either parse fails, so callers must handle null rather than 0.
        Integer minutes = null;
        try {
            Date sourceDate = dateTimeFormat.parse(
                    station.getActDepDate() + " " + station.getActDep());
            Date destDate = dateTimeFormat.parse(
                    station.getActArrDate() + " " + station.getActArr());

            Calendar sourceCal = Calendar.getInstance();
            sourceCal.setTime(sourceDate);

            Calendar destCal = Calendar.getInstance();
            destCal.setTime(destDate);

            // Departure minus arrival at the same station, so arriving at 10:05 and leaving at
            // 10:12 gives 7. Integer division drops leftover seconds.
            long diff = sourceCal.getTimeInMillis() - destCal.getTimeInMillis();
            minutes = (int) (diff / (60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutes;
    }

    /**
     * Minutes from dateString, in dd MMM yyyy HH:mm form, to now. It gives 0 when the string is
     * empty or unparseable, and a negative value when the time is in the future.
     */
    public static int getMinutesSince(String dateString) {
        int minutes = 0;
        if (StringUtils.isNotEmpty(dateString)) {
            try {
                Date date = dateTimeFormat.parse(dateString);
                Date now = new Date();
                long diff = now.getTime() - date.getTime();
                // Division and the int cast truncate toward zero, so 59.9 elapsed minutes reads as
                // 59.
                minutes = (int) (diff / (60 * 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return minutes;
    }

    /**
     * A station counts as done once the train has departed and the station either has its departed
     * flag or lacks an arrived flag. A station flagged arrived but not departed is where the train
     * stands, so it is not done. Null inputs give false.
     */
    public static boolean isStationCompleted(TrainStation station, TrainStatus status) {
        if (station != null && status != null) {
            return status.isDeparted() && (station.isDep() || !station.isArr());
        }
        return false;
    }

    /**
     * Splits minutes into hours and minutes with resource unit words and leaves out zero parts.
     * For example, 125 gives 2 with the plural hour word and 5 with the plural minute word, and 60
     * gives only the hour part. Input of 0 or below gives an empty string, and the output keeps a
     * trailing space.
     */
    public static String formatDuration(int durationMinutes, Context context) {
        // singular form for exactly 1, plural above it
        double[] limits = new double[]{0, ChoiceFormat.nextDouble(1)};
        String[] minString = new String[]{context.getResources().getString(R.string.min), context.getResources().getString(R.string.mins_lower_case)};
        ChoiceFormat minFormat = new ChoiceFormat(limits, minString);

        double[] hrLimits = new double[]{0, ChoiceFormat.nextDouble(1)};
        String[] hrString = new String[]{context.getResources().getString(R.string.hr), context.getResources().getString(R.string.hrs)};
        ChoiceFormat hrFormat = new ChoiceFormat(hrLimits, hrString);

        String durationInTime = "";
        int mins = durationMinutes % 60;
        int hrs = (durationMinutes / 60);

        // Below the first limit ChoiceFormat falls back to the first string, so values 0 and 1
        // both pick the singular word.
        String hrVal = hrFormat.format(hrs);
        String minVal = minFormat.format(mins);
        if (hrs > 0) {
            durationInTime += hrs + " " + hrVal + " ";
        }
        if (mins > 0) {
            durationInTime += mins + " " + minVal + " ";
        }
        return durationInTime;
    }

    /**
     * Same split as formatDuration, but with fixed short unit words and no space between number
     * and unit. For example, 90 gives "1" + hrs_short + " 30" + mins_short + " ".
     */
    public static String formatDurationShort(int durationMinutes, Context context) {
        String durationInTime = "";
        int mins = durationMinutes % 60;
        int hrs = (durationMinutes / 60);

        String hrVal = context.getString(R.string.hrs_short);
        String minVal = context.getString(R.string.mins_short);
        if (hrs > 0) {
            durationInTime += hrs + hrVal + " ";
        }
        if (mins > 0) {
            durationInTime += mins + minVal + " ";
        }
        return durationInTime;
    }

    /**
     * Prefers the day-name list and decodes the bin-days mask only when that list is null. The
     * result is always ordered Sunday first, whatever the input order, and is empty when neither
     * source yields days.
     */
    public static ArrayList<Integer> getRunDayNumbers(Train train) {
        ArrayList<String> runDays = null;
        ArrayList<Integer> runDayNumbers = new ArrayList<>();
        if (train.getDays() == null) {
            String binDays = train.getBinDays();
            if (StringUtils.isNotEmpty(binDays)) {
                // The cast needs parseDaysOfWeekMask to return an ArrayList at runtime; otherwise
                // a ClassCastException is thrown.
                runDays = (ArrayList<String>) AppUtils.parseDaysOfWeekMask(binDays);
            }
        } else {
            runDays = train.getDays();
        }

        // Calendar day numbers, Sunday = 1
        if (runDays != null) {
            // Matching is exact and case-sensitive on three-letter English names, so "sun" would
            // be ignored.
            if (runDays.contains("Sun")) runDayNumbers.add(1);
            if (runDays.contains("Mon")) runDayNumbers.add(2);
            if (runDays.contains("Tue")) runDayNumbers.add(3);
            if (runDays.contains("Wed")) runDayNumbers.add(4);
            if (runDays.contains("Thu")) runDayNumbers.add(5);
            if (runDays.contains("Fri")) runDayNumbers.add(6);
            if (runDays.contains("Sat")) runDayNumbers.add(7);
        }
        return runDayNumbers;
    }

    /**
     * Starts the load at once and returns the task so the caller can cancel it. The listener is
     * skipped if, by delivery time, the activity is finishing or the task was cancelled.
     */
    public static TrainTask fetchTrainAsync(final String trainNumber, final Activity activity, final TrainLoadListener listener) {
        TrainTask task = new TrainTask(activity, trainNumber) {

            @Override
            protected void onPostExecute(Object result) {
                // The result is cast to Train, so any other result type throws ClassCastException.
                deliverTrain((Train) result);
            }

            protected void deliverTrain(Train train) {
                if (activity != null && !activity.isFinishing() && !isCancelled()) {
                    if (listener != null) {
                        listener.onTrainLoaded(train);
                    }
                }
            }
        };
        task.execute();
        return task;
    }

    /**
     * A null date gives null; otherwise the result is eight ddMMyyyy digits.
     */
    public static String formatCompactDate(Date date) {
        return date != null ? dateFormat.format(date): null;
    }

    /**
     * The first schedule whose destination code matches, ignoring case, wins, and null means none
     * did. Both destCode and schedules must be non-null.
     */
    public static String getDestinationName(String destCode, List<Schedule> schedules) {
        for (Schedule s : schedules) {
            if (destCode.equalsIgnoreCase(s.getDstCode())) {
                return s.getDstName();
            }
        }
        return null;
    }

    /**
     * Linear scan returning the first case-insensitive code match. It returns null for an empty
     * code, a null status or list, or no match.
     */
    public static TrainStation findStationByCode(String stationCode, TrainStatus trainStatus) {
        if (!StringUtils.isEmpty(stationCode) && trainStatus != null && trainStatus.getTrainStations() != null) {
            for (int i = 0; i < trainStatus.getTrainStations().size(); i++) {
                TrainStation trainStation = trainStatus.getTrainStations().get(i);
                if (stationCode.equalsIgnoreCase(trainStation.getStnCode())) {
                    return trainStation;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless the activity is alive and train, status, date and station are all given.
     * The itinerary is optional.
     */
    public static void shareTrainStatus(final Activity activity, final Train train, final TrainStatus trainStatus,
                                        final Date date, final TrainStation trainStation, final TrainItinerary itinerary) {
        if (activity != null && !activity.isFinishing() && train != null && trainStatus != null &&
                date != null && trainStation != null) {
            // Only plain spaces are removed from the name before it goes into the link path.
            String trainNameStr = train.getTrainName().replaceAll(" ", "");

            // The app deep link and the web URL share one path,
            // name-number-running-status-ddMMyyyy, and differ only in scheme.
            final String deepLinkPath = "ixigotrains://" + NetworkUtils.getInstance().getHost() + "/" + trainNameStr +
                    "-" + train.getTrainNumber() + "-running-status-" +
                    TrainStatusUtils.formatCompactDate(date);

            final String weblinkUrl = NetworkUtils.getInstance().getScheme() + "://" + NetworkUtils.getInstance().getHost() + "/" +
                    trainNameStr + "-" + train.getTrainNumber() + "-running-status-" +
                    TrainStatusUtils.formatCompactDate(date);

            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(deepLinkPath)
                    .setTitle(activity.getString(R.string.running_status) + " - " + train.getTrainName());

            // Short-link creation completes in the callback, so the text is composed there and the
            // short URL can go in the footer.
            branchUniversalObject.generateShortUrl(activity, new LinkProperties()
                    .setFeature("sharing")
                    .addControlParameter("$deeplink_path", deepLinkPath)
                    .addControlParameter("$deeplink_title", activity.getString(R.string.running_status) + " - " +
                            train.getTrainName())
                    .addControlParameter("$desktop_url", weblinkUrl), new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // The activity is checked again because it may have finished while the link
                    // was being made. On a link error nothing is shared.
                    if (error == null && activity != null && !activity.isFinishing()) {
                        StringBuilder shareTextBuilder = null;
                        if (itinerary != null) {
                            String shareTextFromItinerary = buildShareMessage(activity, train, trainStatus, trainStation, itinerary);
                            if (StringUtils.isNotEmpty(shareTextFromItinerary)) {
                                shareTextBuilder = new StringBuilder(shareTextFromItinerary);
                            }
                        }
                        // Falls back to the station-based text when there is no itinerary or its
                        // message came back null or empty.
                        if (shareTextBuilder == null) {
                            shareTextBuilder = new StringBuilder(TrainStatusUtils.buildStationShareMessage
                                    (activity, train, trainStatus, trainStation));
                        }
                        shareTextBuilder.append(String.format(activity.getString(R.string.train_status_share_footer),
                                url));

                        new ShareHelper(activity.getResources(), activity.getPackageManager(), activity)
                                .shareText(shareTextBuilder.toString(),
                                        String.format(activity.getString(R.string.train_status_share_subject), train.getTrainName()));
                    }
                }
            });
        }
    }


    /**
     * Returns null when the boarding or deboarding code is not among the status stations, which
     * makes shareTrainStatus fall back. Otherwise it picks one of three cases in order:
     * destination reached, source not yet left, or en route.
     */
    private static String buildShareMessage(Context context, Train train, TrainStatus trainStatus,
                                            TrainStation currentStation, TrainItinerary itinerary) {
        String shareMessage = null;
        String runningText;
        if (trainStatus.getTotalLateMins() > 0) {
            runningText = String.format(context.getString(R.string.delay_amount), formatDuration(trainStatus.getTotalLateMins(), context));
        } else {
            runningText = context.getString(R.string.right_time);
        }
        TrainStation sourceStation = findStationByCode(itinerary.getBoardingStationCode(), trainStatus);
        TrainStation destStation = findStationByCode(itinerary.getDeboardingStationCode(), trainStatus);

        if (sourceStation != null && destStation != null) {
            // Reached is checked first, so a status past both stations reports arrival rather than
            // travel.
            if (currentStation.equals(destStation) || (isStationCompleted(destStation, trainStatus))) {
                if (destStation.isCancelled()) {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_destination_cancelled),
                            train.getTrainName(), destStation.getStnName(), runningText);
                } else {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_reached),
                            destStation.getStnName(), destStation.getActArrDate() + " " + destStation.getActArr());
                }
            } else if (!isStationCompleted(sourceStation, trainStatus)) {
                if (sourceStation.isCancelled()) {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_source_cancelled),
                            train.getTrainName(), sourceStation.getStnName(), runningText);
                } else {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_not_started),
                            train.getTrainName(), sourceStation.getStnName(), runningText, sourceStation.getActDepDate() +
                                    " " + sourceStation.getActDep());
                }
            } else {
                String platformStr = "";
                // Platform text is built only for a positive platform number; otherwise an empty
                // string fills that slot in the message.
                if (destStation.getPfNo() > 0) {
                    platformStr = String.format(context.getString(R.string.on_platform),
                            String.valueOf(destStation.getPfNo()));
                }
                if (destStation.isCancelled()) {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_destination_cancelled),
                            train.getTrainName(), destStation.getStnName(), runningText);
                } else if (!currentStation.isDep() && currentStation.isArr()) {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_at_station),
                            currentStation.getStnName(), currentStation.getActDep(), runningText,
                            destStation.getStnName(), destStation.getActArrDate() + " " + destStation.getActArr(), platformStr);
                } else {
                    shareMessage = String.format(context.getString(R.string.pnr_train_status_share_crossed),
                            currentStation.getStnName(), currentStation.getActDep(), runningText,
                            destStation.getStnName(), destStation.getActArrDate() + " " + destStation.getActArr(), platformStr);
                }

            }
        }

        return shareMessage;
    }

    /**
     * Text about a single station with no journey context. A terminated status short-circuits to
     * the reached message, using that station's arrival time.
     */
    private static String buildStationShareMessage(Context context, Train train, TrainStatus trainStatus, TrainStation currentStation) {
        String runningText;
        String shareMessage;
        if (trainStatus.getTotalLateMins() > 0) {
            runningText = String.format(context.getString(R.string.delay_amount), formatDuration(trainStatus.getTotalLateMins(), context));
        } else {
            runningText = context.getString(R.string.right_time);
        }
        if (trainStatus.isTerminated()) {
            shareMessage = String.format(context.getString(R.string.train_status_share_reached), train.getTrainName(),
                    currentStation.getStnName(), currentStation.getActArrDate() + " " + currentStation.getActArr());
            return shareMessage;
        }
        // Not started means currentStation sits at the first non-cancelled index and is not yet
        // completed. indexOf relies on TrainStation.equals and gives -1 if the station is not in
        // the list.
        if (trainStatus.getTrainStations().indexOf(currentStation) == TrainStatusUtils.getCurrentStationIndex(trainStatus) && !isStationCompleted(currentStation, trainStatus)) {

            shareMessage = String.format(context.getString(R.string.train_status_share_not_started), train.getTrainName(),
                    currentStation.getStnName(), currentStation.getActDepDate() + " " + currentStation.getActDep(), runningText);
        } else {
            if (!currentStation.isDep() && currentStation.isArr()) {
                shareMessage = String.format(context.getString(R.string.train_status_share_at_station), train.getTrainName(),
                        currentStation.getStnName(), currentStation.getActDepDate() + " " + currentStation.getActDep(), runningText);
            } else {
                shareMessage = String.format(context.getString(R.string.train_status_share_crossed), train.getTrainName(),
                        currentStation.getStnName(), currentStation.getActDepDate() + " " + currentStation.getActDep(), runningText);
            }
        }
        return shareMessage;
    }

    /**
     * Index of the first non-cancelled station. It is 0 when all stations are cancelled, the list
     * is empty, or the status or list is null.
     */
    public static int getCurrentStationIndex(TrainStatus trainStatus) {
        int currentIndex = 0;
        if (trainStatus != null && trainStatus.getTrainStations() != null) {
            for (int i = 0; i < trainStatus.getTrainStations().size(); i++) {
                if (!trainStatus.getTrainStations().get(i).isCancelled()) {
                    return i;
                }
            }
        }
        return currentIndex;
    }

    /**
     * Index of the last non-cancelled station. If every station is cancelled it falls back to size
     * - 1, which is -1 for an empty list; a null status or list gives 0.
     */
    public static int getLastStationIndex(TrainStatus trainStatus) {
        int lastIndex = 0;
        if (trainStatus != null && trainStatus.getTrainStations() != null) {
            for (int i = trainStatus.getTrainStations().size() - 1; i >= 0; i--) {
                if (!trainStatus.getTrainStations().get(i).isCancelled()) {
                    return i;
                }
            }
            lastIndex = trainStatus.getTrainStations().size() - 1;
        }
        return lastIndex;
    }

    /**
     * Parses ddMMyyyy text and returns null when the text does not match the pattern.
     */
    public static Date parseCompactDate(String date) {
        Date trainDate = null;
        try {
            trainDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return trainDate;
    }

    public static boolean isMntesModeEnabled(Context context) {
        // Reads a remote-config flag, which is false when unset.
        return AppConfig.getBoolean("running_status_MNTES_Mode_enable", false);
    }

    /**
     * Moves trainDate back by dayArrive - 1 days, taken from the first schedule whose destination
     * code equals destCode. For example, dayArrive 3 on the 10th gives the 8th. A dayArrive of 1,
     * a non-positive day or no match leaves the date as is, and a missing input gives null.
     */
    public static Date getArrivalDate(List<Schedule> schedules, String destCode, Date trainDate) {
        Date arrDate = null;
        if (schedules != null && StringUtils.isNotEmpty(destCode) && trainDate != null) {
            Schedule finalSchedule = null;
            for (Schedule s : schedules) {
                // Unlike getDestinationName, this match is case-sensitive, and each scanned
                // schedule needs a non-null destination code.
                if (s.getDstCode().equals(destCode)) {
                    finalSchedule = s;
                    break;
                }
            }
            Calendar c = Calendar.getInstance();
            c.setTime(trainDate);
            if (finalSchedule != null && finalSchedule.getDayArrive() > 0) {
                c.add(Calendar.DAY_OF_MONTH, 1 - finalSchedule.getDayArrive());
            }
            arrDate = c.getTime();
        }
        return arrDate;
    }

    /**
     * Shortens a day-month-year string to day and month. Input that does not parse, or that
     * formats to an empty string, is returned unchanged.
     */
    public static String normalizeDate(String dateString) {
        String normalizedDate = dateString;
        Date trainDate = AppUtils.parseDate(dayMonthYearPattern, dateString);
        if (trainDate != null) {
            String dateStr = AppUtils.formatDate(trainDate, dayMonthPattern);
            if (StringUtils.isNotEmpty(dateStr)) {
                normalizedDate = dateStr;
            }
        }
        return normalizedDate;
    }
}
