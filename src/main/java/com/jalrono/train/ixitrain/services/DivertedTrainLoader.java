/*
 * Loads the trains diverted on one date on a background thread. loadInBackground calls
 * fetchDivertedTrains, which posts the date with a fixed exception type through NetworkClient and
 * passes the HTML reply to parseDivertedTrains. That parser reads the rows of the last
 * "tableBorder300" table into DivertedTrain objects. The result is null on a failed request, a
 * parsing exception, or a missing table; otherwise it is a list, which may be empty.
 */
package com.jalrono.train.ixitrain.services;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.model.DivertedTrain;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public final class DivertedTrainLoader extends AsyncTaskLoader<List<DivertedTrain>> {

    private String date;

    private boolean loading = false;

    /**
     * AsyncTaskLoader runs this on its worker thread, so the network request and the parsing do
     * not block the main thread.
     */
    @Override
    public List<DivertedTrain> loadInBackground() {
        return fetchDivertedTrains();
    }

    public DivertedTrainLoader(Context context, String date) {
        super(context);
        this.date = date;
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    public List<DivertedTrain> fetchDivertedTrains() {
        loading = true;

        List<DivertedTrain> trains = requestDivertedTrains(date);

        loading = false;

        return trains;
    }

    /**
     * Only the date varies between calls: it is sent under two field names, and the type is always
     * "ED". The URL and the referer come from AppConfig, with the second argument as the default.
     */
    private List<DivertedTrain> requestDivertedTrains(String date) {
        try {
            JSONObject params = new JSONObject();
            params.put("excpDateType", date);
            params.put("excpDate", date);
            params.put("excpType", "ED");

            String url = AppConfig
                    .getString("ntesDivertedUrl",
                            "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED");
            String referer = AppConfig
                    .getString(
                            "ntesDivertedRefererUrl",
                            "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED");
            String response = NetworkClient.getInstance().post(url, referer, params);

            if (response != null) {
                return parseDivertedTrains(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private List<DivertedTrain> parseDivertedTrains(String html) {

        List<DivertedTrain> divertedTrains = null;

        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode root = cleaner.clean(html);

        TagNode[] nodes = root.getElementsByAttValue("class", "tableBorder300", true, false);

        // The table is found by a recursive class search and the last match is used. Its tbody and
        // tr children are looked up without recursion.
        if (nodes != null && nodes.length > 0) {
            TagNode table = nodes[nodes.length - 1];
            TagNode body = table.getElementsByName("tbody", false)[0];
            TagNode[] rows = body.getElementsByName("tr", false);

            // An empty list is created as soon as there are two or more rows, so "no usable rows"
            // returns an empty list while "no rows" returns null.
            if (rows.length > 1) {
                divertedTrains = new ArrayList<DivertedTrain>();
                // The first three rows are always skipped, whatever they contain.
                for (int i = 3; i < rows.length; i++) {
                    TagNode[] cols = rows[i].getElementsByName("td", true);

                    //Skip Useless Rows
                    if (cols == null || !(cols.length == 3 || cols.length == 4)) {
                        continue;
                    }

                    // A missing span or font tag throws ArrayIndexOutOfBoundsException, which
                    // drops only the current row.
                    try {
                    DivertedTrain divertedTrain = new DivertedTrain();
                    for (int k = 0; k < cols.length; k++) {

                        switch (k) {
                        case 0:
                            // Only the number span is read from the first cell, so the train name
                            // is not taken from the page.
                            String trainNumber = cols[k].getElementsByName("span", true)[0]
                                    .getText().toString().trim();
                            TagNode[] trainOriginTags = cols[k].getElementsByName("font", true);
                            divertedTrain.setTrainNumber(trainNumber);
                            divertedTrain.setTrainName("");
                            divertedTrain.setOriginDestination(trainOriginTags[0].getText()
                                    .toString().trim());
                            break;
                        case 1:
                            divertedTrain.setType(cols[k].getText().toString().trim());
                            break;
                        case 2:
                            divertedTrain.setStartDate(cols[k].getText().toString().trim());
                            break;
                        case 3:
                            TagNode[] tagsLegend = cols[k].getElementsByName("font", true);
                            TagNode[] tagsVia = cols[k].getElementsByName("span", true);
                            // Each end joins a font tag with the matching span in brackets; for
                            // example, font "ABC" and span "XYZ" give "ABC[XYZ]". The first pair
                            // gives the diverted-from value and the second pair gives the
                            // diverted-to value.
                            divertedTrain.setDivertedFrom(tagsLegend[0].getText().toString().trim()
                                    + "[" + tagsVia[0].getText().toString().trim() + "]");
                            divertedTrain.setDivertedTo(tagsLegend[1].getText().toString().trim()
                                    + "[" + tagsVia[1].getText().toString().trim() + "]");
                            break;
                        }
                    }
                    divertedTrains.add(divertedTrain);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return divertedTrains;
    }
}
