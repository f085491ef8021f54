/*
 * Fetches a route's fare calendar on a loader background thread: it builds a request URL,
 * downloads JSON through the shared network client, and turns the "data.going" object into a
 * CalendarFares map keyed by day. fetchCalendar chooses the URL and unwraps the response, then
 * parseCalendar reads the date range and reduces the fare list to one entry per date.
 */
package com.jalrono.sdk.flight.base.loader3;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FareSelector;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.CalendarFares;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFareLoader extends AsyncTaskLoader {
    public final static String tag = CalendarFareLoader.class.getSimpleName();
    private String origin;
    private String destination;
    private String cabinClass;
    private Date departDate;
    private Integer adultCount;
    private Integer childCount;

    public CalendarFareLoader(Context context,String origin, String destination,
                              String cabinClass, Date departDate) {
        super(context);
        this.origin = origin;
        this.destination = destination;
        this.cabinClass = cabinClass;
        this.departDate = departDate;
    }

    /**
     * Returns null when the request or JSON handling throws, and also when the response lacks a
     * "data.going" object.
     */
    public CalendarFares fetchCalendar() {
        String url;
        // Without a departure date the passenger-count URL is used; with one, the date-specific
        // URL is built from destination, origin, date and cabin class, in that order.
        if(departDate==null) {
            url = FlightUrlBuilder.buildNewGraphUrl(adultCount.intValue(), childCount.intValue(), origin,
                    destination,cabinClass);
        } else {
            url = FlightUrlBuilder.buildNewGraphDateUrl(destination,
                    origin, departDate, cabinClass);
        }
        JSONObject jsonObject = null;
        try {
            // Loading data
            jsonObject = NetworkClient.getInstance().fetch(JSONObject.class, url);

            CalendarFares response = null;
            // Each level is checked before descending, so a missing "data" or "going" leaves
            // response null instead of throwing.
            if(JsonUtils.hasValue(jsonObject, "data")){
                JSONObject data = JsonUtils.optJSONObject(jsonObject, "data");
                if(JsonUtils.hasValue(data, "going")){
                    JSONObject dataObject = JsonUtils.optJSONObject(data, "going");
                    if(dataObject!=null){
                      response = parseCalendar(dataObject);
                    }
                }
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        // AsyncTaskLoader calls this off the main thread, so the blocking network fetch here does
        // not stall the UI.
        return fetchCalendar();
    }


    /**
     * Dates are parsed as day-month-year; a date that fails to parse is logged and left null
     * rather than aborting the whole calendar.
     */
    private CalendarFares parseCalendar(JSONObject fareMapRaw) throws JSONException {
        // Creating date map
        Map<java.util.Date, CalendarFares.CalendarFareEntry> dateMap =
                new HashMap<java.util.Date, CalendarFares.CalendarFareEntry>();
        SimpleDateFormat sdf;
        java.util.Date startDate = null;
        java.util.Date endDate = null;

        sdf = new SimpleDateFormat("dd-MM-yyyy");

        // startDate and endDate stay null when absent or unparseable and are passed through to the
        // result unchanged.
        if (JsonUtils.hasValue(fareMapRaw, "startDate")) {
            String startDateStr = JsonUtils.optString(fareMapRaw, "startDate");
            try {
                startDate = sdf.parse(startDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (JsonUtils.hasValue(fareMapRaw, "endDate")) {
            String endDateStr = JsonUtils.optString(fareMapRaw, "endDate");
            try {
                endDate = sdf.parse(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (JsonUtils.hasValue(fareMapRaw, "results")) {
            JSONArray fareJsonArray = JsonUtils.optJSONArray(fareMapRaw, "results");
            if (fareJsonArray != null) {
                // Throws JSONException if an element is not an object, which fetchCalendar catches
                // and turns into a null result.
                for (int i = 0; i < fareJsonArray.length(); i++) {
                    JSONObject fare = fareJsonArray.getJSONObject(i);
                    int f = JsonUtils.optInt(fare, "fare");
                    String airline = JsonUtils.optString(fare, "airline");
                    java.util.Date date = null;
                    try {
                        // An unparseable date yields a null key, and HashMap accepts it, so every
                        // such fare is merged into one null-dated entry.
                        date = sdf.parse(JsonUtils.optString(fare, "date"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    CalendarFares.CalendarFareEntry calendarFareEntry;
                    // Only a strictly lower fare replaces an entry: for 500 then 450 on one day
                    // the entry becomes 450, and a later 450 is skipped, keeping the first airline
                    // seen.
                    if (dateMap.containsKey(date)) {
                        calendarFareEntry = dateMap.get(date);
                        // Keep only the cheapest fare per date
                        if (f >= calendarFareEntry.getFare().intValue()) {
                            continue;
                        }
                    } else {
                        calendarFareEntry = new CalendarFares.CalendarFareEntry();
                    }
                    calendarFareEntry.setDate(date);
                    calendarFareEntry.setFare(f);
                    calendarFareEntry.setAirline(airline);
                    calendarFareEntry.setCheapest(false);

                    dateMap.put(date, calendarFareEntry);
                }
            }
        }

        // The new list holds the same entry objects as the map, so any flags the selector sets on
        // them also appear in the returned fare map.
        FareSelector.selectCheapestFuture(new ArrayList(dateMap.values()));

        CalendarFares calendarFares = new CalendarFares();
        calendarFares.setFareMap(dateMap);
        calendarFares.setStartDate(startDate);
        calendarFares.setEndDate(endDate);

        return calendarFares;
    }
}
