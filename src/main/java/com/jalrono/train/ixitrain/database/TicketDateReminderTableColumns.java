/*
 * Holds the ticket_date_reminder_table column names; each train_no and book_date pair is unique
 * there.
 */
package com.jalrono.train.ixitrain.database;

import android.provider.BaseColumns;

public final class TicketDateReminderTableColumns {
  public static final String[] columns = {
      BaseColumns._ID,
      "train_no",
      "train_name",
      "book_date",
      "alarm_date",
      "station_name"
  };
}
