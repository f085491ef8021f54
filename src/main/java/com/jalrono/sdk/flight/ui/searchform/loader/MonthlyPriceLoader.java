/*
 * Fetches the cheapest price for each month of a route and travel class in the background and
 * turns the JSON into MonthlyCheapestPrice items, each tagged with a colour band. loadInBackground
 * delegates to loadMonthlyPrices, which builds the URL, fetches the body and passes it to
 * parseMonthlyPrices. A network or JSON error makes the whole result null. Each month's price is
 * checked against the green and yellow ranges sent in the same response, with red as the fallback.
 */
package com.jalrono.sdk.flight.ui.searchform.loader;

import android.content.Context;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.ColorRange;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.MonthlyCheapestPrice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyPriceLoader extends androidx.loader.content.AsyncTaskLoader<List<MonthlyCheapestPrice>> {

    public static final String TAG = MonthlyPriceLoader.class.getSimpleName();

    private FlightSearchRequest searchRequest;

    public MonthlyPriceLoader(Context context, FlightSearchRequest searchRequest) {
        super(context);
        this.searchRequest = searchRequest;
    }

    @Override
    public List<MonthlyCheapestPrice> loadInBackground() {
        return loadMonthlyPrices();
    }

    public List<MonthlyCheapestPrice> loadMonthlyPrices() {
        // The URL takes the arrival code first, then the departure code, then the travel class's
        // API name.
        String url = FlightUrlBuilder.buildMonthGraphUrl(searchRequest.getArriveAirport().getCode(),
                searchRequest.getDepartAirport().getCode(), searchRequest.getTravelClass().getApiName());
        try {
            String json = NetworkClient.getInstance().fetch(String.class, url, 1);
            return parseMonthlyPrices(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<MonthlyCheapestPrice> parseMonthlyPrices(String json) throws JSONException {
        // Stays null when the body is empty or has no "data" object; becomes an empty list when
        // "data" has no "months" entry.
        List<MonthlyCheapestPrice> response = null;
        if (StringUtils.isNotNullOrEmpty(json)) {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                response = new ArrayList<>();
                // Each range is read as a two-element array of low and high bounds; a band missing
                // from "ranges" stays null and is skipped during classification.
                JSONArray green = null, yellow = null, red;
                if (JsonUtils.hasValue(data, "ranges")) {
                    JSONObject ranges = data.getJSONObject("ranges");
                    if (JsonUtils.hasValue(ranges, "G")) {
                        green = ranges.getJSONArray("G");
                    }
                    if (JsonUtils.hasValue(ranges, "Y")) {
                        yellow = ranges.getJSONArray("Y");
                    }
                    if (JsonUtils.hasValue(ranges, "R")) {
                        red = ranges.getJSONArray("R");
                    }
                }
                if (JsonUtils.hasValue(data, "months")) {
                    JSONObject months = data.getJSONObject("months");
                    // Each key of "months" is one month, and its value must parse as a double or a
                    // JSONException ends the load with null.
                    Iterator<String> monthItList = months.keys();
                    while (monthItList.hasNext()) {
                        String key = monthItList.next();
                        double price = months.getDouble(key);
                        ColorRange range;
                        // Bounds are inclusive and green is tested first. With G=[100,200] and
                        // Y=[201,300], a price of 200 is GREEN and 250 is YELLOW. A price of 350
                        // is RED, and so is any price when no ranges were sent.
                        if (green != null && green.getDouble(0) <= price && green.getDouble(1) >= price) {
                            range = ColorRange.GREEN;
                        } else if (yellow != null && yellow.getDouble(0) <= price && yellow.getDouble(1) >= price) {
                            range = ColorRange.YELLOW;
                        } else {
                            range = ColorRange.RED;
                        }
                        // The month key string is passed on unchanged, together with its price and
                        // band.
                        MonthlyCheapestPrice monthlyCheapestPrice = new MonthlyCheapestPrice(key, price, range);
                        response.add(monthlyCheapestPrice);
                    }

                }
            }
        }

        return response;
    }
}
