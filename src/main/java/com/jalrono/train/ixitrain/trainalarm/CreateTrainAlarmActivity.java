/*
 * Hosts CreateAlarmFragment and closes with RESULT_OK once the fragment reports a created alarm,
 * which tells TrainAlarmActivity to refresh its list.
 */
package com.jalrono.train.ixitrain.trainalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.stationalarm.searchform.CreateAlarmFragment;
import com.jalrono.train.ixitrain.R;

public class CreateTrainAlarmActivity extends BaseAppCompatActivity implements CreateAlarmFragment.Callbacks {
    public static final String TAG = CreateTrainAlarmActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_train_alarm);
        getSupportActionBar().setTitle(R.string.create_station_alarm);
        // After a configuration change the fragment manager restores the fragment under TAG2. It
        // is added only when absent, so no second copy appears.
        if (getSupportFragmentManager().findFragmentByTag(CreateAlarmFragment.TAG2) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, CreateAlarmFragment.newInstance(), CreateAlarmFragment.TAG2).commit();
        }
    }

    @Override
    public void trainAlarmCreated() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
