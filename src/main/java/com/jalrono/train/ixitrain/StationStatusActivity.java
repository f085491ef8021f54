/*
 * Lets the user pick a source station, and optionally a destination, and shows the trains
 * currently due at that station. A search starts from a suggestion pick, the refresh action view,
 * clearing the destination, or on launch when the source field is prefilled from the intent or
 * from saved preferences. searchStatus checks the inputs and saves them, then, depending on a
 * config flag, either opens a web view for the station or runs StationStatusTask, whose result
 * fills the live-train list. When the source is empty and fine location permission is already
 * granted, the device location drives a loader that fills in the nearest station. sourceStation,
 * destinationStation, lastStationCode, progressDialog and the refresh spinner are shared by these
 * paths, and the share item appears only when the source is set and the list holds trains.
 */
package com.jalrono.train.ixitrain;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.LocationHelper;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.share.ScreenShareHelper;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.jalrono.train.ixitrain.controller.TrainDataController;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.loader.NearbyStationLoader;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.TrainData;
import com.jalrono.train.ixitrain.model.TrainStationStatus;
import com.jalrono.train.ixitrain.TrainOptionsActivity;
import com.jalrono.train.ixitrain.ui.LiveTrainListAdapter;
import com.jalrono.train.ixitrain.ui.StationSuggestionAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.train.ixitrain.util.ScreenTracker;
import com.jalrono.train.ixitrain.util.TrainLaunchUtils;
import com.jalrono.train.ixitrain.util.TrainShareHelper;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;

