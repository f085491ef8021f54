/*
 * Defines seven tables as CREATE strings and migrates databases left by versions 1 to 7. onUpgrade
 * enters a fall-through switch at the stored version and runs every later migration in order. Try
 * blocks absorb the duplicate-column errors that arise when a migration meets a table just created
 * from a current CREATE string. If the switch does not finish at version 8, all tables are dropped
 * and rebuilt through onCreate, losing their rows.
 */
package com.jalrono.train.ixitrain.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema of jalronoTrain.db. New installs go through onCreate and old ones through
 * onUpgrade, so each CREATE string must equal the table that all upgrade cases produce.
 */
public final class TrainDatabaseHelper extends SQLiteOpenHelper {
  /**
   * Stored in the database file; raising it makes existing installs run onUpgrade, and the last
   * case must then assign the new value or every table is dropped.
   */
  private static final int DATABASE_VERSION = 8;
  private static final String DB_NAME = "jalronoTrain.db";
  private static final String FAVORITE_TABLE_CREATE = "create table favorite_table ( " +
      "_id integer primary key autoincrement, " +
      "train_no TEXT NOT NULL," +
      "train_name TEXT," +
      "src TEXT," +
      "src_name TEXT," +
      "dst TEXT," +
      "dst_name INTEGER NOT NULL," +
      "doo TEXT," +
      "bin_days TEXT," +
      "cls TEXT," +
      "date INTEGER, " +
      "departure TEXT," +
      "arrival TEXT," +
      "pantry INTEGER," +
      "catering INTEGER," +
      "locomotive TEXT," +
      "rating TEXT" +
      ");";
  private static final String PNR_TABLE_CREATE = "create table pnr_table ( " +
      "_id integer primary key autoincrement, " +
      "pnrNo TEXT NOT NULL," +
      "org TEXT," +
      "dst TEXT," +
      "date TEXT," +
      "train_no TEXT," +
      "train_name TEXT," +
      "search_date INTEGER" +
      ");";
  private static final String RUNNING_STATUS_TABLE_CREATE =
      "create table running_status_table ( " +
      "_id integer primary key autoincrement, " +
      "train_no TEXT NOT NULL," +
      "train_name TEXT," +
      "src TEXT," +
      "src_name TEXT," +
      "dst TEXT," +
      "dst_name INTEGER NOT NULL," +
      "doo TEXT," +
      "bin_days TEXT," +
      "cls TEXT," +
      "date INTEGER," +
      "pantry INTEGER," +
      "catering INTEGER," +
      "locomotive TEXT" +
      ");";

  /**
   * Rejects a second row with the same train_no and book_date; under SQLite's default conflict
   * handling that insert fails.
   */
  private static final String TICKET_DATE_REMINDER_TABLE_CREATE =
      "create table ticket_date_reminder_table ( " +
      "_id integer primary key autoincrement, " +
      "train_no TEXT NOT NULL," +
      "train_name TEXT," +
      "book_date INTEGER," +
      "alarm_date INTEGER," +
      "station_name TEXT, " +
      "CONSTRAINT unq UNIQUE (train_no, book_date) " +
      ");";

  private static final String TRAIN_BW_TABLE_CREATE = "create table trainbw_table ( " +
      "_id integer primary key autoincrement, " +
      "org_name TEXT NOT NULL," +
      "dest_name TEXT NOT NULL," +
      "date INTEGER ," +
      "search_date INTEGER" +
      ");";

  private static final String TRAIN_SCHEDULE_TABLE_CREATE = "create table train_schedule_table ( " +
      "_id integer primary key autoincrement, " +
      "train_no TEXT NOT NULL, " +
      "halt_no INTEGER NOT NULL, " +
      "dst_code TEXT, " +
      "dst_name TEXT, " +
      "route_no TEXT, " +
      "distance TEXT, " +
      "day_arrive TEXT, " +
      "day_depart TEXT, " +
      "org_depart TEXT, " +
      "org_arrive TEXT, " +
      "dst_depart TEXT, " +
      "dst_arrive TEXT, " +
      "halts TEXT, " +
      "platform TEXT)";

  private static final String TRAIN_TABLE_CREATE = "create table train_table ( " +
      "_id integer primary key autoincrement, " +
      "train_no TEXT NOT NULL," +
      "train_name TEXT," +
      "src TEXT," +
      "src_name TEXT," +
      "dst TEXT," +
      "dst_name INTEGER NOT NULL," +
      "doo TEXT," +
      "bin_days TEXT," +
      "cls TEXT," +
      "date INTEGER," +
      "pantry INTEGER," +
      "catering INTEGER," +
      "locomotive TEXT" +
      ");";

