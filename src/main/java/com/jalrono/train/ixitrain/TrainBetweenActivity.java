/*
 * Runs the screen where a user picks an origin station, a destination station and an optional
 * travel date, then searches for trains between them. A background task returns the trains; a
 * non-empty result is stored as a recent search and opens the train list screen. An empty result
 * falls back to a route loader keyed by both picked stations' city ids, which opens a route list
 * or a no-trains screen. Field texts and the date are saved to the activity's preferences on pause
 * and read back on create and resume. Station names passed in as bus extras are looked up in the
 * background and written into the fields.
 */
package com.jalrono.train.ixitrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.DefaultNativeAdRenderer;
import com.jalrono.lib.components.promotion.ads.NativeAdAdapter;
import com.jalrono.lib.components.promotion.ads.NativeAdLoader;
import com.jalrono.lib.components.promotion.ads.config.AdConfig;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.loader.A2BRouteLoader;
import com.jalrono.train.ixitrain.model.A2BResponse;
import com.jalrono.train.ixitrain.model.Route;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetween;
import com.jalrono.train.ixitrain.services.StationService;
import com.jalrono.train.ixitrain.tasks.TrainSearchTask;
import com.jalrono.train.ixitrain.ui.RecentBetweenSearchesAdapter;
import com.jalrono.train.ixitrain.ui.StationAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.train.ixitrain.ui.widget.CleareableEditTextViewWithCalendar;
import com.jalrono.train.ixitrain.ui.widget.DatePickerDialogFragment;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.BranchHelper;
import com.jalrono.train.ixitrain.util.TrackingEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the picker's callback so that onDateSelected receives the day chosen in
 * DatePickerDialogFragment.
 */
public class TrainBetweenActivity extends BaseAppCompatActivity implements DatePickerDialogFragment.OnDateSelectedListener {

    public static final String TAG = TrainBetweenActivity.class
            .getSimpleName();

    /**
     * Calendar.DAY_OF_WEEK values that the picker may offer. The static block fills it with 1 to
     * 7, so every weekday is selectable. The same static list is handed to each picker fragment.
     */
    private static ArrayList<Integer> selectableDays = new ArrayList<Integer>();

    private StationService stationService;

    private CleareableAutoCompleteTextView fromStation;

    private CleareableAutoCompleteTextView toStation;

    private CleareableEditTextViewWithCalendar searchDate;

    private Button showTrainsButton;

    private ProgressDialog progressDialog;

    /**
     * The Station chosen from the origin dropdown. It is null while the user has only typed text,
     * and the text watchers set it back to null when the text stops matching it.
     */
    private Station selectedFromStation;

    /**
     * The destination counterpart of selectedFromStation, with the same reset rules.
     */
    private Station selectedToStation;

    /**
     * Rows shown under the form. onResume replaces this reference with the list from TrainStore,
     * while the adapter keeps the list it was built with and is refilled through clear and add.
     */
    private ArrayList<TrainBetween> recentSearches = new ArrayList<TrainBetween>();

    private ListView recentSearchList;

    private RecentBetweenSearchesAdapter recentSearchAdapter;

    /**
     * The query of the last started search. The task and loader callbacks read it after
     * searchTrains returns, so it must hold the same text the search used.
     */
    private String originQuery = "";

    private String destinationQuery = "";

    /**
     * The date of the last started search. It is null when no date was given or when searchTrains
     * dropped a past date.
     */
    private Date travelDate = null;

    /**
     * The activity itself. It is used inside anonymous callbacks, where this would refer to the
     * callback object.
     */
    private final Context activityContext = this;

    /**
     * Only its intrinsic width is used, to size the touch zone at the right edge of the date field
     * that clears the date.
     */
    public Drawable clearIcon = null;

    private StationAutoCompleteAdapter fromStationAdapter;
    private StationAutoCompleteAdapter toStationAdapter;

    private TextView removeAllLabel;

    private ViewGroup mainLayout;

    /**
     * The year, month and day that the picker opens on. A year of 0 means no date is chosen, and
     * the month is zero-based as in Calendar.MONTH.
     */
    private int selectedYear;

    private int selectedMonth;

    private int selectedDay;

    private Typeface defaultTypeface;

    private Typeface boldTypeface;

    private Typeface buttonTypeface;

