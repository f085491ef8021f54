/*
 * Lets the user look up a train's live running status, either by typed number or by an
 * autocomplete pick, and lists stored recent trains that can be searched again or removed. The
 * typed text is saved to activity preferences in onPause and restored in onCreate. selectedTrain
 * is set by an autocomplete tap and cleared when the field becomes empty. validateAndSearch picks
 * a number, and searchByNumber runs a background task behind a cancelable progress dialog; on
 * success the train is stored and RunningStatusActivity opens with it, otherwise an error banner
 * shows. onResume reloads the recent list from TrainStore, and refreshRecentSearches copies it
 * into the list adapter.
 */
package com.jalrono.train.ixitrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.tasks.TrainWithScheduleTask;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.ui.RecentTrainSearchesAdapter;
import com.jalrono.train.ixitrain.ui.TrainAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;

public class LiveTrainStatusActivity extends BaseAppCompatActivity implements RecentTrainSearchesAdapter.OnTrainActionListener {
    /**
     * Kept for dialogs, banners, keyboard hiding and the runOnUiThread cast, all of which need
     * this activity rather than an anonymous inner class.
     */
    private final Context context = this;
    private CleareableAutoCompleteTextView trainSearchInput;
    private TrainAutoCompleteAdapter trainAutoCompleteAdapter;
    /**
     * Starts empty, so the refresh in onCreate shows no rows; onResume replaces it with the list
     * read from TrainStore.
     */
    private ArrayList<Train> recentTrains = new ArrayList<>();
    /**
     * Autocomplete entry last tapped. While non-null, validateAndSearch uses its number instead of
     * the typed text. The text watcher resets it to null when the field is emptied.
     */
    private TrainInfo selectedTrain;
    private RecentTrainSearchesAdapter recentSearchAdapter;
    private ListView recentListView;
    private TextView wrongNumberText;
    private ProgressDialog progressDialog;
    private TextView removeAllText;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything here reads or writes TrainStore: onResume, the delete paths and
        // a successful search all do.
        TrainStore.init(getApplicationContext());
        setContentView(R.layout.live_train_status);
        // Sets trainSearchInput, which the adapter wiring just below needs.
        initViews();


        // autocomplete
        trainAutoCompleteAdapter = new TrainAutoCompleteAdapter(this, R.layout.train_autocomplete, AppUtils.getRegularTypeface(this));
        trainSearchInput.setAdapter(trainAutoCompleteAdapter);
        trainAutoCompleteAdapter.notifyDataSetChanged();

        getSupportActionBar().setTitle(getString(R.string.live_train_status));


        trainSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored so that validateAndSearch takes this entry's number directly and skips
                // the typed-text rules.
                selectedTrain = (TrainInfo) parent.getAdapter().getItem(position);
                validateAndSearch();
                FeedbackUtils.hideKeyboard(context, trainSearchInput.getWindowToken());
            }

        });


        recentSearchAdapter = new RecentTrainSearchesAdapter(this, R.layout.recent_train_searches, recentTrains, AppUtils.getBoldTypeface(this), FontUtils.getLabelTypeface());
        // Row actions come back through onTrainSelected and onTrainRemoved.
        recentSearchAdapter.setListener(this);

        recentListView = (ListView) findViewById(R.id.listView);
        recentListView.setAdapter(recentSearchAdapter);

        // refreshRecentSearches fills the adapter through clear and add rather than by swapping
        // lists, so it works whatever list instance the field holds.
        refreshRecentSearches();
        trainSearchInput.setTypeface(AppUtils.getRegularTypeface(this));

        restoreSearchText();
        // The watcher is added after the restore, so setting the saved text neither refreshes the
        // clear icon nor resets selectedTrain.
        addSearchTextWatcher(trainSearchInput);

        findViewById(R.id.mainLayout);

        //Load ads
        AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER);
    }

    private void initViews() {
        trainSearchInput = (CleareableAutoCompleteTextView) findViewById(R.id.live_train_name_or_number);
        wrongNumberText = (TextView) findViewById(R.id.live_wrong_train_number_messg);
        wrongNumberText.setTypeface(AppUtils.getRegularTypeface(this));
        ((Button) findViewById(R.id.live_get_trains)).setTypeface(AppUtils.getRegularTypeface(this));
        removeAllText = (TextView) findViewById(R.id.tv_remove_all);
        removeAllText.setTypeface(FontUtils.getRegularTypeface());
        recentListView = (ListView) findViewById(R.id.listView);
    }

    private void restoreSearchText() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        trainSearchInput.setText(settings.getString("train_text", ""));
    }

    /**
     * Called only when there is at least one recent train. The count is put into the format string
     * as text, so 3 trains give "3". The remove-all link is shown together with the label.
     */
    private void showRecentSearchLabel() {
        TextView label = (TextView) findViewById(R.id.tv_train_recent_search_lbl);
        label.setTypeface(AppUtils.getRegularTypeface(this));
        String lblTxt = String.format(getString(R.string.recent_searches_lbl), String.valueOf(recentTrains.size()));
        label.setText(lblTxt);
        label.setVisibility(View.VISIBLE);
        removeAllText.setVisibility(View.VISIBLE);
    }

    /**
     * Its single View parameter matches the form a layout click handler needs. It searches and
     * then hides the keyboard.
     */
    public void getTrains(View view) {
        validateAndSearch();
        FeedbackUtils.hideKeyboard(context, trainSearchInput.getWindowToken());
    }

    public void deleteAll(View view) {

        // Nothing changes unless the user confirms. On yes, each row is removed from TrainStore,
        // the adapter is emptied, and updateRecentSearchLabel hides the label and link because the
        // count is then 0.
        new AlertDialog.Builder(LiveTrainStatusActivity.this).setIcon(R.drawable.ic_dialog_alert_red).setTitle(R.string.clean_all_title).setMessage(
                R.string.clean_all_question).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < recentSearchAdapter.getCount(); i++) {
                    Train recentTrain = (Train) recentSearchAdapter.getItem(i);
                    deleteRecentTrain(recentTrain);
                }
                recentSearchAdapter.clear();
                recentSearchAdapter.notifyDataSetChanged();
                updateRecentSearchLabel();
            }
        }).setNegativeButton(R.string.no, null).show();

    }

    private void validateAndSearch() {


        // Returns without doing anything when AppUtils reports no network.
        if (AppUtils.isNetworkConnected(this, true)) {

            String trainNumber;

            // Number choice: a selected train wins. Otherwise the trimmed text is kept if it is
            // exactly five digits, as in "12345". Non-empty other text is replaced by the
            // adapter's current suggestion when there is one, and that number is also written into
            // the field. With no suggestion, text such as "abc" is searched as typed.
            if (null == selectedTrain) {
                trainNumber = trainSearchInput.getText().toString().trim();
                if (!(trainNumber.length() == 5 && StringUtils.isNumeric(trainNumber))) {
                    if (StringUtils.isNotEmpty(trainNumber)) {
                        TrainInfo trainInfo = trainAutoCompleteAdapter.getSelectedTrain();
                        if (null != trainInfo) {
                            trainNumber = trainInfo.getNumber();
                            trainSearchInput.setText(trainNumber);
                        }

                    }
                }
            } else {
                trainNumber = selectedTrain.getNumber();
            }


            // Both branches show the same banner. The trimmed check matters for a selected train's
            // number, which is not trimmed above.
            if (StringUtils.isEmpty(trainNumber)) {
                AppUtils.showErrorBanner(context, getString(R.string.please_valid_number), 3, R.color.red);

            } else if (StringUtils.isEmpty(trainNumber.trim())) {
                AppUtils.showErrorBanner(context, getString(R.string.please_valid_number), 3, R.color.red);

            } else {

                searchByNumber(trainNumber);
            }
        }
    }

    private void hideWrongNumberText() {
        wrongNumberText.setVisibility(View.GONE);

    }

    /**
     * Also reached from onTrainSelected, so recent-train taps bypass validateAndSearch.
     */
    public void searchByNumber(String train_number) {

        // Any tracker exception is swallowed so that analytics can never stop the search.
        try {
            JalronoTracker.getInstance().sendEvent(getApplicationContext(), getClass().getSimpleName(), "click_search_live_train", "train", train_number);
        } catch (Exception ignore) {
        }

        hideWrongNumberText();

        // Indeterminate and cancelable. It is held in the field so the task callback can dismiss
        // it.
        progressDialog = ProgressDialog.show(LiveTrainStatusActivity.this, getString(R.string.please_wait), getString(R.string.searching_train), true, true);
        TrainWithScheduleTask task = new TrainWithScheduleTask(this, train_number) {

            @Override
            protected void onPostExecute(Object result) {
                // A null result means no schedule came back and leads to the wrong-number banner.
                showTrainSchedule((TrainWithSchedule) result);
            }


            protected void showTrainSchedule(TrainWithSchedule trainWithSchedule) {
                if (progressDialog != null) {

                    // Dismiss failures are ignored, and the finally block clears the field either
                    // way, so a later search starts fresh.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignore) {
                    } finally {
                        progressDialog = null;
                    }
                }
                if (trainWithSchedule != null) {
                    // The recent searches that onResume lists.
                    TrainStore.updateTrain(trainWithSchedule.getTrain());

                    Intent intent = new Intent(LiveTrainStatusActivity.this, RunningStatusActivity.class);

                    // RunningStatusActivity receives the train, its schedule list cast to
                    // ArrayList for the extra, and a one-element list holding the same train.
                    final ArrayList<Train> trainList = new ArrayList<Train>();
                    trainList.add(trainWithSchedule.getTrain());
                    intent.putExtra("train", trainWithSchedule.getTrain());
                    intent.putExtra("schList", (ArrayList) trainWithSchedule.getScheduleList());
                    intent.putExtra("trainList", trainList);

                    startActivity(intent);
                } else {
                    AppUtils.showErrorBanner(context, getString(R.string.wrong_train_number_msg), 3, R.color.red);

                }
            }

        };
        task.execute();

        // Cancelling the dialog, for example with back, goes through TaskCancelListener to the
        // running task.
        progressDialog.setOnCancelListener(new TaskCancelListener(task));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with restoreSearchText in onCreate, so the typed text survives leaving the screen.
        saveSearchText();
    }

    private void saveSearchText() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key must match the one restoreSearchText reads; commit writes synchronously.
        editor.putString("train_text", trainSearchInput.getText().toString());
        editor.commit();
    }

    private void addSearchTextWatcher(final CleareableAutoCompleteTextView input) {
        input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                input.updateClearIcon();

                // Resets the widget's cleared flag after any text change.
                if (input.cleared) {
                    input.cleared = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Dropping the stale pick makes a later search read whatever the user types next.
                if (StringUtils.isEmpty(trainSearchInput.getText().toString())) {
                    selectedTrain = null;
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a train stored by a successful search appears after
        // returning from RunningStatusActivity.
        recentTrains = TrainStore.getDivertedTrains();
        refreshRecentSearches();
    }

    private void refreshRecentSearches() {
        // With a null or empty list, the adapter keeps its rows and the label is left as it is;
        // only the notify below runs.
        if (recentTrains != null && !recentTrains.isEmpty()) {
            showRecentSearchLabel();
            recentSearchAdapter.clear();
            for (int i = 0; i < recentTrains.size(); i++) {
                recentSearchAdapter.add(recentTrains.get(i));
            }
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                recentSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the train from TrainStore only. Callers handle the adapter and the label.
     */
    public void deleteRecentTrain(Train recentTrain) {
        TrainStore.deleteDivertedTrain(recentTrain);
    }





    /**
     * With rows left, only the count text is updated. With none, the label and link become
     * INVISIBLE, keeping their space. Only showRecentSearchLabel makes them visible again.
     */
    private void updateRecentSearchLabel() {
        TextView label = (TextView) findViewById(R.id.tv_train_recent_search_lbl);
        TextView removeAll = (TextView) findViewById(R.id.tv_remove_all);
        if (recentSearchAdapter != null && recentSearchAdapter.getCount() > 0) {
            label.setText(String.format(getString(R.string.recent_searches_lbl), String.valueOf(recentSearchAdapter.getCount())));
        } else {
            label.setVisibility(View.INVISIBLE);
            removeAll.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTrainSelected(Train recentTrain) {
        // Goes straight to searchByNumber, without validateAndSearch's network check and number
        // rules.
        searchByNumber(recentTrain.getTrainNumber());
    }

    @Override
    public void onTrainRemoved(Train recentTrain) {
        deleteRecentTrain(recentTrain);
        updateRecentSearchLabel();
    }
}
