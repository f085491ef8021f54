/*
 * Shows the alarm list in TrainAlarmListFragment and, when the fragment asks, launches
 * CreateTrainAlarmActivity for a result. A RESULT_OK reply under request code 1 makes the list
 * refresh in place, or adds the list if it is missing.
 */
package com.jalrono.train.ixitrain.trainalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.stationalarm.list.TrainAlarmListFragment;
import com.jalrono.train.ixitrain.R;

public class TrainAlarmActivity extends BaseAppCompatActivity implements TrainAlarmListFragment.Callbacks {

    public static final String TAG = TrainAlarmActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_alarm);

        getSupportActionBar().setTitle(getString(R.string.alarms));

        // The tag check keeps a restored fragment from being added twice after recreation.
        if (getSupportFragmentManager().findFragmentByTag(TrainAlarmListFragment.TAG2) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, TrainAlarmListFragment.newInstance(), TrainAlarmListFragment.TAG2)
                    .commit();
        }
    }

    /**
     * Reuses the existing list fragment when found and calls refresh on it, so a new alarm shows
     * without rebuilding the screen.
     */
    private void showTrainAlarmList() {
        if (getSupportFragmentManager().findFragmentByTag(TrainAlarmListFragment.TAG2) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, TrainAlarmListFragment.newInstance(), TrainAlarmListFragment.TAG2)
                    .commit();
        } else {
            TrainAlarmListFragment trainAlarmListFragment = (TrainAlarmListFragment) getSupportFragmentManager().findFragmentByTag(TrainAlarmListFragment.TAG2);
            trainAlarmListFragment.refresh();
        }
    }

    @Override
    public void onCreateAlarmLaunch() {
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(new Intent(this, CreateTrainAlarmActivity.class), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or backed-out create screen returns another result code and leaves the list
        // as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showTrainAlarmList();
        }
    }
}