public class StationStatusActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

    final public static String TAG = StationStatusActivity.class.getSimpleName();
    /**
     * Kept so inner classes can reach the activity as a Context for banners and keyboard calls,
     * and cast it back to Activity for runOnUiThread.
     */
    private final Context context = this;
    private ProgressDialog progressDialog;
    /**
     * Station code shown in the web view title and sent as its station extra; written by
     * searchStatus on the web view path and by showTrainStatus after each task result, from either
     * the picked station's code or the text between the first parentheses of the typed source.
     */
    private String lastStationCode = "";
    /**
     * Station picked from the source suggestions or found from the device location; null while the
     * user has only typed text, and reset to null by the source watcher when the field is emptied,
     * so searchStatus then falls back to the raw text.
     */
    private Station sourceStation;
    /**
     * Picked destination, or null; when null the trimmed destination text is used as the
     * destination name instead, and it is reset to null when the destination field is emptied.
     */
    private Station destinationStation;
    private CleareableAutoCompleteTextView sourceStationInput;
    private CleareableAutoCompleteTextView destinationStationInput;
    private TextView wrongStationCodeMessage;
    /**
     * Destination name from the last searchStatus call, passed as the second task argument and
     * compared case-insensitively with the source name.
     */
    private String destinationName = "";
    private StationSuggestionAdapter sourceStationAdapter;
    private StationSuggestionAdapter destinationStationAdapter;
    private ListView listView;
    private TextView appropriateTrainsLabel;
    private LiveTrainListAdapter liveTrainsAdapter;
    private LinearLayout mainLayout;
    /**
     * Backing list handed to liveTrainsAdapter; rows are replaced through the adapter's clear and
     * addAll in showTrainStatus.
     */
    private ArrayList<TrainData> trainDataList;

    /**
     * Custom action view of the refresh menu item; its imageView spins while a search runs, and
     * the exits of searchStatus and showTrainStatus clear that animation.
     */
    private View refreshView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stationstatus);
        View socialButtons = getLayoutInflater().inflate(R.layout.socialstation, null);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        listView = (ListView)findViewById(R.id.listView);
        // The social buttons row is added as a list header before setAdapter, so it sits at list
        // position 0 and onItemClick subtracts one to map a position to an adapter row.
        listView.addHeaderView(socialButtons);
        // initViews runs before the intent or saved text is set, so the watchers it attaches
        // already see that text.
        initViews();
        ScreenTracker.trackScreen(StationStatusActivity.class.getSimpleName());

        // Inflated once in onCreate so its imageView exists for searchStatus even before the
        // options menu is built; the menu reuses this same view.
        refreshView = LayoutInflater.from(this).inflate(R.layout.action_refresh, null);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStatus();
            }
        });

        sourceStationAdapter = new StationSuggestionAdapter(this,android.R.layout.simple_dropdown_item_1line, AppUtils.getRegularTypeface(this));
        sourceStationInput.setAdapter(sourceStationAdapter);
        sourceStationAdapter.notifyDataSetChanged();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.live_station_status));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With this action the source and destination come from intent extras; otherwise the last
        // searched stations are restored from preferences. Either way the text is set before the
        // auto-search below.
        if ("KEY_ACTION_LOAD_BY_FROM_TO_STATIONS".equalsIgnoreCase(getIntent().getAction())) {
            sourceStationInput.setText(getIntent().getStringExtra("KEY_SOURCE_STATION"));
            String destinationStation = getIntent().getStringExtra("KEY_DESTINATION_STATION");
            if (StringUtils.isNotEmpty(destinationStation)) {
                destinationStationInput.setText(destinationStation);
            }
        } else {
            restoreSavedStations();
        }

        // The adapter must exist before the first search and before onPrepareOptionsMenu, which
        // calls liveTrainsAdapter.isEmpty.
        trainDataList = new ArrayList<TrainData>();
        liveTrainsAdapter = new LiveTrainListAdapter(StationStatusActivity.this,R.layout.live_train_list_row,trainDataList, AppUtils.getRegularTypeface(this), AppUtils.getLightTypeface(this));
        listView.setAdapter(liveTrainsAdapter);

        sourceStationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A picked suggestion becomes sourceStation, so searchStatus uses its name instead
                // of the typed text; the menu is rebuilt so share visibility is recomputed.
                sourceStation = (Station)parent.getAdapter().getItem(position);
                searchStatus();
                FeedbackUtils.hideKeyboard(context, sourceStationInput.getWindowToken());
                invalidateOptionsMenu();
            }
        });


        destinationStationAdapter = new StationSuggestionAdapter(this,android.R.layout.simple_dropdown_item_1line, AppUtils.getRegularTypeface(this));
        destinationStationInput.setAdapter(destinationStationAdapter);

        destinationStationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Picking a destination searches again at once, with the picked station's name as
                // the destination filter.
                destinationStation = (Station)parent.getAdapter().getItem(position);
                searchStatus();
                FeedbackUtils.hideKeyboard(context,destinationStationInput.getWindowToken());

            }
        });

        listView.setOnItemClickListener(this);
        // The auto-search runs only when the source field was prefilled, from the intent or from
        // saved preferences.
        if(StringUtils.isNotEmpty(sourceStationInput.getText().toString())){
            searchStatus();
        }
        // requestLocation and focusSourceIfEmpty both act only on an empty source, so neither
        // interferes when a station was already filled in above.
        requestLocation();
        focusSourceIfEmpty();
        AdBannerLoader.load(getSupportFragmentManager(),R.id.fl_ad_container,BannerAdSize.BANNER);
    }

    /**
     * Starts the spinner and searches again only when a network is available; otherwise only the
     * no-internet message is shown. searchStatus stops the spinner on each of its own early exits.
     */
    private void refreshStatus(){
        if(AppUtils.isNetworkConnected(this, true)) {
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.anim_action_refresh);
            View imageView = refreshView.findViewById(R.id.imageView);
            imageView.startAnimation(rotation);
            searchStatus();
        }
        else{
            FeedbackUtils.showNoInternetMessage(this);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item uses refreshView as its action view, so taps go to the listener set in
        // onCreate rather than to onOptionsItemSelected.
        menu.add(0, 100, 100, "Refresh")
                .setActionView(refreshView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The disclaimer item, id 103, exists only when native booking is enabled;
        // onOptionsItemSelected shows the disclaimer for it.
        if (MyPNRLibUtils.isTrainNativeBookingEnabled()) {
            menu.add(0, 103, 103, getString(R.string.non_book_features_disclaimer_menu))
                    .setIcon(R.drawable.ic_train_info_disclaimer)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // The share item has id 3 and starts hidden; invalidateOptionsMenu rebuilds the menu
        // through this method, and onPrepareOptionsMenu then shows it only when there are trains
        // to share.
        final MenuItem shareMenu =
                menu.add(0, 3, 101, getString(R.string.share));

        shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareMenu.setVisible(false);
        shareMenu.setActionView(R.layout.layout_train_toolbar_share_icon);
        // An item with an action view does not deliver clicks to onOptionsItemSelected by itself,
        // so the click is routed there by hand.
        shareMenu.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(shareMenu);

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 103) {
            AppUtils.showDisclaimer(this);
        }

        // Both names are read when the item is chosen and captured as final, so the share message
        // uses the text as it stood at that moment even though the link arrives later.
        final String srcStnName = sourceStationInput.getText().toString();
        final String destStnName = destinationStationInput.getText().toString();
        if (item.getItemId() == 3) {
            // The share link is fetched asynchronously; on success a screenshot of mainLayout is
            // shared with a message naming the source, and also the destination when one was
            // typed, and on failure the exception message is shown in a Snackbar.
            TrainShareHelper.getStationStatusShareLink(this, srcStnName, destStnName, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    shareResult((TaskResult) data);
                }

                public void shareResult(TaskResult<String, ResultException> result) {
                    if (result.hasResult()) {
                        if (StringUtils.isNotEmpty(destStnName)) {
                            ScreenShareHelper.newInstance(StationStatusActivity.this)
                                    .shareScreen(mainLayout, getString(R.string.share_station_status),
                                            getString(R.string.station_status_dep_arv_share_msg, srcStnName,
                                                    destStnName, result.getResult()));
                        } else {
                            ScreenShareHelper.newInstance(StationStatusActivity.this)
                                    .shareScreen(mainLayout, getString(R.string.share_station_status),
                                            getString(R.string.station_status_share_msg, srcStnName, result.getResult()));
                        }
                    } else if (result.hasException()) {
                        Snackbar.make(mainLayout, result.getException().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
        // Every item, the disclaimer and share included, still falls through to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Share becomes visible only with source text present and at least one train in the list;
        // otherwise it keeps the hidden state set in onCreateOptionsMenu.
        if (StringUtils.isNotEmpty(sourceStationInput.getText().toString()) && !liveTrainsAdapter.isEmpty()) {
            MenuItem shareMenuItem = menu.findItem(3);
            shareMenuItem.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    private void searchStatus() {
        // Without a network only the no-internet message is shown; with one, an invalid source, an
        // empty or blank name, or a source equal to the destination each show an error and stop
        // the spinner without searching.
        if(AppUtils.isNetworkConnected(this,true)) {
            // Any earlier wrong-code message is hidden before a new search.
            hideWrongStationMessage();
            String stationName = "";
            String stationCode = null;
            // With no picked station, the typed text serves as both name and code; text failing
            // the invalid or malformed checks stops the search here.
            if (sourceStation == null) {
                stationName = sourceStationInput.getText().toString();
                stationCode = sourceStationInput.getText().toString().trim();
                if (StringUtils.isInvalid(stationName) || StringUtils.isMalformed(stationName)) {
                    AppUtils.showErrorBanner(context, getString(R.string.err_invalid_source),
                            3, R.color.red);
                    View imageView = refreshView.findViewById(R.id.imageView);
                    imageView.clearAnimation();
                    return;
                }
                else if(StringUtils.isNotEmpty(stationCode) && null!=sourceStationAdapter.getSelectedStation()){
                    stationName = sourceStationAdapter.getSelectedStation().getStationName();
                    sourceStationInput.setText(stationName);
                }
            }
            else{
                // A picked station supplies the name, and the code is left empty because
                // sourceStation carries it.
                stationName = sourceStation.getStationName();
                stationCode ="";
            }
            if (destinationStation != null) {
                destinationName = destinationStation.getStationName();
            } else {
                destinationName = destinationStationInput.getText().toString().trim();
            }

            // The blank check follows the empty check: a name of three spaces passes the first and
            // fails the second.
            if (StringUtils.isEmpty(stationName)) {
                AppUtils.showErrorBanner(context, getString(R.string.err_invalid_source),
                        3, R.color.red);
                View imageView = refreshView.findViewById(R.id.imageView);
                imageView.clearAnimation();
            } else if (StringUtils.isEmpty(stationName.trim())) {
                AppUtils.showErrorBanner(context, getString(R.string.err_invalid_source),
                        3, R.color.red);
                View imageView = refreshView.findViewById(R.id.imageView);
                imageView.clearAnimation();

            } else if (StringUtils.isNotEmpty(stationName) && stationName.equalsIgnoreCase(destinationName)) {
                SuperToast.create(StationStatusActivity.this,getString(R.string.err_same_source_dest),2750
                        , Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                View imageView = refreshView.findViewById(R.id.imageView);
                imageView.clearAnimation();
            } else {
                // The dialog is indeterminate and can be cancelled by the user.
                progressDialog = ProgressDialog.show(StationStatusActivity.this, getString(R.string.please_wait), getString(R.string.searching_train), true, true);
                StationStatusTask stationStatusTask = new StationStatusTask();
                // Any exception from the tracking call is ignored, so tracking can never stop the
                // search.
                try {
                    JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                            getClass().getSimpleName(), "click_search_trains_station", "station_city", sourceStation.getStationCode() + "_" + sourceStation.getCityName());
                } catch (Exception e) {
                }
                // Inputs are saved before either branch, so restoreSavedStations brings back this
                // search on the next launch.
                saveStations();
                // The flag defaults to true, so the web view path is taken unless the config turns
                // it off; only when it is false does the in-app task run.
                if(!AppConfig.getBoolean("activateNTESStationStatusWebViewV2", true)) {
                    // The task receives the source name and the destination name, which may be
                    // empty.
                    stationStatusTask.execute(stationName, destinationName);
                    // falls back to the typed source text when no station was picked
                    String cityName = stationCode;
                    String sourceStationCode = null;
                    String finalDestination = null;
                    String finalDestinationCode = null;
                    // Picked stations give city and code for tracking; otherwise the codes stay
                    // null and the typed text is used.
                    if (sourceStation != null) {
                        cityName = sourceStation.getCityName();
                        sourceStationCode = sourceStation.getStationCode();
                    }
                    if (destinationStation != null) {
                        finalDestination = destinationStation.getCityName();
                        finalDestinationCode = destinationStation.getStationCode();
                    } else {
                        finalDestination = destinationName;
                    }
                    TrainLaunchUtils.trackStationSearch(this, cityName, finalDestination, sourceStationCode, finalDestinationCode, DateFormatter.getCurrentDate());
                    // The cancel listener is attached after execute, so cancelling the dialog
                    // cancels the task that is already running.
                    progressDialog.setOnCancelListener(new TaskCancelListener(stationStatusTask));
                }
                else{
                    // No task runs on this path, so the dialog and spinner are cleared here.
                    progressDialog.dismiss();
                    progressDialog = null;
                    refreshView.findViewById(R.id.imageView).clearAnimation();
                    // The code is resolved the same way showTrainStatus resolves it.
                    lastStationCode = sourceStation != null ? sourceStation.getStationCode() : sourceStationInput.getText().toString();
                    if (sourceStation == null && lastStationCode.contains("(") && lastStationCode.contains(")")) {
                        lastStationCode = lastStationCode.substring(lastStationCode.indexOf("(") + 1, lastStationCode.indexOf(")"));
                    }
                    openWebView(stationName);
                }
                }

        }
        else {
            FeedbackUtils.showNoInternetMessage(this);
            View imageView = refreshView.findViewById(R.id.imageView);
            imageView.clearAnimation();
        }
    }

    /**
     * stationName receives searchStatus's stationName value. lastStationCode is set by
     * searchStatus just before this call.
     */
    private void openWebView(String stationName) {
        // The title is code, dash, name, for example XY - Abc; the URL comes from config with a
        // built-in default, and the station code is passed separately as its own extra.
        Intent intent = new Intent(getApplicationContext(), GenericWebViewActivity.class);
        intent.putExtra("KEY_TITLE", lastStationCode + " - " + stationName);
        intent.putExtra("KEY_SUBTITLE", getString(R.string.live_station_status));
        intent.putExtra("KEY_URL", AppConfig.getString("NTES_TRAIN_STATUS_URL", "http://enquiry.indianrail.gov.in/mntes"));
        intent.putExtra("KEY_TYPE", "station");
        intent.putExtra("KEY_STATION_CODE", lastStationCode);
        startActivity(intent);
    }

    private void hideWrongStationMessage() {
        wrongStationCodeMessage.setVisibility(View.GONE);
    }

    private void restoreSavedStations() {
        // getPreferences is private to this activity, so only this screen reads and writes the
        // station and to_station keys that saveStations also uses.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        sourceStationInput.setText(sharedPreferences.getString("station", ""));
        // The destination is set only when one was saved, so an empty saved value leaves the field
        // untouched.
        if(StringUtils.isNotEmpty(sharedPreferences.getString("to_station", ""))){
            destinationStationInput.setText(sharedPreferences.getString("to_station", ""));
        }
    }

    private void focusSourceIfEmpty() {
        // On an empty source the keyboard is shown and the source field focused;
        // SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it.
        if (sourceStationInput.getText() == null || StringUtils.isEmpty(sourceStationInput.getText().toString())) {
            if (getWindow() != null) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                sourceStationInput.requestFocus();
            }
        }
    }

    private void saveStations() {
        SharedPreferences.Editor sharedPreferencesEditor = getPreferences(MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("station", sourceStationInput.getText().toString());
        sharedPreferencesEditor.putString("to_station", destinationStationInput.getText().toString());
        // commit writes synchronously on the calling thread, so the values are stored before the
        // search continues.
        sharedPreferencesEditor.commit();
    }

    private void initViews() {
        // The views are looked up after setContentView in onCreate; both watchers are attached
        // here so later setText calls already pass through them.
        sourceStationInput = (CleareableAutoCompleteTextView) findViewById(R.id.station_name_or_code);
        destinationStationInput = (CleareableAutoCompleteTextView) findViewById(R.id.to_station_name_or_code);
        wrongStationCodeMessage = (TextView) findViewById(R.id.wrong_staion_code_messg);
        appropriateTrainsLabel = (TextView) findViewById(R.id.appropriate_train_lbl);

        addSourceWatcher(sourceStationInput);
        addDestinationWatcher(destinationStationInput);
    }


    @Override
    public void onPause() {
        super.onPause();
    }



    private void addSourceWatcher(final CleareableAutoCompleteTextView input) {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
                // The clear icon is refreshed on every edit, and the input's cleared flag is reset
                // once the text changes again.
                input.updateClearIcon();
                if (input.cleared) {
                    input.cleared = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Emptying the source drops the picked station, so the next search reads the typed
                // text, and rebuilds the menu so share is hidden again.
                if ( StringUtils.isEmpty(sourceStationInput.getText().toString())) {
                    sourceStation = null;
                    invalidateOptionsMenu();
                }

            }
        };
        input.addTextChangedListener(textWatcher);
    }

    private void addDestinationWatcher(final CleareableAutoCompleteTextView input) {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                input.updateClearIcon();
                if (input.cleared) {
                    input.cleared = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Emptying the destination drops the picked destination; unlike the source
                // watcher, this one does not rebuild the menu.
                if ( StringUtils.isEmpty(destinationStationInput.getText().toString())) {
                    destinationStation = null;
                }

            }
        };
        input.addTextChangedListener(textWatcher);

        // Tapping clear on the destination searches again with an empty destination, so the list
        // is fetched for the source alone.
        input.setClearAutoCompleteCallback(new CleareableAutoCompleteTextView.ClearCallback() {
            @Override
            public void onClear() {
                searchStatus();
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the social header and opens nothing; other positions are shifted down by
        // one to index the adapter, so position 1 opens the first train.
        if (position != 0){
            TrainData trainData = liveTrainsAdapter.getItem(position - 1);
            try {
                JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                        getClass().getSimpleName(), "click_live_trains_station", "train", trainData.getTrainNumber() + "_" + trainData.getTrainSrc() + "_" + trainData.getTrainDstn());
            } catch (Exception e) {
            }
            // TrainOptionsActivity is opened with a fixed action and the chosen train's number as
            // an extra.
            Intent i = new Intent(this, TrainOptionsActivity.class);
            i.setAction("com.jalrono.train.ixitrain.trainoptions.ACTION_WITH_TRAIN_NUMBER");
            i.putExtra("KEY_TRAIN_NUMBER", trainData.getTrainNumber());
            startActivity(i);
        }
    }

    /**
     * Callbacks for the nearby-station loader, which is built from the latitude and longitude in
     * the bundle passed to restartLoader in requestLocation.
     */
    private LoaderManager.LoaderCallbacks<Station> stationLoaderCallbacks = new LoaderManager.LoaderCallbacks<Station>() {

        @Override
        public void onLoadFinished(Loader<Station> loader, Station data) {
            onStationLoaded(loader, data);
        }

        @Override
        public Loader<Station> onCreateLoader(int id, Bundle args) {
            return new NearbyStationLoader(StationStatusActivity.this, args.getDouble("KEY_LATITUDE"),
                    args.getDouble("KEY_LONGITUDE"));
        }

        @Override
        public void onLoaderReset(Loader<Station> loader) {

        }
        public void onStationLoaded(Loader<Station> loader, Station station) {
            // The loaded station is applied only if the activity is alive, the source is still
            // empty and a station was found, so it never overwrites text typed while the load ran.
            if (!isFinishing() && isSourceStationEmpty() && station != null) {
                sourceStation = station;
                // The station is stored both as sourceStation and as the adapter's selected
                // station before its name is written into the field; this setText does not start a
                // search.
                sourceStationAdapter.setSelectedStation(sourceStation);
                sourceStationAdapter.notifyDataSetChanged();
                sourceStationInput.setText(sourceStation.getStationName());
            }
        }
    };

    private void requestLocation() {
        // Location is requested only with an empty source and fine location permission already
        // granted; no permission prompt is made here, and the requested and error callbacks do
        // nothing.
        if (isSourceStationEmpty() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) {
            LocationHelper.getInstance(StationStatusActivity.this).requestLocation(new LocationHelper.Callback() {
                @Override
                public void onLocationRequested() {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onLocationReceived(Location location) {
                    // The field is checked again on arrival because the user may have typed a
                    // source while the location was pending.
                    if (location != null && !isFinishing() && isSourceStationEmpty()) {
                        Bundle args = new Bundle();
                        args.putDouble("KEY_LATITUDE", location.getLatitude());
                        args.putDouble("KEY_LONGITUDE", location.getLongitude());
                        // restartLoader with id 102 replaces any earlier nearby-station load with
                        // one for the new coordinates, and forceLoad starts it at once.
                        Loader<Station> loader = getSupportLoaderManager()
                                .restartLoader(102, args, stationLoaderCallbacks);
                        loader.forceLoad();
                    }
                }
            });
    }
    }

    private boolean isSourceStationEmpty() {
        // Null text and empty text both count as empty.
        return sourceStationInput.getText() == null || StringUtils.isEmpty(sourceStationInput.getText().toString());
    }

    /**
     * doInBackground fetches off the main thread, and onPostExecute hands the result to
     * showTrainStatus on the main thread.
     */
    public final class StationStatusTask extends AsyncTask<String, Void, TaskResult<TrainStationStatus,ResultException>> {

        @Override
        protected TaskResult<TrainStationStatus,ResultException> doInBackground(String... args) {
            return fetchTrainStatus(args);
        }

        @Override
        protected void onPostExecute(TaskResult<TrainStationStatus,ResultException> result) {
            showTrainStatus(result);
        }
        /**
         * args[0] is the source and args[1], when present, the destination; each is split into
         * value and code by Station helpers, and an empty destination is sent as empty strings.
         */
        protected TaskResult<TrainStationStatus,ResultException> fetchTrainStatus(String... args) {
            try {
                String station = args[0];
                String destination = null;
                if (args.length > 1) {
                    destination = args[1];
                }

                // An empty source, or any exception during the fetch, falls through to a generic
                // error result, so the caller always receives a TaskResult.
                if (StringUtils.isNotEmpty(station)) {
                    return TrainDataController.getStationStatus(StationStatusActivity.this
                            , Station.getStationActualvalue(station)
                            , Station.getStationActualCode(station)
                            , StringUtils.isNotEmpty(destination) ? Station.getStationActualvalue(destination) : ""
                            , StringUtils.isNotEmpty(destination) ? Station.getStationActualCode(destination) : ""
                            , 4);
                }
            } catch (Exception e) {
                    e.printStackTrace();
                }
            return new TaskResult<>(new ResultException(111,getString(R.string.generic_error_message)));
        }

        protected void showTrainStatus(TaskResult<TrainStationStatus,ResultException> result) {

            // Results arriving after the activity starts finishing are dropped, since its views
            // may be gone.
            if(!isFinishing()) {
                // The dialog is dismissed and the spinner cleared only while the dialog is still
                // showing; errors from dismiss are ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    progressDialog = null;
                    View imageView = refreshView.findViewById(R.id.imageView);
                    imageView.clearAnimation();
                }
                String stationCode;
                // The code comes from the picked station, or from the text between the first
                // parentheses of the typed source; text lacking either parenthesis is used whole,
                // so Abc (XY) gives XY and plain XY stays XY.
                if (sourceStation == null) {
                    stationCode = sourceStationInput.getText().toString();
                    if (stationCode.contains("(") && stationCode.contains(")")) {
                        stationCode = stationCode.substring(stationCode.indexOf("(") + 1, stationCode.indexOf(")"));
                    }
                } else {
                    stationCode = sourceStation.getStationCode();
                }
                lastStationCode = stationCode;
                // On error the list is emptied and the exception message shown in a Snackbar; the
                // menu rebuilt at the end then hides share.
                if (result.hasException()) {
                    liveTrainsAdapter.clear();
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // onPostExecute already runs on the main thread, so runOnUiThread runs
                            // this notification at once.
                            liveTrainsAdapter.notifyDataSetChanged();
                        }
                    });
                    Snackbar.make(mainLayout,result.getException().getMessage(), Snackbar.LENGTH_LONG).show();
                } else {
                    if (result.getResult() != null) {
                        if (result.getResult().getTrainDataList() != null) {
                            // The previous rows are cleared and the list is hidden. The menu is
                            // refreshed here because the return skips invalidateOptionsMenu below.
                            if (result.getResult().getTrainDataList().isEmpty()) {
                                liveTrainsAdapter.clear();
                                invalidateOptionsMenu();
                                findViewById(R.id.ll_no_data_container).setVisibility(View.VISIBLE);
                                findViewById(R.id.listView).setVisibility(View.GONE);
                                if (StringUtils.isNotEmpty(result.getResult().getMessage())) {
                                    ((TextView) findViewById(R.id.tv_no_data)).setText(result.getResult().getMessage());
                                }
                                appropriateTrainsLabel.setVisibility(View.GONE);
                                return;
                            } else {
                                // A nonempty list hides the no-data panel, shows the list and
                                // label, and replaces the previous rows with the new ones.
                                findViewById(R.id.ll_no_data_container).setVisibility(View.GONE);
                                findViewById(R.id.listView).setVisibility(View.VISIBLE);
                                // The label keeps its earlier text when the result carries no
                                // message.
                                if (StringUtils.isNotEmpty(result.getResult().getMessage())) {
                                    appropriateTrainsLabel.setText(result.getResult().getMessage());
                                }
                                appropriateTrainsLabel.setVisibility(View.VISIBLE);

                                liveTrainsAdapter.clear();

                                if (!result.getResult().getTrainDataList().isEmpty()) {
                                    liveTrainsAdapter.addAll(result.getResult().getTrainDataList());
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        liveTrainsAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else if (StringUtils.isNotEmpty(result.getResult().getMessage())) {
                            Snackbar.make(mainLayout, result.getResult().getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    // The menu is rebuilt after each non-error result so share visibility follows
                    // the new row count.
                    invalidateOptionsMenu();
                }
            }
        }

    }

}
