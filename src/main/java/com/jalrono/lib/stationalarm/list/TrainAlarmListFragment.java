/*
 * Lists the saved train alarms from the shared DatabaseHelper and lets the user start a new alarm
 * or delete an existing one. onCreate finds the Callbacks host and purges alarms older than four
 * days before any view is built, so the list never shows them. onCreateView inflates the layout
 * and loads the rows, and refresh reloads them later. Delete requests come back from the adapter
 * through TrainAdapterCallbacks and remove both database rows and geofences.
 */
package com.jalrono.lib.stationalarm.list;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.stationalarm.GeoFencingHelper;
import com.jalrono.lib.stationalarm.R;
import com.jalrono.lib.stationalarm.Utils;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.stationalarm.searchform.TrainAlarmListAdapter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.FontUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrainAlarmListFragment extends Fragment implements TrainAlarmListAdapter.TrainAdapterCallbacks {


    /**
     * The create button refuses only when the stored count equals this value exactly.
     */
    public static final int MAX_TRAIN_ALARMS = 10;

    /**
     * This stays null when no parent fragment, target fragment or activity implements Callbacks.
     */
    private Callbacks callbacks;

    private LinearLayout createAlarm;

    private ListView trainAlarmLv;

    private TrainAlarmListAdapter adapter;

    private TextView tvCreateAlarm;

    /**
     * This holds the latest query result and is replaced on each load.
     */
    private List<SavedTrainAlarm> savedTrainAlarms;

    private TextView tvAlarmWarning;

    public static String TAG = TrainAlarmListFragment.class.getSimpleName();

    public static String TAG2 = TrainAlarmListFragment.class.getCanonicalName();


    public interface Callbacks {

        void onCreateAlarmLaunch();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment is checked first, then the target fragment, then the activity, and
        // the first match wins.
        if (callbacks == null) {
            if (getParentFragment() instanceof TrainAlarmListFragment.Callbacks) {
                callbacks = (TrainAlarmListFragment.Callbacks) getParentFragment();
            } else if (getTargetFragment() instanceof TrainAlarmListFragment.Callbacks) {
                callbacks = (TrainAlarmListFragment.Callbacks) getTargetFragment();
            } else if (getActivity() instanceof TrainAlarmListFragment.Callbacks) {
                callbacks = (TrainAlarmListFragment.Callbacks) getActivity();
            }
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = dbHelper.getTrainAlarmRequestDao();

        DeleteBuilder<SavedTrainAlarm, Date> deleteBuilder = trainAlarmRequestDao.deleteBuilder();
        try {
            // The cutoff is now minus 4 × 86,400,000 = 345,600,000 ms, and rows whose
            // creation_time is strictly below it are deleted.
            deleteBuilder
                    .where()
                    .lt("creation_time", System.currentTimeMillis() - 4 * TimeUnit.DAYS.toMillis(1));
            // This runs on every creation of the fragment, including recreation after a
            // configuration change.
            trainAlarmRequestDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the container, so the root's layout params are not
        // resolved against it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_fragment_list, null, false);
        initViews(view);


        return view;
    }

    public void refresh() {

        // The adapter is cleared first so the later addAll does not duplicate rows.
        if (adapter != null) {
            adapter.clear();
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = dbHelper.getTrainAlarmRequestDao();
        try {
            savedTrainAlarms = trainAlarmRequestDao.queryBuilder().query();
            // If no adapter exists yet, one is built from the fresh list; otherwise the existing
            // adapter is refilled and notified.
            if (adapter == null) {
                adapter = new TrainAlarmListAdapter(getActivity(), savedTrainAlarms, this);
                trainAlarmLv.setAdapter(adapter);
            } else {
                adapter.addAll(savedTrainAlarms);
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void initViews(View view) {
        createAlarm = (LinearLayout) view.findViewById(R.id.createAlarm);
        tvCreateAlarm = (TextView) view.findViewById(R.id.createAlarmTxt);
        tvCreateAlarm.setTypeface(FontUtils.getTypeface());
        createAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
                Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = dbHelper.getTrainAlarmRequestDao();
                try {
                    // All rows are counted at click time instead of using the cached list, so
                    // alarms added since the last load are included.
                    List<SavedTrainAlarm> allfenceAlarms = trainAlarmRequestDao.queryForAll();
                    // Example: with 10 stored alarms a toast shows the limit message formatted
                    // with 10 for 3500 ms, while with 9 the create flow launches.
                    if (allfenceAlarms != null && allfenceAlarms.size() == MAX_TRAIN_ALARMS) {
                        SuperToast.create(getActivity(), String.format(getResources().getString(R.string.max_alarm_limit_message), MAX_TRAIN_ALARMS), 3500,
                                Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    } else {
                        callbacks.onCreateAlarmLaunch();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        trainAlarmLv = (ListView) view.findViewById(R.id.trainAlarmList);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = dbHelper.getTrainAlarmRequestDao();
        try {
            // This is the initial load; because the adapter is set here, later refresh calls take
            // the refill path.
            savedTrainAlarms = trainAlarmRequestDao.queryBuilder().query();
            adapter = new TrainAlarmListAdapter(getActivity(), savedTrainAlarms, this);
            trainAlarmLv.setAdapter(adapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        tvAlarmWarning = (TextView) view.findViewById(R.id.tv_warning_2);
        tvAlarmWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default address is used when the config has no feedbackEmailId entry.
                String feedbackEmailId = AppConfig.getString("feedbackEmailId", "support@mail.example");
                FeedbackUtils.sendFeedbackEmail(getActivity(), feedbackEmailId,
                        Utils.getFeedbackSubject(getContext()), Utils.getFeedbackMailBody(getContext()));
            }
        });

    }

    public static TrainAlarmListFragment newInstance() {
        TrainAlarmListFragment alarmListFragment = new TrainAlarmListFragment();
        Bundle args = new Bundle();
        // The fragment carries an empty argument Bundle.
        alarmListFragment.setArguments(args);
        return alarmListFragment;
    }

    /**
     * Deletes every alarm that shares this station code. It then logs the removal and drops the
     * geofences keyed by the ids, as strings, of the removed alarms and of this alarm. The event
     * and the removal of this alarm's geofence run even when no rows matched, but are skipped if
     * the query throws.
     */
    @Override
    public void onDeleteAlarmRequest(SavedTrainAlarm alarm) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = dbHelper.getTrainAlarmRequestDao();
        try {
            // This uses the same station-code match as TrainAlarmManger.deleteTrainAlarm, so
            // sibling alarms at the station are removed too.
            List<SavedTrainAlarm> deleteAlarm = trainAlarmRequestDao.queryBuilder().where().eq("station_code", alarm.getStationCode()).query();
            //delete from db
            if (deleteAlarm != null && !deleteAlarm.isEmpty()) {
                trainAlarmRequestDao.delete(deleteAlarm);
                for (SavedTrainAlarm matched : deleteAlarm) {
                    // Ids are compared as strings so the requested alarm's own geofence is skipped
                    // here and removed once, after the loop.
                    if (!String.valueOf(matched.getId()).equals(String.valueOf(alarm.getId()))) {
                        GeoFencingHelper.getInstance(getActivity()).removeGeofence(String.valueOf(matched.getId()));
                    }
                }
            }
            // The event is tagged with the host activity's simple class name.
            JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(), "train_alarm_removed");

            GeoFencingHelper.getInstance(getActivity()).removeGeofence(String.valueOf(alarm.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
