/*
 * Fetches fares for a range of days on a background loader thread and colours each day's fare
 * green, yellow or red against price bands sent by the server. The FlightCalendarRequest given to
 * the constructor picks between the return and one-way graph URLs in loadPrices. loadPrices
 * fetches a JSON object and hands it to parsePrices, which reads the bands and per-day results.
 * parsePrices builds legend labels and a map from day to FlightPriceResponse. Network, number or
 * JSON failures produce a null result.
 */
package com.jalrono.sdk.flight.base.loader2;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.ColorRange;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightPriceResponse;
import com.jalrono.sdk.flight.base.entity.FlightPriceResult;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlightPriceCalendarLoader extends AsyncTaskLoader<FlightPriceResult> {

    @Override
    public FlightPriceResult loadInBackground() {
        return loadPrices();
    }

    /**
     * Instantiates a new FlightPriceCalendarLoader
     *
     * @param context the context associated with this loader
     */
    public FlightPriceCalendarLoader(Context context, FlightCalendarRequest calendarRequest) {
        super(context);
        this.request = calendarRequest;
    }

    /**
     * Set once in the constructor, and loadPrices dereferences it, so it must not be null.
     */
    private FlightCalendarRequest request;

    /**
     * Loads flight prices.
     *
     * @return FlightPriceResult object
     */
    public FlightPriceResult loadPrices() {
        FlightPriceResult result = null;
        String url;
        if (request.isReturnMode()) {
            url = FlightUrlBuilder.buildReturnGraphUrl(request);
        } else {
            url = FlightUrlBuilder.buildCalendarGraphUrl(request);
        }
        try {
            JSONObject response = NetworkClient.getInstance().fetch(JSONObject.class, url);
            if (response != null) {
                result = parsePrices(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private FlightPriceResult parsePrices(JSONObject response) {
        FlightPriceResult priceResult = null;
        // Only one direction is parsed: "going" takes precedence, and "returning" is read only
        // when "going" is absent.
        if (JsonUtils.hasValue(response, "data")) {
            JSONObject data = JsonUtils.optJSONObject(response, "data");
            JSONObject priceObj = null;
            if (JsonUtils.hasValue(data, "going")) {
                priceObj = JsonUtils.optJSONObject(data, "going");
            } else if (JsonUtils.hasValue(data, "returning")) {
                priceObj = JsonUtils.optJSONObject(data, "returning");
            }
            if (priceObj != null && JsonUtils.hasValue(priceObj, "results")) {
                priceResult = new FlightPriceResult();
                Map<Date, FlightPriceResponse> prices = new HashMap<>();
                JSONObject rangeObj = JsonUtils.optJSONObject(priceObj, "ranges");
                try {
                    JSONArray greenRange = JsonUtils.optJSONArray(rangeObj, "G");
                    PriceRange greenValue = new PriceRange();
                    // The raw green low string is kept for the label, so it is shown untrimmed,
                    // while the numbers are trimmed before parsing.
                    String minPriceStr = greenRange.getString(0);
                    greenValue.low = Integer.parseInt(minPriceStr.trim());
                    greenValue.high = Integer.parseInt(greenRange.getString(1).trim());

                    JSONArray yellowRange = JsonUtils.optJSONArray(rangeObj, "Y");
                    PriceRange yellowValue = new PriceRange();
                    yellowValue.low = Integer.parseInt(yellowRange.getString(0).trim());
                    yellowValue.high = Integer.parseInt(yellowRange.getString(1).trim());

                    JSONArray redRange = JsonUtils.optJSONArray(rangeObj, "R");
                    PriceRange redValue = new PriceRange();
                    // An empty red band is derived from yellow. With a yellow band of 201 to 300,
                    // red low and high both become 301, so the label reads "301+" and any fare of
                    // 301 or more is red.
                    if (redRange.length() > 0) {
                        redValue.low = Integer.parseInt(redRange.getString(0).trim());
                        redValue.high = Integer.parseInt(redRange.getString(1).trim());
                    } else {
                        redValue.low = yellowValue.high + 1;
                        redValue.high = yellowValue.high + 1;
                    }

                    // Each label is prefixed with the default currency symbol. Green shows only
                    // its low value, yellow shows "low-high" through PriceRange.toString, and red
                    // shows its low value followed by a plus.
                    priceResult.setGreenRangeLabel(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + minPriceStr);
                    priceResult.setYellowRangeLabel(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + yellowValue.toString());
                    priceResult.setRedRangeLabel(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + redValue.low + "+");

                    JSONArray results = JsonUtils.optJSONArray(priceObj, "results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        FlightPriceResponse priceResponse = new FlightPriceResponse();
                        // Entries whose date is missing or does not match day-month-year are
                        // skipped rather than failing the whole parse.
                        Date date = DateUtils.parseDateOrNull("dd-MM-yyyy", JsonUtils.optString(result, "date"));
                        if (date == null) {
                            continue;
                        }
                        Date localDate = new Date();
                        localDate.setTime(date.getTime());
                        priceResponse.setDate(localDate);
                        priceResponse.setAirline(JsonUtils.optString(result, "airline"));
                        priceResponse.setAirlineCode(JsonUtils.optString(result, "airlineCode"));
                        priceResponse.setFare(JsonUtils.optInt(result, "fare").intValue());
                        // Bands are tested by upper bounds in order, so with green up to 200 and
                        // yellow up to 300 a fare of 250 is yellow. A fare above yellow's high but
                        // below red's low gets no colour.
                        if (priceResponse.getFare() <= greenValue.high) {
                            priceResponse.setColor(ColorRange.GREEN);
                        } else if (priceResponse.getFare() <= yellowValue.high) {
                            priceResponse.setColor(ColorRange.YELLOW);
                        } else if (priceResponse.getFare() >= redValue.low) {
                            priceResponse.setColor(ColorRange.RED);
                        }
                        // Keys are copies of the parsed dates, and a later result for the same day
                        // replaces an earlier one in this HashMap.
                        prices.put(localDate, priceResponse);
                    }
                    priceResult.setPrices(prices);
                    return priceResult;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Holds one band's bounds, read as inclusive by the colour checks, parsed from a two-element
     * array.
     */
    private final class PriceRange {
        public int low;
        public int high;

        @Override
        public String toString() {
            // A high of zero or less is omitted, so a band of 150 to 0 prints as "150".
            StringBuilder builder = new StringBuilder();
            builder.append("" + low);
            if (high > 0) {
                builder.append("-" + high);
            }
            return builder.toString();
        }
    }
}