    static {
        selectableDays.add(1);
        selectableDays.add(2);
        selectableDays.add(3);
        selectableDays.add(4);
        selectableDays.add(5);
        selectableDays.add(6);
        selectableDays.add(7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationService = new StationService();
        // initViews below must run after the layout is set, because it looks up every field used
        // by the rest of onCreate.
        setContentView(R.layout.train_between);

        clearIcon = getResources().getDrawable(R.drawable.ximage_button);

        // Set up the views
        initViews();

        defaultTypeface = AppUtils.getRegularTypeface(this);
        // Initialize the adapters
        fromStationAdapter =
                new StationAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, defaultTypeface);
        // Each field gets its own adapter instance. showTrains later asks each one for its
        // getSelectedStation.
        fromStation.setAdapter(fromStationAdapter);
        fromStationAdapter.notifyDataSetChanged();

        toStationAdapter =
                new StationAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, defaultTypeface);
        toStation.setAdapter(toStationAdapter);
        toStationAdapter.notifyDataSetChanged();

        getSupportActionBar().setTitle(getString(R.string.search_trains_cap));
        // A dropdown pick on the origin field keeps the earlier pick if the item is null. It then
        // moves focus to the destination field so the user can type there next.
        fromStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Look up the selected station
                Station selectedStation = (Station) listView.getAdapter().getItem(position);
                if (selectedStation != null) {
                    selectedFromStation = selectedStation;
                }
                toStation.setFocusableInTouchMode(true);
                toStation.requestFocus();
            }
        });
        // A dropdown pick on the destination field stores the item, even a null one, and closes
        // the keyboard because the form is complete.
        toStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Look up the selected station
                Station selectedStation = (Station) listView
                        .getAdapter().getItem(position);
                selectedToStation = selectedStation;
                hideKeyboard();
            }
        });

        // These steps depend on order. The saved texts are written first, so that
        // requestInitialFocus focuses the first field that is still empty. Bus extras are resolved
        // asynchronously and later overwrite the restored texts.
        restoreSavedStations();
        handleBusIntent();
        requestInitialFocus();
        setupDatePicker();

        // The store must be initialised before onResume reads recent searches from it.
        TrainStore.init(getApplicationContext());
        defaultTypeface = AppUtils.getRegularTypeface(this);

        defaultTypeface = AppUtils.getRegularTypeface(this);
        boldTypeface = AppUtils.getBoldTypeface(this);
        buttonTypeface = AppUtils.getDefaultTypeface(this);
        // The adapter starts on the empty recentSearches list. onResume fills it.
        recentSearchAdapter = new RecentBetweenSearchesAdapter(this, R.layout.recent_between_searches, recentSearches, boldTypeface, buttonTypeface);
        // The adapter is wrapped by the native ad adapter, so the list view never holds
        // recentSearchAdapter directly.
        setupRecentSearchAdapter(recentSearchAdapter);

        // The banner is attached only when the user is not ad-free.
        if (!BranchHelper.isAdFree(this)) {
            BannerAdFragment.attach(this.getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
        }
    }

    /**
     * Wraps the recent-search adapter in a NativeAdAdapter and installs the wrapper on the list.
     * Calls to add, clear and notify on the inner adapter still reach the list through the
     * wrapper.
     */
    private void setupRecentSearchAdapter(RecentBetweenSearchesAdapter adapter) {
        String adUnitId = NativeAdLoader.getAdUnitId(getClass().getSimpleName());
        // When no ad unit id is registered for this activity's simple class name, an empty config
        // is used. Otherwise the config is built from the unit id and the values shown.
        AdConfig adConfig = adUnitId == null ? AdConfig.empty() : new AdConfig(adUnitId, new int[]{1, 4, 7}, 5);
        DefaultNativeAdRenderer genericNativeAdRenderer = new DefaultNativeAdRenderer(R.layout.cmp_row_cross_sell_native_feed_ad_with_background, R.layout.cmp_native_ad_content);
        NativeAdAdapter adAdapter = new NativeAdAdapter(this, adapter, adConfig, genericNativeAdRenderer);
        recentSearchList.setAdapter(adAdapter);
    }

    /**
     * On every text change the date field refreshes its icons and resets its cleared flag. A flag
     * raised by a tap on the clear icon therefore lasts only until the next edit.
     */
    private void watchDateField(final CleareableEditTextViewWithCalendar searchDate) {
        searchDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchDate.updateDrawables();
                if (searchDate.cleared) {
                    searchDate.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the texts that saveSearchState wrote under the keys "or" and "des", using an empty
     * string when none was saved. Setting the text fires the station watchers, but both picked
     * Stations are still null at this point.
     */
    private void restoreSavedStations() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        fromStation.setText(preferences.getString("or", ""));
        toStation.setText(preferences.getString("des", ""));
    }

    /**
     * Restores the saved date text only when it is today or later. An older date empties the field
     * and resets the year, month and day to 0, so the picker opens on today. When no date text was
     * saved, nothing changes.
     */
    private void restoreSearchDate() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (StringUtils.isNotEmpty(preferences.getString("search_date", ""))) {
            // Uses the same pattern that onDateSelected and saveSearchState write, so a date
            // round-trips unchanged.
            Date date = AppUtils.parseDate("E, dd MMM yy", preferences.getString("search_date", ""));
            Date today = new Date();
            // A date parsed without a time is midnight, which is already before the current moment
            // on that same day. The isToday check keeps today's date from being discarded.
            if (date != null && (!date.before(today) || AppUtils.isToday(date))) {
                searchDate.setText(AppUtils.formatDate(date, "E, dd MMM yy"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                selectedYear = cal.get(Calendar.YEAR);
                selectedMonth = cal.get(Calendar.MONTH);
                selectedDay = cal.get(Calendar.DAY_OF_MONTH);
            } else {
                searchDate.setText("");
                selectedYear = 0;
                selectedMonth = 0;
                selectedDay = 0;
            }
        }
    }

    /**
     * Looks up the form views, sets their fonts and installs the text watchers and the swap
     * handler. onCreate relies on every field being assigned here.
     */
    private void initViews() {

        mainLayout = (ViewGroup) findViewById(R.id.mainLayout);

        fromStation = (CleareableAutoCompleteTextView) findViewById(R.id.from_station);
        fromStation.setTypeface(AppUtils.getRegularTypeface(this));

        toStation = (CleareableAutoCompleteTextView)findViewById(R.id.to_station);
        toStation.setTypeface(AppUtils.getRegularTypeface(this));

        searchDate = (CleareableEditTextViewWithCalendar)findViewById(R.id.search_date);
        searchDate.setTypeface(AppUtils.getRegularTypeface(this));

        recentSearchList = (ListView) findViewById(R.id.recentSearchList);
        // The date field is only set through the picker or the clear icon, so long press is turned
        // off.
        searchDate.setLongClickable(false);

        watchStationField(fromStation);
        watchStationField(toStation);
        watchDateField(searchDate);

        showTrainsButton = (Button) findViewById(R.id.show_trains);
        showTrainsButton.setTypeface(AppUtils.getDefaultTypeface(this));

        removeAllLabel = (TextView) findViewById(R.id.remove_all);

        ImageView swapImageView = (ImageView)findViewById(R.id.iv_swap);
        swapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapStations();
            }
        });
    }

    /**
     * Swaps the two field texts and the two picked Stations. Focus is cleared before the texts
     * change.
     */
    private void swapStations() {
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        String fromStationText = fromStation.getText().toString();
        // The picked stations are read before the texts change, because the watchers reset them.
        Station pickedFrom = selectedFromStation;
        Station pickedTo = selectedToStation;
        fromStation.setText(toStation.getText().toString());
        toStation.setText(fromStationText);
        selectedFromStation = pickedTo;
        selectedToStation = pickedFrom;
    }

    /**
     * Installs a watcher that refreshes the clear icon and clears the cleared flag on each change.
     * After each change it also drops any picked Station that no longer fits its field.
     */
    private void watchStationField(final CleareableAutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autoCompleteTextView.updateClearIcon();
                if (autoCompleteTextView.cleared) {
                    autoCompleteTextView.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks both fields. An empty field resets its picked Station, and so
                // does the edited field's text once it no longer matches its picked Station's name.
                String fromText = fromStation.getText().toString();
                // Editing the destination never resets the origin pick unless the origin field is
                // empty, and the same holds the other way round. For example, deleting one
                // character from a picked origin name resets only selectedFromStation.
                if (StringUtils.isEmpty(fromText) || (autoCompleteTextView == fromStation
                        && selectedFromStation != null && !fromText.equals(selectedFromStation.getStationName())))
                    selectedFromStation = null;
                String toText = toStation.getText().toString();
                if (StringUtils.isEmpty(toText) || (autoCompleteTextView == toStation
                        && selectedToStation != null && !toText.equals(selectedToStation.getStationName())))
                    selectedToStation = null;
            }
        });
    }

    /**
     * Chooses which names to search with. When both picks have codes, their names are used. When
     * both fields hold text, each pick is used if present, otherwise the typed text is used. When
     * either field is empty, only a toast is shown.
     */
    public void showTrains(final View optionsMenuItemView) {
        // This local hides the field of the same name. An empty date field passes null, so the
        // search runs without a date.
        Date travelDate = null;
        if (StringUtils.isNotEmpty(searchDate.getText().toString()))
            travelDate = AppUtils.parseDate("E, dd MMM yy", searchDate.getText().toString());

        if (selectedFromStation != null && selectedFromStation.getStationCode() != null
                && selectedToStation != null && selectedToStation.getStationCode() != null) {
            searchTrains(selectedFromStation.getStationName(), selectedToStation.getStationName(), travelDate);
        } else if (fromStation.getText() != null && StringUtils.isNotEmpty(fromStation.getText().toString())
                && toStation.getText() != null && StringUtils.isNotEmpty(toStation.getText().toString())) {
            String fromStationString =
                    (selectedFromStation == null ? fromStation.getText().toString() : selectedFromStation
                            .getStationName());
            String toStationString =
                    (selectedToStation == null ? toStation.getText().toString() : selectedToStation
                            .getStationName());

            // When nothing was picked from the dropdown, the adapter's own selected station takes
            // over. Its name replaces the typed query and is written into the field.
            if (selectedFromStation == null && fromStationAdapter.getSelectedStation() != null) {
                fromStationString = fromStationAdapter.getSelectedStation().getStationName();
                selectedFromStation = fromStationAdapter.getSelectedStation();
                // The new text equals the new pick's name, so the watcher that this call fires
                // keeps selectedFromStation.
                fromStation.setText(fromStationString);
            }

            if (selectedToStation == null && toStationAdapter.getSelectedStation() != null) {
                toStationString = toStationAdapter.getSelectedStation().getStationName();
                selectedToStation = toStationAdapter.getSelectedStation();
                toStation.setText(toStationString);
            }
            searchTrains(fromStationString, toStationString, travelDate);
        } else {
            // Shown for 2750 ms when a field is empty.
            SuperToast.create(this, getString(R.string.empty_src_dest_error),
                          2750,
                          com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
    }

    /**
     * Validates the two queries, remembers them in fields, shows a cancelable progress dialog and
     * starts TrainSearchTask with station codes taken from the queries. The task's callback
     * continues the flow on the UI thread.
     */
    public void searchTrains(String originQuery, String destinationQuery,
            Date travelDate) {
        // The comparison ignores case, so "abc" and "ABC" count as the same station and no search
        // starts.
        if (originQuery.equalsIgnoreCase(destinationQuery)) {
            SuperToast.create(this,
                          getString(R.string.src_dst_same),
                          2750,
                          com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        } else if (AppUtils.isNetworkConnected(this, true)) {
            // The label reads the queries, as the Station fields can be null for typed text. Any
            // failure here is swallowed so tracking cannot stop the search.
            try {
                JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "search_trains", "from_to",originQuery + "_" + destinationQuery);
            } catch (Exception e) { }

            // These are stored because handleTrainResults and the route callbacks read the fields
            // after this method has returned.
            this.originQuery = originQuery;
            this.destinationQuery = destinationQuery;
            this.travelDate = travelDate;
            Date today = new Date();
            // A date in the past is dropped, so the search runs without a date. Today's date is
            // kept even though its midnight is before now.
            if (this.travelDate != null && this.travelDate.before(today) && !AppUtils.isToday(this.travelDate) ) {
                this.travelDate = null;
            }
            // Hide the keyboard.
            hideKeyboard();
            // No dialog or task is started once the activity is finishing.
            if (!isFinishing()) {
                progressDialog = ProgressDialog
                        .show(this,
                                getString(R.string.please_wait),
                                getString(R.string.loading_train),
                                true, true);

                // Both queries are reduced to codes, for example the text in brackets. The date is
                // sent in ddMMyy form.
                new TrainSearchTask(this,
                        extractStationCode(originQuery),
                        extractStationCode(destinationQuery),
                        AppUtils.formatDate(this.travelDate, "ddMMyy")) {
                    @Override
                    protected void onPostExecute(List<Train> result) {
                        handleTrainResults(result);
                    }

                    // A non-empty result is saved, tracked and opens the train list. An empty or
                    // null result opens the no-trains screen, unless both stations are currently
                    // picked, in which case routes are loaded by their city ids.
                    protected void handleTrainResults(
                            List<Train> trains) {
                        dismissProgress();
                        if (trains != null && trains.size() > 0) {
                            // Store the search in the recent searches
                            TrainStore
                                    .saveSearch(TrainBetweenActivity.this.originQuery, TrainBetweenActivity.this.destinationQuery,
                                            TrainBetweenActivity.this.travelDate);

                            TrackingEvents.trackTrainSearch(TrainBetweenActivity.this, stationDisplayName(TrainBetweenActivity.this.originQuery), stationDisplayName(TrainBetweenActivity.this.destinationQuery), extractStationCode(TrainBetweenActivity.this.originQuery), extractStationCode(TrainBetweenActivity.this.destinationQuery), TrainBetweenActivity.this.travelDate);
                            // Show an intent to display the train details
                            Intent intent = new Intent(
                                    TrainBetweenActivity.this,
                                    TrainListActivity.class);
                            // The cast only succeeds when the task delivers an ArrayList.
                            intent.putExtra("trains", (ArrayList<Train>) trains);
                            intent.putExtra("orgTxt", stationDisplayName(TrainBetweenActivity.this.originQuery));
                            intent.putExtra("dstTxt", stationDisplayName(TrainBetweenActivity.this.destinationQuery));

                            intent.putExtra("origStationSearchString", extractStationCode(TrainBetweenActivity.this.originQuery));
                            intent.putExtra("destStationSearchString", extractStationCode(TrainBetweenActivity.this.destinationQuery));

                            // The date extra is added only when a date was searched.
                            if (TrainBetweenActivity.this.travelDate != null) {
                                intent.putExtra("searchDate", AppUtils.formatDate(TrainBetweenActivity.this.travelDate, "E, dd MMM yy"));
                            }
                            startActivity(intent);
                        } else {
                            // The picks are read when the result arrives, not when the search
                            // started.
                            if (selectedFromStation == null || selectedToStation == null) {
                                showNoTrainsFound();
                            } else {
                                fetchRoutes(selectedFromStation.getCityId(), selectedToStation.getCityId());
                            }
                        }
                    }

                }.execute();
            }
        }
    }

    /**
     * Returns the text between the first "(" and the first ")". For example, "Foo (FJ)" gives
     * "FJ", and "Foo - All stations" gives "Foo-All". Any other input is returned trimmed. If ")"
     * comes before "(", as in "A)B(", substring throws and the exception is caught, so "A)B(" is
     * returned unchanged. A null input throws NullPointerException, which is not caught.
     */
    public static String extractStationCode(String stationName) {
        try {
            stationName = stationName.trim();
            if (stationName.contains("(") && stationName.contains(")")) {
                int start = stationName.indexOf("(");
                int end = stationName.indexOf(")");
                stationName = stationName.substring(start + 1, end);
            } else if (stationName.contains("- All stations")) {
                stationName = stationName.replace("- All stations", "").trim()
                        + "-All";
            }
        } catch (StringIndexOutOfBoundsException e) {
        }
        return stationName;
    }

    /**
     * Gives the name shown to the user. "Foo (FJ)" gives "Foo " with its trailing space, because
     * trimming happens before the cut. "Foo - All stations" gives "Foo". Any other text is
     * uppercased in the English locale, so "foo" gives "FOO". Names that contain brackets keep
     * their case.
     */
    public static String stationDisplayName(String stationName) {
        try {
            stationName = stationName.trim();
            if (stationName.contains("(")) {
                int index = stationName.indexOf("(");
                stationName = stationName.substring(0, index);
            } else if (stationName.contains("- All stations")) {
                stationName = stationName.replace("- All stations", "").trim();
            } else {
                stationName = stationName.toUpperCase(Locale.ENGLISH);
            }
        } catch (StringIndexOutOfBoundsException e) {
            stationName = "";
        }
        return stationName;
    }

    /**
     * When no view has focus, getCurrentFocus returns null, and the resulting exception is
     * swallowed, so the call does nothing.
     */
    private void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) { }
    }

    /**
     * Focuses the first empty station field and asks for the keyboard to show. When both fields
     * hold text, focus and keyboard mode are left unchanged.
     */
    private void requestInitialFocus() {
        if (getWindow() != null) {
            if (fromStation.getText() == null || (StringUtils.isEmpty(fromStation.getText().toString()))) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                fromStation.requestFocus();
           } else if (toStation.getText() == null || (StringUtils.isEmpty(toStation.getText().toString()))) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                toStation.requestFocus();
            }
        }
    }

    /**
     * Sends each picked Station's name, or the typed text when nothing was picked, to the
     * no-trains screen.
     */
    private void showNoTrainsFound() {
        Intent intent = new Intent(TrainBetweenActivity.this,
                NoTrainsFoundActivity.class);
        String fromStationName; String toStationName;
        if (selectedFromStation == null) {
            fromStationName = fromStation.getText().toString();
        } else {
            fromStationName = selectedFromStation.getStationName();
        }

        if (selectedToStation == null) {
            toStationName = toStation.getText().toString();
        } else {
            toStationName = selectedToStation.getStationName();
        }

        intent.putExtra("QUERIED_DEPART_STATION", fromStationName);
        intent.putExtra("QUERIED_ARRIVE_STATION", toStationName);
        startActivity(intent);
    }

    /**
     * Any failure to dismiss is ignored, and the field is nulled so that a second call does
     * nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) { }
            progressDialog = null;
        }
    }

    /**
     * Receives the routes that fetchRoutes requests and opens either the route list or the
     * no-trains screen.
     */
    private LoaderManager.LoaderCallbacks<A2BResponse> routeLoaderCallbacks = new LoaderManager.LoaderCallbacks<A2BResponse>() {

        @Override
        public void onLoadFinished(Loader<A2BResponse> loader, A2BResponse a2BRouteList) {
            handleRouteResponse(loader, a2BRouteList);
        }

        @Override
        public void onLoaderReset(Loader<A2BResponse> loader) {

        }

        @Override
        public Loader<A2BResponse> onCreateLoader(int id, Bundle args) {
            // Reads the ids under the same keys that fetchRoutes puts into the bundle.
            A2BRouteLoader a2BRouteLoader = new A2BRouteLoader(activityContext, args.getString("KEY_ORIGIN_ID"), args
                    .getString("KEY_DESTINATION_ID"));
            return a2BRouteLoader;
        }

        // Closes the progress dialog, then treats a null response, an exception flag or a null
        // route list as no result.
        public void handleRouteResponse(Loader<A2BResponse> loader, A2BResponse a2BResponse) {
            dismissProgress();
            if (a2BResponse == null || a2BResponse.isException() || a2BResponse.getA2bData().getRoutes() == null) {
                showNoTrainsFound();
            } else {
                List<Route> a2BRouteList = filterRoutes(a2BResponse.getA2bData().getRoutes());
                // filterRoutes already drops routes with exactly one sub-route. This check also
                // rules out a first route with no sub-routes, so the list opens only when the
                // first route has at least two.
                if (a2BRouteList.size() > 0 && a2BRouteList.get(0).getSubRoutes().size() > 1) {
                    // Show an intent to display the routes
                    Intent intent = new Intent(activityContext, A2BTrainListActivity.class);
                    intent.putExtra("a2bRouteList", (ArrayList<Route>) a2BRouteList);
                    // The labels come from the last search's queries, the same as on the train
                    // list path.
                    intent.putExtra("orgTxt", stationDisplayName(originQuery));
                    intent.putExtra("dstTxt", stationDisplayName(destinationQuery));
                    intent.putExtra("origStationSearchString", extractStationCode(originQuery));
                    intent.putExtra("destStationSearchString", extractStationCode(destinationQuery));

                    if (TrainBetweenActivity.this.travelDate != null) {
                        intent.putExtra("searchDate", AppUtils.formatDate(TrainBetweenActivity.this.travelDate, "E, dd MMM yy"));
                    }
                    startActivity(intent);
                } else {
                    showNoTrainsFound();
                }
            }

        }
    };

    /**
     * Looks up both bus station names off the UI thread and writes a station name into a field
     * only when the first match's name fits the input.
     */
    private final class BusStationResolveTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... stationSearchStrings) {
            return resolveStations(stationSearchStrings);
        }

        @Override
        protected void onPostExecute(String[] resultStationsString) {
            showResolvedStations(resultStationsString);
        }

        protected String[] resolveStations(
                String... stationSearchStrings) {
            // Slot 0 holds the origin and slot 1 the destination. A slot stays null when its
            // lookup has no fitting match, and showResolvedStations skips null slots.
            String[] resultStationsString = new String[2];
            String originStr = stationSearchStrings[0];
            String destinationStr = stationSearchStrings[1];
            // When either input is empty, neither lookup runs and both slots stay null.
            if (StringUtils.isNotEmpty(originStr)
                    && StringUtils.isNotEmpty(destinationStr)) {
                ArrayList<Station> originStations = stationService
                        .findStationsByName(originStr);
                // Check if the station name matches
                if (originStations != null
                        && originStations.size() > 0
                        && matchesStationName(originStr,
                        originStations.get(0).getStationName())) {
                    resultStationsString[0] = originStations.get(0)
                            .getStationName();
                }
                ArrayList<Station> destStations = stationService
                        .findStationsByName(destinationStr);
                if (destStations != null && destStations.size() > 0
                        && matchesStationName(destinationStr, destStations.get(0).getStationName())) {
                    resultStationsString[1] = destStations.get(0)
                            .getStationName();
                }
            }
            return resultStationsString;
        }

        /**
         * Each setText fires the station watcher. Any exception is swallowed, so a failed write
         * leaves the fields as they were.
         */
        protected void showResolvedStations(String[] station) {
            try {
                if (StringUtils.isNotEmpty(station[0])) {
                    fromStation.setText(station[0]);
                }
                if (StringUtils.isNotEmpty(station[1])) {
                    toStation.setText(station[1]);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Puts both ids into a bundle and restarts loader 1. A restart replaces any earlier route load
     * with the same id, and forceLoad starts the new one at once.
     */
    protected void fetchRoutes(String originCode, String destinationCode) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ORIGIN_ID", originCode);
        bundle.putString("KEY_DESTINATION_ID",
                destinationCode);
        getSupportLoaderManager().restartLoader(1,
                bundle, routeLoaderCallbacks).forceLoad();
    }

    /**
     * Keeps routes made only of train legs with more than one sub-route. The mode check runs only
     * when a route lists more than one mode, and then any mode other than "train" (ignoring case)
     * drops the route. For example, modes [train, bus] are dropped, and [train, train] with two
     * sub-routes are kept.
     */
    protected List<Route> filterRoutes(List<Route> routes) {
        List<Route> filteredList = new ArrayList<Route>();
        for (Route route : routes) {
            List<String> modes = route.getModes();
            boolean isTrain = true;
            if (modes.size() > 1) {
                for (String mode : modes) {
                    if (!mode.equalsIgnoreCase("train")) {
                        isTrain = false;
                        break;
                    }
                }
            }
            if (route.getSubRoutes().size() == 1) {
                isTrain = false;
            }
            if (isTrain) {
                filteredList.add(route);
            }
        }
        return filteredList;
    }

    /**
     * Cuts the candidate name before its first "-" and then before its first "(", dropping the
     * character just before each mark, then trims and compares ignoring case. For example, "Foo
     * (FJ)" has "(" at index 4, so the cut keeps "Foo", which matches "foo".
     */
    private boolean matchesStationName(String filterString, String matchString) {
        if (matchString.indexOf("-") >= 0) {
            int index = matchString.indexOf("-") - 1;
            matchString = matchString.substring(0, index);
        }

        if (matchString.indexOf("(") >= 0) {
            int index = matchString.indexOf("(") - 1;
            matchString = matchString.substring(0, index);
        }
        matchString = matchString.trim();
        return  (matchString.equalsIgnoreCase((filterString.trim())));
    }

    /**
     * Saves on every pause, so the texts are stored before another screen opens.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveSearchState();
    }

    /**
     * Writes both field texts and the date text. commit writes them synchronously before the
     * method returns.
     */
    private void saveSearchState() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("or", fromStation.getText().toString());
        editor.putString("des", toStation.getText().toString());
        editor.putString("search_date", searchDate.getText().toString());
        editor.commit();
    }

    /**
     * Shows the recent-search label with the current count, together with the remove-all label.
     */
    private void showRecentSearchHeader() {
        TextView recentSearchLabel = (TextView) findViewById(R.id.recent_search_lbl);
        recentSearchLabel.setTypeface(AppUtils.getRegularTypeface(this));
        recentSearchLabel.setText(String.format(getString(R.string.recent_searches_lbl),
                String.valueOf(recentSearches.size())));
        recentSearchLabel.setVisibility(View.VISIBLE);
        removeAllLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads on each resume, so a search saved just before the list screen opened appears on
     * return. An empty or null result leaves the adapter and headers as they were.
     */
    @Override
    protected void onResume() {
        // Runs on every resume, so a saved date that has since passed is cleared.
        restoreSearchDate();
        recentSearches = TrainStore.getRecentSearches();
        if (recentSearches != null && !recentSearches.isEmpty()) {
            showRecentSearchHeader();
            recentSearchAdapter.clear();
            for (int i = 0; i < recentSearches.size(); i++) {
                recentSearchAdapter.add(recentSearches.get(i));
            }
        }
        ((Activity) activityContext).runOnUiThread(new Runnable() {
            public void run() {
                recentSearchAdapter.notifyDataSetChanged();
            }
        });
        super.onResume();
    }

    /**
     * Asks for confirmation. Yes deletes each adapter row from the store by origin, destination
     * and date, then empties the adapter and hides both header labels. No does nothing.
     */
    public void deleteAll(View optionsMenuItemView) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert_red)
                .setTitle(R.string.clean_all_title)
                .setMessage(R.string.clean_all_question)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // The rows are read from the adapter before clear runs, because
                                // clear empties it.
                                for (int i = 0; i < recentSearchAdapter.getCount(); i++) {
                                    TrainBetween recentSearch = ((TrainBetween) recentSearchAdapter.getItem(i));
                                    removeRecentSearch(recentSearch.getOrgName(), recentSearch.getDstName(), recentSearch.getSearchDate());
                                }
                                recentSearchAdapter.clear();
                                recentSearchAdapter
                                        .notifyDataSetChanged();
                                TextView recentSearchLabel = (TextView) findViewById(R.id.recent_search_lbl);
                                recentSearchLabel.setVisibility(View.INVISIBLE);
                                removeAllLabel.setVisibility(View.INVISIBLE);
                            }
                        }).setNegativeButton(R.string.no, null)
                .show();
    }

    public void removeRecentSearch(String originStation,
            String destinationStation, Date searchDate) {
        TrainStore.deleteSearch(originStation, destinationStation, searchDate);
    }

    /**
     * Installs a touch handler on the date field. A touch in the clear zone empties the date.
     * Outside it, down and move events return false so the field still handles them, and an up
     * event opens the picker and consumes the touch.
     */
    private void setupDatePicker() {
        searchDate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                final CleareableEditTextViewWithCalendar myEditText = searchDate;
                // A touch on the clear icon at the right edge clears the date
                if (event.getX() > myEditText.getWidth() - myEditText.getPaddingRight()
                        - clearIcon.getIntrinsicWidth()) {
                    myEditText.setText("");
                    searchDate.updateDrawables();
                    // Set after setText, because the date watcher resets the flag when the text
                    // changes.
                    searchDate.cleared = true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            handled = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            handled = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            DatePickerDialogFragment frag = new DatePickerDialogFragment();
                            // With no date chosen, the picker opens on the next selectable day.
                            // Because all seven weekdays are in the list, the loop stops at once
                            // on today.
                            if (selectedYear == 0) {
                                Calendar nextSelectable = Calendar.getInstance();
                                while (!selectableDays.contains(nextSelectable.get(Calendar.DAY_OF_WEEK))) {
                                    nextSelectable.add(Calendar.DAY_OF_YEAR, 1);
                                }
                                selectedYear = nextSelectable.get(Calendar.YEAR);
                                selectedMonth = nextSelectable.get(Calendar.MONTH);
                                selectedDay = nextSelectable.get(Calendar.DAY_OF_MONTH);
                            }
                            Bundle args = new Bundle();
                            // getInstance keeps the current time of day, and only the year, month
                            // and day are replaced.
                            Calendar selectedCal = Calendar.getInstance();
                            selectedCal.set(Calendar.YEAR, selectedYear);
                            selectedCal.set(Calendar.MONTH, selectedMonth);
                            selectedCal.set(Calendar.DAY_OF_MONTH, selectedDay);
                            args.putSerializable(DatePickerDialogFragment.dateSelectedKey,
                                    selectedCal.getTime());
                            args.putIntegerArrayList(DatePickerDialogFragment.selectableKey,
                                    selectableDays);
                            frag.setArguments(args);
                            frag.show(getSupportFragmentManager(), "fragment_edit_name");
                            break;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * When both extras "busFrom" and "busTo" are present, logs the lead and starts
     * BusStationResolveTask. Any failure while reading the intent is ignored.
     */
    private void handleBusIntent() {
        try {
            // Handle the intent extras
            Intent intent = getIntent();
            String busFrom = intent.getStringExtra("busFrom");
            String busTo = intent.getStringExtra("busTo");
            if (StringUtils.isNotEmpty(busFrom) && StringUtils.isNotEmpty(busTo)) {
                try {
                    JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "lead_from_bus_app", "from_to", busFrom + "_" + busTo);
                } catch (Exception e) { }
                // Resolve the stations and check if the first matches the given inputs
                BusStationResolveTask busStationResolveTask = new BusStationResolveTask();
                busStationResolveTask.execute(busFrom, busTo);
            }
        } catch (Exception e) { }
    }

    /**
     * Stores the chosen date's parts for the next picker opening and writes the date text in the
     * form that restoreSearchDate parses. A null date changes nothing.
     */
    @Override
    public void onDateSelected(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);
            // selectedMonth is zero-based, so 1 is added to give the month number that dd-MM-yyyy
            // expects.
            Date formattedDate = AppUtils.parseDate("dd-MM-yyyy", selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear +  " ");
            searchDate.setText(AppUtils.formatDate(formattedDate, "E, dd MMM yy"));
        }

    }
}
