/*
 * Holds the trainbw_table column names; org_name and dest_name are both NOT NULL.
 */
package com.jalrono.train.ixitrain.database;

import android.provider.BaseColumns;

public final class TrainBwTableColumns {
  public static final String[] columns = {
    BaseColumns._ID,
    "org_name",
    "dest_name",
    "date",
    "search_date"
  };
}
