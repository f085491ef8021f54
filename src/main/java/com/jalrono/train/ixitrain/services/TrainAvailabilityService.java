/*
 * Fetches seat availability for one train, class and quota. It first resolves the enquiry form's
 * target URL from the service page, then posts the enquiry with browser-like headers and parses
 * the returned HTML into an AvailabilityResponse. The response carries the requested train,
 * stations and quota, a list of up to seven Availability entries (a header entry plus at most six
 * dates), and flags and dates for the next and previous result pages. fetchAvailability returns
 * null when no page comes back or a JSON field cannot be set. Otherwise it returns the parsed
 * response, with no list set if no availability table was found.
 */
package com.jalrono.train.ixitrain.services;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.Availability;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrainAvailabilityService {

    public static AvailabilityResponse fetchAvailability(String trainNumber, String day, String month, String srcCode, String destCode, String trainClass, String quota) {
        JSONObject params = new JSONObject();
        try {
            params.put("lccp_trnno", trainNumber);
            params.put("lccp_day", day);
            params.put("lccp_month", month);
            params.put("lccp_srccode", srcCode);
            params.put("lccp_dstncode", destCode);
            params.put("lccp_class1", trainClass);
            params.put("lccp_quota", quota);
            params.put("submit", "Get+Availability");

            // Only class slot 1 carries the requested class; the class option and the remaining
            // class slots are sent as ZZ.
            params.put("lccp_classopt", "ZZ");
            params.put("lccp_class2", "ZZ");
            params.put("lccp_class3", "ZZ");
            params.put("lccp_class4", "ZZ");
            params.put("lccp_class5", "ZZ");
            params.put("lccp_class6", "ZZ");
            params.put("lccp_class6", "ZZ");
            params.put("lccp_class7", "ZZ");
            params.put("lccp_class7", "ZZ");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            headers.put("Accept-Language", "en-US,en;q=0.5");
            headers.put("Connection", "keep-alive");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Host", "www.indianrail.gov.in");
            headers.put("Referer", "http://www.indianrail.gov.in/");
            headers.put("Origin", "http://www.indianrail.gov.in");
            headers.put("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:38.0) Gecko/20100101 Firefox/38.0");
            headers.put("Cache-Control", "no-cache");

            // The target URL is resolved with a separate page load on every call, before the
            // enquiry itself is posted.
            String result = NetworkClient.getInstance().postWithHeaders(resolveAvailabilityUrl(), params, headers);
            if (result != null) {
                return parseAvailabilityPage(result, trainNumber, srcCode, destCode, quota);
            } else {
                Crashlytics.logException(new Exception("No Availability found"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

  /**
   * Walks the page's tables in order and treats a table whose first row starts with a "S.No." th
   * as the availability table. After reading it, the method reads the page-wide navigation inputs
   * and stops the scan. If no navigation input exists, or reading them throws, the scan continues
   * and the navigation block is retried on later tables.
   */
  private static AvailabilityResponse parseAvailabilityPage(String htmlPage, String trainNumber, String src, String dest, String quota) {
    ArrayList<Availability> listTrainAvl = null;
    HtmlCleaner cleaner = new HtmlCleaner();
    TagNode node = cleaner.clean(htmlPage);
    TagNode[] tables = node.getElementsByName("table", true);
    AvailabilityResponse response = new AvailabilityResponse();
    response.setTrainNumber(trainNumber);
    response.setSrcCode(src);
    response.setDestCode(dest);
    response.setQuota(quota);
    // Set only in the iteration that finds the S.No. header and cleared once that table's rows are
    // read, so rows of any other table are never parsed as availability.
    boolean shouldCheckIndexes = false;
    // Stays set once the availability table has been read
    boolean availabilityFound = false;
    for (int i = 0; tables != null && i < tables.length; i++) {
      // Tables without a direct tbody child are skipped before any row is read.
      TagNode[] tbodyNodes = tables[i].getElementsByName("tbody", false);
      if (tbodyNodes == null || tbodyNodes.length == 0) {
        continue;
      }
      TagNode[] tbody = tbodyNodes[0].getElementsByName("tr", false);

      if (tbody.length > 0) {
        TagNode[] rowValues = tbody[0].getElementsByName("th", false);
        int index = 0;
        if (rowValues != null && rowValues.length > 0 && rowValues[index].getText().toString().equalsIgnoreCase("S.No.")) {
          shouldCheckIndexes = true;
          listTrainAvl = new ArrayList<Availability>(7);
          Availability availability = new Availability();
          // The header row's th cells 2 and 3 become C1 and C2 of the first list entry, acting as
          // column labels. Cell 3 is optional, but cell 2 must exist because this read is outside
          // the try.
          availability.setC1Avl(rowValues[index + 2].getText().toString().trim());
          if (rowValues.length > (index + 3)) {
            availability.setC2Avl(rowValues[index + 3].getText().toString().trim());
          }
          listTrainAvl.add(availability);
        }
        if (shouldCheckIndexes) {
          int counter = 0;
          for (int k = 1; k < tbody.length; k++) {
            Availability avl = new Availability();
            // The td search is recursive, so nested cells count too. Only rows with exactly 3 or 4
            // cells are kept. Cell 0 is skipped, cell 1 becomes the date, and cells 2 and 3 become
            // the class statuses, so a 3-cell row leaves C2 unset.
            TagNode[] rowCells = tbody[k].getElementsByName("td", true);
            if (rowCells.length == 4 || rowCells.length == 3) {
              for (int l = 1; l < rowCells.length; l++) {
                switch (l) {
                  case 1:
                    // replaceAll removes every space, inner ones included, not just the ends that
                    // trim already dropped.
                    avl.setDate(rowCells[l].getText().toString().trim().replaceAll(" ", ""));
                    break;
                  case 2:
                    avl.setC1Avl(rowCells[l].getText().toString().trim());
                    break;
                  case 3:
                    avl.setC2Avl(rowCells[l].getText().toString().trim());
                    break;
                  default:
                    break;
                }
              }
              listTrainAvl.add(avl);
              counter++;
            }
            // Maximum 6 days of availability
            if (counter == 6) {
              break;
            }
          }
          shouldCheckIndexes = false;
          availabilityFound = true;
        }

        // The availability list is attached first. The whole page, not just this table, is then
        // searched for lccp_submitacc inputs, and a VALUE starting with "Get Next" or "Get
        // Previous" sets the matching flag. With no such input, no break happens, and this block
        // runs again for each later table that has rows.
        if (availabilityFound) {
          try {
            response.setTrainAvlList(listTrainAvl);
            TagNode[] submitTagNode = node.getElementsByAttValue("name", "lccp_submitacc", true, false);
            if (submitTagNode.length > 0) {
              for (int j = 0; j < submitTagNode.length; j++) {
                if (submitTagNode[j].getAttributeByName("VALUE").startsWith("Get Next")) {
                  response.setNextAvl(true);
                } else if (submitTagNode[j].getAttributeByName("VALUE").startsWith("Get Previous")) {
                  response.setPrevAvl(true);
                }
              }
              String day = "";
              String month = "";
              String year = "";

              TagNode[] dayTagNode = node.getElementsByAttValue("name", "lccp_day", true, false);
              TagNode[] monthTagNode = node.getElementsByAttValue("name", "lccp_month", true, false);
              TagNode[] yearTagNode = node.getElementsByAttValue("name", "lccp_year", true, false);

              // The next date comes from the first lccp_day, lccp_month and lccp_year inputs
              // (index 0) and the previous date from the third set (index 2). A single-digit day
              // or month is zero-padded, so day "5" and month "3" give "05/03/" followed by the
              // year value. A missing VALUE or too few inputs throws, and the catch below swallows
              // it.
              if (dayTagNode.length > 0) {
                if (response.isNextAvl() && response.isPrevAvl()) {

                  day = dayTagNode[0].getAttributeByName("VALUE").length() == 1 ? "0" + dayTagNode[0].getAttributeByName("VALUE") : dayTagNode[0].getAttributeByName("VALUE");
                  month = monthTagNode[0].getAttributeByName("VALUE").length() == 1 ? "0" + monthTagNode[0].getAttributeByName("VALUE") : monthTagNode[0].getAttributeByName("VALUE");
                  year = yearTagNode[0].getAttributeByName("VALUE");
                  response.setNextDate(day + "/" + month + "/" + year);

                  day = dayTagNode[2].getAttributeByName("VALUE").length() == 1 ? "0" + dayTagNode[2].getAttributeByName("VALUE") : dayTagNode[2].getAttributeByName("VALUE");
                  month = monthTagNode[2].getAttributeByName("VALUE").length() == 1 ? "0" + monthTagNode[2].getAttributeByName("VALUE") : monthTagNode[2].getAttributeByName("VALUE");
                  year = yearTagNode[2].getAttributeByName("VALUE");
                  response.setPrevDate(day + "/" + month + "/" + year);
                } else if (response.isNextAvl()) {
                  day = dayTagNode[0].getAttributeByName("VALUE").length() == 1 ? "0" + dayTagNode[0].getAttributeByName("VALUE") : dayTagNode[0].getAttributeByName("VALUE");
                  month = monthTagNode[0].getAttributeByName("VALUE").length() == 1 ? "0" + monthTagNode[0].getAttributeByName("VALUE") : monthTagNode[0].getAttributeByName("VALUE");
                  year = yearTagNode[0].getAttributeByName("VALUE");
                  response.setNextDate(day + "/" + month + "/" + year);
                } else if (response.isPrevAvl()) {
                  day = dayTagNode[2].getAttributeByName("VALUE").length() == 1 ? "0" + dayTagNode[2].getAttributeByName("VALUE") : dayTagNode[2].getAttributeByName("VALUE");
                  month = monthTagNode[2].getAttributeByName("VALUE").length() == 1 ? "0" + monthTagNode[2].getAttributeByName("VALUE") : monthTagNode[2].getAttributeByName("VALUE");
                  year = yearTagNode[2].getAttributeByName("VALUE");
                  response.setPrevDate(day + "/" + month + "/" + year);
                }
              }
              // Reached only after at least one lccp_submitacc input was found, which ends the
              // table scan with the response as built so far.
              break;
            }
          } catch (Exception e) {
            // Malformed navigation fields: move on to the next table
          }
        }
      }
    }
    return response;
  }

    /**
     * Both URLs come from AppConfig, with built-in defaults. The service page is loaded through
     * CacheManager, and the action of the first form whose action starts with the enquiry CGI
     * prefix is returned. An empty page, no matching form or an IOException all lead to the
     * configured status-page URL.
     */
    private static String resolveAvailabilityUrl() {
        // Load the service page and take its form action; fall back to the configured page
        String AVAILABILITY_SERVICE = AppConfig.getString("AVL_STATUS_PAGE", "http://www.indianrail.gov.in/cgi_bin/inet_accavl_cgi_10251.cgi");
        String AVAILABILITY_SERVICE_PAGE = AppConfig.getString("AVL_SERVICE_PAGE", "http://www.indianrail.gov.in/seat_Avail.html");
        Request request = CacheManager.getInstance().requestBuilder(AVAILABILITY_SERVICE_PAGE)
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Connection", "keep-alive")
                .addHeader("Host", "www.indianrail.gov.in")
                .addHeader("Origin", "http://www.indianrail.gov.in")
                .addHeader("Referer", "http://www.indianrail.gov.in/")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:38.0) Gecko/20100101 Firefox/38.0")
                .build();

        String page = null;
        try {
            page = CacheManager.getInstance().execute(String.class, request);
            if (StringUtils.isNotEmpty(page)) {
                HtmlCleaner cleaner = new HtmlCleaner();
                TagNode pageNode = cleaner.clean(page);

                TagNode[] formNodes = pageNode.getElementsByName("form", true);
                if (formNodes != null && formNodes.length > 0) {
                    for (TagNode formNode : formNodes) {
                        if (formNode.hasAttribute("action")) {
                            String action = formNode.getAttributeByName("action");
                            // The prefix check skips forms that post anywhere other than the
                            // enquiry CGI path.
                            if (StringUtils.isNotEmpty(action) && action.startsWith("http://www.indianrail.gov.in/cgi_bin/inet")) {
                                return action;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return AVAILABILITY_SERVICE;
    }
}
