/*
 * Fetches live train arrivals and departures at a station by posting a form with a from station,
 * an optional to station and a fixed nHr value, then scraping the HTML reply. requestStatus takes
 * both URLs from AppConfig keys, adds fixed headers, executes through CacheManager and passes the
 * page to parseStatus. parseStatus reads a status message from a table header and one TrainData
 * per data row. An IOException is reported to Crashlytics and gives null; exceptions from parsing
 * are not caught here and reach the caller.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainData;
import com.jalrono.train.ixitrain.model.TrainStationStatus;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public final class TrainStationStatusService extends ObjectApiService {

    /**
     * AppConfig keys for the target URL and the Referer; both fall back to the same default page.
     */
    private static String stationStatusUrlKey = "ntesStationStatusUrl";

    private static String stationStatusReferalUrlKey = "ntesStationStatusReferalUrl";

    /**
     * params[0] is the from station and must be non-null; params[1] is the to station and may be
     * empty.
     */
    public TrainStationStatus fetchStatus(String... params) {
        return requestStatus(params);
    }

    @Override
    public Object fetch(String... params) {
        return fetchStatus(params);
    }

    private TrainStationStatus requestStatus(String[] params) {
        String ntesStationStatusUrl = AppConfig.getString(stationStatusUrlKey,
                "http://enquiry.indianrail.gov.in/mntes/q?opt=LiveStation&subOpt=show");

        String ntesStationStatusReferalUrl = AppConfig.getString(stationStatusReferalUrlKey,
                "http://enquiry.indianrail.gov.in/mntes/q?opt=LiveStation&subOpt=show");


        // An empty to station is sent as an empty string rather than being omitted.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder()
                .add("jFromStationInput", formatStationName(params[0]))
                .add("jToStationInput", (StringUtils.isNotEmpty(params[1]) ? formatStationName(params[1]) : ""))
                .add("nHr", "4")
                .add("jStnName", "")
                .add("jStation", "");

        Request.Builder request = new Request.Builder();
        request.url(ntesStationStatusUrl);
        request.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        request.addHeader("Accept-Language", "en-US,en;q=0.8");
        request.addHeader("Cache-Control", "max-age=0");
        request.addHeader("Connection", "keep-alive");
        request.addHeader("Content-Length", "65");
        request.addHeader("Host", "enquiry.indianrail.gov.in");
        request.addHeader("Origin", "http://enquiry.indianrail.gov.in");
        request.addHeader("Referer",ntesStationStatusReferalUrl);
        request.addHeader("Upgrade-Insecure-Requests", "1");
        request.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36");
        request.post(formEncodingBuilder.build());
        String response = null;
        try {
            // On an IOException nothing is parsed; the exception goes to Crashlytics and null is
            // returned.
            response = CacheManager.getInstance().execute(String.class, request.build());
        } catch (IOException e) {
            com.crashlytics.android.Crashlytics.logException(e);
            return null;
        }

        return parseStatus(response);
    }

    /**
     * Reads both the message and the data from the second-to-last element with class
     * tableBorder300, so the page needs at least two such elements; with one, the index is -1 and
     * indexing throws. With none, a status with an empty train list is returned.
     */
    private TrainStationStatus parseStatus(String html) {
        TrainStationStatus trainStationStatus = new TrainStationStatus();
        ArrayList<TrainData> trainDataArrayList = new ArrayList<TrainData>();
        // Line breaks become &nbsp;, so the cell text later splits on &nbsp; into separate values.
        // For example, "10:05<br>10:10" becomes "10:05&nbsp;10:10".
        String input = html.replaceAll("<br>", "&nbsp;").replaceAll("\t", "");
        // Self-closing breaks get the same treatment; the patterns contain no regex
        // metacharacters, so replaceAll matches them literally.
        input = input.replaceAll("<br/>", "&nbsp;");

        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode rootNode = cleaner.clean(input);

        TagNode[] tbody = rootNode.getElementsByAttValue("class", "tableBorder300", true, false);

        if (tbody != null && tbody.length > 0) {
            int tableCount = tbody.length;
            int tableMessage = tableCount - 2;
            int tableWithData = tableCount - 2;
            //Message Table
            TagNode tableMessageDiv = tbody[tableMessage];
            TagNode[] tableTheads = tableMessageDiv.getElementsByName("thead", false);
            // Without a thead, or without a row in it, the message stays unset.
            if (tableTheads.length > 0) {
                TagNode tableMessageHeadDiv = tableTheads[0];
                TagNode[] operatingInfos = tableMessageHeadDiv.getElementsByName("tr", false);
                if (operatingInfos.length > 0) {
                    TagNode operatingInfo = operatingInfos[0];
                    TagNode[] trStatusInfo = operatingInfo
                            .getElementsByName("td", true);
                    // The message is the trimmed text of the first td, found recursively, in the
                    // first header row.
                    String strOperatingMsg = trStatusInfo[0].getText().toString().trim();
                    trainStationStatus.setMessage(strOperatingMsg);
                }
            }

            //Data Table
            TagNode tableWithDataDiv = tbody[tableWithData];
            TagNode[] tableTheadsData = tableWithDataDiv.getElementsByName("tbody", false);
            TagNode tableBodyWithData = tableTheadsData[0];
            TagNode[] tableRowsData = tableBodyWithData.getElementsByName("tr", false);


            int rows = tableRowsData.length;
            // Rows 0 and 1 are skipped, and the list starts fresh before any rows are added.
            if (rows > 1) {
                trainDataArrayList = new ArrayList<TrainData>();
                int column = 0;
                for (int i = 2; i < rows; i++) {
                    // A TrainData is added for every row from index 2 on, so a row with no td
                    // cells still adds an empty entry.
                    TrainData trainData = new TrainData();
                    TagNode tableDataColumnDiv = tableRowsData[i];
                    TagNode[] tableDataColumns = tableDataColumnDiv.getElementsByName("td", true);
                    // There is no column count check: columns past index 4 are ignored, and a row
                    // with fewer cells leaves the later fields unset.
                    if (tableDataColumns != null && tableDataColumns.length > 0) {
                        for (column = 0; column < tableDataColumns.length; column++) {
                            switch (column) {
                                case 0:
                                    // For example "1234[AB - CD]Name" gives number "1234", name
                                    // "Name", source "AB" and destination "CD". Text without "["
                                    // or "]", or a bracket part without "-", throws out of this
                                    // method.
                                    String trainName = tableDataColumns[column].getText().toString().trim().replace("&nbsp;", "");
                                    trainData.setTrainNumber(trainName.substring(0, trainName.indexOf("[")));
                                    trainData.setTrainName(trainName.substring(trainName.indexOf("]") + 1));
                                    trainName = trainName.substring(trainName.indexOf("[") + 1, trainName.indexOf("]"));
                                    String[] sourceDestination = trainName.split("-");
                                    trainData.setTrainSrc(sourceDestination[0].trim());
                                    trainData.setTrainDstn(sourceDestination[1].trim());
                                    break;

                                case 1:
                                    // Double separators collapse to one first so that index 1 is
                                    // departure. For example, "10:05&nbsp;&nbsp;10:10" gives
                                    // ["10:05", "10:10"].
                                    String scharr = tableDataColumns[column].getText().toString().replace("&nbsp;&nbsp;", "&nbsp;");
                                    String[] schArrDep = scharr.trim().split("&nbsp;");
                                    trainData.setSchArr(schArrDep[0].trim());
                                    trainData.setSchDep(schArrDep[1].trim());
                                    break;

                                case 2:
                                    // Actual arrival is the first piece and actual departure the
                                    // third, so the cell must split into at least three pieces or
                                    // the index throws.
                                    String actualArrDep = tableDataColumns[column].getText().toString().replace("&nbsp;&nbsp;", "&nbsp;");
                                    String[] actArrDep = actualArrDep.trim().split("&nbsp;");
                                    trainData.setActArr(actArrDep[0].trim());
                                    trainData.setActDep(actArrDep[2].trim());
                                    break;

                                case 3:
                                    // Delays follow the same layout as the actual times: arrival
                                    // is the first piece and departure the third.
                                    String delayArrDep = tableDataColumns[column].getText().toString().replace("&nbsp;&nbsp;", "&nbsp;");
                                    String[] delayArrDepArray = delayArrDep.trim().split("&nbsp;");
                                    trainData.setDelayInArr(delayArrDepArray[0].trim());
                                    trainData.setDelayInDep(delayArrDepArray[2].trim());
                                    break;

                                case 4:
                                    String platformNumber = tableDataColumns[column].getText().toString().trim();
                                    trainData.setPlatformNumber(platformNumber);
                                    break;
                            }
                        }
                    }
                    trainDataArrayList.add(trainData);
                }
            }
        }
        if (StringUtils.isNotEmpty("")) {
            trainStationStatus.setMessage("");
        }
        // The list is set even when empty, so callers get a non-null list whenever parsing
        // completes.
        trainStationStatus.setTrainDataList(trainDataArrayList);
        return trainStationStatus;
    }

    @Override
    public String getEndpoint() {
        return "fetchTrainStationRating";
    }

    /**
     * For example "Abc Town (ABT)" becomes "Abc Town- ABT".
     */
    private String formatStationName(String stationName) {
        return stationName.replace(" (", "- ").replace(")", "");
    }
}
