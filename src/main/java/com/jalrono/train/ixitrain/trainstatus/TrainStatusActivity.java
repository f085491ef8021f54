/*
 * Shows the live running status of one train for one journey date. The screen has a station list
 * with reached, cancelled and selected flags, a summary line, and distance, platform and delay for
 * a chosen station, or an error screen when data is missing. Loading is a chain of asynchronous
 * steps: when only a number is known the train is fetched first (onTrainLoaded), then setupToolbar
 * starts the schedule task, whose result starts the status task. processTrainStatus then either
 * shows the result or first runs a loader for station names the schedules could not supply. The
 * fields train, journeyDate, schedules and trainStatus are filled in that order, and each later
 * step reads the earlier ones, while one progress dialog covers the whole chain.
 */
package com.jalrono.train.ixitrain.trainstatus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.loader.StationLoader;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.seatavailability.views.TrainInfoToolbarView;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.trainstatus.adapter.TrainStationAdapter;
import com.jalrono.train.ixitrain.trainstatus.task.TrainStatusFetchTask;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStation;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatus;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatusResponse;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Listens to app bar offsets to slide the bottom bar and buttons, and receives train lookups from
 * TrainStatusUtils through onTrainLoaded.
 */
public class TrainStatusActivity extends BaseAppCompatActivity implements AppBarLayout.OnOffsetChangedListener, TrainStatusUtils.TrainLoadListener {

    /**
     * Train whose status is shown; it comes from the intent or from onTrainLoaded and must be set
     * before fetchSchedules or fetchTrainStatus, which read its number.
     */
    private Train train;
    /**
     * Date the status is requested for; taken from the intent, parsed from a compact string, or
     * derived in resolveJourneyDate on the itinerary path.
     */
    private Date journeyDate;
    private ProgressDialog progressDialog;
    /**
     * Last status returned by the fetch task; null until the first successful fetch, which
     * showProgress and its cancel listener use to tell the first load from a refresh.
     */
    private TrainStatus trainStatus;
    /**
     * Schedule list used to turn station codes into names and, on the itinerary path, to derive
     * the journey date.
     */
    private List<Schedule> schedules;
    private ScheduleListTask scheduleTask;
    private TrainStatusFetchTask trainStatusTask;
    /**
     * Spinner adapter over the same station list as the recycler view; the location button looks
     * up the current station's position in it.
     */
    private ArrayAdapter<TrainStation> stationAdapter;

    private RecyclerView stationList;
    private LinearLayout delayContainer;
    private LinearLayout headerContainer;
    private Spinner stationSpinner;
    private LinearLayout stationStatusContainer;
    private LinearLayout lastUpdatedContainer;
    private TextView statusText;
    private TextView distanceText;
    private TextView lastUpdatedText;
    private FloatingActionButton refreshFab;
    private FloatingActionButton locationFab;
    private LinearLayout fabContainer;
    private LinearLayout bottomStatusContainer;
    private LinearLayout currentStatusContainer;
    private AppBarLayout appBarLayout;
    private TextView delayText;
    private TextView platformText;
    /**
     * Station matching the status's current station code, or null when none matches; it is looked
     * up again on every showTrainStatus.
     */
    private TrainStation currentStation;
    /**
     * Resting translations captured once in bindViews; onOffsetChanged slides the views away from
     * and back to these values.
     */
    private float bottomStartY;
    /**
     * True while the bottom bar and buttons are on screen; it stops onOffsetChanged from
     * restarting a slide on every offset change in the same direction.
     */
    private boolean bottomShown = true;
    private float fabStartX;
    /**
     * Read by onPrepareOptionsMenu; it becomes true only once a status is shown and false again
     * when the train turns out fully cancelled.
     */
    private boolean shareMenuEnabled;
    private RelativeLayout errorContainer;
    private TextView changeSearchText;
    private TextView errorText;
    private ImageView errorImage;
    private TrainTask trainInfoTask;
    private TextView dateText;

    /**
     * Compact date string and train number from the intent, used only when no Train and Date
     * objects were passed.
     */
    private String journeyDateString;

