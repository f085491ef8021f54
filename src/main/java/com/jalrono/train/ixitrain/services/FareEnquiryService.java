/*
 * Builds a fare enquiry from the caller's train, date, stations and passenger details, posts it
 * through NetworkClient with browser-like headers, and turns the returned HTML page into nested
 * string lists. fetchFare is the entry point. parseFareTables picks the relevant tables, and
 * parseFareRows flattens each one into rows of cell texts. The result is a list of tables, each a
 * list of rows, each a list of cell strings. It is null when no page came back or when setting a
 * JSON field throws.
 */
package com.jalrono.train.ixitrain.services;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

public final class FareEnquiryService {

    public static List<List<List<String>>> fetchFare(String trainNumber, String day, String month, String srcCode, String destCode, String classOpt, String age, String concession, String fareClass) {
        JSONObject params = new JSONObject();
        try {
            params.put("lccp_trnno", trainNumber);
            params.put("lccp_day", day);
            params.put("lccp_month", month);
            params.put("lccp_srccode", srcCode);
            params.put("lccp_dstncode", destCode);
            params.put("lccp_classopt", classOpt);
            params.put("lccp_age", age);
            params.put("lccp_conc", concession);
            // The en-route and via codes and fare classes 2 to 7 are sent as fixed values; only
            // class slot 1 carries the caller's fare class.
            params.put("lccp_enrtcode", "NONE");
            params.put("lccp_viacode", "NONE");
            params.put("lccp_frclass1", fareClass);
            params.put("lccp_frclass2", "ZZ");
            params.put("lccp_frclass3", "ZZ");
            params.put("lccp_frclass4", "ZZ");
            params.put("lccp_frclass5", "ZZ");
            params.put("lccp_frclass6", "ZZ");
            params.put("lccp_frclass7", "ZZ");
            params.put("lccp_disp_avl_flg", "1");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            headers.put("Accept-Language", "en-US,en;q=0.5");
            headers.put("Connection", "keep-alive");
            headers.put("Host", "www.indianrail.gov.in");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Referer", "http://www.indianrail.gov.in/fare_Enq.html");
            headers.put("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:38.0) Gecko/20100101 Firefox/38.0");

            // A null page is reported to Crashlytics as a non-fatal exception and then falls
            // through to the null return below.
            String result = NetworkClient.getInstance().postWithHeaders("http://www.indianrail.gov.in/cgi_bin/inet_frenq_cgi.cgi", params, headers);
            if (result != null) {
                return parseFareTables(result);
            } else {
                Crashlytics.logException(new Exception("No Fare found"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a null page or a JSONException, so callers must handle null as well as an
        // empty list, which parsing returns when no table matches.
        return null;
    }

  /**
   * Keeps tables whose first cell reads "Train Number", "Train Type" or "Fare/Charges", in page
   * order. Scanning stops after the fare table, so later tables are ignored. Tables without a
   * direct tbody child are skipped; every tbody needs at least one row, or indexing throws.
   */
  private static List<List<List<String>>> parseFareTables(String htmlPage) {
    List<List<List<String>>> listOfTable = new ArrayList<List<List<String>>>();
    HtmlCleaner cleaner = new HtmlCleaner();
    TagNode node = cleaner.clean(htmlPage);
    TagNode[] tables = node.getElementsByName("table", true);

    for (int i = 0; tables != null && i < tables.length; i++) {
      TagNode[] tbodyNodes = tables[i].getElementsByName("tbody", false);
      if (tbodyNodes == null || tbodyNodes.length == 0) {
        continue;
      }
      TagNode[] rows = tbodyNodes[0].getElementsByName("tr", false);
      TagNode[] headerTds = rows[0].getElementsByName("td", false);

      if (headerTds != null && headerTds.length > 0) {
        String columnValue = headerTds[0].getText().toString();

        if (columnValue.equalsIgnoreCase("Train Number")) {
          // Only the train table is relabelled: any cell text containing "Date (DD-MM-YYYY)" has
          // that part replaced by "Date". The type and fare tables are copied unchanged.
          listOfTable.add(parseFareRows(rows, "Date (DD-MM-YYYY)", "Date"));
        } else if (columnValue.equalsIgnoreCase("Train Type")) {
          listOfTable.add(parseFareRows(rows, null, null));
        } else if (columnValue.equalsIgnoreCase("Fare/Charges")) {
          listOfTable.add(parseFareRows(rows, null, null));
          // The fare table is the last one wanted, so the scan ends here even if more tables
          // follow.
          break;
        }
      }
    }
    return listOfTable;
  }

    /**
     * Returns one list per tr in the order given, starting with the header row, and each list
     * holds the text of that row's direct td children. When previousValue is non-null, every
     * occurrence of it inside a cell is replaced, so newValue must then be non-null as well, since
     * String.replace rejects a null replacement.
     */
    private static List<List<String>> parseFareRows(TagNode[] rows, String previousValue, String newValue) {
        List<List<String>> listFareRows = new ArrayList<List<String>>();
        for (int j = 0; j < rows.length; j++) {
            List<String> rowValues = new ArrayList<String>();
            TagNode[] currentRow = rows[j].getElementsByName("td", false);
            for (int k = 0; k < currentRow.length; k++) {
                String resValue = currentRow[k].getText().toString();
                // Replacing the column name
                if (previousValue != null) {
                    resValue = resValue.replace(previousValue, newValue);
                }
                rowValues.add(resValue);
            }
            listFareRows.add(rowValues);
        }
        return listFareRows;
    }
}