  /**
   * Does not open the file; the open, and with it onCreate or onUpgrade, happens on the first
   * getReadableDatabase or getWritableDatabase call.
   */
  public TrainDatabaseHelper(Context context) {
    super(context, DB_NAME, null, DATABASE_VERSION);
  }

  /**
   * Each CREATE lacks IF NOT EXISTS, so this only succeeds on a database without these tables,
   * which is why the reset path in onUpgrade drops them first.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(TRAIN_TABLE_CREATE);
    db.execSQL(PNR_TABLE_CREATE);
    db.execSQL(TRAIN_BW_TABLE_CREATE);
    db.execSQL(FAVORITE_TABLE_CREATE);
    db.execSQL(TRAIN_SCHEDULE_TABLE_CREATE);
    db.execSQL(RUNNING_STATUS_TABLE_CREATE);
    db.execSQL(TICKET_DATE_REMINDER_TABLE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each case falls through so that all later migrations are applied in order.
    switch (oldVersion) {
    case 1:
      db.execSQL("ALTER TABLE trainbw_table ADD COLUMN search_date INTEGER");
    case 2:
      try {
        db.execSQL("ALTER TABLE favorite_table ADD COLUMN departure TEXT");
        db.execSQL("ALTER TABLE favorite_table ADD COLUMN arrival TEXT");
      } catch (Exception e) {
      }
    case 3:
      // Built from the current string, so this table already has pantry, catering and locomotive
      // when the next case runs.
      db.execSQL(RUNNING_STATUS_TABLE_CREATE);
    case 4:
      db.execSQL("ALTER TABLE train_table ADD COLUMN pantry INTEGER");
      db.execSQL("ALTER TABLE train_table ADD COLUMN catering INTEGER");
      db.execSQL("ALTER TABLE train_table ADD COLUMN locomotive TEXT");
      db.execSQL("ALTER TABLE train_schedule_table ADD COLUMN platform TEXT");
      db.execSQL("ALTER TABLE favorite_table ADD COLUMN pantry INTEGER");
      db.execSQL("ALTER TABLE favorite_table ADD COLUMN catering INTEGER");
      db.execSQL("ALTER TABLE favorite_table ADD COLUMN locomotive TEXT");
      // The running status table may already have these columns when it was just created above.
      try {
        db.execSQL("ALTER TABLE running_status_table ADD COLUMN pantry INTEGER");
        db.execSQL("ALTER TABLE running_status_table ADD COLUMN catering INTEGER");
        db.execSQL("ALTER TABLE running_status_table ADD COLUMN locomotive TEXT");
      } catch (Exception e) {
      }
    case 5:
      // Created with station_name already present, so case 6's ALTER fails and is ignored;
      // upgrading from 5 thus yields the same table as upgrading from 6.
      db.execSQL(TICKET_DATE_REMINDER_TABLE_CREATE);
    case 6:
      // The reminder table may already have this column when it was just created above.
      try {
        db.execSQL("ALTER TABLE ticket_date_reminder_table ADD COLUMN station_name TEXT");
      } catch (Exception e) {
      }
    case 7:
      // Unlike the guarded steps, an error here propagates out of onUpgrade, and
      // SQLiteOpenHelper's surrounding transaction undoes the earlier steps.
      db.execSQL("ALTER TABLE favorite_table ADD COLUMN rating TEXT");
      // Must equal DATABASE_VERSION or the check below rebuilds everything; for example, starting
      // from 5, cases 5, 6 and 7 run, this sets 8 and nothing is dropped.
      oldVersion = 8;
      break;
    }

    // Reached with a stored version that no case matches, leaving oldVersion unchanged; the drops
    // use IF EXISTS so missing tables are tolerated, and onCreate then builds empty current
    // tables.
    if (oldVersion != DATABASE_VERSION) {
      db.execSQL("DROP TABLE IF EXISTS " + "train_table");
      db.execSQL("DROP TABLE IF EXISTS " + "pnr_table");
      db.execSQL("DROP TABLE IF EXISTS " + "trainbw_table");
      db.execSQL("DROP TABLE IF EXISTS " + "favorite_table");
      db.execSQL("DROP TABLE IF EXISTS " + "train_schedule_table");
      db.execSQL("DROP TABLE IF EXISTS " + "running_status_table");
      db.execSQL("DROP TABLE IF EXISTS " + "ticket_date_reminder_table");
      onCreate(db);
    }
  }
}
