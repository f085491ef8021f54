/*
 * Searches trains by name or number, lists recent searches from TrainStore with native ads mixed
 * in, and opens a result screen for the train that a TrainTask loads. The field is filled from the
 * text saved in onPause, or from the "trainNumber" intent extra, which also starts a search at
 * once through searchByNumber. User searches start from a tapped suggestion or from getTrains, go
 * through searchTrain and end in fetchTrain, whose callback picks the next screen. The intent
 * action "ACTION_TICKET_DATE_REMINDER" decides both which recent-search adapter is built and
 * whether a loaded train opens the ticket date calculator or the train options screen. Recent
 * searches are reloaded on every onResume and can be removed together through deleteAll.
 */
package com.jalrono.train.ixitrain;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.DefaultNativeAdRenderer;
import com.jalrono.lib.components.promotion.ads.NativeAdAdapter;
import com.jalrono.lib.components.promotion.ads.NativeAdLoader;
import com.jalrono.lib.components.promotion.ads.config.AdConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.ticketdate.TicketDateCalculatorActivity;
import com.jalrono.train.ixitrain.ui.TrainAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.TrainSearchAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import java.util.ArrayList;

/**
 * Train by name or number search screen.
 */
public class TrainNameOrNumberActivity extends BaseAppCompatActivity {
    public static final String TAG = TrainNameOrNumberActivity.class.getSimpleName();
    private CleareableAutoCompleteTextView trainNameInput;
    private ListView listView;
    private ProgressDialog progressDialog;
    private TextView wrongNumberText, recentSearchLabel;
    /**
     * Backed by recentTrains; the list view shows it through the NativeAdAdapter that wraps it,
     * not directly.
     */
    private TrainSearchAdapter recentSearchAdapter;
    private TrainAutoCompleteAdapter trainAdapter;
    private ArrayList<Train> recentTrains = new ArrayList<Train>();
    /**
     * Suggestion picked from the dropdown. getTrains clears it when the text no longer matches its
     * number, and the text watcher clears it when the field is empty or has no suggestions.
     */
    private TrainInfo selectedTrain;
    private final Context context = this;
    /**
     * Holds the "trainNumber" intent extra; onCreate assigns it only after restoreSearchText has
     * already run.
     */
    private String trainNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TrainStore is set up before loadRecentSearches and fetchTrain's callback use it.
        TrainStore.init(getApplicationContext());
        setContentView(R.layout.train_nameornumber);
        getSupportActionBar().setTitle(R.string.trains_by_name_number);
        initViews();

