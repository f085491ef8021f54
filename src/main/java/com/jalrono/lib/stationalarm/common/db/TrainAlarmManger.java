/*
 * Deletes saved train alarms through one shared manager that wraps the shared DatabaseHelper. A
 * delete removes every row with the given alarm's station_code, not just that one row.
 */
package com.jalrono.lib.stationalarm.common.db;

import android.content.Context;

import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class TrainAlarmManger {

    private static TrainAlarmManger alarmManger;

    private DatabaseHelper dbHelper;

    public static TrainAlarmManger getInstance(Context context) {
        if (alarmManger == null) {
            // The raw context is passed on, but DatabaseHelper keeps only its application context.
            alarmManger = new TrainAlarmManger(context);
        }
        return alarmManger;
    }

    private TrainAlarmManger(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public void deleteTrainAlarm(SavedTrainAlarm alarm) {
        Dao<SavedTrainAlarm, Date> trainAlarmDao = dbHelper.getTrainAlarmRequestDao();
        try {
            // This matches on station code, so every alarm at the same station is removed along
            // with this one.
            List<SavedTrainAlarm> deletedAlarms = trainAlarmDao.queryBuilder().where().eq("station_code", alarm.getStationCode()).query();
            // The delete is skipped when no row matches.
            if (deletedAlarms != null && !deletedAlarms.isEmpty()) {
                trainAlarmDao.delete(deletedAlarms);
            }
        } catch (SQLException e) {
            // Failures are printed and swallowed, so the caller cannot tell whether anything was
            // deleted.
            e.printStackTrace();
        }
    }

}
