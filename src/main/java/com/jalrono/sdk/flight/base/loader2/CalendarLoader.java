/*
 * Loads upcoming calendar events on a background loader thread and groups them by start day.
 * loadCalendar fetches the events URL as a string and passes it to parseCalendar. parseCalendar
 * reads the "calendar" array under "data" and drops events dated before today or lacking a usable
 * start date. It fills a CalendarData with both a flat event list and a date-keyed map. A network
 * error, an empty body or malformed JSON makes the result null, while a reply without "data" or
 * "calendar" gives a CalendarData whose event collections are left unset.
 */
package com.jalrono.sdk.flight.base.loader2;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.CalendarData;
import com.jalrono.sdk.flight.base.entity.CalendarEvent;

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

public final class CalendarLoader extends AsyncTaskLoader<CalendarData> {

    @Override
    public CalendarData loadInBackground() {
        return loadCalendar();
    }

    /**
     * Instantiates a new CalendarLoader
     *
     * @param context the context associated with this CalendarLoader
     */
    public CalendarLoader(Context context) {
        super(context);
    }


    /**
     * Loads calendar.
     *
     * @return CalendarData object
     */
    public CalendarData loadCalendar() {
        CalendarData calendarData = null;
        String url = FlightUrlBuilder.buildUpcomingEventsUrl();
        try {
            // An IOException is only logged, leaving calendarData null for the caller.
            String calendarResponse = NetworkClient.getInstance().fetchWithMode(String.class, url, 1);
            calendarData = parseCalendar(calendarResponse);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return calendarData;
    }

    /**
     * Returns null for a null or empty body. Any JSONException, including one from a single
     * event's getString or getInt, discards the partly filled CalendarData and falls through to
     * null.
     */
    private CalendarData parseCalendar(String calendarResponse) {
        CalendarData calendarData = null;
        if (StringUtils.isNotNullOrEmpty(calendarResponse)) {
            try {
                calendarData = new CalendarData();
                JSONObject responseObject = new JSONObject(calendarResponse);
                if (JsonUtils.hasValue(responseObject, "data")) {
                    JSONObject data = responseObject.getJSONObject("data");
                    if (JsonUtils.hasValue(data, "calendar")) {
                        // LinkedHashMap keeps days in the order their first event appears in the
                        // array, not sorted by date, and events within a day stay in array order.
                        LinkedHashMap<Date, List<CalendarEvent>> eventLinkedHashMaps = new LinkedHashMap<Date, List<CalendarEvent>>();
                        List<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();

                        JSONArray eventsArray = data.getJSONArray("calendar");
                        if (eventsArray != null && eventsArray.length() > 0) {
                            // A date-only pattern parses to midnight in the default time zone, so
                            // every event on the same calendar day gets the same instant, which is
                            // what lets the map group them.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            for (int i = 0; i < eventsArray.length(); i++) {
                                CalendarEvent calendarEvent = new CalendarEvent();
                                JSONObject eventObject = eventsArray.getJSONObject(i);
                                if (JsonUtils.hasValue(eventObject, "startDate")) {
                                    try {
                                        Date date = sdf.parse(eventObject.getString("startDate"));
                                        // Past events are skipped before any other field is read,
                                        // so they reach neither collection.
                                        if (DateUtils.isBeforeToday(date)) {
                                            continue;
                                        }
                                        calendarEvent.setStartDate(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (JsonUtils.hasValue(eventObject, "name")) {
                                    calendarEvent.setTitle(eventObject.getString("name"));
                                }
                                if (JsonUtils.hasValue(eventObject, "endDate")) {
                                    try {
                                        // A bad end date leaves the end unset but keeps the event.
                                        calendarEvent.setEndDate(sdf.parse(eventObject.getString("endDate")));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Field mapping: duration goes to priority, thumbImgLink to
                                // description and extraDays to category. A value of the wrong type
                                // makes getInt or getString throw JSONException, which aborts the
                                // whole parse.
                                if (JsonUtils.hasValue(eventObject, "duration")) {
                                    calendarEvent.setPriority(eventObject.getInt("duration"));
                                }
                                if (JsonUtils.hasValue(eventObject, "thumbImgLink")) {
                                    calendarEvent.setDescription(eventObject.getString("thumbImgLink"));
                                }
                                if (JsonUtils.hasValue(eventObject, "extraDays")) {
                                    calendarEvent.setCategory(eventObject.getInt("extraDays"));
                                }
                                // The broad catch means a failing type entry is only logged and
                                // never drops the event.
                                try {
                                    if (JsonUtils.hasValue(eventObject, "types")) {
                                        List<CalendarEvent.TYPE> types = new ArrayList<>();
                                        JSONArray typeArray = eventObject.getJSONArray("types");
                                        if (typeArray != null && typeArray.length() > 0) {
                                            for (int j = 0; j < typeArray.length(); j++) {
                                                types.add(CalendarEvent.TYPE.parse(typeArray.getString(j)));
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // The key is a copy of the start time, so later changes to the
                                // event's own Date object do not move it. Date equality compares
                                // milliseconds, so events on the same day share one list.
                                // An event without a start date has no day to group under and no date a
                                // tap could pick, so it is left out of both.
                                if (calendarEvent.getStartDate() == null) {
                                    continue;
                                }
                                Date localDate = new Date();
                                localDate.setTime(calendarEvent.getStartDate().getTime());
                                if (eventLinkedHashMaps.containsKey(localDate)) {
                                    eventLinkedHashMaps.get(localDate).add(calendarEvent);
                                } else {
                                    List<CalendarEvent> list = new ArrayList<CalendarEvent>();
                                    list.add(calendarEvent);
                                    eventLinkedHashMaps.put(localDate, list);
                                }
                                // The flat list holds the same kept events as the map, in array
                                // order.
                                calendarEvents.add(calendarEvent);
                            }
                        }

                        // Both collections are set even when the array is empty, giving an empty
                        // map and list.
                        calendarData.setEventsByDate(eventLinkedHashMaps);
                        calendarData.setEvents(calendarEvents);
                    }
                }
                return calendarData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
