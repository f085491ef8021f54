/*
 * Loads the cancelled trains for one date and cancellation type on a background thread.
 * loadInBackground calls fetchCancelledTrains, which posts the date and type as form fields
 * through NetworkClient and passes the HTML reply to parseCancelledTrains. That parser turns the
 * rows of the last "tableBorder300" table into CancelledTrain objects. The result is null when the
 * request or parsing fails or no such table exists; otherwise it is a list, which may be empty.
 */
package com.jalrono.train.ixitrain.services;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.model.CancelledTrain;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public final class CancelledTrainLoader extends AsyncTaskLoader<List<CancelledTrain>> {

    private String date;

    private String type;

    private boolean loading = false;

    /**
     * AsyncTaskLoader calls this on its worker thread, so the blocking network request and the
     * HTML parsing stay off the main thread.
     */
    @Override
    public List<CancelledTrain> loadInBackground() {
        return fetchCancelledTrains();
    }

    public CancelledTrainLoader(Context context, String date, String type) {
        super(context);
        this.date = date;
        this.type = type;
    }

    public List<CancelledTrain> fetchCancelledTrains() {
        loading = true;

        List<CancelledTrain> trains = requestCancelledTrains(date, type);

        loading = false;

        return trains;
    }

    /**
     * The date and the type are each sent under two field names. The URL and the referer are read
     * from AppConfig, with the second argument passed as the default.
     */
    private List<CancelledTrain> requestCancelledTrains(String date, String type) {
        JSONObject params = new JSONObject();

        try {

            params.put("cancelType", type);
            params.put("excpDate", date);
            params.put("excpDateType", date);
            params.put("excpType", type);

            String url = AppConfig.getString(
                    "ntesCanclledUrl",
                    "http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show");
            String referer = AppConfig
                    .getString(
                            "ntesCanclledRefererUrl",
                            "http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show");
            String response = NetworkClient.getInstance().post(url, referer, params);

            // A null response, meaning NetworkClient hit an error, falls through to the null
            // return below.
            if (response != null) {
                return parseCancelledTrains(response, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<CancelledTrain> parseCancelledTrains(String html, String type) {

        List<CancelledTrain> cancelled = null;

        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode root = cleaner.clean(html);

        // The class search is recursive. When several tables match, the last one is treated as the
        // data table.
        TagNode[] nodes = root.getElementsByAttValue("class", "tableBorder300", true, false);

        if (nodes != null && nodes.length > 0) {
            TagNode table = nodes[nodes.length - 1];
            // The tbody and tr lookups are not recursive, so only direct children count. A table
            // with no tbody throws here, and the catch in requestCancelledTrains turns that into
            // null.
            TagNode body = table.getElementsByName("tbody", false)[0];
            TagNode[] rows = body.getElementsByName("tr", false);

            // With one row or none, the result stays null. With more rows, a list is created even
            // if every row is later skipped, so the caller gets an empty list rather than null.
            if (rows.length > 1) {
                cancelled = new ArrayList<CancelledTrain>();
                // Header rows at the top are skipped. Reading starts at index 2, or at index 3
                // when the type is "EPC"; for example, five rows with type "EPC" give only rows 3
                // and 4.
                int startIndex = 2;
                if (type.equals("EPC")) {
                    startIndex = 3;
                }
                for (int i = startIndex; i < rows.length; i++) {
                    // The td lookup is recursive, so cells nested inside other cells count toward
                    // the 3-or-4 length check below.
                    TagNode[] cols = rows[i].getElementsByName("td", true);

                    //Skip Useless Rows
                    if (cols == null || !(cols.length == 3 || cols.length == 4)) {
                        continue;
                    }

                    // A cell that lacks the expected span, a or font tag throws
                    // ArrayIndexOutOfBoundsException. Only that row is dropped and the loop
                    // continues.
                    try {
                    CancelledTrain train = new CancelledTrain();
                    for (int k = 0; k < cols.length; k++) {

                        // Cells are mapped by position. A 3-cell row fills number, name,
                        // origin-destination, type and start time. A 4-cell row also fills
                        // cancel-from and cancel-to from the first two font tags in its last cell.
                        switch (k) {
                        case 0:
                            TagNode[] tags = cols[k].getElementsByName("span", true);
                            TagNode[] trainTags = cols[k].getElementsByName("a", true);
                            train.setTrainNumber(tags[0].getText().toString().trim());
                            train.setTrainName(trainTags[0].getText().toString().trim());
                            TagNode[] trainOriginTags = cols[k].getElementsByName("font", true);
                            train.setOriginDestination(trainOriginTags[0].getText()
                                    .toString()
                                    .trim());
                            break;
                        case 1:
                            train.setType(cols[k].getText().toString().trim());
                            break;
                        case 2:
                            train.setStartTime(cols[k].getText().toString().trim());
                            break;
                        case 3:
                            TagNode[] fontTags = cols[k].getElementsByName("font", true);
                            TagNode[] spanTags = cols[k].getElementsByName("span", true);
                            train.setCancelFrom(fontTags[0].getText().toString().trim()
                                    + "]");
                            train.setCancelTo(fontTags[1].getText().toString().trim()
                                    + "]");
                            break;
                        }
                    }
                    cancelled.add(train);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cancelled;
    }
}
