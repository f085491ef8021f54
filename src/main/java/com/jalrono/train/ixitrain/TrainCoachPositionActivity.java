/*
 * Looks up a train by number for the coach-position screen and, when the loaded train has a
 * locomotive value, opens the coach composition screen for it. A number comes either from a
 * suggestion tapped in the autocomplete field or from the click handler getTrains, and both paths
 * go through searchTrain. searchTrain shows a cancellable progress dialog, stores the number under
 * "train_no" in this activity's preferences and runs a TrainTask. The task's callback dismisses
 * the dialog and then either calls showCoachComposition or shows an error banner.
 * restoreLastSearch puts the stored number back into the field when the screen is created.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.ui.TrainAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import java.util.ArrayList;

public class TrainCoachPositionActivity extends BaseAppCompatActivity {

    private CleareableAutoCompleteTextView trainNameInput;
    private ProgressDialog progressDialog;
    private TextView wrongNumberText;
    private ArrayList<Train> trains = new ArrayList<Train>();
    /**
     * Set when a suggestion is tapped, and cleared by getTrains once the field text no longer
     * matches its number; while non-null, searchTrain uses its number instead of the typed text.
     */
    private TrainInfo selectedTrain;
    private TrainAutoCompleteAdapter trainInputAdapter;
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_coach_composition);
        initViews();

        // Suggestions come from this adapter, and searchTrain also asks it for its selected train
        // when the typed text is not numeric.
        trainInputAdapter = new TrainAutoCompleteAdapter(this,
                R.layout.train_autocomplete, com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        trainNameInput.setAdapter(trainInputAdapter);
        trainInputAdapter.notifyDataSetChanged();
        getSupportActionBar().setTitle(getString(R.string.coach_position));

        trainNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                // The tapped row's item is read from the adapter as a TrainInfo, and the search
                // starts at once without the button.
                selectedTrain = (TrainInfo) parent.getAdapter().getItem(location);
                searchTrain();
                AppUtils.hideKeyboardFromWindow(context, trainNameInput.getWindowToken());
            }
        });

        // Fills the field with the number saved by the last searchTrain call, or with "" when none
        // was saved.
        restoreLastSearch();
        BannerAdFragment.attach(
                getSupportFragmentManager(),
                R.id.fl_ad_container,
                BannerAdFragment.Size.BANNER);
    }

    private void initViews() {
        trainNameInput = (CleareableAutoCompleteTextView) findViewById(R.id.coach_train_name_or_number);
        trainNameInput.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        wrongNumberText = (TextView) findViewById(R.id.coach_wrong_train_number_messg);
        wrongNumberText.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        Button getTrains = (Button) findViewById(R.id.coach_get_trains);
        getTrains.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
    }

    /**
     * Click handler that takes the clicked View. A tapped suggestion is kept only while the
     * trimmed field text still equals its number, ignoring case: a selection "12951" with text
     * "12951 " stays, but text "12952" drops it so the typed value is searched.
     */
    public void getTrains(View view) {
        if (selectedTrain != null &&
            !selectedTrain.getNumber().equalsIgnoreCase(trainNameInput.getText().toString().trim())) {

            selectedTrain = null;
        }
        searchTrain();
        AppUtils.hideKeyboardFromWindow(context, trainNameInput.getWindowToken());
    }

    private void searchTrain() {
        hideErrorMessage();

        // The last two arguments make the dialog indeterminate and cancelable; the cancel listener
        // attached after the task starts reacts to that cancel.
        progressDialog = ProgressDialog.show(this, this.getString(R.string.please_wait),
                this.getString(R.string.searching_train), true, true);
        String trainNumber;

        if (selectedTrain == null) {
            trainNumber = trainNameInput.getText().toString();
            // A non-numeric entry such as a train name is swapped for the number of the adapter's
            // selected train, and the field is rewritten to show that number; a numeric entry is
            // used as typed.
            if (!StringUtils.isNumeric(trainNumber) && trainInputAdapter.getSelectedTrain() != null) {
                trainNumber = trainInputAdapter.getSelectedTrain().getNumber();
                trainNameInput.setText(trainNumber);
            }
        } else {
            trainNumber = selectedTrain.getNumber();
        }
        // apply() writes in the background, and the key is the same one that restoreLastSearch
        // reads.
        getPreferences(Context.MODE_PRIVATE).edit().putString("train_no", trainNumber).apply();

        // Any tracking exception is swallowed, so analytics cannot stop the search.
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_search_train", "train", trainNumber);
        } catch(Exception ex) {

        }

        TrainTask task = new TrainTask(this, trainNumber) {
            @Override
            protected void onPostExecute(Object train) {
                // The task result is cast to Train, and a null result goes to the error banner
                // below.
                onTrainLoaded((Train) train);
            }

            protected void onTrainLoaded(Train train) {
                // Any exception from dismiss is ignored, and the field is set to null so the
                // dialog is dismissed at most once.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    progressDialog = null;
                }
                if (train != null) {
                    showCoachComposition(train);
                } else {
                    com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context,
                            getString(R.string.please_valid_number), 3, R.color.red);
                }
            }
        };
        task.execute();
        // The listener is built with the running task, so cancelling the dialog hands that task to
        // TaskCancelListener.
        progressDialog.setOnCancelListener(new TaskCancelListener(task));
    }

    private void restoreLastSearch() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        trainNameInput.setText(settings.getString("train_no", ""));
    }

    private void hideErrorMessage() {
        wrongNumberText.setVisibility(View.GONE);
    }

    private void showCoachComposition(Train train) {

        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "coach_comosition_search", "train", train.getTrainNumber());
        } catch(Exception ex) {

        }

        // Only a train with a non-empty locomotive value opens the composition screen, which
        // receives just the train number under "KEY_TRAIN_NUMBER"; otherwise a banner names the
        // train whose coach position is not available.
        if (train != null && StringUtils.isNotEmpty(train.getLocomotive())) {
            Intent intent = new Intent(this, CoachCompositionActvity.class);
            intent.putExtra("KEY_TRAIN_NUMBER", train.getTrainNumber());
            startActivity(intent);
        } else {
            com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context,
                    String.format(getString(R.string.coach_position_not_avl), train.getTrainName()), 3, R.color.red);
        }
    }
}
