/*
 * A search form where the user picks a train, through autocomplete suggestions, the recent
 * searches list or the launching intent, and a start date, then opens TrainStatusActivity. Picking
 * a suggestion or pressing search starts an async train fetch, and onTrainLoaded either opens the
 * status screen or loads the train's run days, which limit the date picker. State is shared
 * through selectedTrainInfo, selectedTrain, selectableDays and selectedDate. The train text
 * watcher nulls selectedTrain and selectableDays on every text change, so code sets them only
 * after calling setText. Form values are saved to activity preferences on pause and restored on
 * create when the intent brings no train.
 */
package com.jalrono.train.ixitrain.trainstatus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;
import com.jalrono.train.ixitrain.ui.RecentTrainSearchesAdapter;
import com.jalrono.train.ixitrain.ui.TrainAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.train.ixitrain.ui.widget.CleareableEditTextViewWithCalendar;
import com.jalrono.train.ixitrain.ui.widget.DatePickerDialogFragment;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Train status form activity with auto complete train name and number field
 * and a calendar field limited to the train's running days.
 * Shows a list with all recent searches.
 *
 */
public class TrainStatusSearchFormActivity extends BaseAppCompatActivity
        implements TrainStatusUtils.TrainLoadListener, RecentTrainSearchesAdapter.OnTrainActionListener,
        DatePickerDialogFragment.OnDateSelectedListener {

    public static String TAG = TrainStatusSearchFormActivity.class.getSimpleName();

    /**
     * Reread from TrainStore on each resume and copied into the recent searches adapter; its size
     * is also the count shown in the header label.
     */
    private ArrayList<Train> recentSearches = new ArrayList<>();
    private CleareableEditTextViewWithCalendar dateInput;
    private CleareableAutoCompleteTextView trainInput;
    private TrainAutoCompleteAdapter trainAdapter;
    private Button searchButton;
    private LinearLayout calendarContainer;
    /**
     * Suggestion picked from the autocomplete list; when present, its number takes priority over
     * parsing the typed label in fetchTrainStatus.
     */
    private TrainInfo selectedTrainInfo;
    /**
     * Full train from the async fetch, the recent list or the launching intent; when it is
     * non-null, the search button opens the status screen without fetching again.
     */
    private Train selectedTrain;
    private Calendar selectedDate;
    private RecentTrainSearchesAdapter recentSearchesAdapter;
    private ListView recentSearchesList;
    private TextView removeAllView;
    private ProgressDialog progressDialog;
    private final Context context = this;
    /**
     * Run day numbers of the current train, compared with Calendar.DAY_OF_WEEK values (Sunday 1 to
     * Saturday 7); null means no train is resolved, which blocks both the date picker and the
     * search button.
     */
    private ArrayList<Integer> selectableDays;
    /**
     * Tells onTrainLoaded whether the fetch came from the search button (open the status at once)
     * or from a suggestion pick (only load the run days).
     */
    private boolean searchRequested = false;
    /**
     * Latest async fetch, kept so that cancelling the progress dialog can cancel it.
     */
    private TrainTask trainFetchTask;
    private TextView errorMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_status_search_form);

        getSupportActionBar().setTitle(getString(R.string.train_status));

        TrainStore.init(getApplicationContext());

        bindViews();

        setUpListeners();

        // A train passed in the intent takes precedence; stored form preferences are restored only
        // when there is no KEY_TRAIN extra.
        if (getIntent() != null && getIntent().hasExtra("KEY_TRAIN")) {
            Train t = (Train) getIntent().getSerializableExtra("KEY_TRAIN");
            Date date = (Date) getIntent().getSerializableExtra("KEY_DATE");
            if (t != null) {
                trainInput.setText(formatTrainLabel(t.getTrainNumber(), t.getTrainName()));

                // Assigned after setText because the train text watcher nulls selectedTrain and
                // selectableDays on every text change.
                selectedTrain = t;

                if (date != null) {
                    selectedDate = Calendar.getInstance();
                    selectedDate.setTime(date);
                    // This is the same pattern that savePreferences stores and restorePreferences
                    // parses, so the date text survives a save and restore.
                    dateInput.setText(AppUtils.formatDate(date, "E, dd MMM yy"));
                }

                if (selectedDate == null)
                    Toast.makeText(TrainStatusSearchFormActivity.this,
                            R.string.select_start_date, Toast.LENGTH_SHORT).show();
                calendarContainer.requestFocus();
            }
        } else {
            restorePreferences();
        }

        // Runs after the intent or preference values are in place, so run days can be computed
        // from selectedTrain.
        setUpDateTouch();
        focusSearchInput();
    }

    private void bindViews() {

        searchButton = (Button) findViewById(R.id.btn_get_status);
        calendarContainer = (LinearLayout) findViewById(R.id.ll_calendar_container);
        dateInput = (CleareableEditTextViewWithCalendar) findViewById(R.id.edit_search_date);
        trainInput = (CleareableAutoCompleteTextView) findViewById(R.id.edit_train_name_or_number);
        recentSearchesList = (ListView) findViewById(R.id.lv_recent_searches);
        removeAllView = (TextView) findViewById(R.id.tv_remove_all);
        removeAllView.setTypeface(FontUtils.getDefaultTypeface());
        errorMessageView = (TextView) findViewById(R.id.errorMsg);
    }

    private void setUpListeners() {
        // The adapter's selected train also serves as a fallback number source in fetchTrainStatus
        // when the typed text holds no parsable number.
        trainAdapter = new TrainAutoCompleteAdapter(this, R.layout.train_autocomplete,
				AppUtils.getRegularTypeface(this));

        trainInput.setAdapter(trainAdapter);
        trainAdapter.notifyDataSetChanged();

        recentSearchesAdapter = new RecentTrainSearchesAdapter(this,
                R.layout.recent_train_searches, recentSearches,
                AppUtils.getBoldTypeface(this), AppUtils.getDefaultTypeface(this));
        recentSearchesList.setAdapter(recentSearchesAdapter);
        recentSearchesAdapter.setListener(this);

        removeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll(v);
            }
        });

        trainInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                Adapter adapter = adapterView.getAdapter();

                selectedTrainInfo = (TrainInfo) adapter.getItem(position);
                if(selectedTrainInfo != null) {

                    trainInput.setText(formatTrainLabel(selectedTrainInfo.getNumber(), selectedTrainInfo.getName()));
                    calendarContainer.requestFocus();
                }

                // The dialog can be cancelled; cancelling stops the pending fetch and empties the
                // train field, which through the watcher also drops selectedTrain and
                // selectableDays.
                progressDialog = ProgressDialog.show(TrainStatusSearchFormActivity.this,
                        getString(R.string.please_wait), getString(R.string.searching_train), true, true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trainFetchTask != null) {
                            trainFetchTask.cancel(true);
                        }

                        trainInput.setText(null);
                    }
                });
                // False so that onTrainLoaded only fills the run days and does not open the status
                // screen just because a suggestion was picked.
                searchRequested = false;
                fetchTrainStatus();

                com.jalrono.lib.utils.AppUtils.hideKeyboardFromWindow(context, trainInput.getWindowToken());
            }
        });
        trainInput.addTextChangedListener(trainWatcher);

        dateInput.addTextChangedListener(dateWatcher);

        // TYPE_NULL keeps the soft keyboard from editing the date, so it changes only through the
        // picker or from code.
        dateInput.setInputType(InputType.TYPE_NULL);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument asks for an error only while the error message view is not
                // already visible.
                if (!AppUtils.isNetworkConnected(TrainStatusSearchFormActivity.this,
                        errorMessageView.getVisibility() != View.VISIBLE)) {
                    return;
                }

                // selectableDays acts as proof that a train was resolved; any edit to the train
                // text resets it, so typed text alone is not accepted.
                if (StringUtils.isEmpty(trainInput.getText().toString())
                        || TrainStatusSearchFormActivity.this.selectableDays == null) {
                    Toast.makeText(TrainStatusSearchFormActivity.this,
                            getString(R.string.select_name_number_error), Toast.LENGTH_LONG).show();
                    return;
                }

                if (selectedDate == null) {
                    Toast.makeText(TrainStatusSearchFormActivity.this,
                            getString(R.string.select_start_date), Toast.LENGTH_LONG).show();
                    return;
                }

                searchRequested = true;

                // After restorePreferences, selectableDays is set but selectedTrain is null, so
                // the train is fetched again by number; because searchRequested is true,
                // onTrainLoaded then opens the status.
                if (selectedTrain != null && selectedDate != null) {
                    openTrainStatus();
                } else if (selectedTrain == null && selectedDate != null) {
                    getTrains();
                }
            }
        });

    }

    private void openTrainStatus() {
        // The chosen train is passed to TrainStore.updateTrain before the status screen opens; the
        // extras use the same keys and types that onCreate reads.
        TrainStore.updateTrain(selectedTrain);
        Intent intent = new Intent(TrainStatusSearchFormActivity.this, TrainStatusActivity.class);
        intent.putExtra("KEY_TRAIN", selectedTrain);
        intent.putExtra("KEY_DATE", selectedDate.getTime());
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "open_train_status_result_new", "train", selectedTrain.getTrainNumber());
        startActivity(intent);
    }

    /**
     * Shows the keyboard and focuses the train field only when the field is empty, so a prefilled
     * form is left as it is.
     */
    private void focusSearchInput() {
        if ((trainInput.getText() != null && !StringUtils.isEmpty(trainInput.getText().toString()))
                || getWindow() == null) {
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        trainInput.requestFocus();
    }

    private void setUpDateTouch() {

        // Recomputes run days only when a train object is known; otherwise the existing value,
        // possibly restored from preferences, is kept.
        if (selectedTrain != null) {
            selectableDays = TrainStatusUtils.getRunDayNumbers(selectedTrain);
        }

        dateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                com.jalrono.lib.utils.AppUtils.hideKeyboardFromWindow(context, trainInput.getWindowToken());

                CleareableEditTextViewWithCalendar editText = dateInput;
                Drawable drawableRight = ContextCompat.getDrawable(
                        TrainStatusSearchFormActivity.this, R.drawable.ximage_button);

                // Touches over the right-hand clear icon clear the date; for example, width 600,
                // right padding 16 and a 48 px icon give a hit zone for x above 536.
                if (event.getX() > editText.getWidth() - editText.getPaddingRight()
                        - drawableRight.getIntrinsicWidth()) {// clear has been pressed
                    clearDate();
                    dateInput.updateDrawables();
                    dateInput.cleared = true;
                    return true;
                }
                // Down and move return false so the view keeps its default handling; only the
                // finger lift goes on to the picker, and other actions are consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        return false;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return true;
                }

                if (selectableDays == null) {
                    Toast.makeText(TrainStatusSearchFormActivity.this,
                            getString(R.string.select_name_number_error), Toast.LENGTH_LONG).show();
                    return false;
                }

                DatePickerDialogFragment dialog = new DatePickerDialogFragment();

                // The picker spans seven days before to seven days after today, allows only the
                // run days, and preselects the current date if one is set.
                Calendar c = Calendar.getInstance();
                Calendar cEnd = Calendar.getInstance();
                c.add(Calendar.DATE, -7);
                cEnd.add(Calendar.DATE, 7);

                Bundle bundle = new Bundle();
                bundle.putSerializable(DatePickerDialogFragment.dateSelectedKey,
                        selectedDate == null?null:selectedDate.getTime());
                bundle.putSerializable(DatePickerDialogFragment.dateIniKey, c.getTime());
                bundle.putSerializable(DatePickerDialogFragment.dateEndKey, cEnd.getTime());
                bundle.putIntegerArrayList(DatePickerDialogFragment.selectableKey, selectableDays);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "fragment_calendar");

                return true;
            }
        });
    }

    private void getTrains() {

        String trainInfo = trainInput.getText().toString().trim();

        //last validation in case the user click on search button after changing the text in the input
        if (selectedTrainInfo != null
                && !selectedTrainInfo.getNumber().equalsIgnoreCase(extractTrainNumber(trainInfo))) {
            selectedTrainInfo = null;
        }

        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.searching_train), true, true);

        fetchTrainStatus();

        // Registered after fetchTrainStatus so that the listener receives the task that call just
        // started.
        progressDialog.setOnCancelListener(new TaskCancelListener(trainFetchTask));

        com.jalrono.lib.utils.AppUtils.hideKeyboardFromWindow(context, trainInput.getWindowToken());
    }

    private void fetchTrainStatus() {
        // Without network, the progress dialog opened by the caller is dismissed and no fetch
        // starts.
        if (!AppUtils.isNetworkConnected(TrainStatusSearchFormActivity.this,
                errorMessageView.getVisibility() != View.VISIBLE)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        String trainNumber = null;
        // Without a picked suggestion, the number is the text before the dash; if that is not
        // numeric (text with no dash gives null), the adapter's selected train supplies it and the
        // label is rewritten as number - name.
        if (selectedTrainInfo == null) {
            trainNumber = extractTrainNumber(trainInput.getText().toString());
            if (trainAdapter.getCount() > 0 && !StringUtils.isNumeric(trainNumber) &&
                    trainAdapter.getSelectedTrain() != null) {
                trainNumber = trainAdapter.getSelectedTrain().getNumber();
                String trainName = trainAdapter.getSelectedTrain().getName();

                trainInput.setText(formatTrainLabel(trainNumber, trainName));
            }
        } else {
            trainNumber = selectedTrainInfo.getNumber();
        }

        // The activity is passed as both arguments; the result comes back through onTrainLoaded.
        trainFetchTask = TrainStatusUtils.fetchTrainAsync(trainNumber, this, this);
    }

    @Override
    public void onDateSelected(Date date) {

        dateInput.setText(AppUtils.formatDate(date, "E, dd MMM yy"));

        selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);
    }

    /**
     * Refreshes the date field's icons and resets the cleared flag that a touch on the clear icon
     * sets.
     */
    private TextWatcher dateWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            dateInput.updateDrawables();

            if (dateInput.cleared) {
                dateInput.cleared = false;
            }
        }

        public void afterTextChanged(Editable s) {
        }

    };

    private TextWatcher trainWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The network is checked only when characters are being added (after greater than
            // count), and the error is shown only if it is not already on screen.
            boolean showError = errorMessageView.getVisibility() != View.VISIBLE;
            if (after - count > 0) {
                AppUtils.isNetworkConnected(TrainStatusSearchFormActivity.this, showError);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            trainInput.updateClearIcon();

            if (trainInput.cleared) {
                trainInput.cleared = false;
            }
        }

        // Any change, including setText from code, drops selectedTrain and selectableDays; the
        // picked suggestion survives unless the field is empty or the adapter has no items.
        public void afterTextChanged(Editable s) {
            if (StringUtils.isEmpty(trainInput.getText().toString())
                    || trainAdapter.getCount() == 0) {
                selectedTrainInfo = null;
            }

            selectableDays = null;
            selectedTrain = null;
        }

    };

    /**
     * The label is filled with the size of recentSearches, not with the adapter count.
     */
    private void showRecentSearchesHeader() {
        TextView textViewInfo = (TextView) findViewById(R.id.tv_train_recent_search_lbl);
        textViewInfo.setTypeface(AppUtils.getRegularTypeface(this));
        textViewInfo.setText(
                String.format(getString(R.string.recent_searches_lbl), String.valueOf(recentSearches.size())));
        textViewInfo.setVisibility(View.VISIBLE);
        removeAllView.setVisibility(View.VISIBLE);
    }

    /**
     * After the user confirms, each adapter item is deleted from TrainStore, then the adapter is
     * emptied and the header hidden.
     */
    private void deleteAll(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_alert_red)
                .setTitle(R.string.clean_all_title)
                .setMessage(R.string.clean_all_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int position = 0; position < recentSearchesAdapter.getCount(); position++) {
                            Train t = recentSearchesAdapter.getItem(position);
                            removeRecentSearch(t);
                        }
                        recentSearchesAdapter.clear();
                        recentSearchesAdapter.notifyDataSetChanged();
                        updateRecentSearchesVisibility();
                    }

                }).setNegativeButton(R.string.no, null).show();
    }

    private void clearDate() {
        selectedDate = null;
        dateInput.setText(null);
    }

    /**
     * Stores the label, the run days and the date text in activity-private preferences; all three
     * keys are removed when no run days are known or the label is empty, so restorePreferences
     * then returns early.
     */
    private void savePreferences() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (selectableDays == null || !StringUtils.isNotEmpty(trainInput.getText().toString())) {
            editor.remove("KEY_SELECTABLE_DAYS_SET");
            editor.remove("KEY_TRAIN_INFO_TEXT");
            editor.remove("KEY_DATE_TEXT");
        } else {

            editor.putString("KEY_TRAIN_INFO_TEXT", trainInput.getText().toString());

            // Kept as a string set because preferences hold no integer lists, and the order of the
            // days is not kept; restorePreferences converts them back with Integer.valueOf.
            Set<String> ds = new HashSet<String>();
            for (Integer i : selectableDays)
                ds.add(String.valueOf(i));

            editor.putStringSet("KEY_SELECTABLE_DAYS_SET", ds);

            if (StringUtils.isNotEmpty(trainInput.getText().toString())) {
                editor.putString("KEY_DATE_TEXT", dateInput.getText().toString());
            }
        }
        // Commit the edits!
        editor.commit();
    }

    /**
     * Returns early unless both the label and the run days were saved; selectedTrain stays null,
     * so a later search fetches the train again.
     */
    private void restorePreferences() {

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (!settings.contains("KEY_TRAIN_INFO_TEXT")
                || !settings.contains("KEY_SELECTABLE_DAYS_SET"))
            return;

        String train = settings.getString("KEY_TRAIN_INFO_TEXT", "");
        trainInput.setText(train);
        calendarContainer.requestFocus();

        Set<String> days = settings.getStringSet("KEY_SELECTABLE_DAYS_SET", null);
        if (days != null) {
            selectableDays = new ArrayList<Integer>();

            for (String s : days)
                selectableDays.add(Integer.valueOf(s));

        }

        if (settings.contains("KEY_DATE_TEXT")) {
            String sdate = settings.getString("KEY_DATE_TEXT", "");
            Date date = AppUtils.parseDate("E, dd MMM yy", sdate);
            if (date != null) {
                selectedDate = Calendar.getInstance();
                selectedDate.setTime(date);
                // Dates more than seven whole days in the past are dropped; saved 10 days ago
                // gives 10 > 7 and is cleared, while 7 days and some hours gives 7 and is kept,
                // matching the picker's lower bound.
                if (date.before(new Date())
                        && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime()) > 7) {
                    clearDate();
                } else {
                    dateInput.setText(sdate);
                }
            }
        }

        // Reinstalls the touch listener; selectedTrain is null here, so the restored run days are
        // kept.
        setUpDateTouch();
    }

    @Override
    protected void onPause() {
        // Saving here captures the form each time the screen is left, so the next onCreate without
        // an intent train can restore it.
        savePreferences();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reread on every resume so the list matches the store after returning from another
        // screen.
        this.recentSearches = TrainStore.getDivertedTrains();
        refreshRecentSearches();
    }

    private void refreshRecentSearches() {
        // When the store returns nothing, the adapter keeps its current items and the header is
        // not shown.
        if (recentSearches != null && !recentSearches.isEmpty()) {
            showRecentSearchesHeader();
            recentSearchesAdapter.clear();
            for (int i = 0; i < recentSearches.size(); i++) {
                recentSearchesAdapter.add(recentSearches.get(i));
            }
        }
        recentSearchesAdapter.notifyDataSetChanged();
    }

    private void updateRecentSearchesVisibility() {
        TextView textViewInfo = (TextView) findViewById(R.id.tv_train_recent_search_lbl);
        TextView viewRemove = (TextView) findViewById(R.id.tv_remove_all);

        // The header and the remove-all link are hidden once the adapter is empty; otherwise only
        // the count in the label is updated, for example to 3 when three items remain.
        if (recentSearchesAdapter == null || recentSearchesAdapter.getCount() <= 0) {
            textViewInfo.setVisibility(View.INVISIBLE);
            viewRemove.setVisibility(View.INVISIBLE);
        } else {
            String recentSearchesString = String.format(getString(R.string.recent_searches_lbl), String.valueOf(recentSearchesAdapter.getCount()));
            textViewInfo.setText(recentSearchesString);
        }
    }

    private void removeRecentSearch(Train train) {
        TrainStore.deleteDivertedTrain(train);
    }

    @Override
    public void onTrainSelected(Train train) {
        // The text is set before selectedTrain for the same watcher reason as in onCreate;
        // setUpDateTouch then derives the run days from this train.
        trainInput.setText(formatTrainLabel(train.getTrainNumber(), train.getTrainName()));

        selectedTrain = train;

        setUpDateTouch();
        // Clears an already chosen date that falls on a weekday the train does not run.
        refreshSelectableDays();
        com.jalrono.lib.utils.AppUtils.hideSoftKeyboard(this);

        if (StringUtils.isEmpty(dateInput.getText().toString()))
            Toast.makeText(this, R.string.select_start_date, Toast.LENGTH_SHORT).show();
        calendarContainer.requestFocus();
    }

    @Override
    public void onTrainRemoved(Train train) {
        removeRecentSearch(train);
        updateRecentSearchesVisibility();
    }

    @Override
    public void onTrainLoaded(final Train train) {
        // Exceptions from dismissing the dialog are ignored so the result is still handled.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch(Exception e) {}

        this.selectedTrain = train;
		// Three outcomes: open the status when the search button asked and a date exists;
		// otherwise load the run days for the picker; or report an invalid number when no train
		// came back.
		if(train != null && selectedDate != null && searchRequested) {
			openTrainStatus();
		} else if(train != null) {
			setUpDateTouch();
			refreshSelectableDays();
		} else {
			Toast.makeText(context, R.string.please_valid_number, Toast.LENGTH_LONG).show();
		}
    }

	private void refreshSelectableDays() {
		// Without a selected date nothing is recomputed; for example, a Tuesday date (DAY_OF_WEEK
		// 3) is cleared when the run day list lacks 3.
		if(selectedDate != null) {
            selectableDays = TrainStatusUtils.getRunDayNumbers(selectedTrain);
			if (!selectableDays.contains(selectedDate.get(Calendar.DAY_OF_WEEK))) {
				clearDate();
			}
		}
	}

    /**
     * Takes the text before the first dash and trims it, so "12951 - Name" gives "12951"; text
     * with no dash, or with nothing before the dash, gives null.
     */
    private String extractTrainNumber(String number) {
        String trainNumber = null;
        if (!StringUtils.isEmpty(number) && number.contains("-")) {
            String[] tns = number.split("-");
            if (tns != null) {
                trainNumber = tns[0];
                if (!StringUtils.isNotEmpty(trainNumber)) {
                    trainNumber = null;
                } else {
                    trainNumber = trainNumber.trim();
                }
            }
        }
        return trainNumber;
    }

    /**
     * Builds the "number - name" label that extractTrainNumber parses back; returns null when
     * either part is empty, which empties the field when passed to setText.
     */
    private String formatTrainLabel(String number, String name) {
        String trainLabel = null;

        if (StringUtils.isNotEmpty(number) && StringUtils.isNotEmpty(name)) {
            trainLabel = number + " - " + name;
        }

        return trainLabel;
    }
}
