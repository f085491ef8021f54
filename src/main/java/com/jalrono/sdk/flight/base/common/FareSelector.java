package com.jalrono.sdk.flight.base.common;

import com.jalrono.sdk.flight.base.entity.CalendarFares;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FareSelector {
  private static final String TAG = FareSelector.class.getSimpleName();

  /**
   * Midnight at the start of the current day in the device's default time zone. Entries dated at
   * or after it count as today onward.
   */
  public static Date startOfToday() {
    Calendar cal = Calendar.getInstance();
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
    // The six-field set keeps the current milliseconds, so they are zeroed separately to make
    // midnight exact.
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * Flags the entries dated today or later that carry the lowest fare as cheapest and clears the flag
   * on all others. Leaves the entries untouched if none of them has a fare from today onwards.
   */
  public static void selectCheapestFuture(List<CalendarFares.CalendarFareEntry> entries) {
    // Seeded from the first qualifying fare rather than a sentinel value, so it stays null when no
    // entry qualifies.
    Integer minimumFare = null;
    for (CalendarFares.CalendarFareEntry entry : entries) {
      if (entry.getFare() != null && (!entry.getDate().before(startOfToday()))) {
        minimumFare = entry.getFare();
        break;
      }
    }
    if (minimumFare != null) {
      for (CalendarFares.CalendarFareEntry entry : entries)
        minimumFare = (entry.getFare() != null && (!entry.getDate().before(startOfToday())) && entry.getFare() < minimumFare) ? entry
          .getFare() : minimumFare;
      // Every entry tied at the lowest fare is flagged. Past or fare-less entries are always
      // cleared.
      for (CalendarFares.CalendarFareEntry entry : entries)
        if (entry.getFare() != null && (!entry.getDate().before(startOfToday()))
            && (entry.getFare().equals(minimumFare)))
          entry.setCheapest(true);
        else
          entry.setCheapest(false);
    }
  }
}
