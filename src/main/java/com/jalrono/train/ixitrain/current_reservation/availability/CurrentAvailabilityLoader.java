/*
 * Fetches current-booking availability for one station by posting a form to a remote web page on a
 * loader worker thread, then scrapes the returned HTML into availability models. loadInBackground
 * hands off to fetchAvailability, which builds the form fields and browser-style headers and posts
 * them through the shared NetworkClient. It then checks the response against a configured failure
 * pattern before passing it to parseAvailability. The station code from the constructor is the
 * only per-instance state.
 */
package com.jalrono.train.ixitrain.current_reservation.availability;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.current_reservation.model.CurrentAvailabilityModel;
import com.jalrono.train.ixitrain.services.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAvailabilityLoader extends AsyncTaskLoader {

    private static final String tag = CurrentAvailabilityLoader.class.getSimpleName();

    /**
     * Sent to the server as the lccp_stncode form field; set once in the constructor.
     */
    private String stationCode;

    @Override
    public Object loadInBackground() {
        return fetchAvailability();
    }

    public CurrentAvailabilityLoader(Context context, String stationCode) {
        super(context);
        this.stationCode = stationCode;
    }

    /**
     * Returns null in two cases: the network call gives no body, or building the form fields
     * throws JSONException. It returns an empty list when the response matches the failure
     * pattern, and otherwise whatever parseAvailability extracts, which may also be empty. Callers
     * must treat null and empty as different outcomes.
     */
    public ArrayList<CurrentAvailabilityModel> fetchAvailability() {
        String availabilityUrl = "http://www.indianrail.gov.in/cgi_bin/inet_curbkg.cgi";
        JSONObject getParams = new JSONObject();

        try {
            // The display-name field carries the same fixed text for every station; only
            // lccp_stncode changes with stationCode.
            getParams.put("lccp_stncode_dis", "NEW DELHI- NDLS");
            getParams.put("lccp_stncode", stationCode);
            getParams.put("getIt", "Get Availability");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=" +
                    "0.8");
            headers.put("Accept-Language", "en-US,en;q=0.5");
            headers.put("Connection", "keep-alive");
            headers.put("Cache-Control", "max-age=0");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Host", "www.indianrail.gov.in");
            headers.put("Referer", "http://www.indianrail.gov.in/inet_curbkg_Enq.html");
            headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (" +
                    "KHTML, like Gecko) Chrome/44.0.2403.107 Safari/537.36");
            String htmlResponse = NetworkClient.getInstance().postWithHeaders(availabilityUrl, getParams, headers);
            if (htmlResponse != null) {
                // A response carrying the failure text yields an empty list
                Pattern pattern = Pattern.compile("(.*)" + AppConfig.get("CURRENT_AVAILABILITY_FAILURE" +
                        "_TEXT", "Facility Not Avbl due to Network Connectivity Failure.") + "" +
                        "(.*)");
                // The AppConfig value for the key, with the given default as second argument, sits
                // between two (.*) groups. matches() tests the whole response against that pattern
                // rather than searching for a substring.
                Matcher matcher = pattern.matcher(htmlResponse);
                if (matcher.matches()) {
                    return new ArrayList<>();
                } else {
                    return parseAvailability(htmlResponse);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Searches recursively, so every table in the document is visited, nested ones included. Rows
     * from all tables go into one list, and a page with no qualifying rows yields an empty list,
     * never null.
     */
    private ArrayList<CurrentAvailabilityModel> parseAvailability(String response) {
        ArrayList<CurrentAvailabilityModel> availabilityArrayList = new ArrayList<>();

        // Clean the HTML document received from the server
        HtmlCleaner htmlCleaner = new HtmlCleaner();
        TagNode root = htmlCleaner.clean(response);
        TagNode[] tables = root.getElementsByName("table", true);

        if (tables != null && tables.length > 0) {
            for (int i = 0; i < tables.length; i++) {
                TagNode[] tbodyTags = tables[i].getElementsByName("tbody", false);
                if (tbodyTags != null && tbodyTags.length > 0) {
                    TagNode[] trTags = tbodyTags[0].getElementsByName("tr", false);
                    // More than two rows are required because the first two are skipped as
                    // headers, so a table with exactly two rows contributes nothing.
                    if (trTags != null && trTags.length > 2) {
                        CurrentAvailabilityModel currentAvailabilityModel;
                        TagNode[] tdTags;

                        // The first two rows are headers; data rows have 12 cells
                        for (int j = 2; j < trTags.length; j++) {
                            tdTags = trTags[j].getElementsByName("td", false);
                            // Only direct td children are counted, and any row without exactly 12
                            // of them is dropped. For example, a tbody with 5 rows where the
                            // fourth has 10 cells yields models from the third and fifth rows
                            // only.
                            if (tdTags != null && tdTags.length == 12) {
                                currentAvailabilityModel = new CurrentAvailabilityModel();
                                // Cells map by position: 0 number, 1 name, 2 source, 3 departure
                                // time, 4 destination, and 5 to 11 the class columns 1A, 2A, FC,
                                // 3A, CC, SL, 2S in that order. Text is stored as extracted,
                                // without trimming.
                                currentAvailabilityModel.setTrainNumber(tdTags[0].getText().toString
                                        ());
                                currentAvailabilityModel.setTrainName(tdTags[1].getText().toString
                                        ());
                                currentAvailabilityModel.setSource(tdTags[2].getText().toString());
                                currentAvailabilityModel.setDepartureTime(tdTags[3].getText()
                                        .toString());
                                currentAvailabilityModel.setDestination(tdTags[4].getText()
                                        .toString());
                                currentAvailabilityModel.setClass1A(tdTags[5].getText().toString
                                        ());
                                currentAvailabilityModel.setClass2A(tdTags[6].getText().toString
                                        ());
                                currentAvailabilityModel.setClassFC(tdTags[7].getText().toString
                                        ());
                                currentAvailabilityModel.setClass3A(tdTags[8].getText().toString
                                        ());
                                currentAvailabilityModel.setClassCC(tdTags[9].getText().toString
                                        ());
                                currentAvailabilityModel.setClassSL(tdTags[10].getText().toString
                                        ());
                                currentAvailabilityModel.setClass2S(tdTags[11].getText().toString
                                        ());
                                availabilityArrayList.add(currentAvailabilityModel);
                            }
                        }
                    }
                }
            }
        }

        return availabilityArrayList;
    }
}