        trainAdapter = new TrainAutoCompleteAdapter(this,
                R.layout.train_autocomplete, com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        trainNameInput.setAdapter(trainAdapter);
        trainAdapter.notifyDataSetChanged();

        trainNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTrain = (TrainInfo) parent.getAdapter().getItem(position);
                searchTrain();
                AppUtils.hideKeyboardFromWindow(context, trainNameInput.getWindowToken());
            }
        });

        // The ticket-date action builds the adapter with an extra true argument; any other action,
        // or none, uses the shorter constructor.
        if (getIntent().getAction() != null && getIntent()
                .getAction()
                .equalsIgnoreCase("ACTION_TICKET_DATE_REMINDER")) {
            recentSearchAdapter =
                    new TrainSearchAdapter(this, R.layout.recent_train_searches, recentTrains,
                            com.jalrono.train.ixitrain.util.AppUtils.getBoldTypeface(this),
                            com.jalrono.train.ixitrain.util.AppUtils.getDefaultTypeface(this), true);
        } else {
            recentSearchAdapter =
                    new TrainSearchAdapter(this, R.layout.recent_train_searches, recentTrains,
                            com.jalrono.train.ixitrain.util.AppUtils.getBoldTypeface(this),
                            com.jalrono.train.ixitrain.util.AppUtils.getDefaultTypeface(this));
        }

        loadRecentSearches();

        setupNativeAds(recentSearchAdapter);

        // trainNumber is still null here, so restoreSearchText fills the field from the saved
        // preference; a non-empty intent extra then overwrites it just below.
        restoreSearchText();
        watchInput(trainNameInput);

        trainNumber = getIntent().getStringExtra("trainNumber");

        // A non-empty extra is searched through searchByNumber, which shows no progress dialog and
        // skips the suggestion lookup.
        if (!StringUtils.isEmpty(trainNumber)) {
            trainNameInput.setText(trainNumber);
            searchByNumber(trainNumber);
        }

        // Runs after the field has been restored and any extra applied, so the keyboard opens only
        // when both left it empty.
        updateKeyboardMode();
        BannerAdFragment.attach(
                getSupportFragmentManager(),
                R.id.fl_ad_container,
                BannerAdFragment.Size.BANNER);
    }

    private void setupNativeAds(final TrainSearchAdapter trainSearchAdapter) {
        String adUnitId = NativeAdLoader.getAdUnitId(getClass().getSimpleName());

        AdConfig adConfig;
        // With no ad unit id for this screen, an empty AdConfig is used; otherwise the id is
        // combined with the fixed values {1, 4, 7} and 5. In both cases the list view receives the
        // NativeAdAdapter that wraps the recent-search adapter.
        if (adUnitId == null) {
            adConfig = AdConfig.empty();
        } else {
            adConfig = new AdConfig(
                    adUnitId,
                    new int[]{1, 4, 7},
                    5);
        }

        DefaultNativeAdRenderer adRenderer = new DefaultNativeAdRenderer(
                R.layout.cmp_row_cross_sell_native_feed_ad_with_background,
                R.layout.cmp_native_ad_content);

        NativeAdAdapter nativeAdAdapter = new NativeAdAdapter(this, trainSearchAdapter, adConfig, adRenderer);
        listView.setAdapter(nativeAdAdapter);
    }

    /**
     * restores the last added train number
     */
    private void restoreSearchText() {
        // When called from onCreate the field is still null, so the saved "train_no" value is
        // applied, or "" when none was saved.
        if (StringUtils.isEmpty(trainNumber)) {
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            trainNameInput.setText(settings.getString("train_no", ""));
        } else {
            trainNameInput.setText(trainNumber);
        }
    }

    private void showRecentHeader() {
        TextView recent_lbl = (TextView) findViewById(R.id.train_recent_search_lbl);
        recent_lbl.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        // The label shows the size of recentTrains; for example, three saved trains put "3" into
        // the label string.
        recent_lbl.setText(String.format(this.getString(R.string.recent_searches_lbl),
                String.valueOf(recentTrains.size())));
        recent_lbl.setVisibility(View.VISIBLE);
        recentSearchLabel.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        trainNameInput = (CleareableAutoCompleteTextView) findViewById(R.id.train_name_or_number);
        trainNameInput.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        wrongNumberText = (TextView) findViewById(R.id.wrong_train_number_messg);
        wrongNumberText.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        recentSearchLabel = (TextView) findViewById(R.id.remove_all);
        Button getTrains = (Button) findViewById(R.id.get_trains);
        getTrains.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        recentSearchLabel.setTypeface(FontUtils.getTypeface());
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Shows the keyboard right away while the search field is empty
     */
    private void updateKeyboardMode() {
        if ((trainNameInput.getText() == null
                || StringUtils.isEmpty(trainNameInput.getText().toString()))
                && getWindow() != null) {

            // Null or empty text opens the keyboard with the screen and pans the window instead of
            // resizing it; a restored or passed-in number leaves the default mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Click handler. It hides the keyboard first and shows a toast for an empty field; otherwise
     * it drops a tapped suggestion whose number no longer equals the trimmed text, ignoring case,
     * and then searches.
     */
    public void getTrains(View view) {
        AppUtils.hideKeyboardFromWindow(context, trainNameInput.getWindowToken());
        if (trainNameInput.getText() != null
                && !StringUtils.isEmpty(trainNameInput.getText().toString())) {

            if (selectedTrain != null &&
                    !selectedTrain.getNumber().equalsIgnoreCase(trainNameInput.getText().toString().trim())) {

                selectedTrain = null;
            }
            searchTrain();
        } else {
            showEmptyError();
        }
    }

    private void showEmptyError() {
        // The toast stays for 2750 ms and uses a fly-in animation.
        SuperToast
                .create(this, getString(R.string.empty_name_number_error),
                        2750,
                        Style.getStyle(2, SuperToast.Animations.FLYIN))
                .show();
    }

    /**
     * Asks for confirmation, then clears all recent searches.
     */
    public void deleteAll(View view) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert_red)
                .setTitle(R.string.clean_all_title).setMessage(R.string.clean_all_question)

                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Every adapter item is passed to removeRecentTrain before the adapter is
                        // cleared. The loop does not change the adapter, so getCount stays the
                        // same on each pass.
                        for (int i = 0; i < recentSearchAdapter.getCount(); i++) {
                            Train train = (Train) recentSearchAdapter.getItem(i);
                            removeRecentTrain(train);
                        }

                        recentSearchAdapter.clear();
                        recentSearchAdapter.notifyDataSetChanged();

                        TextView recent_lbl = (TextView) findViewById(R.id.train_recent_search_lbl);
                        // INVISIBLE hides both labels but keeps their layout space.
                        recent_lbl.setVisibility(View.INVISIBLE);
                        recentSearchLabel.setVisibility(View.INVISIBLE);
                    }
                })

                .setNegativeButton(R.string.no, null).show();
    }

    private void searchByNumber(String trainNumber) {

        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "external_search_train_call", "train", trainNumber);
        } catch(Exception ex) {

        }

        // Without a connection nothing is fetched; this path never shows a progress dialog.
        if (com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(TrainNameOrNumberActivity.this, true)) {
            fetchTrain(trainNumber);
        }
    }

    /**
     * Builds and starts a TrainTask for the given number, and returns it so that searchTrain can
     * attach a cancel listener to it.
     */
    private TrainTask fetchTrain(String trainNumber) {
        TrainTask task = new TrainTask(this, trainNumber) {
            @Override
            protected void onPostExecute(Object train) {
                onTrainLoaded((Train) train);
            }

            protected void onTrainLoaded(Train train) {
                // The dialog is null when the search came from searchByNumber; otherwise it is
                // dismissed once, any error is ignored, and the field is cleared.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    progressDialog = null;
                }
                if (train != null) {
                    // A loaded train is passed to TrainStore.getTrain before the next screen
                    // opens; the intent action the activity was started with picks that screen.
                    TrainStore.getTrain(train);
                    if (getIntent().getAction() != null &&
                            getIntent().getAction().equalsIgnoreCase("ACTION_TICKET_DATE_REMINDER")) {
                        openTicketDateCalculator(train);
                    } else {
                        openTrainOptions(train);
                    }
                } else {
                    com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context,
                            getString(R.string.please_valid_number), 3, R.color.red);
                }
            }
        };

        task.execute();
        return task;
    }

    private void searchTrain() {
        // Returns before hiding the error or showing a dialog when there is no connection.
        if (!com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(this, true)) {
            return;
        }

        hideErrorMessage();
        String trainNumber;

        if (selectedTrain == null) {
            trainNumber = trainNameInput.getText().toString();
            // Non-numeric text is replaced by the adapter's selected train number only while the
            // adapter holds suggestions; for example, a name typed while the suggestion list is
            // empty is sent as typed.
            if (trainAdapter.getCount() > 0 &&
                    !StringUtils.isNumeric(trainNumber) &&
                    trainAdapter.getSelectedTrain() != null) {
                trainNumber = trainAdapter.getSelectedTrain().getNumber();
                trainNameInput.setText(trainNumber);
            }
        } else {
            trainNumber = selectedTrain.getNumber();
        }

        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_search_train", "train", trainNumber);
        } catch(Exception ex) {

        }

        // Shown after the number is resolved and before the task starts; it is cancelable, and the
        // cancel listener receives the task that fetchTrain returns.
        progressDialog = ProgressDialog.show(this, this.getString(R.string.please_wait),
                this.getString(R.string.searching_train), true, true);

        TrainTask task = fetchTrain(trainNumber);

        progressDialog.setOnCancelListener(new TaskCancelListener(task));
    }

    private void hideErrorMessage() {
        wrongNumberText.setVisibility(View.GONE);
    }

    public void openTrainOptions(Train train) {
        Intent trainOptions = new Intent(this, TrainOptionsActivity.class);
        // The whole Train is passed as the "train" extra.
        trainOptions.putExtra("train", train);
        startActivity(trainOptions);
    }

    public void openTicketDateCalculator(Train train) {

        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_booking_start_date", "train", train.getTrainNumber());
        } catch(Exception ex) {

        }

        if (train != null) {
            Intent ticketDateIntent = new Intent(this, TicketDateCalculatorActivity.class);
            // The whole Train is passed under "KEY_TRAIN_OBJECT".
            ticketDateIntent.putExtra("KEY_TRAIN_OBJECT", train);
            startActivity(ticketDateIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list loads twice at start;
        // loadRecentSearches clears the adapter before adding, so no duplicates appear.
        loadRecentSearches();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so that restoreSearchText can bring the text back.
        saveLastSearch();
    }

    private void saveLastSearch() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("train_no", trainNameInput.getText().toString());
        // commit() writes synchronously. getPreferences files are private to each activity class,
        // so this "train_no" is separate from the coach position screen's value.
        editor.commit();
    }

    private void watchInput(final CleareableAutoCompleteTextView input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear icon in step with the text and resets the widget's cleared flag
                // after each change.
                input.updateClearIcon();
                if (input.cleared) {
                    input.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text or an empty suggestion list forgets the tapped suggestion, so the
                // next search uses the typed text.
                if (StringUtils.isEmpty(trainNameInput.getText().toString())
                        || trainAdapter.getCount() == 0) {

                    selectedTrain = null;
                }
            }
        });
    }

    private void loadRecentSearches() {
        ArrayList<Train> trains = TrainStore.getSavedTrains();
        // A null result from the store leaves the current items as they are; otherwise the list is
        // replaced, not appended.
        if (trains != null) {
            recentSearchAdapter.clear();
            recentSearchAdapter.addAll(trains);
        }
        // The header is shown only when at least one recent train exists; this method does not
        // hide it when the list is empty.
        if (!recentSearchAdapter.isEmpty()) {
            showRecentHeader();
        }
    }

    public void removeRecentTrain(Train train) {
        // Removing a recent search is recorded through TrainStore.saveCancelledTrain; the adapter
        // is not touched here.
        TrainStore.saveCancelledTrain(train);
    }
}
