/*
 * Stores and reads the app's train data in a local SQLite database: trains, running statuses,
 * favourites, per-train schedules, station-to-station searches and ticket-date reminders. Callers
 * build it with a Context, call open() to set the shared database field, and call close() when
 * done; every other method uses that field. Writes turn model objects into ContentValues through
 * the *ToValues helpers. Reads map cursor rows back through the read* helpers, mostly by column
 * position, so the column arrays passed to each query must keep the order those helpers expect.
 * The save methods look a row up first and then insert or update it, and most writes lock on this
 * instance so that a lookup and its write are not split by another locked write.
 */
package com.jalrono.train.ixitrain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetween;
import com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * All synchronized blocks lock on this instance, so two TrainDao objects do not exclude each
 * other's writes.
 */
public final class TrainDao {

    /**
     * Database helper class.
     */
    private TrainDatabaseHelper dbHelper;

    /**
     * Database instance.
     */
    private SQLiteDatabase database;

    /**
     * Only builds the helper. The database field stays null until open() runs, so any query made
     * before open() fails with a NullPointerException.
     */
    public TrainDao(Context context) {
        dbHelper = new TrainDatabaseHelper(context);
    }

    /**
     * Opens a new database connection.
     */
    public void open() throws SQLException {
        // Every read and write below goes through the field assigned here.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes current database connection.
     */
    public void close() {
        // The database field is not cleared here; open() assigns it again before the DAO is
        // reused.
        dbHelper.close();
    }

    /**
     * Inserts a train object in the database.
     */
    public Train insertTrain(Train train) {
        Train insertedTrain = null;
        synchronized (this) {
            ContentValues values = trainToValues(train);
            // insert returns the new row id, or -1 when SQLite rejects the row; only a positive id
            // leads to the read-back, so a failed insert returns null.
            long id = database.insert("train_table", null, values);
            if (id > 0) {
                // The stored row is re-read by its _id and decoded by readTrain, so the returned
                // Train holds what the table holds, not the caller's object.
                Cursor cursor = database.query(
                        "train_table",
                        TrainColumns.COLUMNS,
                        "_id = " + id,
                        null, null, null, null);
                cursor.moveToFirst();
                insertedTrain = readTrain(cursor);
                cursor.close();
            }
        }
        return insertedTrain;
    }

    /**
     * Insert running status
     */
    public Train insertRunningStatus(Train train) {
        Train insertedTrain = null;
        synchronized (this) {
            // Same flow as insertTrain. Rows are built by trainToValues and decoded by readTrain,
            // so RunningStatusTableColumns.columns must put the same fields at positions 1 to 13
            // as TrainColumns.COLUMNS.
            ContentValues values = trainToValues(train);
            long id = database.insert("running_status_table",
                    null, values);
            if (id > 0) {
                Cursor cursor = database
                        .query("running_status_table",
                                RunningStatusTableColumns.columns,
                                "_id = " + id,
                                null, null, null, null);
                cursor.moveToFirst();
                insertedTrain = readTrain(cursor);
                cursor.close();
            }
        }
        return insertedTrain;
    }

    /**
     * Insert favorite
     */
    public void insertFavorite(Train train) {
        synchronized (this) {
            // The insert result is discarded, so a rejected row goes unreported. favoriteToValues
            // adds departure, arrival and rating to the usual train fields.
            ContentValues values = favoriteToValues(train);
            database.insert("favorite_table",
                    null, values);
        }
    }

    /**
     * Saves the train in database.
     */
    public Train saveTrain(Train train) {
        synchronized (this) {
            // The lookup and the insert or update run under one lock. The nested synchronized
            // blocks in insertTrain and updateTrain re-enter the same monitor, because Java locks
            // are reentrant.
            Train savedTrain = getTrain(train.getTrainNumber());
            if (savedTrain == null) {
                insertTrain(train);
            } else {
                updateTrain(train);
            }
            // Null on both paths, so callers that need the stored row read it back with getTrain.
            return null;
        }
    }

    /**
     * Save running status
     */
    public Train saveRunningStatus(Train train) {
        synchronized (this) {
            // Same lookup-then-write flow as saveTrain, against running_status_table.
            Train savedTrain = getRunningStatus(train.getTrainNumber());
            if (savedTrain == null) {
                insertRunningStatus(train);
            } else {
                updateRunningStatus(train);
            }
            return null;
        }
    }

    /**
     * Get favorite date
     */
    public Long getFavoriteDate(String trainNo) {
        synchronized (this) {
            Long favoriteDate = null;
            // Returns the date column of the first matching favourite, or null when the train
            // number has no favourite row.
            Cursor cursor = database.query(
                    "favorite_table", new String[]{"date"},
                    "train_no = ?", new String[]{trainNo}, null, null, null);
            if (cursor.moveToFirst()) {
                favoriteDate = cursor.getLong(cursor.getColumnIndex("date"));
            }
            cursor.close();
            return favoriteDate;
        }
    }

    /**
     * Updates the train in database.
     */
    public void updateTrain(Train train) {
        synchronized (this) {
            // Overwrites every row with this train number and restamps date. Keys missing from the
            // values are left as they are, so a train with no days keeps its stored doo.
            ContentValues values = trainToValues(train);
            database.update("train_table", values, "train_no = ?",
                    new String[]{String.valueOf(train.getTrainNumber())});
        }
    }

    /**
     * Update running status
     */
    public void updateRunningStatus(Train train) {
        synchronized (this) {
            // Mirrors updateTrain for running_status_table, with the same restamping and the same
            // kept doo value.
            ContentValues values = trainToValues(train);
            database.update("running_status_table", values, "train_no = ?",
                    new String[]{String.valueOf(train.getTrainNumber())});
        }
    }

    /**
     * Saves the schedule in database.
     */
    public void saveSchedules(String trainNo, List<Schedule> schedules) {
        synchronized (this) {
            // Delete any existing schedules
            database.delete("train_schedule_table", "train_no = ?",
                    new String[]{ trainNo });

            ListIterator<Schedule> listIterator = schedules.listIterator();
            database.beginTransaction();
            while (listIterator.hasNext()) {
                Schedule schedule = listIterator.next();
                // nextIndex() is read after next(), so it is one past the current element: a
                // three-item list is stored with halt_no 1, 2 and 3, the order that getSchedules
                // sorts on.
                ContentValues values = scheduleToValues(trainNo, listIterator.nextIndex(), schedule);
                database.insert("train_schedule_table", null, values);
            }
            // Marking success before endTransaction is what commits the inserts; without it
            // endTransaction rolls them back.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Returns the schedule for train no.
     */
    public List<Schedule> getSchedules(String trainNo) {
        List<Schedule> schedules = new ArrayList<Schedule>();
        // Sorting by halt_no restores the list order that saveSchedules recorded.
        Cursor cursor = database.query("train_schedule_table", ScheduleTableColumns.columns, "train_no = ?", new String[]{ trainNo }, null, null, "halt_no");
        while (cursor.moveToNext()) {
            schedules.add(readSchedule(cursor));
        }
        cursor.close();
        // A train with no rows gives null, not an empty list, so callers must null-check.
        return schedules.size() > 0 ? schedules : null;
    }

    /**
     * Deletes schedules for train no.
     */
    public void deleteSchedules(String trainNo) {
        synchronized (this) {
            // Removes every halt of the train; saveSchedules does the same delete before it
            // re-inserts.
            database.delete("train_schedule_table", "train_no = ?",
                    new String[]{trainNo});
        }
    }

    /**
     * Returns the train with given train no.
     */
    public Train getTrain(String trainNo) {
        Train train = null;
        // String.valueOf on a null trainNo yields the text "null", so a null argument matches that
        // literal instead of throwing.
        Cursor cursor = database.query("train_table",
                TrainColumns.COLUMNS, "train_no = ?",
                new String[]{String.valueOf(trainNo)}, null, null, null);
        // The loop keeps the last match, so with duplicate train numbers the final row in cursor
        // order wins. On an empty cursor, isAfterLast is already true and null is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            train = readTrain(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return train;
    }

    /**
     * Get running status
     */
    public Train getRunningStatus(String trainNo) {
        Train train = null;
        // Same last-row-wins lookup as getTrain; rows are decoded with readTrain.
        Cursor cursor = database.query("running_status_table",
                RunningStatusTableColumns.columns, "train_no = ?",
                new String[]{String.valueOf(trainNo)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            train = readTrain(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return train;
    }

    /**
     * Get favorite
     */
    public Train getFavorite(String trainNo) {
        Train train = null;
        // Same last-row-wins lookup, decoded with readFavoriteTrain because the favourite layout
        // has extra columns.
        Cursor cursor = database.query("favorite_table",
                FavoriteTableColumns.columns, "train_no = ?",
                new String[]{String.valueOf(trainNo)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            train = readFavoriteTrain(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return train;
    }

    /**
     * Parses train from a given cursor.
     */
    private Train readTrain(Cursor cursor) {
        Train train = new Train();
        // Columns are read by position, not by name, so the result depends on the order of the
        // array given to query. Positions 0 and 10 are not read, and departure, arrival and rating
        // are left unset.
        train.setTrainNumber(cursor.getString(1));
        train.setTrainName(cursor.getString(2));
        train.setBoard(cursor.getString(3));
        train.setBoardStation(cursor.getString(4));
        train.setDeBoard(cursor.getString(5));
        train.setDeBoardStation(cursor.getString(6));

        // doo holds the days that trainToValues joined with commas; for example "Mon,Wed" splits
        // back into [Mon, Wed]. When StringUtils.isNotEmpty rejects the value, setDays is not
        // called.
        String daysArr = cursor.getString(7);
        if (StringUtils.isNotEmpty(daysArr)) {
            String[] arr = daysArr.split(",");
            ArrayList<String> days = new ArrayList<String>();
            for (String day : arr) {
                days.add(day);
            }
            train.setDays(days);
        }
        train.setBinDays(cursor.getString(8));

        // cls holds the fare classes joined with colons, so "1A:2A:SL" becomes [1A, 2A, SL].
        // String.split drops trailing empty parts, so "1A::" gives only [1A].
        String arr = cursor.getString(9);
        if (StringUtils.isNotEmpty(arr)) {
            ArrayList<String> fareClasses = new ArrayList<String>();
            for (String faArr : arr.split(":")) {
                fareClasses.add(faArr);
            }
            train.setFareClasses(fareClasses);
        }
        // pantry and catering are written as 1 or 0, and any value other than 1 reads as false.
        train.setPantryCar(cursor.getInt(11) == 1);
        train.setCatering(cursor.getInt(12) == 1);
        train.setLocomotive(cursor.getString(13));
        return train;
    }

    /**
     * Parses favorite train from a given cursor.
     */
    private Train readFavoriteTrain(Cursor cursor) {
        Train train = new Train();
        // Positions 1 to 9 match readTrain, but in the favourite layout departure and arrival sit
        // at 11 and 12, which moves pantry, catering and locomotive to 13 to 15.
        train.setTrainNumber(cursor.getString(1));
        train.setTrainName(cursor.getString(2));
        train.setBoard(cursor.getString(3));
        train.setBoardStation(cursor.getString(4));
        train.setDeBoard(cursor.getString(5));
        train.setDeBoardStation(cursor.getString(6));

        String daysArr = cursor.getString(7);
        if (StringUtils.isNotEmpty(daysArr)) {
            String[] arr = daysArr.split(",");
            ArrayList<String> days = new ArrayList<String>();
            for (String day : arr) {
                days.add(day);
            }
            train.setDays(days);
        }
        train.setBinDays(cursor.getString(8));

        String arr = cursor.getString(9);
        if (StringUtils.isNotEmpty(arr)) {
            ArrayList<String> fareClasses = new ArrayList<String>();
            for (String faArr : arr.split(":")) {
                fareClasses.add(faArr);
            }
            train.setFareClasses(fareClasses);
        }
        train.setDeparture(cursor.getString(11));
        train.setArrival(cursor.getString(12));
        train.setPantryCar(cursor.getInt(13) == 1);
        train.setCatering(cursor.getInt(14) == 1);
        train.setLocomotive(cursor.getString(15));
        // rating is stored as text and only when it is above zero, so a null column leaves the
        // rating unset; a stored "4.5" parses back to 4.5.
        if (!cursor.isNull(16))
            train.setAverageRating(Double.parseDouble(cursor.getString(16)));
        return train;
    }

    /**
     * Converts the train to {@link ContentValues}.
     */
    private ContentValues trainToValues(Train train) {
        ContentValues values = new ContentValues();
        // Builds the row shared by train_table and running_status_table. date is restamped on
        // every call, and the date DESC listings sort by it.
        values.put("train_no", train.getTrainNumber());
        values.put("train_name", train.getTrainName());
        values.put("src", train.getBoard());
        values.put("src_name", train.getBoardStation());
        values.put("dst", train.getDeBoard());
        values.put("dst_name", train.getDeBoardStation());
        // doo is omitted when days is null or empty. An insert then leaves the column to the
        // table's default, and an update keeps the old value.
        if (train.getDays() != null && train.getDays().size() > 0) {
            values.put("doo", AppUtils.joinWithSeparator(train.getDays(), ","));
        }
        values.put("bin_days", train.getBinDays());
        values.put("cls", AppUtils.joinWithSeparator(train.getFareClasses(), ":"));
        values.put("date", AppUtils.getCurrentTimeStamp());
        // Booleans become 1 or 0 to match the == 1 checks in the readers.
        values.put("pantry", train.isPantryCar() ? 1 : 0);
        values.put("catering", train.isCatering() ? 1 : 0);
        values.put("locomotive", train.getLocomotive());
        return values;
    }

    /**
     * Converts the train to {@link ContentValues} for favorite
     */
    private ContentValues favoriteToValues(Train train) {
        ContentValues values = new ContentValues();
        // Same fields as trainToValues plus departure, arrival and rating, in the layout that
        // readFavoriteTrain and readFavorites decode.
        values.put("train_no", train.getTrainNumber());
        values.put("train_name", train.getTrainName());
        values.put("src", train.getBoard());
        values.put("src_name", train.getBoardStation());
        values.put("dst", train.getDeBoard());
        values.put("dst_name", train.getDeBoardStation());
        if (train.getDays() != null && train.getDays().size() > 0) {
            values.put("doo", AppUtils.joinWithSeparator(train.getDays(), ","));
        }
        values.put("bin_days", train.getBinDays());
        values.put("cls", AppUtils.joinWithSeparator(train.getFareClasses(), ":"));
        values.put("date", AppUtils.getCurrentTimeStamp());
        values.put("departure", train.getDeparture());
        values.put("arrival", train.getArrival());
        values.put("pantry", train.isPantryCar() ? 1 : 0);
        values.put("catering", train.isCatering() ? 1 : 0);
        values.put("locomotive", train.getLocomotive());
        // A rating of 0.0 or less is not written, so it reads back unset; 3.5 is stored as the
        // text "3.5".
        if (train.getAverageRating() > 0.0) {
            values.put("rating", String.valueOf(train.getAverageRating()));
        }
        return values;
    }


    /**
     * Parse schedule object from cursor.
     */
    private Schedule readSchedule(Cursor cursor) {
        Schedule schedule = new Schedule();
        // Unlike the train readers, these columns are found by name with getColumnIndexOrThrow, so
        // a missing column throws IllegalArgumentException instead of reading the wrong field. The
        // day values are stored as text, and a null day reads as 0.
        schedule.setDayArrive(cursor.getString(cursor.getColumnIndexOrThrow("day_arrive")) == null ? 0 : Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("day_arrive"))));
        schedule.setDayDepart(cursor.getString(cursor.getColumnIndexOrThrow("day_depart")) == null ? 0 : Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("day_depart"))));
        // distance and route_no have no null check, so Integer.parseInt throws
        // NumberFormatException on a null or non-numeric value.
        schedule.setDistance(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("distance"))));
        schedule.setDstArrive(cursor.getString(cursor.getColumnIndexOrThrow("dst_arrive")));
        schedule.setDstCode(cursor.getString(cursor.getColumnIndexOrThrow("dst_code")));
        schedule.setDstDepart(cursor.getString(cursor.getColumnIndexOrThrow("dst_depart")));
        schedule.setDstName(cursor.getString(cursor.getColumnIndexOrThrow("dst_name")));
        // halts holds the text from String.valueOf(boolean). Only "true", in any letter case,
        // gives true.
        schedule.setHalts(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("halts"))));
        schedule.setOrgArrive(cursor.getString(cursor.getColumnIndexOrThrow("org_arrive")));
        schedule.setOrgDepart(cursor.getString(cursor.getColumnIndexOrThrow("org_depart")));
        schedule.setRouteNo(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("route_no"))));
        // A null platform reads as 0. scheduleToValues always writes a number as text, so null
        // appears only in rows written some other way.
        schedule.setPlatform(cursor.getString(cursor.getColumnIndexOrThrow("platform")) != null ? Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("platform"))) : 0);
        return schedule;
    }

    /**
     * Make content values for schedule.
     */
    private ContentValues scheduleToValues(String trainNo, int position, Schedule schedule) {
        ContentValues values = new ContentValues();
        // position becomes halt_no, the sort key for getSchedules. Numbers and the boolean go
        // through String.valueOf, so distance 152 is stored as "152" and halts true as "true",
        // which is the form readSchedule parses.
        values.put("train_no", trainNo);
        values.put("halt_no", position);
        values.put("dst_code", schedule.getDstCode());
        values.put("dst_name", schedule.getDstName());
        values.put("route_no", String.valueOf(schedule.getRouteNo()));
        values.put("distance", String.valueOf(schedule.getDistance()));
        values.put("day_arrive", String.valueOf(schedule.getDayArrive()));
        values.put("day_depart", String.valueOf(schedule.getDayDepart()));
        values.put("org_depart", schedule.getOrgDepart());
        values.put("org_arrive", schedule.getOrgArrive());
        values.put("dst_depart", schedule.getDstDepart());
        values.put("dst_arrive", schedule.getDstArrive());
        values.put("halts", String.valueOf(schedule.isHalts()));
        values.put("platform", String.valueOf(schedule.getPlatform()));
        return values;
    }


    /**
     * Save train between in database.
     */
    public void saveTrainBetween(String orgName, String dstName, Date searchDate) {
        synchronized (this) {
            // A search is keyed by origin, destination and search date. A repeat search only
            // restamps the existing row, which moves it up in getTrainBetweens without adding a
            // row.
            TrainBetween trainBetween = findTrainBetween(orgName, dstName, searchDate);
            if (trainBetween == null) {
                insertTrainBetween(orgName, dstName, searchDate);
            } else {
                updateTrainBetweenDate(orgName, dstName, searchDate);
            }
        }
    }

    public void updateTrainBetweenDate(String orgName, String dstName, Date searchDate) {
        synchronized (this) {
            if (searchDate != null) {
                // The timestamp is joined into the SQL text, while the names and the date are
                // bound as arguments. The date is bound as epoch milliseconds in text, the same
                // form findTrainBetween matches.
                String sql = "UPDATE trainbw_table SET date=" +
                        AppUtils.getCurrentTimeStamp() + " WHERE " +
                        "org_name=? and " +
                        "dest_name=? and " +
                        "search_date=?";
                database.execSQL(sql, new Object[]{orgName, dstName, String.valueOf(searchDate.getTime())});
            } else {
                // A null searchDate is matched as search_date 0, the value betweenToValues stores
                // for null, so this branch hits the same row that findTrainBetween found.
                String sql = "UPDATE trainbw_table SET date=" +
                        AppUtils.getCurrentTimeStamp() + " WHERE " +
                        "org_name=? and " +
                        "dest_name=? and " +
                        "search_date=0";
                database.execSQL(sql, new Object[]{orgName, dstName});
            }
        }
    }

    /**
     * Saves the train between object in database.
     */
    public void insertTrainBetween(String orgName, String dstName, Date searchDate) {
        synchronized (this) {
            // Called from saveTrainBetween after no match was found; calling it directly can add
            // duplicate search rows.
            ContentValues values = betweenToValues(orgName, dstName, searchDate);
            database.insert("trainbw_table", null, values);
        }
    }

    /**
     * Returns content values for train between objects.
     */
    private ContentValues betweenToValues(String orgName, String dstName, Date searchDate) {
        ContentValues values = new ContentValues();
        values.put("org_name", orgName);
        values.put("dest_name", dstName);
        // search_date holds the date in epoch milliseconds, or 0 when there is no date.
        // readTrainBetween and readTrainBetweens turn 0 back into null.
        values.put("search_date", searchDate == null ? 0 : searchDate.getTime());
        values.put("date", AppUtils.getCurrentTimeStamp());
        return values;
    }

    /**
     * Find a train between in database
     */
    private TrainBetween findTrainBetween(String orgName, String dstName, Date searchDate) {
        TrainBetween trainBetween = null;
        Cursor cursor;
        // Both branches mirror updateTrainBetweenDate's matching, and like getTrain the loop keeps
        // the last matching row. As a private method, its callers are in this class; here only
        // saveTrainBetween calls it, inside its lock.
        if (searchDate != null) {
            cursor = database.query("trainbw_table",
                    TrainBwTableColumns.columns, "org_name = ? and dest_name = ? and search_date = ?",
                    new String[]{String.valueOf(orgName), String.valueOf(dstName),
                            String.valueOf(searchDate.getTime())},
                    null, null, null);
        } else {
            cursor = database.query("trainbw_table",
                    TrainBwTableColumns.columns, "org_name = ? and dest_name = ? and search_date = 0",
                    new String[]{String.valueOf(orgName), String.valueOf(dstName)},
                    null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            trainBetween = readTrainBetween(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return trainBetween;
    }

    /**
     * Parses train between from cursor.
     */
    private TrainBetween readTrainBetween(Cursor cursor) {
        TrainBetween trainBetween = new TrainBetween();
        // Reads positions 1, 2 and 4 of the search layout; position 3 is not read.
        trainBetween.setOrgName(cursor.getString(1));
        trainBetween.setDstName(cursor.getString(2));
        trainBetween.setSearchDate(cursor.getLong(4) == 0 ? null : new Date(cursor.getLong(4)));
        return trainBetween;
    }

    /**
     * Deletes a train between from database.
     */
    public void deleteTrainBetween(String orgName, String dstName, Date searchDate) {
        // With a null date, every search between the two stations is removed whatever its
        // search_date. findTrainBetween, by contrast, matches null only to 0.
        if (searchDate != null) {
            database.delete("trainbw_table", "org_name = ? and dest_name = ? and search_date = ?",
                    new String[]{String.valueOf(orgName), String.valueOf(dstName),
                            String.valueOf(searchDate.getTime())});
        } else {
            database.delete("trainbw_table", "org_name = ? and dest_name = ?",
                    new String[]{String.valueOf(orgName), String.valueOf(dstName)});
        }
    }

    /**
     * Inserts or replaces the reminder in database.
     */
    public boolean saveReminder(TicketDateReminder reminder) {
        synchronized (this) {
            ContentValues values = reminderToValues(reminder);
            // replace inserts the row, or replaces any row it conflicts with on a unique
            // constraint. It returns the row id, or -1 on failure, so any positive id gives true.
            return database.replace("ticket_date_reminder_table",
                    null, values) > 0 ? true : false;
        }
    }

    /**
     * Returns content values for {@link com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder} object.
     */
    private ContentValues reminderToValues(TicketDateReminder reminder) {
        ContentValues values = new ContentValues();
        values.put("train_no", reminder.getTrainNumber());
        values.put("train_name", reminder.getTrainName());
        // Both dates are dereferenced, so getBookDate and getReminderDate must be non-null; each
        // is stored as epoch milliseconds.
        values.put("book_date", reminder.getBookDate().getTime());
        values.put("alarm_date", reminder.getReminderDate().getTime());
        values.put("station_name", reminder.getStationName());
        return values;
    }

    /**
     * Returns all train between from database.
     */
    public ArrayList<TrainBetween> getTrainBetweens() {
        // Lists all searches, latest restamp first, and gives null when the table is empty.
        Cursor cursor = database.query("trainbw_table",
                TrainBwTableColumns.columns, null, null, null, null,
                "date DESC");
        // readTrainBetweens repositions the cursor itself, so this moveToFirst does not change the
        // result.
        cursor.moveToFirst();
        return readTrainBetweens(cursor);
    }

    /**
     * Parses train between from cursor.
     */
    private ArrayList<TrainBetween> readTrainBetweens(Cursor cursor) {
        // Gives null rather than an empty list when there are no rows. Each row is decoded like
        // readTrainBetween, with a search date of 0 becoming null.
        ArrayList<TrainBetween> trainBetweens = null;
        if (cursor.moveToFirst()) {
            trainBetweens = new ArrayList<TrainBetween>();
            do {
                TrainBetween trainBetween = new TrainBetween();
                trainBetween.setOrgName(cursor.getString(1));
                trainBetween.setDstName(cursor.getString(2));
                trainBetween.setSearchDate(cursor.getLong(4) == 0 ? null : new Date(cursor.getLong(4)));
                trainBetweens.add(trainBetween);
            } while (cursor.moveToNext());
        }

        // Closes the cursor after reading, so callers of the list methods never hold it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return trainBetweens;
    }

    /**
     * Returns all trains from database.
     */
    public ArrayList<Train> getTrains() {
        // All saved trains, ordered by the date that each save restamps, largest first; null when
        // none are stored.
        Cursor cursor = database.query("train_table",
                TrainColumns.COLUMNS, null, null, null, null, "date"
                        + " DESC");
        cursor.moveToFirst();
        return readTrains(cursor);
    }

    /**
     * Get running status data
     */
    public ArrayList<Train> getRunningStatuses() {
        // Decoded with readTrains, so this layout must match readTrain's positions.
        Cursor cursor = database.query("running_status_table",
                RunningStatusTableColumns.columns, null, null, null, null, "date"
                        + " DESC");
        cursor.moveToFirst();
        return readTrains(cursor);
    }

    /**
     * Get favorites
     */
    public ArrayList<Train> getFavorites() {
        // Decoded with readFavorites, which reads the extra departure, arrival and rating columns.
        Cursor cursor = database.query("favorite_table",
                FavoriteTableColumns.columns, null, null, null, null, "date"
                        + " DESC");
        cursor.moveToFirst();
        return readFavorites(cursor);
    }

    /**
     * Get reminders
     */
    public ArrayList<TicketDateReminder> getReminders() {
        // Sorted by booking date ascending, so the earliest booking comes first; null when there
        // are no reminders.
        Cursor cursor = database.query("ticket_date_reminder_table",
                TicketDateReminderTableColumns.columns, null, null, null, null,
                "book_date ASC");
        cursor.moveToFirst();
        return readReminders(cursor);
    }


    /**
     * Parses reminders from cursor.
     */
    private ArrayList<TicketDateReminder> readReminders(Cursor cursor) {
        ArrayList<TicketDateReminder> reminders = null;
        // Reads positions 1 to 5, and a stored 0 for either date becomes null.
        if (cursor.moveToFirst()) {
            reminders = new ArrayList<TicketDateReminder>();
            do {
                TicketDateReminder reminder = new TicketDateReminder();
                reminder.setTrainNumber(cursor.getString(1));
                reminder.setTrainName(cursor.getString(2));
                reminder.setBookDate(cursor.getLong(3) == 0 ? null : new Date(
                        cursor.getLong(3)));
                reminder.setReminderDate(cursor.getLong(4) == 0 ? null : new Date(
                        cursor.getLong(4)));
                reminder.setStationName(cursor.getString(5));
                reminders.add(reminder);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return reminders;
    }

    /**
     * Deletes train from data base.
     */
    public void deleteTrain(Train train) {
        synchronized (this) {
            // Matches on train number only, so every row with that number is removed.
            database.delete("train_table", "train_no = ?",
                    new String[]{String.valueOf(train.getTrainNumber())});
        }
    }

    /**
     * Deletes favorite from data base.
     */
    public void deleteFavorite(Train train) {
        synchronized (this) {
            // Removes every favourite row with this train number, which is also what
            // getFavoriteDate and getFavorite look up.
            database.delete("favorite_table", "train_no = ?",
                    new String[]{String.valueOf(train.getTrainNumber())});
        }
    }

    /**
     * Delete running status from data base.
     */
    public void deleteRunningStatus(Train train) {
        synchronized (this) {
            // Removes every running-status row with this train number.
            database.delete("running_status_table", "train_no = ?",
                    new String[]{String.valueOf(train.getTrainNumber())});
        }
    }

    /**
     * Deletes reminder from data base.
     */
    public void deleteReminder(TicketDateReminder reminder) {
        synchronized (this) {
            // A reminder is identified by train number plus booking date in milliseconds, so other
            // reminders for the same train stay. getBookDate must be non-null.
            database.delete("ticket_date_reminder_table",
                    "train_no = ? AND book_date = ?",
                    new String[]{String.valueOf(reminder.getTrainNumber()),
                            String.valueOf(reminder.getBookDate().getTime())});
        }
    }

    /**
     * Returns all trains from cursor.
     */
    private ArrayList<Train> readTrains(Cursor cursor) {
        // Decodes each row with the same positions as readTrain, so both must change together if
        // the column layout changes.
        ArrayList<Train> trains = null;
        if (cursor.moveToFirst()) {
            trains = new ArrayList<Train>();
            do {
                Train train = new Train();
                train.setTrainNumber(cursor.getString(1));
                train.setTrainName(cursor.getString(2));
                train.setBoard(cursor.getString(3));
                train.setBoardStation(cursor.getString(4));
                train.setDeBoard(cursor.getString(5));
                train.setDeBoardStation(cursor.getString(6));

                String daysArr = cursor.getString(7);
                if (StringUtils.isNotEmpty(daysArr)) {
                    String[] arr = daysArr.split(",");
                    ArrayList<String> days = new ArrayList<String>();
                    for (String day : arr) {
                        days.add(day);
                    }
                    train.setDays(days);
                }
                train.setBinDays(cursor.getString(8));

                String arr = cursor.getString(9);
                if (StringUtils.isNotEmpty(arr)) {
                    ArrayList<String> fareClasses = new ArrayList<String>();
                    for (String faArr : arr.split(":")) {
                        fareClasses.add(faArr);
                    }
                    train.setFareClasses(fareClasses);
                }
                train.setPantryCar(cursor.getInt(11) == 1);
                train.setCatering(cursor.getInt(12) == 1);
                train.setLocomotive(cursor.getString(13));
                trains.add(train);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return trains;
    }

    /**
     * Returns all favorites from cursor.
     */
    private ArrayList<Train> readFavorites(Cursor cursor) {
        // Decodes each row with the same positions as readFavoriteTrain, including the text rating
        // at position 16, so the two must stay in step.
        ArrayList<Train> trains = null;
        if (cursor.moveToFirst()) {
            trains = new ArrayList<Train>();
            do {
                Train train = new Train();
                train.setTrainNumber(cursor.getString(1));
                train.setTrainName(cursor.getString(2));
                train.setBoard(cursor.getString(3));
                train.setBoardStation(cursor.getString(4));
                train.setDeBoard(cursor.getString(5));
                train.setDeBoardStation(cursor.getString(6));

                String daysArr = cursor.getString(7);
                if (StringUtils.isNotEmpty(daysArr)) {
                    String[] arr = daysArr.split(",");
                    ArrayList<String> days = new ArrayList<String>();
                    for (String day : arr) {
                        days.add(day);
                    }
                    train.setDays(days);
                }
                train.setBinDays(cursor.getString(8));

                String arr = cursor.getString(9);
                if (StringUtils.isNotEmpty(arr)) {
                    ArrayList<String> fareClasses = new ArrayList<String>();
                    for (String faArr : arr.split(":")) {
                        fareClasses.add(faArr);
                    }
                    train.setFareClasses(fareClasses);
                }
                train.setDeparture(cursor.getString(11));
                train.setArrival(cursor.getString(12));
                train.setPantryCar(cursor.getInt(13) == 1);
                train.setCatering(cursor.getInt(14) == 1);
                train.setLocomotive(cursor.getString(15));
                if (!cursor.isNull(16))
                    train.setAverageRating(Double.parseDouble(cursor.getString(16)));
                trains.add(train);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return trains;
    }
}
