/*
 * Lets a user pick a train and see the platform it uses at each station. Choosing a train from the
 * autocomplete starts an async schedule task behind a progress dialog. Its result refills one
 * shared schedules list that also backs the station spinner, selects the first schedule and shows
 * its platform. Later spinner picks update selectedSchedule and the platform text. The improve
 * button passes the selected train and schedule to the crowd-sourced correction screen. The action
 * container holding that button is only made visible once a schedule has been selected.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.ui.ScheduleSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.TrainAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class PlatformLocatorActivity extends BaseAppCompatActivity {

    private CleareableAutoCompleteTextView trainNameView;
    private TrainInfo selectedTrain;
    private TrainAutoCompleteAdapter trainAdapter;
    private ArrayList<Schedule> schedules;
    private ScheduleSpinnerAdapter adapter;
    private Spinner stationSpinner;
    private Schedule selectedSchedule;
    private TextView platformView;
    private ProgressDialog progressDialog;
    private LinearLayout platformInfoContainer;
    /**
     * Holds the activity so the anonymous listeners and the task can pass it where a Context or
     * activity is needed, in place of PlatformLocatorActivity.this.
     */
    private PlatformLocatorActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_locator);
        getSupportActionBar().setTitle(R.string.platform_locater);
        initViews();

        trainAdapter = new TrainAutoCompleteAdapter(this, R.layout.train_autocomplete,
                com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        trainNameView.setAdapter(trainAdapter);
        trainAdapter.notifyDataSetChanged();
        trainNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View row, int position, long arg3) {
                selectedTrain = (TrainInfo) listView.getAdapter().getItem(position);
                // The actions are hidden while the new train's schedules load, so the improve
                // button can't send a schedule left over from the previous train.
                findViewById(R.id.ll_action_container).setVisibility(View.INVISIBLE);
                loadSchedules();
                AppUtils.hideKeyboardFromWindow(activity, trainNameView.getWindowToken());
            }
        });

        // This list instance is handed to the spinner adapter, so handleSchedules must clear and
        // refill it in place; assigning a new list would leave the spinner showing stale data.
        schedules = new ArrayList<Schedule>();
        adapter = new ScheduleSpinnerAdapter(this, schedules);
        stationSpinner.setAdapter(adapter);
        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions index straight into schedules because the adapter was built on
                // that same list.
                selectedSchedule = schedules.get(position);
                showPlatform(selectedSchedule);
                findViewById(R.id.ll_action_container).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // The list is emptied when no schedules are found
                if (schedules.isEmpty()) {
                    return;
                }
                selectedSchedule = schedules.get(0);
                showPlatform(selectedSchedule);
                findViewById(R.id.ll_action_container).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_improve_locator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This relies on selectedTrain and selectedSchedule being set; the button sits in
                // ll_action_container, which is only shown after a schedule is selected.
                Intent ugcIntent = new Intent(activity, PlatformLocatorUgcActivity.class);
                ugcIntent.putExtra("KEY_PLATFORM_NUMBER",
                        selectedSchedule.getPlatform());
                ugcIntent.putExtra("KEY_TRAIN_NUMBER", selectedTrain.getNumber());
                ugcIntent.putExtra("KEY_TRAIN_STATION",
                        selectedSchedule.getDstName());
                ugcIntent.putExtra("KEY_STATION_CODE",
                        selectedSchedule.getDstCode());
                activity.startActivity(ugcIntent);
            }

        });

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    private void loadSchedules() {
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading_station));
        // The task is created per train selection with the chosen train number, and its anonymous
        // subclass handles the result on the UI thread.
        new ScheduleListTask(this, selectedTrain.getNumber()) {

            @Override
            protected void onPostExecute(Object schedulesList) {
                // The task reports its result as a plain Object, cast here to a schedule list;
                // null means the lookup failed.
                handleSchedules((List<Schedule>) schedulesList);
            }

            protected void handleSchedules(List<Schedule> results) {

                try {
                    // The dialog is only dismissed while it is showing and the activity is still
                    // alive. Any exception from dismissing is swallowed, so the result below is
                    // still applied.
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {

                }

                if (results != null) {
                    schedules.clear();
                    schedules.addAll(results);
                    adapter.notifyDataSetChanged();

                    // After a load the first schedule becomes the selection and its platform is
                    // shown at once, without waiting for a spinner callback.
                    selectedSchedule = schedules.get(0);
                    stationSpinner.setSelection(0);
                    showPlatform(selectedSchedule);

                    findViewById(R.id.ll_action_container).setVisibility(View.VISIBLE);

                } else {
                    // A null result empties the spinner, hides the actions and shows a red error
                    // banner asking for a valid number.
                    schedules.clear();
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.ll_action_container).setVisibility(View.INVISIBLE);
                    com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(activity, getString(R.string.please_valid_number),
                            3, R.color.red);
                }
            }
        }.execute();
    }

    private void showPlatform(Schedule selectedSchedule) {
        // Platform 0 means the platform is unknown and shows the not-available text. For example,
        // platform 5 fills the HTML template with the train number, the station name and "5".
        if (selectedSchedule.getPlatform() == 0) {
            platformView.setText(getString(R.string.platform_not_avl));
        } else {
            platformView.setText(Html.fromHtml(String.format(getString(R.string.train_platform_detail),
                    selectedTrain.getNumber(), selectedSchedule.getDstName(),
                    String.valueOf(selectedSchedule.getPlatform()))));
        }
    }

    private void initViews() {
        // Views are looked up before onCreate attaches the adapters and listeners, which use these
        // fields.
        trainNameView = (CleareableAutoCompleteTextView) findViewById(R.id.train_name_or_number);

        stationSpinner = (Spinner) findViewById(R.id.station_spinner);

        platformView = (TextView) findViewById(R.id.tv_current_platform);
        platformView.setTypeface(FontUtils.getRegularTypeface());
        platformInfoContainer = (LinearLayout) findViewById(R.id.platform_info_con);
    }
}
