/*
 * Fetches a train's live running status at one station for yesterday, today or tomorrow by posting
 * a form to an enquiry page and scraping the returned HTML. fetchRunningStatus turns the day code
 * into a date, builds the form and headers, executes the request through CacheManager and walks
 * the rows of the element with id ResTab, filling a RunningStatus by matching each row's label. It
 * then builds a NewTrainStatus holding localized label and value pairs, resolved through the held
 * Activity, and the update time cut from the raw page. Any exception during parsing or list
 * building makes the result null.
 */
package com.jalrono.train.ixitrain.services;

import android.app.Activity;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.NewTrainStatus;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public final class TrainRunningStatusService {

    /**
     * Used only for string resources while the display list is built; if it is null, that step
     * throws inside the parse try and the method returns null.
     */
    public Activity activity;

    public TrainRunningStatusService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads params[3] as the train number, params[4] as the station code and params[5] as the day
     * code; earlier entries are ignored, but the array needs at least six elements.
     */
    public NewTrainStatus getRunningStatus(String... params) {
        return fetchRunningStatus(params);
    }

    private NewTrainStatus fetchRunningStatus(String[] params) {
        String trainNo = params[3];
        String stationCode = params[4];
        String rdate = params[5];
        Date runningDate = null;

        // Day codes are matched case-insensitively against the device clock. Any other code leaves
        // runningDate null, and the date formatting below then throws outside any try, so callers
        // must pass YS, TD or TM.
        if ("YS".equalsIgnoreCase(rdate)) {
            runningDate = DateUtils.addField(new Date(), Calendar.DAY_OF_MONTH, -1);
        } else if ("TD".equalsIgnoreCase(rdate)) {
            runningDate = new Date();
        } else if ("TM".equalsIgnoreCase(rdate)) {
            runningDate = DateUtils.addField(new Date(), Calendar.DAY_OF_MONTH, 1);
        }


        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("trainNo", trainNo);
        // For example station code "ABC" is sent as "ABC#false".
        formEncodingBuilder.add("jStation", stationCode + "#false");
        // The date goes out as two-digit day, English month abbreviation and four-digit year, plus
        // the English weekday abbreviation such as "Mon", both in the device's default time zone,
        // unlike the parsing below, which uses Asia/Kolkata.
        formEncodingBuilder.add("jDate", new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(runningDate));
        formEncodingBuilder.add("jDateDay", new SimpleDateFormat("EEE", Locale.ENGLISH).format(runningDate));

        Request.Builder request = new Request.Builder();
        // The URL and Referer come from AppConfig with built-in defaults; every other header is a
        // fixed string.
        request.url(AppConfig.getString("mntesUrl", "http://enquiry.indianrail.gov.in/mntes/q?opt=TrainRunning&subOpt=ShowRunC"));
        request.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        request.addHeader("Accept-Language", "en-US,en;q=0.8");
        request.addHeader("Cache-Control", "max-age=0");
        request.addHeader("Connection", "keep-alive");
        request.addHeader("Content-Length", "65");
        request.addHeader("Host", "enquiry.indianrail.gov.in");
        request.addHeader("Origin", "http://enquiry.indianrail.gov.in");
        request.addHeader("Referer", AppConfig.getString("mntesUrlReferer", "http://enquiry.indianrail.gov.in/mntes/q?opt=TrainRunning&subOpt=ShowRunC"));
        request.addHeader("Upgrade-Insecure-Requests", "1");
        request.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36");
        request.post(formEncodingBuilder.build());
        String response = null;
        try {
            // CacheManager runs the request and returns the body as a String; an IOException is
            // printed, response stays null and the method still goes on to the parse step.
            response = CacheManager.getInstance().execute(String.class, request.build());
        } catch (IOException e) {
            e.printStackTrace();
        }

        NewTrainStatus newTrainStatus = null;
        // Every step from parsing to assembling the result shares this try, so a missing ResTab, a
        // row with too few cells, a null Activity or an unset journey date each discard the
        // partial status.
        try {
            HtmlCleaner cleaner = new HtmlCleaner();
            TagNode rootNode = cleaner.clean(response);
            // Takes the first element with id ResTab and treats its first child tag as the
            // container whose child tags are the label and value rows.
            TagNode[] tbodyElems = rootNode.getElementsByAttValue("id", "ResTab", true, false);
            TagNode tableElems = tbodyElems[0];
            TagNode innerTable = tableElems.getChildTags()[0];
            NewTrainStatus.RunningStatus runningStatus = new NewTrainStatus.RunningStatus();
            // Each row's first cell holds the label and its second cell the value. Labels match
            // exactly, ignoring case, except the upcoming-station check, which matches any label
            // containing that phrase. Unknown labels are ignored, and a repeated label overwrites
            // the earlier value.
            for (int row = 0; row < innerTable.getChildTags().length; row++) {
                TagNode tableDataColumnDiv = innerTable.getChildTags()[row];
                String rowName = tableDataColumnDiv.getChildTags()[0].getText().toString().trim();
                if ("Train Name".equalsIgnoreCase(rowName)) {
                    // For train name and the expected times, the value sits in the first child tag
                    // of the cell, not in the cell's own text; a cell with no child tag throws and
                    // ends the parse.
                    String trainName = cleanText(tableDataColumnDiv.getChildTags()[1].getChildTags()[0].getText().toString());
                    runningStatus.setTrainName(trainName);
                } else if ("Journey Station".equalsIgnoreCase(rowName)) {
                    String journeyStation = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setStation(journeyStation);
                } else if ("Journey Date".equalsIgnoreCase(rowName)) {
                    // The journey date is parsed as day-month-year in Asia/Kolkata. A failure is
                    // only printed and leaves the date unset, after which formatting it for the
                    // display list throws and the whole result becomes null.
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        Date date = dateFormat.parse(cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString()));
                        runningStatus.setDate(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Scheduled Arrival".equalsIgnoreCase(rowName)) {
                    String schArrival = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setScheduledArrival(schArrival);
                } else if ("Actual Arrival".equalsIgnoreCase(rowName)) {
                    String actArrival = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setActualArrival(actArrival);
                } else if ("Expected Arrival".equalsIgnoreCase(rowName)) {
                    // Asterisks are stripped from expected times, so for example "12:30*" becomes
                    // "12:30".
                    String expArrival = cleanText(tableDataColumnDiv.getChildTags()[1].getChildTags()[0].getText().toString()).replace("*", "");
                    runningStatus.setExpectedArrival(expArrival);
                } else if ("Delay Arrival".equalsIgnoreCase(rowName)) {
                    String delayArr = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setArrivalDelay(delayArr);
                } else if ("Scheduled Departure".equalsIgnoreCase(rowName)) {
                    String schDep = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setScheduledDeparture(schDep);
                } else if ("Actual Departure".equalsIgnoreCase(rowName)) {
                    String actDep = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setActualDeparture(actDep);
                } else if ("Expected Departure".equalsIgnoreCase(rowName)) {
                    String expDep = cleanText(tableDataColumnDiv.getChildTags()[1].getChildTags()[0].getText().toString()).replace("*", "");
                    runningStatus.setExpectedDeparture(expDep);
                } else if ("Delay Departure".equalsIgnoreCase(rowName)) {
                    String delayDep = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setDepartureDelay(delayDep);
                } else if ("Exp. Platform No.".equalsIgnoreCase(rowName)) {
                    String expPf = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setExpectedPlatform(expPf);
                } else if ("Last Location".equalsIgnoreCase(rowName)) {
                    String lastLoc = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setLastLocation(lastLoc);
                } else if (rowName != null && rowName.toLowerCase().contains("upcoming station")) {
                    String nonStoppingUpcomingStations = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setNonStoppingUpcomingStation(nonStoppingUpcomingStations);
                } else if ("Next Stoppage Station".equalsIgnoreCase(rowName)) {
                    String nextStoppageStation = cleanText(tableDataColumnDiv.getChildTags()[1].getText().toString());
                    runningStatus.setNextStoppageStation(nextStoppageStation);

                }
            }

            NewTrainStatus trainStatus = new NewTrainStatus();
            // Train number and station code are copied from the request parameters, not read from
            // the page.
            trainStatus.setTrainNo(trainNo);
            trainStatus.setStationCode(stationCode);
            trainStatus.setRunningDate(runningStatus.getDate());
            List<List<String>> items = new ArrayList<>();

            // The first pair uses the fixed key "TrainName", and the next pair repeats the train
            // name under the localized label, so the list holds the name twice.
            items.add(Arrays.asList("TrainName", runningStatus.getTrainName()));

            items.add(Arrays.asList(activity.getString(R.string.trai_name), runningStatus.getTrainName()));
            items.add(Arrays.asList(activity.getString(R.string.station), runningStatus.getStation()));
            SimpleDateFormat journeyDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            journeyDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            items.add(Arrays.asList(activity.getString(R.string.date), journeyDateFormat.format(runningStatus.getDate())));

            // Scheduled times, the two station rows and the arrival and departure time rows are
            // added only when not empty. The actual time is preferred over the expected one, and
            // both go under the same label. Delays, platform and last location are always added,
            // even when null.
            if (StringUtils.isNotEmpty(runningStatus.getScheduledArrival()))
                items.add(Arrays.asList(activity.getString(R.string.ech_arrival), runningStatus.getScheduledArrival()));
            if (StringUtils.isNotEmpty(runningStatus.getActualArrival())) {
                items.add(Arrays.asList(activity.getString(R.string.exp_arrival), runningStatus.getActualArrival()));
            } else if (StringUtils.isNotEmpty(runningStatus.getExpectedArrival())) {
                items.add(Arrays.asList(activity.getString(R.string.exp_arrival), runningStatus.getExpectedArrival()));
            }
            items.add(Arrays.asList(activity.getString(R.string.delay_arrival), runningStatus.getArrivalDelay()));
            if (StringUtils.isNotEmpty(runningStatus.getScheduledDeparture()))
                items.add(Arrays.asList(activity.getString(R.string.sch_departure), runningStatus.getScheduledDeparture()));
            if (StringUtils.isNotEmpty(runningStatus.getActualDeparture())) {
                items.add(Arrays.asList(activity.getString(R.string.exp_departure), runningStatus.getActualDeparture()));
            } else if (StringUtils.isNotEmpty(runningStatus.getExpectedDeparture())) {
                items.add(Arrays.asList(activity.getString(R.string.exp_departure), runningStatus.getExpectedDeparture()));
            }
            items.add(Arrays.asList(activity.getString(R.string.delay_departure), runningStatus.getDepartureDelay()));
            items.add(Arrays.asList(activity.getString(R.string.exp_platform), runningStatus.getExpectedPlatform()));
            items.add(Arrays.asList(activity.getString(R.string.last_location), runningStatus.getLastLocation()));
            if (StringUtils.isNotEmpty(runningStatus.getNonStoppingUpcomingStation()))
                items.add(Arrays.asList(activity.getString(R.string.non_stopping_upcoming_station), runningStatus.getNonStoppingUpcomingStation()));
            if (StringUtils.isNotEmpty(runningStatus.getNextStoppageStation()))
                items.add(Arrays.asList(activity.getString(R.string.next_stoppage_station), runningStatus.getNextStoppageStation()));
            trainStatus.setStatusList(items);
            // The update time is the raw text between "<i>Updated on :</i> " and ".</font>" in the
            // unparsed response, not in the cleaned tree.
            trainStatus.setUpdatedOn(StringUtils.substringBetween(response, "<i>Updated on :</i> ", ".</font>"));
            trainStatus.setRunningStatus(runningStatus);
            newTrainStatus = trainStatus;

        } catch (Exception exp) {
            // a page that cannot be parsed yields no status
        }
        return newTrainStatus;
    }

    /**
     * Turns &nbsp; into spaces and drops newlines before trimming and normalising. text must not be
     * null.
     */
    private static String cleanText(String text) {
        return StringUtils.normalize(text.replace("&nbsp;", " ").replace("\n", "").trim());
    }
}
