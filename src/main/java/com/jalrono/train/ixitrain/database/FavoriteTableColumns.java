/*
 * Holds the favorite_table column names, starting with the BaseColumns _id key, in the order its
 * CREATE string declares them.
 */
package com.jalrono.train.ixitrain.database;

import android.provider.BaseColumns;

public final class FavoriteTableColumns {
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
    "departure",
    "arrival",
    "pantry",
    "catering",
    "locomotive",
    "rating"
  };
}