    private String trainNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_status);
        getSupportActionBar().setTitle(getString(R.string.train_status));

        bindViews();
        // Itinerary path: only a train number and an itinerary are known, so the train is looked
        // up first and the journey date is worked out later in fetchSchedules from the itinerary
        // and schedules.
        if("ACTION_RUNNING_STATUS_FROM_ITINERARY" == getIntent().getAction() ) {
            trainItinerary = (TrainItinerary) getIntent().getSerializableExtra("KEY_TRAIN_ITENARY");
            showProgress();
            trainInfoTask = TrainStatusUtils.fetchTrainAsync(trainItinerary.getTrainNumber(), this, this);
        } else {

            // Direct path: either a full Train and Date are passed, or just a train number and a
            // date string.
            train = (Train) getIntent().getSerializableExtra("KEY_TRAIN");
            journeyDate = (Date) getIntent().getSerializableExtra("KEY_DATE");
            trainNumber = (String) getIntent().getSerializableExtra("KEY_TRAIN_NUM");
            journeyDateString = (String) getIntent().getSerializableExtra("KEY_DATE_STRING");

            // With both objects present no lookup is needed, and loading starts straight from the
            // schedules.
            if (train != null && journeyDate != null) {
                setupToolbar();
            } else if (StringUtils.isNotEmpty(trainNumber) && StringUtils.isNotEmpty(journeyDateString)) {
                // A null parse result means the string did not match the compact format, so the
                // error screen is shown instead of requesting an unknown date.
                journeyDate = TrainStatusUtils.parseCompactDate(journeyDateString);
                if (journeyDate != null) {
                    showProgress();
                    trainInfoTask = TrainStatusUtils.fetchTrainAsync(trainNumber, this, this);
                } else {
                    showErrorState(2);
                }
            } else {
                showErrorState(2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled before the dialog goes, so the schedule and status callbacks, which
        // check isCancelled, skip their work.
        cancelTasks();
        dismissProgress();
        super.onDestroy();
    }

    private void bindViews() {
        stationList = (RecyclerView) findViewById(R.id.rv_train_status);
        statusText = (TextView) findViewById(R.id.tv_current_status);
        distanceText = (TextView) findViewById(R.id.tv_distance_info);
        lastUpdatedText = (TextView) findViewById(R.id.tv_last_updated_value);
        locationFab = (FloatingActionButton) findViewById(R.id.fab_curr_location);
        refreshFab = (FloatingActionButton) findViewById(R.id.fab_refresh);
        currentStatusContainer = (LinearLayout) findViewById(R.id.ll_current_status_container);
        bottomStatusContainer = (LinearLayout) findViewById(R.id.ll_bottom_status_container);
        delayContainer = (LinearLayout) findViewById(R.id.ll_delay_status);
        stationStatusContainer = (LinearLayout) findViewById(R.id.ll_station_status_container);
        delayText = (TextView) findViewById(R.id.tv_delay_status);
        platformText = (TextView) findViewById(R.id.tv_platform_no_val);
        stationSpinner = (Spinner) findViewById(R.id.spinner_station);
        fabContainer = (LinearLayout) findViewById(R.id.ll_fab_container);
        lastUpdatedContainer = (LinearLayout) findViewById(R.id.ll_last_updated);
        headerContainer = (LinearLayout) findViewById(R.id.ll_header);
        errorContainer = (RelativeLayout) findViewById(R.id.rl_error);
        changeSearchText = (TextView) findViewById(R.id.tv_change_search);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        errorText = (TextView) findViewById(R.id.tv_error);
        errorImage = (ImageView) findViewById(R.id.iv_error);
        dateText = (TextView) findViewById(R.id.tv_date);

        // Starting translations are read here, before any slide, so onOffsetChanged always returns
        // the views to where the layout placed them.
        bottomStartY = bottomStatusContainer.getTranslationY();
        fabStartX = fabContainer.getTranslationX();
    }

    /**
     * Replaces the plain title with a custom view bound to the train, so train must already be
     * set; it then starts the schedule fetch, the next step of the load chain.
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View customView = getLayoutInflater().inflate(
                R.layout.custom_train_status_toolbar, null);
        TrainInfoToolbarView toolbarView = ((TrainInfoToolbarView) customView
                .findViewById(R.id.train_info_toolbar_view));
        toolbarView.bindTrain(train);

        getSupportActionBar().setCustomView(customView);

        fetchSchedules();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_status_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share item stays hidden until a status is shown; invalidateOptionsMenu in
        // showTrainStatus and processTrainStatus makes this run again.
        MenuItem shareItemMenu = menu.findItem(R.id.menu_share);
        if (shareItemMenu != null) {
            shareItemMenu.setVisible(shareMenuEnabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // Only the analytics event name differs between the paths; both share the same status,
            // current station and itinerary, which is null outside the itinerary path.
            if("ACTION_RUNNING_STATUS_FROM_ITINERARY" == getIntent().getAction() ) {
                JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                        "share_train_status_with eta_new", "train", train.getTrainNumber());
            } else {
                JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                        "share_train_status_new", "train", train.getTrainNumber());
            }
            TrainStatusUtils.shareTrainStatus(this, train, trainStatus, journeyDate, currentStation, trainItinerary);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new dialog is built only when none is showing, so repeated calls along the chain keep one
     * dialog on screen.
     */
    private void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getResources().getString(R.string.loading_live_train_status));
            // On the first load an outside touch does not close the dialog, though back still
            // cancels it; once a status exists, a refresh dialog may also close on an outside
            // touch.
            if (trainStatus == null) {
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTasks();
                    // Without any status there is nothing to show, so cancelling the first load
                    // closes the screen; during a refresh the previous status stays visible.
                    if (trainStatus == null) {
                        finish();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Each task that has been created is cancelled with interruption; a null field means its step
     * was never reached.
     */
    private void cancelTasks() {
        if (scheduleTask != null) {
            scheduleTask.cancel(true);
        }
        if (trainStatusTask != null) {
            trainStatusTask.cancel(true);
        }
        if(trainInfoTask != null) {
            trainInfoTask.cancel(true);
        }
    }

    /**
     * The field is cleared only when a showing dialog is dismissed, and any exception from dismiss
     * is swallowed so calls from late callbacks or onDestroy do not crash.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the status for the train number and journeyDate; showToastOnError is true for a
     * manual refresh, where a failure keeps the shown status and only toasts, and false for the
     * first load, where a failure replaces the screen with the error state.
     */
    private void fetchTrainStatus(final boolean showToastOnError) {
        trainStatusTask = new TrainStatusFetchTask(train.getTrainNumber(), journeyDate) {

            @Override
            protected void onPostExecute(Object o) {
                // The untyped result is cast and handed to publishResult, where all handling
                // happens.
                publishResult((TrainStatusResponse) o);
            }

            @Override
            protected void publishResult(TrainStatusResponse result) {
                super.publishResult(result);
                // Results are dropped when the screen is closing or the task was cancelled, for
                // example after the dialog was cancelled.
                if (!isFinishing() && !isCancelled()) {
                    if (result != null && result.getTrainStatus() != null) {
                        // The dialog stays up on success; showTrainStatus dismisses it once
                        // station names are resolved.
                        trainStatus = result.getTrainStatus();

                        processTrainStatus();
                    } else {
                        dismissProgress();
                        if (showToastOnError) {
                            Toast.makeText(TrainStatusActivity.this, R.string.train_status_generic_error, Toast.LENGTH_LONG).show();
                        } else {
                            showErrorState(2);
                        }
                    }
                }
            }
        };
        // The dialog is shown after execute; showProgress reuses an open dialog, so the first load
        // keeps the one already showing and a refresh opens a new one.
        trainStatusTask.execute();
        showProgress();
    }

    /**
     * Loads the train's schedule before the status, because station names and the itinerary
     * journey date both come from it.
     */
    private void fetchSchedules() {
        scheduleTask = new ScheduleListTask(this, train.getTrainNumber()) {

            @Override
            protected void onPostExecute(Object o) {
                onSchedulesLoaded((List<Schedule>) o);
            }

            protected void onSchedulesLoaded(List<Schedule> schedulesList) {
                // The parent's onPostExecute still runs with the list before this screen uses it.
                super.onPostExecute(schedulesList);

                if (!isFinishing() && !isCancelled()) {

                    if (schedulesList != null) {
                        schedules = schedulesList;
                        // On the itinerary path journeyDate is still null here and is derived from
                        // the schedules; if it cannot be derived, the chain stops on the error
                        // screen.
                        if("ACTION_RUNNING_STATUS_FROM_ITINERARY" == getIntent().getAction()) {
                            resolveJourneyDate();
                            if(journeyDate == null ) {
                                dismissProgress();
                                showErrorState(2);
                                return;
                            }
                        }
                        // Passing false makes a failure of this first status fetch show the error
                        // screen rather than a toast.
                        fetchTrainStatus(false);
                    } else {
                        dismissProgress();
                        showErrorState(2);
                    }
                }
            }
        };
        scheduleTask.execute();
        showProgress();
    }

    /**
     * Marks each station cancelled and reached, fills in names, then shows the result or waits for
     * the name loader.
     */
    private void processTrainStatus() {
        // A train cancelled from its first station to its last gets the cancelled error screen and
        // no share item.
        if(isTrainCancelled()) {
            shareMenuEnabled = false;
            invalidateOptionsMenu();
            showErrorState(1);
        } else if (schedules != null && schedules.size() >= 0 && trainStatus != null && trainStatus.getTrainStations() != null) {

            List<TrainStation> tmpStations = trainStatus.getTrainStations();

            // start and end both begin at the list size, past the last index, so without a cancel
            // or diversion no station falls inside start..end.
            int start = trainStatus.getTrainStations().size();
            int end = trainStatus.getTrainStations().size();

            // 1: cancelled between two stations, 2: diverted
            if (trainStatus.getIdMsg() == 1
                    || trainStatus.getIdMsg() == 2) {

                TrainStation startStation = TrainStatusUtils.findStationByCode(trainStatus.getCncldFrmStn(), trainStatus);
                TrainStation endStation = TrainStatusUtils.findStationByCode(trainStatus.getCncldToStn(), trainStatus);

                // If either code is missing from the list, start and end keep the size and nothing
                // is flagged; for a diversion the shift below then gives start greater than end,
                // which also flags nothing.
                if (startStation != null && endStation != null) {
                    end = trainStatus.getTrainStations().indexOf(endStation);
                    start = trainStatus.getTrainStations().indexOf(startStation);
                }

                // Diversion: the two named stations are still served, so only those strictly
                // between them are flagged. For example, a diversion from index 2 to 6 flags 3..5.
                if (trainStatus.getIdMsg() == 2) {
                    start = start + 1;
                    end = end - 1;
                }

                // Part cancellation: a range starting at the origin keeps its end station, so 0 to
                // 4 flags 0..3. In a 10-station list, a range ending at the terminus keeps its
                // start station, so 5 to 9 flags 6..9; a range touching neither end is flagged
                // inclusively.
                if (trainStatus.getIdMsg() == 1) {
                    if (start == 0) {
                        end = end - 1;
                    } else if (end == trainStatus.getTrainStations().size() - 1) {
                        start = start + 1;
                    }
                }
            }

            String currStationCode = trainStatus.getCurStn();
            List<String> stationCodeList = new ArrayList<>();
            // currentIndex acts as a flag: it stays 1 up to and including the station whose code
            // matches the current station, then becomes 0. For stations A, B, C with current B, A
            // and B are reached and C is not; with no match every station is marked reached.
            for (int i = 0, currentIndex = 1; i < tmpStations.size(); i++) {
                TrainStation station = tmpStations.get(i);
                if (i >= start && i <= end) {
                    station.setCancelled(true);
                }
                if (StringUtils.isNotEmpty(station.getStnCode())) {
                    // Names come from the schedules; a code with no name there is shown as the
                    // code for now and queued for the loader.
                    String stationName = TrainStatusUtils.getDestinationName(station.getStnCode(), schedules);
                    if (StringUtils.isEmpty(stationName)) {
                        stationName = station.getStnCode();
                        stationCodeList.add(station.getStnCode());
                    }
                    station.setStnName(stationName);
                }
                if (currentIndex != 0) {
                    station.setReached(true);
                    if (station.getStnCode() != null && station.getStnCode().equalsIgnoreCase(currStationCode)) {
                        currentIndex = 0;
                    }
                } else {
                    station.setReached(false);
                }
            }

            // restartLoader replaces any earlier loader with id 1, so a refresh looks up its own
            // code list, and forceLoad starts it; showTrainStatus then runs from applyStationNames
            // instead of here.
            if (!stationCodeList.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("KEY_STATION_CODES_LIST",(ArrayList<String>) stationCodeList);
                getSupportLoaderManager().restartLoader(1, bundle, stationLoaderCallbacks).forceLoad();
            } else {
                showTrainStatus();
            }
        }
    }

    /**
     * errorCode 1 means the whole train is cancelled and 2 a generic failure; any other value
     * hides the content without setting an image or text.
     */
    private void showErrorState(int errorCode) {

        bottomStatusContainer.setVisibility(View.GONE);
        fabContainer.setVisibility(View.GONE);
        stationStatusContainer.setVisibility(View.GONE);
        headerContainer.setVisibility(View.GONE);
        stationList.setVisibility(View.GONE);

        errorContainer.setVisibility(View.VISIBLE);

        // The change-search link opens the search form, prefilled with the train and date when a
        // train is known, then closes this screen; REORDER_TO_FRONT brings an existing form
        // instance forward instead of stacking a new one.
        changeSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainStatusActivity.this, TrainStatusSearchFormActivity.class);

                if(train != null) {
                    intent.putExtra("KEY_TRAIN", train);
                    intent.putExtra("KEY_DATE", journeyDate);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        if (errorCode == 1) {
            JalronoTracker.getInstance().trackEvent(
                    this.getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "train_status_new_cancelled_train", "train",
                    train != null ? train.getTrainNumber() : null);
            errorImage.setImageResource(R.drawable.ic_error_train_cancelled);
            errorText.setText(getString(R.string.train_status_cancelled_error));

        } else if (errorCode == 2) {

            JalronoTracker.getInstance().trackEvent(
                    this.getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "train_status_new_error_result", "train",
                    train != null ? train.getTrainNumber() : null);
            errorImage.setImageResource(R.drawable.ic_error_train_status);
            errorText.setText(getString(R.string.train_status_generic_error));
        }
    }

    /**
     * True only for cancel message 1 with both codes found at the first and last index, meaning
     * the whole run is cancelled. With 12 stations, 0 to 11 gives true; 0 to 10 gives false, and
     * processTrainStatus flags part of the route instead.
     */
    private boolean isTrainCancelled() {
        if(trainStatus != null && StringUtils.isNotEmpty(trainStatus.getCncldFrmStn())
                && StringUtils.isNotEmpty(trainStatus.getCncldToStn())
                && trainStatus.getIdMsg() == 1) {

            TrainStation startStation = TrainStatusUtils.findStationByCode(trainStatus.getCncldFrmStn(), trainStatus);
            TrainStation endStation = TrainStatusUtils.findStationByCode(trainStatus.getCncldToStn(), trainStatus);

            if (trainStatus.getTrainStations() != null) {
                int start = trainStatus.getTrainStations().indexOf(startStation);
                int end = trainStatus.getTrainStations().indexOf(endStation);
                int lastStationIndex = trainStatus.getTrainStations().size() - 1;

                return (start >= 0 && end >= 0
                        && start == 0 && end == lastStationIndex);
            }
        }
        return false;
    }

    /**
     * Builds the list and status panels from trainStatus; it runs after each successful fetch,
     * including refreshes, so the views are rebound with the new data each time.
     */
    private void showTrainStatus() {
        dismissProgress();

        // The adapter and the spinner share trainStatus's station list, so flags set on stations
        // appear in both.
        TrainStationAdapter adapter = new TrainStationAdapter(trainStatus.getTrainStations(), this);
        stationList.setLayoutManager(new LinearLayoutManager(this));
        stationList.setAdapter(adapter);

        shareMenuEnabled = true;
        invalidateOptionsMenu();

        addScrollListener();
        updateDateHeader();


        appBarLayout.addOnOffsetChangedListener(this);

        bottomStatusContainer.setVisibility(View.VISIBLE);
        fabContainer.setVisibility(View.VISIBLE);
        stationStatusContainer.setVisibility(View.VISIBLE);
        headerContainer.setVisibility(View.VISIBLE);


        // The current station decides whether the summary, spinner and details panels are shown at
        // all.
        currentStation = TrainStatusUtils.findStationByCode(trainStatus.getCurStn(), trainStatus);

        if (currentStation != null) {
            currentStatusContainer.setVisibility(View.VISIBLE);
            stationStatusContainer.setVisibility(View.VISIBLE);

            setupStationSpinner(currentStation);
            showStationDetails(currentStation);

            String stationName = StringUtils.isNotEmpty(currentStation.getStnName()) ? currentStation.getStnName()
                    : currentStation.getStnCode();

            // These indices pick replacement stations for the summary when the current one is
            // cancelled.
            int startStationIndex = TrainStatusUtils.getCurrentStationIndex(trainStatus);
            int endStationIndex = TrainStatusUtils.getLastStationIndex(trainStatus);

            // The summary line is one of four cases: terminated, not yet departed, departed from
            // the current station, or arrived at it.
            if (trainStatus.isTerminated()) {

                // When the run ends at a cancelled station, the destination name comes from the
                // last station index instead, if that index is valid.
                if(currentStation.isCancelled()) {
                    TrainStation lastStation = endStationIndex >= 0 ? trainStatus.getTrainStations().get(endStationIndex) : null;
                    if (lastStation != null) {
                        stationName = StringUtils.isNotEmpty(lastStation.getStnName()) ? lastStation.getStnName()
                                : lastStation.getStnCode();
                    }
                }
                statusText.setText(String.format(getString(R.string.reached_destination), stationName));

            } else if (!trainStatus.isDeparted()) {

                TrainStation nextStation = currentStation;

                // If the train has not left and its current station is cancelled, the summary
                // names the station at the current station index, falling back to the current
                // station when that index is past the list.
                if(currentStation.isCancelled()) {
                    nextStation = startStationIndex < trainStatus.getTrainStations().size() ? trainStatus.getTrainStations().get(startStationIndex) : null;
                    if(nextStation == null) {
                        nextStation = currentStation;
                    }
                }

                statusText.setText(String.format(getString(R.string.yet_to_start), nextStation.getStnName(), nextStation.getActDep()));
            } else if (TrainStatusUtils.isStationCompleted(currentStation, trainStatus)) {
                statusText.setText(String.format(getString(R.string.departed_status), stationName, currentStation.getActDep()));
            } else {
                statusText.setText(String.format(getString(R.string.arrived_status), stationName, currentStation.getActArr()));
            }

            // The row is hidden when the minute count is zero or negative, so only an age of at
            // least one minute is shown.
            int minutesSinceLastUpdate = TrainStatusUtils.getMinutesSince(trainStatus.getLastUpdated());

            if (minutesSinceLastUpdate > 0) {
                lastUpdatedContainer.setVisibility(View.VISIBLE);
                lastUpdatedText.setText(String.format(getString(R.string.time_ago),
                        TrainStatusUtils.formatDurationShort(minutesSinceLastUpdate, this)));
            } else {
                lastUpdatedContainer.setVisibility(View.GONE);
            }

        } else {
            currentStatusContainer.setVisibility(View.GONE);
            stationStatusContainer.setVisibility(View.GONE);
        }

        refreshFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Refresh checks connectivity first and passes true, so a failed refresh keeps the
                // shown status.
                if (!NetworkUtils.isConnected(TrainStatusActivity.this)) {
                    AppUtils.showNoNetworkMessage(TrainStatusActivity.this);
                } else {
                    fetchTrainStatus(true);
                }
            }
        });

        locationFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A spinner does not report a reselection of its current item, so when it already
                // shows the current station the list is scrolled here directly. Otherwise
                // setSelection fires the spinner listener, which scrolls and updates the details.
                if (currentStation != null && stationAdapter != null) {
                    int pos = stationAdapter.getPosition(currentStation);
                    if (pos >= 0) {
                        if (stationSpinner.getSelectedItemPosition() == pos) {
                            appBarLayout.setExpanded(false);
                            stationList.smoothScrollToPosition(pos);
                        } else {
                            stationSpinner.setSelection(pos);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the date header in step with the list as it scrolls.
     */
    private void addScrollListener() {
        if (stationList != null) {
            stationList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    updateDateHeader();
                }
            });
        }
    }

    /**
     * Shows the date of the first visible station: the departure date for the origin and the
     * arrival date for every later station.
     */
    private void updateDateHeader() {
        if (stationList != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)stationList.getLayoutManager();
            if (layoutManager != null) {
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                if (trainStatus != null && trainStatus.getTrainStations() != null && firstItem >= 0
                        && firstItem < trainStatus.getTrainStations().size()) {

                    String date;
                    TrainStation station = trainStatus.getTrainStations().get(firstItem);
                    if (firstItem == 0) {
                        date = station.getActDepDate();
                    } else {
                        date = station.getActArrDate();
                    }

                    date = TrainStatusUtils.normalizeDate(date);
                    dateText.setText(date);
                    dateText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills distance, platform and delay for the chosen station relative to currentStation; called
     * with the current station from showTrainStatus and with each spinner selection.
     */
    private void showStationDetails(TrainStation selectedStation) {

        distanceText.setVisibility(View.GONE);

        if (currentStation != null && trainStatus != null && trainStatus.getTrainStations() != null) {

            int currStationPos = trainStatus.getTrainStations().indexOf(currentStation);
            int selectStationPos = trainStatus.getTrainStations().indexOf(selectedStation);

            // Cancelled or diverted stations get a message instead of a distance, worded by status
            // message code 1 or 2.
            if (selectedStation.isCancelled()) {

                distanceText.setVisibility(View.VISIBLE);

                if (trainStatus.getIdMsg() == 1)
                    distanceText.setText(String.format(getString(R.string.cancelled_station_message), selectedStation.getStnName()));
                else if (trainStatus.getIdMsg() == 2)
                    distanceText.setText(String.format(getString(R.string.diverted_station_message), selectedStation.getStnName()));


            } else if (currStationPos >= 0 && selectStationPos >= 0) {

                if (currStationPos == selectStationPos) {

                    // For the current station, the distance to the next stop is shown when the
                    // train has left it or it is not the station at the current index, but never
                    // at the last station index.
                    if ((currStationPos != TrainStatusUtils.getCurrentStationIndex(trainStatus) ||
                            TrainStatusUtils.isStationCompleted(currentStation, trainStatus)) &&
                            currStationPos != TrainStatusUtils.getLastStationIndex(trainStatus)) {

                        // next station after the current one that is not cancelled
                        TrainStation nextStation;
                        // Skips cancelled stations after the current one; nextStation becomes null
                        // when the end of the list comes first, and then no distance is shown.
                        int counter = currStationPos + 1;
                        do {
                            nextStation = counter < trainStatus.getTrainStations().size() ?
                                trainStatus.getTrainStations().get(counter) : null;
                            counter++;
                        } while (nextStation != null && nextStation.isCancelled());

                        if (nextStation != null) {
                            distanceText.setVisibility(View.VISIBLE);
                            // Distances are cumulative along the route, so the gap is a
                            // subtraction: a current station at 120 and a next stop at 150 give
                            // 30.
                            int remainingDistance = nextStation.getDistance() - currentStation.getDistance();

                            distanceText.setText(String.format(
                                    getString(R.string.remaining_dist), String.valueOf(remainingDistance), nextStation.getStnName()));
                        }
                    }

                } else if (currStationPos < selectStationPos) {

                    distanceText.setVisibility(View.VISIBLE);
                    // For a station ahead, the remaining distance is shown; a selected station at
                    // 300 and a current one at 120 give 180.
                    int remainingDistance = selectedStation.getDistance() - currentStation.getDistance();

                    distanceText.setText(String.format(
                            getString(R.string.remaining_dist), String.valueOf(remainingDistance), selectedStation.getStnName()));

                } else {

                    distanceText.setVisibility(View.VISIBLE);
                    // For a station behind, the distance covered since it is shown; a current
                    // station at 120 and a selected one at 40 give 80.
                    int distanceTravelled = currentStation.getDistance() - selectedStation.getDistance();

                    distanceText.setText(String.format(
                            getString(R.string.ahead_dist), String.valueOf(distanceTravelled), selectedStation.getStnName()));
                }

                // A cancelled current station hides any distance set above.
                if(currentStation.isCancelled()) {
                    distanceText.setVisibility(View.GONE);
                }
            }
        }

        // Platform numbers of zero or below show a dash.
        if (selectedStation.getPfNo() > 0) {
            platformText.setText(String.valueOf(selectedStation.getPfNo()));
        } else {
            platformText.setText("-");
        }

        int delay;

        int posCurrent = TrainStatusUtils.getCurrentStationIndex(trainStatus);
        int posNext = trainStatus.getTrainStations().indexOf(selectedStation);

        // Stations after the current index that are not marked isDep use their arrival delay; the
        // current station, earlier ones and those marked isDep use the departure delay.
        if (posCurrent < posNext && !selectedStation.isDep()) {
            delay = selectedStation.getDelayArr();
        } else {
            delay = selectedStation.getDelayDep();
        }

        delayText.setVisibility(View.VISIBLE);

        // Positive delays show red and zero shows green; negative values hide the text and the
        // border.
        if (delay > 0) {
            delayText.setText(String.format(getString(R.string.delay_amount),
                    TrainStatusUtils.formatDuration(delay,this)));

            delayText.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));
            // setBackground exists from API 16; older devices use the older setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                delayContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.red_border_container));
            } else {
                delayContainer.setBackgroundDrawable(ContextCompat.getDrawable(this,
                        R.drawable.red_border_container));
            }
        } else if (delay == 0) {

            delayText.setText(getString(R.string.no_delay));

            delayText.setTextColor(ContextCompat.getColor(this, R.color.green));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                delayContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.green_border_container));
            } else {
                delayContainer.setBackgroundDrawable(ContextCompat.getDrawable(this,
                        R.drawable.green_border_container));
            }
        } else {

            delayText.setVisibility(View.INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                delayContainer.setBackground(null);
            } else {
                delayContainer.setBackgroundDrawable(null);
            }
        }

        // Setting a background drawable can replace the view's padding, so the padding, in pixels,
        // is applied after it.
        delayContainer.setPadding(15, 10, 15, 10);
    }

    /**
     * Fills the spinner with every station and selects the current one; each selection collapses
     * the app bar, scrolls the list, highlights the station and shows its details.
     */
    private void setupStationSpinner(TrainStation currentStation) {

        List<TrainStation> stations = trainStatus.getTrainStations();

        stationAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item_without_padding, stations);
        stationAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stationSpinner.setAdapter(stationAdapter);

        // indexOf returns -1 when the station is not in the list.
        int pos = stations.indexOf(currentStation);

        stationSpinner.setSelection(pos);
        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                appBarLayout.setExpanded(false);
                stationList.smoothScrollToPosition(position);
                highlightStation(position);
                TrainStation station = (TrainStation) parent.getItemAtPosition(position);
                if (station != null) {
                    showStationDetails(station);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only one station is marked selected at a time, and the full redraw lets the adapter show the
     * changed flags.
     */
    private void highlightStation(int position) {

        for (TrainStation station : trainStatus.getTrainStations()) {
            station.setSelected(false);
        }

        trainStatus.getTrainStations().get(position).setSelected(true);
        if (stationList.getAdapter() != null) {
            stationList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Looks up names for station codes the schedules did not cover and applies them before the
     * list is shown.
     */
    private LoaderManager.LoaderCallbacks<Map<String, String>> stationLoaderCallbacks = new LoaderManager.LoaderCallbacks<Map<String, String>>() {

        @Override
        public void onLoadFinished(Loader<Map<String, String>> loader, Map<String, String> result) {
            applyStationNames(loader, result);
        }

        @Override
        public Loader<Map<String, String>> onCreateLoader(int id, Bundle args) {
            // The code list comes from the bundle built in processTrainStatus.
            return new StationLoader(TrainStatusActivity.this, (ArrayList<String>) args.get("KEY_STATION_CODES_LIST"));
        }

        @Override
        public void onLoaderReset(Loader<Map<String, String>> loader) {
        }

        // Each non-empty name replaces the code shown so far. showTrainStatus runs even when data
        // is null, so a failed lookup still shows the status with codes.
        public void applyStationNames(Loader<Map<String, String>> loader, Map<String, String> data) {
            if (!isFinishing()) {
                if (data != null) {
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        TrainStation station = TrainStatusUtils.findStationByCode(entry.getKey(), trainStatus);
                        if (station != null && StringUtils.isNotEmpty(entry.getValue())) {
                            station.setStnName(entry.getValue());
                        }
                    }
                }
                showTrainStatus();
            }
        }
    };


    /**
     * Offset 0 means the app bar is fully expanded: the bottom bar slides up from below and the
     * buttons slide in from the right, while any other offset slides them out. With a bar 80 px
     * high, hiding starts at bottomStartY and moves down 80, and showing starts 80 below it and
     * moves up 80.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        if (verticalOffset == 0) {
            if (!bottomShown) {
                bottomStatusContainer.setTranslationY(bottomStartY + bottomStatusContainer.getHeight());
                bottomStatusContainer.animate().translationYBy(-bottomStatusContainer.getHeight()).start();

                fabContainer.setTranslationX(fabStartX + fabContainer.getWidth());
                fabContainer.animate().translationXBy(-fabContainer.getWidth()).start();

                bottomShown = true;
            }
        } else {
            if (bottomShown) {
                bottomStatusContainer.setTranslationY(bottomStartY);
                bottomStatusContainer.animate().translationYBy(bottomStatusContainer.getHeight()).start();

                fabContainer.setTranslationX(fabStartX);
                fabContainer.animate().translationXBy(fabContainer.getWidth()).start();

                bottomShown = false;
            }
        }
    }

    /**
     * Callback of fetchTrainAsync on both number-only paths; a null train ends on the error
     * screen, otherwise loading continues from setupToolbar.
     */
    @Override
    public void onTrainLoaded(Train train) {
        if(!isFinishing()) {
            if(train == null) {
                dismissProgress();
                showErrorState(2);
            } else {
                this.train = train;
                setupToolbar();
            }
        }
    }

    /**
     * Set only on the itinerary path, and also passed to sharing, where it is null on the other
     * paths.
     */
    private TrainItinerary trainItinerary;
    /**
     * Derives journeyDate from the schedules, the boarding station code and the itinerary date;
     * the schedule callback handles a null result.
     */
    private void resolveJourneyDate() {
        Date boardDate = trainItinerary.getJourneyDate();
        String startStation = trainItinerary.getBoardingStationCode();
        journeyDate = TrainStatusUtils.getArrivalDate(schedules, startStation, boardDate);
    }
}
