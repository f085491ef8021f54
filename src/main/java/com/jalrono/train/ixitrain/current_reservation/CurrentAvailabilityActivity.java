/*
 * Lets the user pick or type a station, loads the current seat availability of trains at that
 * station through a loader, and lists the results in string order of departure time. A search runs
 * from a dropdown pick or from a button, and performSearch takes the station code from between the
 * parentheses of a station name and passes it to the loader in a bundle. When the loader finishes,
 * showResults refills the models list that the adapter also holds. Tapping a row fetches that
 * train in the background and opens the train options screen, unless the activity has been
 * destroyed by then.
 */
package com.jalrono.train.ixitrain.current_reservation;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.current_reservation.adapter.CurrentAvailabilityAdapter;
import com.jalrono.train.ixitrain.current_reservation.availability.CurrentAvailabilityLoader;
import com.jalrono.train.ixitrain.current_reservation.model.CurrentAvailabilityModel;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.TrainOptionsActivity;
import com.jalrono.train.ixitrain.ui.StationSuggestionAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CurrentAvailabilityActivity extends BaseAppCompatActivity {

    private static final String TAG = CurrentAvailabilityActivity.class.getSimpleName();

    /**
     * Only one loader id is used, so each new search restarts and replaces the previous load.
     */
    private final int loaderId = 1;
    /**
     * Bundle key that carries the station code from performSearch to onCreateLoader.
     */
    private final String keyStationCode = "KEY_STATION_CODE";
    /**
     * Key under which the loaded list is saved and restored across recreation.
     */
    private final String keyModels = "KEY_CURRENT_AVAILABILITY_MODELS";
    private LinearLayout listContainer;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView noAvailabilityText;
    private CurrentAvailabilityAdapter adapter;
    /**
     * The adapter holds this same list, so results are copied into it in place rather than
     * assigned as a new list.
     */
    private ArrayList<CurrentAvailabilityModel> models;
    private CleareableAutoCompleteTextView stationInput;
    private StationSuggestionAdapter stationAdapter;
    /**
     * Set when a dropdown suggestion is picked; the text watcher clears it once the field text no
     * longer matches that station's name.
     */
    private Station selectedStation;
    private String stationCode;
    private final Context context = this;
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy so that a train fetch finishing late does not start a new screen.
     */
    private boolean destroyed;
    private TextView naLabel;
    private TextView neLabel;
    private TextView naDescription;
    private TextView neDescription;

    private LoaderManager.LoaderCallbacks<ArrayList<CurrentAvailabilityModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<CurrentAvailabilityModel>>() {

        @Override
        public Loader<ArrayList<CurrentAvailabilityModel>> onCreateLoader(int id, Bundle args) {
            // args is the bundle built in performSearch, which always holds the station code under
            // keyStationCode.
            return new CurrentAvailabilityLoader(CurrentAvailabilityActivity.this, args.getString(keyStationCode));
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<CurrentAvailabilityModel>> loader, ArrayList<CurrentAvailabilityModel> data) {
            showResults(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<CurrentAvailabilityModel>> arrayListLoader) {

        }

        // A null result shows the no-availability message and an empty list shows the
        // network-failure message; in both cases the list stays hidden, as performSearch left it.
        // Any other result is sorted and shown.
        public void showResults(Loader<ArrayList<CurrentAvailabilityModel>> loader, ArrayList<CurrentAvailabilityModel> results) {
            progressBar.setVisibility(View.GONE);
            if (results == null) {
                noAvailabilityText.setText(getResources().getString(R.string.no_current_availabilty));
                noAvailabilityText.setVisibility(View.VISIBLE);
            } else if (results.size() == 0) {
                noAvailabilityText.setText(getResources().getString(R.string.current_availability_network_failure));
                noAvailabilityText.setVisibility(View.VISIBLE);
            } else if (results.size() > 0) {
                noAvailabilityText.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                // Clearing and refilling keeps the adapter's list reference valid, and
                // notifyDataSetChanged then redraws the rows.
                models.clear();
                models.addAll(results);
                Collections.sort(models, new Comparator<CurrentAvailabilityModel>() {
                    @Override
                    public int compare(CurrentAvailabilityModel first, CurrentAvailabilityModel second) {
                        return compareDepartures(first, second);
                    }

                    public int compareDepartures(CurrentAvailabilityModel first, CurrentAvailabilityModel second) {
                        // This is a plain string comparison, so times such as "22:05", "07:40" and
                        // "09:15" sort to 07:40, 09:15, 22:05.
                        return first.getDepartureTime().compareTo(second.getDepartureTime());
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_availability);
        getSupportActionBar().setTitle(getString(R.string.current_reservation_text));

        // initViews must run first because setupStationInput uses the stationInput field that it
        // looks up.
        initViews();
        setupStationInput();

        // Restores the list written by onSaveInstanceState, so no new load is needed after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(keyModels)) {
            //noinspection unchecked
            models = (ArrayList<CurrentAvailabilityModel>) savedInstanceState.getSerializable(keyModels);
            listContainer.setVisibility(View.VISIBLE);
            stationInput.clearFocus();
        } else {
            // The capacity of 15 only sizes the list at the start; it does not limit how many
            // results it can hold.
            models = new ArrayList<>(15);
        }

        // The adapter must be built after models is assigned, because it keeps whichever list it
        // receives here.
        adapter = new CurrentAvailabilityAdapter(this, models);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isNetworkConnected(CurrentAvailabilityActivity.this, true)) {
                    final String trainNumber = ((CurrentAvailabilityModel) listView.getItemAtPosition(position)).getTrainNumber();

                    // The dialog is indeterminate and cancelable; it is kept in a field so
                    // onTrainFetched and onDestroy can dismiss it.
                    progressDialog = ProgressDialog.show(CurrentAvailabilityActivity.this, getString(R.string.please_wait), getString(R.string.searching_train), true, true);
                    new TrainTask(CurrentAvailabilityActivity.this,trainNumber){
                        @Override
                        protected void onPostExecute(Object o) {
                            onTrainFetched((Train) o);
                        }

                        // Dismisses and clears the dialog first, then opens train options only for
                        // a non-null train while the activity is still alive. A null train just
                        // closes the dialog.
                        protected void onTrainFetched(Train train) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            if (train != null && !destroyed) {
                                Intent intent = new Intent(CurrentAvailabilityActivity.this, TrainOptionsActivity.class);
                                // The intent carries this screen's name, an action string and the
                                // fetched Train object.
                                intent.putExtra("KEY_LAUNCH_PAGE", CurrentAvailabilityActivity.class.getSimpleName());
                                intent.setAction("com.jalrono.train.ixitrain.trainoptions.ACTION_WITH_TRAIN_OBJECT");
                                intent.putExtra("KEY_TRAIN", train);
                                startActivity(intent);
                            }
                        }
                    }.execute();
                    // The event is sent as soon as the fetch starts, not when it completes.
                    JalronoTracker.getInstance().sendEvent(context, TAG, "click_on_train_result_in_current_availabilty", "train_number", trainNumber);
                } else {
                    FeedbackUtils.showNoConnectionMessage(CurrentAvailabilityActivity.this);
                }
            }
        });

        AdBannerLoader.load(getSupportFragmentManager(),R.id.fl_ad_container, BannerAdSize.BANNER);
    }


    /**
     * Looks up every view this screen uses and applies the label typeface to the legend texts.
     */
    private void initViews() {
        listContainer = (LinearLayout) findViewById(R.id.ll_list_container);
        listView = (ListView) findViewById(R.id.lv_current_availability);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noAvailabilityText = (TextView) findViewById(R.id.tv_no_availability);
        stationInput = (CleareableAutoCompleteTextView) findViewById(R.id.station_name_or_code);
        naLabel = (TextView) findViewById(R.id.tv_na);
        neLabel = (TextView) findViewById(R.id.tv_ne);
        naDescription = (TextView) findViewById(R.id.tv_na_description);
        neDescription = (TextView) findViewById(R.id.tv_ne_description);
        naDescription.setTypeface(FontUtils.getLabelTypeface());
        neDescription.setTypeface(FontUtils.getLabelTypeface());
        naLabel.setTypeface(FontUtils.getLabelTypeface());
        neLabel.setTypeface(FontUtils.getLabelTypeface());
    }

    private void setupStationInput() {
        stationAdapter = new StationSuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, AppUtils.getRegularTypeface(this));
        stationInput.setAdapter(stationAdapter);
        stationAdapter.notifyDataSetChanged();

        // Picking a suggestion stores that station and searches at once, then hides the keyboard
        // and removes focus so the dropdown closes.
        stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedStation = (Station) parent.getAdapter().getItem(position);
                performSearch();
                FeedbackUtils.hideKeyboard(CurrentAvailabilityActivity.this);
                stationInput.clearFocus();
            }
        });

        attachStationTextWatcher(stationInput);
    }

    /**
     * Takes a View so it can serve as a click handler from the layout.
     */
    public void searchTrainsForStations(View view) {
        performSearch();
        FeedbackUtils.hideKeyboard(this);
    }

    // Station names are of the form "Name (CODE)"
    private void performSearch() {

        // The station code comes from one of three sources. If no suggestion was picked, it comes
        // from the adapter's own selected station when there is text, or from typed text that
        // holds "(" before ")". If a suggestion was picked, it comes from that station's name. For
        // example, "New Delhi (NDLS)" gives stationCode "NDLS" and origin "New Delhi ".
        if (AppUtils.isNetworkConnected(this, true)) {
            // Reset on each attempt so a failed parse cannot reuse the previous search's code.
            stationCode = "";
            String origin;
            String checkedName;

            if (selectedStation == null) {
                String stationName = stationInput.getText().toString();
                String tempStation = stationInput.getText().toString().trim();
                // Text that is only digits or has special characters is rejected before any
                // parsing.
                if (StringUtils.isNumeric(tempStation) || StringUtils.hasSpecialCharacters(tempStation)) {
                    AppUtils.showErrorBanner(context, getString(R.string.please_valid_station), 3, R.color.red);
                    return;
                } else if (StringUtils.isNotEmpty(tempStation) && stationAdapter.getSelectedStation() != null) {
                    checkedName = stationAdapter.getSelectedStation().getStationName();
                    stationCode = checkedName.substring(checkedName.indexOf("(") + 1, checkedName.indexOf(")"));
                    // The field text is replaced with the adapter station's full name.
                    stationInput.setText(checkedName);
                    stationInput.clearFocus();

                    origin = checkedName.substring(0, checkedName.indexOf("("));
                } else if(stationName.contains("(") && stationName.contains(")") && stationName.indexOf("(") < stationName.indexOf(")")){
                    stationCode = stationName.substring(stationName.indexOf("(") + 1, stationName.indexOf(")"));
                    checkedName = stationCode;
                    // The origin is cut from the trimmed text, so leading spaces typed before the
                    // name are dropped.
                    origin = tempStation.substring(0, tempStation.indexOf("("));
                }else{
                    AppUtils.showErrorBanner(context, getString(R.string.please_valid_station), 3, R.color.red);
                    return;
                }
            } else {
                // A picked suggestion takes precedence over whatever text is in the field.
                stationCode = selectedStation.getStationName();
                stationCode = stationCode.substring(stationCode.indexOf("(") + 1, stationCode.indexOf(")"));
                checkedName = stationCode;
                origin = selectedStation.getStationName().substring(0, selectedStation.getStationName().indexOf("("));
            }

            // An empty code is rejected; for example, "Delhi ()" parses to "" and shows the error
            // banner.
            if (StringUtils.isEmpty(checkedName)) {
                AppUtils.showErrorBanner(context, getString(R.string.please_valid_station), 3, R.color.red);
                return;
            }

            // A code made only of spaces is rejected in the same way.
            if (StringUtils.isEmpty(checkedName.trim())) {
                AppUtils.showErrorBanner(context, getString(R.string.please_valid_station), 3, R.color.red);
                return;
            }

            // Hides the old results and any message, and shows the progress bar until showResults
            // hides it.
            listContainer.setVisibility(View.GONE);
            noAvailabilityText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString(keyStationCode, stationCode);
            // restartLoader drops any load running under the same id, so only the latest search
            // reaches showResults; forceLoad starts loading right away.
            getLoaderManager().restartLoader(loaderId, bundle, loaderCallbacks).forceLoad();
            JalronoTracker.getInstance().sendEvent(context, TAG,
                    "click_search_current_availability", "station_city", stationCode + "_" + origin);
        } else {
            FeedbackUtils.showNoConnectionMessage(CurrentAvailabilityActivity.this);
        }
    }

    private void attachStationTextWatcher(final CleareableAutoCompleteTextView stationField) {
        stationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the clear icon on every change and resets the widget's cleared flag.
                stationField.updateClearIcon();
                if (stationField.cleared) {
                    stationField.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, or changing it away from the picked station's name, drops the
                // picked station, so the next search parses the typed text again.
                if (StringUtils.isEmpty(stationInput.getText().toString())
                        || (selectedStation != null && !stationInput.getText().toString().equals(selectedStation.getStationName()))) {
                    selectedStation = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed so that a pending train fetch sees it and skips
        // launching the next screen.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An empty list is saved too, and on restore it still makes the list container visible.
        outState.putSerializable(keyModels, models);
        super.onSaveInstanceState(outState);
    }
}
