/*
 * Loads the calendar events feed off the main thread and turns it into a CalendarEventsResponse.
 * loadInBackground builds the URL, fetches the body as a String through the shared CacheManager
 * and passes it to parseResponse. parseResponse walks data.calendar, drops entries that start
 * before today, and fills both an insertion-ordered map from start date to that day's events and a
 * flat list in feed order. Failures are printed and reported as a null result, not thrown.
 */
package com.jalrono.lib.hotels.searchform;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.searchform.entity.CalendarEvent;
import com.jalrono.lib.hotels.searchform.entity.CalendarEventsResponse;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEventFetcher extends AsyncTaskLoader<CalendarEventsResponse> {

    public CalendarEventFetcher(Context context) {
        super(context);
    }

    /**
     * Runs on the loader's worker thread. Returns null when the fetch throws IOException, when the
     * body is empty, or when it is not valid JSON.
     */
    @Override
    public CalendarEventsResponse loadInBackground() {
        String url = UrlBuilder.getCalendarEventsUrl();
        CalendarEventsResponse response = null;
        try {
            String json = CacheManager.getInstance().fetch(String.class, url, 1);
            response = parseResponse(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * When StringUtils.isNotEmpty rejects the body, null is returned and nothing is parsed.
     */
    private CalendarEventsResponse parseResponse(String series) {
        CalendarEventsResponse response = null;
        if (StringUtils.isNotEmpty(series)) {
            try {
                response = new CalendarEventsResponse();
                JSONObject jsonObj = new JSONObject(series);
                // A missing data or calendar key returns a fresh response whose map and list
                // setters were never called. This differs from the null returned for malformed
                // JSON.
                if (!JsonUtils.hasKey(jsonObj, "data")) return response;
                JSONObject dataObj = jsonObj.getJSONObject("data");
                if (!JsonUtils.hasKey(dataObj, "calendar")) return response;
                // LinkedHashMap keeps days in the order their first event appears in the feed, not
                // sorted by date.
                LinkedHashMap<Date, List<CalendarEvent>> dateToCalendarEventsMap = new LinkedHashMap<>();
                List<CalendarEvent> calendarEvents = new ArrayList<>();

                JSONArray calendarArr = dataObj.getJSONArray("calendar");

                if (calendarArr != null && calendarArr.length() > 0) {
                    // One formatter is shared across the loop. It parses day-only strings to
                    // midnight in the default time zone, so entries with the same startDate string
                    // produce equal Date values.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    for (int i = 0; i < calendarArr.length(); i++) {
                        CalendarEvent event = new CalendarEvent();
                        JSONObject calendarObj = calendarArr.getJSONObject(i);

                        if (JsonUtils.hasKey(calendarObj, "startDate")) {
                            try {
                                Date startDate = format.parse(calendarObj.getString("startDate"));
                                // Past events are skipped outright: continue bypasses the
                                // remaining fields and both collections.
                                if (DateUtils.isBeforeToday(startDate)) continue;
                                event.setStartDate(startDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        if (JsonUtils.hasKey(calendarObj, "name"))
                            event.setName(calendarObj.getString("name"));

                        if (JsonUtils.hasKey(calendarObj, "endDate")) {
                            try {
                                event.setEndDate(format.parse(calendarObj.getString("endDate")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        if (JsonUtils.hasKey(calendarObj, "duration")) {
                            event.setDuration(calendarObj.getInt("duration"));
                        }

                        if (JsonUtils.hasKey(calendarObj, "thumbImgLink")) {
                            event.setIcon(calendarObj.getString("thumbImgLink"));
                        }

                        if (JsonUtils.hasKey(calendarObj, "extraDays")) {
                            event.setExtraDays(calendarObj.getInt("extraDays"));
                        }

                        // the parsed types are not stored on the event
                        try {
                            if (JsonUtils.hasKey(calendarObj, "types")) {
                                List<CalendarEvent.TYPE> types = new ArrayList<>();
                                JSONArray typesArr = calendarObj.getJSONArray("types");
                                if (typesArr != null && typesArr.length() > 0) {
                                    for (int j = 0; j < typesArr.length(); j++) {
                                        types.add(CalendarEvent.TYPE.getEnum(typesArr.getString(j)));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The key is a separate Date with the same millisecond value, so the map
                        // does not hold the event's own Date instance. Date.equals compares those
                        // values, so same-day events gather under one key.
                        Date date = new Date();
                        date.setTime(event.getStartDate().getTime());

                        // Example: three entries where the first and third share a startDate give
                        // two keys, and the first key holds two events in feed order.
                        if (dateToCalendarEventsMap.containsKey(date)) {
                            dateToCalendarEventsMap.get(date).add(event);
                        } else {
                            List<CalendarEvent> dayEvents = new ArrayList<>();
                            dayEvents.add(event);
                            dateToCalendarEventsMap.put(date, dayEvents);
                        }

                        calendarEvents.add(event);
                    }
                }
                response.setDateToCalendarEvents(dateToCalendarEventsMap);
                response.setCalendarEvents(calendarEvents);
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON structure error discards the partly built response instead of returning
                // partial results.
                response = null;
            }
        }
        return response;
    }
}
