/*
 * Holds the train_schedule_table column names in CREATE order; halt_no, like train_no, is NOT
 * NULL, so inserts must supply both.
 */
package com.jalrono.train.ixitrain.database;

import android.provider.BaseColumns;

public final class ScheduleTableColumns {
  public static final String[] columns = {
    BaseColumns._ID,
    "train_no",
    "halt_no",
    "dst_code",
    "dst_name",
    "route_no",
    "distance",
    "day_arrive",
    "day_depart",
    "org_depart",
    "org_arrive",
    "dst_depart",
    "dst_arrive",
    "halts",
    "platform"
  };
}
