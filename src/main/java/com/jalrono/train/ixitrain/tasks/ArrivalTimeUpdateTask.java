/*
 * Reads a train status table in the background, extracts one station's scheduled time and expected
 * or actual time as epoch milliseconds, and posts them with the train number and station code to
 * the train delay endpoint. doInBackground only delegates to submitArrivalTimes, which does all
 * the work. Departure rows stand in when no arrival row has been parsed earlier, and no request is
 * sent unless both times were found.
 */
package com.jalrono.train.ixitrain.tasks;

import android.os.AsyncTask;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.NewTrainStatus;
import com.jalrono.train.ixitrain.util.TrainUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ArrivalTimeUpdateTask extends AsyncTask<NewTrainStatus, Void, Boolean> {

    public static String TAG = ArrivalTimeUpdateTask.class.getSimpleName();

    @Override
    protected Boolean doInBackground(NewTrainStatus... params) {
        return submitArrivalTimes(params);
    }

    /**
     * Only params[0] is used. Any exception, such as a null running date or a failed request, is
     * printed, and the task still returns true, so the result never signals success or failure.
     */
    protected Boolean submitArrivalTimes(NewTrainStatus... params) {
        try {
            NewTrainStatus trainStatus = params[0];
            if (trainStatus.getStatusList() != null && trainStatus.getStatusList().size() > 0) {
                int totalWeb = trainStatus.getStatusList().size();
                String expectedArrival = "";
                String actualArrival = "";
                String dateText;
                Date parsedDate;
                List<String> attrPair;

                // The running date's year is inserted into each value before parsing, because the
                // pattern needs a year.
                Calendar rDateCal = Calendar.getInstance();
                rDateCal.setTime(trainStatus.getRunningDate());
                int yearTemp = rDateCal.get(Calendar.YEAR);

                // Starts at index 1, so the first row of the status list is never read. Each row
                // is a key and value pair, and rows with fewer than two entries are skipped.
                for (int i = 1; i < totalWeb; i++) {
                    attrPair = trainStatus.getStatusList().get(i);
                    if (attrPair.size() > 1) {
                        if (attrPair.get(0).equalsIgnoreCase("Sch. Arrival")) {
                            // Asterisks are stripped and every space becomes "-<year> ", so a
                            // value shaped like "dd-MMM H:mm" turns into "dd-MMM-<year> H:mm" and
                            // matches the pattern below. A value with more than one space will not
                            // parse and is ignored.
                            dateText = attrPair.get(1).replaceAll("\\*", "").replace(" ",
                                    "-" + yearTemp + " ");
                            parsedDate = DateUtils.parseDateOrNull("dd-MMM-yyyy H:mm", dateText);
                            if (parsedDate != null) {
                                // The millisecond value is appended as text, so a second matching
                                // row would join two numbers into one string.
                                expectedArrival += parsedDate.getTime();
                            }
                        }
                        if (attrPair.get(0).equalsIgnoreCase("Exp./Act Arrival")) {
                            dateText = attrPair.get(1).replaceAll("\\*", "").replace(" ",
                                    "-" + yearTemp + " ");
                            parsedDate = DateUtils.parseDateOrNull("dd-MMM-yyyy H:mm", dateText);
                            if (parsedDate != null) {
                                actualArrival += parsedDate.getTime();
                            }

                        }
                        if (attrPair.get(0).equalsIgnoreCase("Sch. Departure")) {
                            // A departure time is used only when no arrival value has been parsed
                            // from an earlier row.
                            if (StringUtils.isEmpty(expectedArrival)) {
                                dateText = attrPair.get(1).replaceAll("\\*", "").replace(" ",
                                        "-" + yearTemp + " ");
                                parsedDate = DateUtils.parseDateOrNull("dd-MMM-yyyy H:mm", dateText);
                                if (parsedDate != null) {
                                    expectedArrival += parsedDate.getTime();
                                }
                            }
                        }
                        if (attrPair.get(0).equalsIgnoreCase("Exp./Act Departure")) {
                            if (StringUtils.isEmpty(actualArrival)) {
                                dateText = attrPair.get(1).replaceAll("\\*", "").replace(" ",
                                        "-" + yearTemp + " ");
                                parsedDate = DateUtils.parseDateOrNull("dd-MMM-yyyy H:mm", dateText);
                                if (parsedDate != null) {
                                    actualArrival += parsedDate.getTime();
                                }

                            }
                        }
                    }
                }

                // Both times must be present. The form fields trainNo, stationCode, expectedTime
                // and actualTime are sent as a POST through the shared CacheManager, and the JSON
                // reply is not used.
                if (StringUtils.isNotEmpty(expectedArrival) && StringUtils.isNotEmpty(actualArrival)) {
                    RequestBody builder = new FormEncodingBuilder()
                            .add("trainNo", trainStatus.getTrainNo())
                            .add("stationCode", trainStatus.getStationCode())
                            .add("expectedTime", expectedArrival).add("actualTime", actualArrival)
                            .build();

                    final Request request =
                            CacheManager.getInstance().newRequestBuilder(TrainUrls.getTrainDelayUrl()).post(builder).build();
                    CacheManager.getInstance().execute(JSONObject.class, request, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
