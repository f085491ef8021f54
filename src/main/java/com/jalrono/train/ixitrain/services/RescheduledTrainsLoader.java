/*
 * Loads, on the AndroidX loader's worker thread, the trains rescheduled on one date by posting a
 * small JSON body and scraping the HTML page that comes back. loadInBackground calls loadTrains,
 * which raises the loading flag around fetchRescheduledTrains. That method builds the request from
 * the date, sends it through the shared NetworkClient and passes the page to
 * parseRescheduledTrains. A null response or any exception during request or parsing gives null,
 * not an empty list, so callers must handle null.
 */
package com.jalrono.train.ixitrain.services;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.model.RescheduledTrain;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONObject;

public final class RescheduledTrainsLoader extends AsyncTaskLoader {

    /**
     * The single date this loader asks for; it is sent as both the date type and the date value of
     * the request.
     */
    private String date;

    /**
     * True only while loadTrains is running; fetchRescheduledTrains catches its own exceptions, so
     * ordinary failures still reset it to false.
     */
    private boolean loading = false;

    public RescheduledTrainsLoader(Context context, String date) {
        super(context);
        this.date = date;
    }

    /**
     * The result is the List from loadTrains or null, returned as Object because the loader is
     * declared without a type argument.
     */
    @Override
    public Object loadInBackground() {
        return loadTrains();
    }

    /**
     * Blocks until the network call and parsing finish, then returns their result unchanged.
     */
    public List<RescheduledTrain> loadTrains() {
        loading = true;
        List<RescheduledTrain> rescheduledTrains = fetchRescheduledTrains(date);
        loading = false;
        return rescheduledTrains;
    }

    /**
     * Only params[0] is read, as the date; an empty array throws inside the try and ends in null.
     */
    private List<RescheduledTrain> fetchRescheduledTrains(String... params) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("excpDateType", params[0]);
            jsonObject.put("excpDate", params[0]);
            jsonObject.put("excpType", "ER");

            // Both URLs come from AppConfig, with built-in defaults used when the keys are absent;
            // the referrer defaults to the same page as the target.
            String url = AppConfig.getString("ntesReschudledUrl", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER");
            String referrerUrl = AppConfig.getString("ntesReschudledRefererUrl", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER");

            // A null response skips parsing and falls through to the final return of null.
            String response = NetworkClient.getInstance().post(url, referrerUrl, jsonObject);
            if (response != null) {
                return parseRescheduledTrains(response);
            }
        } catch (Exception e) {
            // Any failure while building the JSON, sending the request or parsing, including a
            // page without the expected tbody, is printed and turned into a null result.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the last element whose class is tableBorder300, its first direct tbody, and that
     * tbody's direct tr rows, skipping rows 0 and 1. Returns null when no such table exists or it
     * has at most one row, and an empty list when rows exist but none qualify. For example, four
     * rows means rows 2 and 3 are examined.
     */
    private List<RescheduledTrain> parseRescheduledTrains(String html) {
        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode rootNode = cleaner.clean(html);

        // Recursive search with case-insensitive matching of the attribute value.
        TagNode[] tbody = rootNode.getElementsByAttValue("class", "tableBorder300", true, false);

        List<RescheduledTrain> rescheduledTrains = null;

        if (tbody != null && tbody.length > 0) {
            int tableCount = tbody.length;
            int tableWithData = tableCount - 1;
            //Data Table
            TagNode tableWithDataDiv = tbody[tableWithData];
            // A data table with no direct tbody makes the [0] access throw; the exception leaves
            // this method and the caller returns null.
            TagNode[] tableTheadsData = tableWithDataDiv.getElementsByName("tbody", false);
            TagNode tableBodyWithData = tableTheadsData[0];
            TagNode[] tableRowsData = tableBodyWithData.getElementsByName("tr", false);


            int rows = tableRowsData.length;
            // With exactly two rows the list is created but the loop does not run, so an empty
            // list is returned.
            if (rows > 1) {
                rescheduledTrains = new ArrayList<>();
                for (int i = 2; i < rows; i++) {
                    TagNode tableDataColumnDiv = tableRowsData[i];
                    // Cells are collected recursively, so nested td elements count; only rows with
                    // exactly five cells become entries.
                    TagNode[] tableDataColumns = tableDataColumnDiv.getElementsByName("td", true);
                    if (tableDataColumns != null && tableDataColumns.length == 5) {
                        // The entry is added only after all five columns are read, so a row that
                        // throws partway adds nothing and the remaining rows still run.
                        try {
                        RescheduledTrain rescheduledTrain = new RescheduledTrain();
                        for (int column = 0; column < tableDataColumns.length; column++) {
                            // Columns 1 to 4 each store the cell's trimmed text as type, start
                            // date, rescheduled date and delay.
                            switch (column) {
                                case 0:
                                    // The number, name and origin-destination come from the first
                                    // span, a and font elements. If any is missing the row
                                    // is skipped.
                                    TagNode[] trainNumbers = tableDataColumns[column].getElementsByName("span", true);
                                    TagNode[] trainNames = tableDataColumns[column].getElementsByName("a", true);
                                    TagNode[] originDestination = tableDataColumns[column].getElementsByName("font", true);
                                    rescheduledTrain.setTrainNumber(trainNumbers[0].getText().toString().trim());
                                    rescheduledTrain.setTrainName(trainNames[0].getText().toString().trim());
                                    rescheduledTrain.setOriginDestination(originDestination[0].getText().toString().trim());
                                    break;
                                case 1:
                                    String type = tableDataColumns[column].getText().toString();
                                    rescheduledTrain.setType(type.trim());
                                    break;
                                case 2:
                                    String startsFrom = tableDataColumns[column].getText().toString();
                                    rescheduledTrain.setStartDate(startsFrom.trim());
                                    break;
                                case 3:
                                    String rescheduledDate = tableDataColumns[column].getText().toString();
                                    rescheduledTrain.setRescheduledDate(rescheduledDate.trim());
                                    break;

                                case 4:
                                    String delay = tableDataColumns[column].getText().toString();
                                    rescheduledTrain.setDelay(delay.trim());
                                    break;

                            }
                        }

                        rescheduledTrains.add(rescheduledTrain);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        }

        return rescheduledTrains;
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }
}
