package calendarevents

import com.jalrono.lib.common.flightshotels.calendar.CalendarEvent

/** The coming holidays listed under a calendar. */
class CalendarEventsData(val events: List<CalendarEvent>)
