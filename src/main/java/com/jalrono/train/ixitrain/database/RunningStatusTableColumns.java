/*
 * Holds the running_status_table column names in declared order, which match train_table's columns
 * one for one.
 */
package com.jalrono.train.ixitrain.database;

import android.provider.BaseColumns;

public final class RunningStatusTableColumns {
  public static final String[] columns = {
    BaseColumns._ID,
    "train_no",
    "train_name",
    "src",
    "src_name",
    "dst",
    "dst_name",
    "doo",
    "bin_days",
    "cls",
    "date",
    "pantry",
    "catering",
    "locomotive"
  };
}
