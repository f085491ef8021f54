/*
 * Shows the live running status of one train at a chosen station. The train and its station
 * schedules come either from intent extras or from a background TrainWithScheduleTask keyed by an
 * itinerary's train number; then populateTrainDetails fills the station and day spinners and
 * colours the weekday labels. A status request goes through getTrainRunningStatus, which checks
 * the chosen day against runningDays and starts StatusFetchTask. Its result is drawn as rows by
 * showRunningStatus and kept in trainStatus and hasStatus for sharing, which tries an image of the
 * detail panel behind a storage permission and falls back to plain text. The chosen train and
 * station are saved on pause and restored the next time the same train is shown.
 */
package com.jalrono.train.ixitrain;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.InterstitialAdController;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.NewTrainStatus;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.services.TrainRunningStatusService;
import com.jalrono.cabslib.widget.CabWidgetFragment;
import com.jalrono.train.ixitrain.cabs.CabResultsActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.tasks.ArrivalTimeUpdateTask;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.tasks.TrainWithScheduleTask;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.github.johnpersano.supertoasts.util.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the live running status of one train at a chosen station for yesterday, today or tomorrow.
 * It also hosts the cab widget, a banner and an interstitial ad, and opens cab screens through
 * CabWidgetFragment.CabWidgetListener.
 */
public class RunningStatusActivity extends BaseAppCompatActivity implements CabWidgetFragment.CabWidgetListener {

    /**
     * Weekday labels bound to day_0 through day_6 in Sunday-to-Saturday order; resetDayColors
     * greys all of them and highlightRunningDays recolours the running ones.
     */
    private TextView sunLabel;
    private TextView monLabel;
    private TextView tueLabel;
    private TextView wedLabel;
    private TextView thuLabel;
    private TextView friLabel;
    private TextView satLabel;
    private Spinner stationSpinner;
    private TextView trainNumberView;
    private TextView trainNameView;
    private Button statusButton;
    private Spinner daySpinner;
    private LinearLayout daySpinnerContainer;
    private TextView generatedTextView;
    private ScrollView scrollView;
    /**
     * Called only from StatusFetchTask.doInBackground, so its network work runs off the main
     * thread.
     */
    private TrainRunningStatusService statusSeeker;

    /**
     * Shared by the itinerary load, the status fetch and the schedule reload; each path dismisses
     * it and sets it back to null, so only one dialog is tracked at a time.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null on the itinerary path until the background load finishes; most methods below
     * dereference it without a check, so they must not run before it is set.
     */
    private Train train = null;
    /**
     * Three-letter weekday names such as "Mon", shifted by the station spinner to the day the
     * train reaches the selected station.
     */
    private List<String> runningDays;
    private LinearLayout statusInfoContainer;
    private LinearLayout statusDetailContainer;
    private FloatingActionButton shareButton;

    /**
     * Last successfully fetched status; buildStatusText reads it when sharing as text.
     */
    private NewTrainStatus trainStatus;
    /**
     * Source list for the change-train dialog; the change button is shown only when it holds more
     * than one train.
     */
    private ArrayList<Train> trains = null;
    private int selectedTrainIndex = 0;
    private Button changeTrainButton;
    private Context appContext;
    private final Context activityContext = this;
    /**
     * Maps each station label (its name, or its code when the name is empty) to the schedule's
     * arrival day; rebuilt from scratch by buildDayArriveMap.
     */
    private Map<String, Integer> dayArriveMap = new HashMap<String, Integer>();
    /**
     * One entry per station; its order sets the order of the station spinner.
     */
    private List<Schedule> schedules;
    private TrainItinerary trainItinerary;
    /**
     * Empty means no boarding station was given; when set, it overrides the spinner's default
     * station selection.
     */
    private String boardingStationCode = "";
    /**
     * Interstitial controller loaded in onCreate, offered on back press and released in onDestroy.
     */
    private InterstitialAdController bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_running_status);

        getSupportActionBar().setTitle(R.string.live_train_running_status);

        // This holds the activity itself, not the application context.
        appContext = this;
        statusSeeker = new TrainRunningStatusService(this);

        // Views must be bound before either branch below writes to them.
        bindViews();

        // Itinerary path: only the number and name are known up front, so the schedule is fetched
        // in the background and the change-train button is hidden because exactly one train will
        // be available.
        if ("ACTION_RUNNING_STATUS_FROM_ITINERARY".equals(getIntent().getAction())) {
            trainItinerary = (TrainItinerary) getIntent().getSerializableExtra("KEY_ITINERARY");
            trainNumberView.setText(trainItinerary.getTrainNumber() + " ");
            trainNameView.setText(trainItinerary.getTrainName());
            boardingStationCode = trainItinerary.getBoardingStationCode();

            changeTrainButton.setVisibility(View.GONE);
            loadTrainSchedule();
        } else {
            // Extras path: the caller supplies the train, the optional train list and the schedule
            // list directly, so the details can be filled in at once.
            train = (Train) getIntent().getSerializableExtra("train");
            trains = (ArrayList<Train>) getIntent().getSerializableExtra("trainList");
            schedules = (ArrayList) getIntent().getSerializableExtra("schList");
            if (train != null) {
                trainNumberView.setText(train.getTrainNumber() + " ");
                trainNameView.setText(train.getTrainName());
            }
            // getExtras() is dereferenced directly, so this branch requires an intent that carries
            // extras.
            if (getIntent().getExtras().containsKey("sCode")) {
                boardingStationCode = (String) getIntent().getSerializableExtra("sCode");
            }
            if (trains != null && trains.size() > 1) {
                changeTrainButton.setVisibility(View.VISIBLE);
            }
            // The map and the spinners are built right away here, in contrast to the itinerary
            // path, which does this in its task callback.
            buildDayArriveMap();
            populateTrainDetails();
        }

        // The cab widget and the ads are set up on both paths, independent of whether a train was
        // found.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_cab_widget_container, CabWidgetFragment.newInstance(false, true, false))
                .commit();
        AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER);
        bannerAd = new InterstitialAdController(this);
        bannerAd.load();
    }

    private void loadTrainSchedule() {
        // Indeterminate and not cancelable, so the user waits until the schedule task returns.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.searching_train), true, false);
        new TrainWithScheduleTask(this, trainItinerary.getTrainNumber()) {
            @Override
            protected void onPostExecute(Object trainWithSchedule) {
                // onPostExecute runs on the main thread, so the views can be updated directly from
                // here.
                onTrainLoaded((TrainWithSchedule) trainWithSchedule);
            }

            protected void onTrainLoaded(TrainWithSchedule finalTwoSchedules) {

                if (progressDialog != null) {
                    // Any exception from dismiss is swallowed so the result is still processed.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    progressDialog = null;
                }

                // A null result, a null schedule list or an empty one all count as failure: a
                // toast is shown and the activity closes.
                if (finalTwoSchedules == null || finalTwoSchedules.getScheduleList() == null
                        || finalTwoSchedules.getScheduleList().isEmpty()) {
                    SuperToast.create(RunningStatusActivity.this, getString(R.string.sorry_request_failed),
                            3500,
                            Style.getStyle(
                                    2,
                                    SuperToast.Animations.FLYIN)).show();
                    finish();
                } else {
                    // Wraps the single loaded train in a one-element list so trains is non-null on
                    // this path too.
                    List<Train> tList = new ArrayList<Train>();
                    tList.add(finalTwoSchedules.getTrain());
                    trains = (ArrayList<Train>) tList;
                    train = finalTwoSchedules.getTrain();
                    schedules = finalTwoSchedules.getScheduleList();
                    buildDayArriveMap();
                    populateTrainDetails();
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Linear scan returning the first schedule's name whose code matches; returns null when
     * schedules is null or no code matches.
     */
    public String getDestinationName(String dstCode) {
        if (schedules != null) {
            for (Schedule sch : schedules) {
                if (sch.getDstCode().equals(dstCode)) {
                    return sch.getDstName();
                }
            }
        }
        return null;
    }

    private void setupStationSpinner() {
        // Activity-private preferences written by saveSelection; an empty string means nothing was
        // saved.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        String prevTrainNo = preferences.getString("train_number", "");
        String prevStation = preferences.getString("station", "");

        // Each label is the station name, or the code when the name is empty, the same rule
        // buildDayArriveMap and getDestinationCode rely on to map labels back.
        List<String> sList = new ArrayList<String>();
        if (schedules != null) {
            for (Schedule s : schedules) {
                if (StringUtils.isNotEmpty(s.getDstName())) {
                    sList.add(s.getDstName());
                } else {
                    sList.add(s.getDstCode());
                }
            }
        }

        StringSpinnerAdapter ssA = new StringSpinnerAdapter(this, sList);
        stationSpinner.setAdapter(ssA);
        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The listener runs for the selection set below as well as for user picks, so
                // runningDays always reflects the selected station.
                String selStation = (String) stationSpinner.getSelectedItem();

                // If several schedules match, the last one wins; with no match the day stays 0 and
                // the shift below becomes -1.
                int tempDayArrive = 0;
                for (Schedule sch : schedules) {
                    if ((sch.getDstName() != null && sch.getDstName().equals(selStation)) || sch.getDstCode().equals(selStation)) {
                        tempDayArrive = sch.getDayArrive();
                    }
                }
                if (train.getDays() == null) {
                    train.setDays((ArrayList<String>) AppUtils.parseDaysOfWeekMask(train.getBinDays()));
                }
                // The shift is dayArrive minus one, so a station reached on the first day
                // (dayArrive 1) keeps the train's own running days unchanged.
                runningDays = AppUtils.shiftWeekDays(train.getDays(), tempDayArrive - 1);
                resetDayColors();
                highlightRunningDays();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // The selections below are applied in order and each later one overrides the earlier:
        // board station first, then the given boarding code, then the saved station when the saved
        // train number equals this train.
        if (StringUtils.isNotEmpty(train.getBoardStation())) {
            stationSpinner.setSelection(sList.indexOf(train.getBoardStation()));
        } else {
            stationSpinner.setSelection(sList.indexOf(train.getBoard()));
        }
        if (StringUtils.isNotEmpty(boardingStationCode)) {
            String code = getDestinationName(boardingStationCode);
            if (StringUtils.isNotEmpty(code)) {
                stationSpinner.setSelection(sList.indexOf(code));
            }
        }
        if (StringUtils.isNotEmpty(prevTrainNo) && prevTrainNo.equals(train.getTrainNumber())) {
            stationSpinner.setSelection(sList.indexOf(prevStation));
        }
    }

    /**
     * Does nothing when schedules is null or empty, so the previous map stays; duplicate labels
     * keep the last schedule's arrival day.
     */
    private void buildDayArriveMap() {
        if (schedules != null && schedules.size() > 0) {
            dayArriveMap.clear();
            for (Schedule sch : schedules) {
                String destination = StringUtils.isNotEmpty(sch.getDstName()) ? sch.getDstName() : sch.getDstCode();
                dayArriveMap.put(destination, sch.getDayArrive());
            }
        }
    }

    /**
     * Reset by populateTrainDetails and counted by the day spinner listener to tell the initial
     * programmatic selection from user choices.
     */
    private int spinnerSelectionCount;
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            // Renders the detail panel to a PNG named after the train number; a null file falls
            // back to sharing plain text.
            File image = FeedbackUtils.saveViewAsImage(statusDetailContainer, train.getTrainNumber() + ".png");
            if (image == null) {
                shareStatusText();
            } else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.running_status_sharing) + " " + getString(R.string.app_download_link));
                sendIntent.setType("image/*");
                // From Android N on, a FileProvider content URI under this authority is shared;
                // older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(RunningStatusActivity.this,
                            "com.jalrono.train.ixitrain.fileprovider",
                            image);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                }
                startActivity(sendIntent);
                // Logged only on the image path; the text path logs the same event inside
                // shareStatusText.
                JalronoTracker.getInstance().sendEvent(appContext, RunningStatusActivity.class.getSimpleName(), "share_running_status");
            }
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            // A denied storage permission still shares the status, just as text instead of an
            // image.
            shareStatusText();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            // Continues the request without showing a rationale first.
            token.continuePermissionRequest();
        }
    };


    private void bindViews() {
        sunLabel = (TextView) findViewById(R.id.day_0);
        monLabel = (TextView) findViewById(R.id.day_1);
        tueLabel = (TextView) findViewById(R.id.day_2);
        wedLabel = (TextView) findViewById(R.id.day_3);
        thuLabel = (TextView) findViewById(R.id.day_4);
        friLabel = (TextView) findViewById(R.id.day_5);
        satLabel = (TextView) findViewById(R.id.day_6);
        generatedTextView = (TextView) findViewById(R.id.generatedText);
        generatedTextView.setTypeface(AppUtils.getRegularTypeface(this));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        stationSpinner = (Spinner) findViewById(R.id.station_spinner);

        trainNumberView = (TextView) findViewById(R.id.running_train_title_number);
        trainNumberView.setTypeface(AppUtils.getRegularTypeface(this));
        trainNameView = (TextView) findViewById(R.id.running_train_title_name);
        trainNameView.setTypeface(AppUtils.getLightTypeface(this));

        changeTrainButton = (Button) findViewById(R.id.running_change_train);
        changeTrainButton.setTypeface(AppUtils.getRegularTypeface(this));
        statusButton = (Button) findViewById(R.id.running_status_button);
        statusButton.setTypeface(AppUtils.getRegularTypeface(this));

        daySpinner = (Spinner) findViewById(R.id.day_spinner);
        daySpinnerContainer = (LinearLayout) findViewById(R.id.day_spinner_container);
        statusInfoContainer = (LinearLayout) findViewById(R.id.status_info_con);
        statusDetailContainer = (LinearLayout) findViewById(R.id.status_detail_info);
        shareButton = (FloatingActionButton) findViewById(R.id.iv_share_floating);
        // Clicks are ignored until a status has been fetched at least once.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStatus) {
                    shareStatusImage();
                }
            }
        });
    }

    /**
     * Greys every label; highlightRunningDays must run afterwards to recolour the running days.
     */
    private void resetDayColors() {
        sunLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
        monLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
        tueLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
        wedLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
        thuLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
        friLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
        satLabel.setTextColor(getResources().getColor(R.color.train_day_not_avl));
    }

    /**
     * Also called from the day spinner listener after the first selection, so each user change of
     * day triggers a fetch.
     */
    public void getTrainRunningStatus(View view) {
        if (AppUtils.isNetworkConnected(this, true)) {
            // Spinner positions 0, 1 and 2 mean yesterday, today and tomorrow, matching the order
            // of getDayOptions.
            if (!isRunningOnSelectedDay(daySpinner.getSelectedItemPosition())) {
                // Joins runningDays with commas for the error message, e.g. [Mon, Thu] becomes
                // "Mon, Thu".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < runningDays.size(); i++) {
                    String day = runningDays.get(i);
                    if (i != 0) sb.append(", ");
                    sb.append(day);
                }
                AppUtils.showErrorBanner(activityContext, String.format(getString(R.string.error_running_day), sb.toString()), 3, R.color.red);
            } else {
                // Old rows are removed before the new fetch so stale results are not shown next to
                // fresh ones.
                clearStatusDetails();

                // Any exception from the tracking call is swallowed so it cannot block the fetch.
                try {
                    JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                            getClass().getSimpleName(), "click_train_running_status",
                            "train",
                            train.getTrainNumber() + "_" + train.getBoard() + "_" + train.getDeBoard());
                } catch (Exception e) {
                }

                if (train != null) {
                    // Built as HTML so the station and day appear in bold via Html.fromHtml.
                    String runningStatusMessage = "Showing " + train.getTrainName() + " ("
                            + train.getTrainNumber() + ") running status at <b>" + stationSpinner.getSelectedItem()
                            + "</b> for <b>" + daySpinner.getSelectedItem() + "</b>.";
                    generatedTextView.setText(Html.fromHtml(runningStatusMessage));

                    // Cancelable this time; the listener attached after execute cancels the
                    // running task when the dialog is dismissed.
                    progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                            getString(R.string.retrieving_train_status), true, true);

                    // Today's, yesterday's and tomorrow's weekday names are always sent, whatever
                    // day is selected.
                    Date now = new Date();
                    Date yesterday = AppUtils.addDuration(now, -1, 0, 0, 0, 0, 0);
                    Date tomorrow = AppUtils.addDuration(now, 1, 0, 0, 0, 0, 0);

                    // The spinner items are lowercase, so the comparisons ignore case; e.g.
                    // "tomorrow" gives code "TM" and a running date one day ahead, while "today"
                    // keeps "TD" and the current date.
                    String daySequence = "TD";
                    Date runningDate = new Date();
                    if (daySpinner.getSelectedItem().toString().equalsIgnoreCase("Yesterday")) {
                        runningDate = AppUtils.addDuration(runningDate, -1, 0, 0, 0, 0, 0);
                        daySequence = "YS";
                    } else if ("Tomorrow".equalsIgnoreCase(daySpinner.getSelectedItem().toString())) {
                        runningDate = AppUtils.addDuration(runningDate, 1, 0, 0, 0, 0, 0);
                        daySequence = "TM";
                    }


                    StatusFetchTask sft = new StatusFetchTask(runningDate);

                    // The spinner shows labels, so the label is mapped back to a station code,
                    // which is null when nothing matches.
                    String originDestination = (String) stationSpinner.getSelectedItem();

                    // Argument order must match fetchStatus: today, yesterday, tomorrow weekday
                    // names, then train number, station code and day code.
                    sft.execute(new String[]{AppUtils.getShortWeekday(now), AppUtils.getShortWeekday(yesterday),
                            AppUtils.getShortWeekday(tomorrow), train.getTrainNumber(),
                            getDestinationCode(originDestination), daySequence});
                    progressDialog.setOnCancelListener(new TaskCancelListener(sft));
                }
            }
        }
    }

    /**
     * The reverse of getDestinationName: matches by name, or by code for a station listed by its
     * code, and returns the code, or null when nothing matches.
     */
    private String getDestinationCode(String dstName) {
        if (schedules != null) {
            for (Schedule sch : schedules) {
                if ((sch.getDstName() != null && sch.getDstName().equals(dstName)) || sch.getDstCode().equals(dstName)) {
                    return sch.getDstCode();
                }
            }
        }
        return null;
    }

    /**
     * Appends rows to statusDetailContainer without clearing it, so callers clear first through
     * clearStatusDetails.
     */
    private void showRunningStatus(NewTrainStatus trainStatus) {
        LayoutInflater layoutInflater = LayoutInflater.from(RunningStatusActivity.this);
        LinearLayout statusRow = null;

        Typeface valueTypeface = AppUtils.getRegularTypeface(this);
        Typeface labelTypeface = AppUtils.getLightTypeface(this);

        // This first row holds the updated-on time and is added only when that time is non-empty.
        statusRow = (LinearLayout) layoutInflater
                .inflate(R.layout.train_fare_detail_row, statusDetailContainer, false);

        if (StringUtils.isNotEmpty(trainStatus.getUpdatedOn())) {
            TextView col1 = (TextView) statusRow
                    .findViewById(R.id.fare_detail_col1);
            TextView col2 = (TextView) statusRow
                    .findViewById(R.id.fare_detail_col2);
            col1.setText(R.string.updated_on);
            col1.setTypeface(labelTypeface);
            col2.setText(trainStatus.getUpdatedOn());
            col2.setTypeface(valueTypeface);
            statusDetailContainer.addView(statusRow);
            statusDetailContainer.setVisibility(View.VISIBLE);
        }

        // Index 0 of the status list is never drawn because the loop starts at 1, so a list of one
        // entry enters this branch yet adds no rows.
        if (trainStatus.getStatusList() != null
                && trainStatus.getStatusList().size() > 0) {
            int size = trainStatus.getStatusList().size();
            for (int i = 1; i < size; i++) {
                List<String> row = trainStatus.getStatusList().get(i);

                // The last drawn row uses a separate layout so the latest location stands out.
                if (i == size - 1) {
                    statusRow = (LinearLayout) layoutInflater.inflate(R.layout.last_location_row, statusDetailContainer, false);
                } else {
                    statusRow = (LinearLayout) layoutInflater.inflate(R.layout.train_fare_detail_row, statusDetailContainer, false);
                }

                // Only the first two columns are used; any further entries in a row are ignored.
                for (int j = 0; j < row.size(); j++) {
                    switch (j) {
                        case 0:
                            TextView col1 = (TextView) statusRow
                                    .findViewById(R.id.fare_detail_col1);
                            col1.setText(row.get(j));
                            col1.setTypeface(valueTypeface);
                            break;
                        case 1:
                            TextView col2 = (TextView) statusRow
                                    .findViewById(R.id.fare_detail_col2);
                            String text = row.get(j);
                            // Colouring ignores case and "delayed" is tested first, so text
                            // containing both phrases is shown red.
                            if (text != null && text.toLowerCase().contains("delayed")) {
                                col2.setTextColor(getResources().getColor(R.color.red));
                            } else if (text != null && text.toLowerCase().contains("no delay")) {
                                col2.setTextColor(getResources().getColor(R.color.green_border));
                            }
                            col2.setText(text);
                            col2.setTypeface(labelTypeface);
                            break;
                        default:
                            break;
                    }
                }
                statusDetailContainer.addView(statusRow);
            }
            new ArrivalTimeUpdateTask().execute(new NewTrainStatus[]{trainStatus});
            statusDetailContainer.setVisibility(View.VISIBLE);
        } else {
            // With no status rows, the not-running text fills a single row with an empty second
            // column; with neither, the panel is hidden.
            if (StringUtils.isNotEmpty(trainStatus.getNotRunningText())) {
                statusRow = (LinearLayout) layoutInflater.inflate(
                        R.layout.train_fare_detail_row,
                        statusDetailContainer, false);
                TextView col1 = (TextView) statusRow
                        .findViewById(R.id.fare_detail_col1);
                TextView col2 = (TextView) statusRow
                        .findViewById(R.id.fare_detail_col2);
                col1.setText(trainStatus.getNotRunningText());
                col1.setTypeface(labelTypeface);
                col2.setText("");
                statusDetailContainer.addView(statusRow);
                statusDetailContainer.setVisibility(View.VISIBLE);
            } else {
                statusDetailContainer.setVisibility(View.GONE);
            }
        }
        statusInfoContainer.setVisibility(View.VISIBLE);

        // Posted so the scroll happens after the new rows are laid out.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        shareButton.setVisibility(View.VISIBLE);
        // Makes the framework call onPrepareOptionsMenu again now that a status exists.
        supportInvalidateOptionsMenu();
    }

    /**
     * Raw AsyncTask: params arrive as the String array built in getTrainRunningStatus and the
     * result is a NewTrainStatus or null.
     */
    public final class StatusFetchTask extends AsyncTask {
        /**
         * The date the user picked, stamped onto the fetched status.
         */
        private Date runningDate;

        @Override
        protected Object doInBackground(Object... params) {
            return fetchStatus((String[]) params);
        }

        @Override
        protected void onPostExecute(Object trainStatus) {
            showStatus((NewTrainStatus) trainStatus);
        }

        public StatusFetchTask(Date runningDate) {
            this.runningDate = runningDate;
        }

        /**
         * Any exception becomes a null result, which showStatus reports with an error banner.
         */
        protected NewTrainStatus fetchStatus(String... params) {
            NewTrainStatus trainStatus = null;
            try {
                trainStatus = statusSeeker.getRunningStatus(params[0], params[1], params[2], params[3], params[4], params[5]);
                if (trainStatus != null) {
                    // The request's station code, train number and running date are copied onto
                    // the result.
                    trainStatus.setStationCode(params[4]);
                    trainStatus.setTrainNo(params[3]);
                    trainStatus.setRunningDate(runningDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                trainStatus = null;
            }
            return trainStatus;
        }

        protected void showStatus(final NewTrainStatus trainStatus) {
            // onPostExecute already runs on the main thread, so this runnable is simply executed
            // there.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        progressDialog = null;
                    }
                    if (trainStatus != null) {
                        // Setting hasStatus enables sharing from the floating button and the menu.
                        hasStatus = true;
                        RunningStatusActivity.this.trainStatus = trainStatus;
                        showRunningStatus(trainStatus);
                    } else {
                        AppUtils.showErrorBanner(activityContext, getString(R.string.indian_rail_server_error), 3, R.color.red);
                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.running_status_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The web item opens a web view for this train's number; this listener runs instead of the
        // matching branch in onOptionsItemSelected.
        menu.findItem(R.id.web).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(activityContext, GenericWebViewActivity.class);
                intent.putExtra("KEY_TRAIN_NUMBER", train.getTrainNumber());
                intent.putExtra("KEY_TYPE", "train");
                startActivity(intent);
                return true;
            }
        });
        // The menu share item is always hidden, so sharing goes through the floating button.
        menu.findItem(R.id.share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; all others are passed to the superclass.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.share:
                if (hasStatus) {
                    shareStatusImage();
                }
                break;
            case R.id.web:
                Intent intent = new Intent(activityContext, GenericWebViewActivity.class);
                intent.putExtra("KEY_TRAIN_NUMBER", train.getTrainNumber());
                intent.putExtra("KEY_TYPE", "train");
                startActivity(intent);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Asks for storage permission before saving the image.
     */
    private void shareStatusImage() {
        Dexter.checkPermission(permissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reachable only after a status exists, because both share entry points check hasStatus first.
     */
    private void shareStatusText() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildStatusText(trainStatus));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        JalronoTracker.getInstance().sendEvent(appContext, RunningStatusActivity.class.getSimpleName(), "share_running_status");
    }

    /**
     * Follows the same row rules as showRunningStatus: index 0 is skipped and columns 0 and 1 are
     * joined by two tabs, e.g. a row ["Delhi", "No delay"] becomes "Delhi\t\tNo delay" on its own
     * line.
     */
    private String buildStatusText(NewTrainStatus trainStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.train_running_msg_header, train.getTrainNumber(), train.getTrainName())).append("\n");
        if (StringUtils.isNotEmpty(trainStatus.getUpdatedOn())) {
            sb.append(getString(R.string.updated_on)).append("\t\t").append(trainStatus.getUpdatedOn()).append("\n");
        }

        if (trainStatus.getStatusList() != null && trainStatus.getStatusList().size() > 0) {
            int size = trainStatus.getStatusList().size();
            for (int i = 1; i < size; i++) {
                List<String> row = trainStatus.getStatusList().get(i);
                for (int j = 0; j < row.size(); j++) {
                    switch (j) {
                        case 0:
                            sb.append(row.get(j)).append("\t\t");
                            break;
                        case 1:
                            sb.append(row.get(j));
                            break;
                        default:
                            break;
                    }
                }
                sb.append("\n");
            }
        } else {
            sb.append(trainStatus.getNotRunningText()).append("\n");
        }
        // A promotional line always closes the text after a blank line.
        String promotionShareMessage = getString(R.string.to_enjoy_awesome);
        sb.append("\n").append(promotionShareMessage);
        return sb.toString();
    }

    /**
     * Needs a non-null trains list; the button that leads here is shown only when the list holds
     * more than one train.
     */
    public void changeTrain(View v) {
        List<String> sTList = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_a_train));

        // Preselects the current train by comparing train numbers without regard to case.
        int counter = 0;
        for (Train t : trains) {
            if (t.getTrainNumber().equalsIgnoreCase(train.getTrainNumber())) {
                selectedTrainIndex = counter;
            }
            sTList.add(t.getTrainNumber() + "-" + t.getTrainName());
            counter++;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_singlechoice, sTList);
        builder.setSingleChoiceItems(arrayAdapter, selectedTrainIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The new train takes effect at once, while its schedules load in the
                        // background.
                        selectedTrainIndex = which;
                        train = trains.get(selectedTrainIndex);

                        try {
                            JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                                    RunningStatusActivity.this.getClass().getSimpleName(), "click_change_train",
                                    "train", train.getTrainNumber() + "_" + train.getBoard() + "_" + train.getDeBoard());
                        } catch (Exception e) {
                        }

                        new ScheduleListTask(RunningStatusActivity.this, train.getTrainNumber()) {
                            @Override
                            protected void onPostExecute(Object object) {
                                onSchedulesLoaded((List<Schedule>) object);
                            }

                            protected void onSchedulesLoaded(List<Schedule> newSchedules) {
                                // The dialog is dismissed if one is still tracked; this path does
                                // not catch exceptions from dismiss.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // The status panel is cleared and the spinners rebuilt from the
                                // new schedules, and only then is the map rebuilt.
                                schedules = newSchedules;
                                clearStatusDetails();
                                populateTrainDetails();
                                buildDayArriveMap();
                            }
                        }.execute(new String[0]);
                        // The chooser closes right after the task starts and does not wait for the
                        // schedules.
                        dialog.cancel();
                    }

                });
        AlertDialog trainSelectDialog = builder.create();
        trainSelectDialog.show();
    }

    private void populateTrainDetails() {
        // Reset so the day spinner's first, programmatic selection does not fetch a status.
        spinnerSelectionCount = 0;
        trainNumberView.setText(train.getTrainNumber() + " ");
        trainNameView.setText(train.getTrainName());

        // Parses the weekday mask only once and caches the result on the train.
        if (train.getDays() == null) {
            train.setDays((ArrayList<String>) AppUtils.parseDaysOfWeekMask(train
                    .getBinDays()));
        }

        // Starts from the train's own days; the station spinner's listener then shifts them for
        // the chosen station.
        runningDays = train.getDays();
        resetDayColors();
        highlightRunningDays();
        setupStationSpinner();

        List<String> dayList = getDayOptions();
        StringSpinnerAdapter ssA = new StringSpinnerAdapter(this, dayList);
        daySpinner.setAdapter(ssA);
        statusButton.setEnabled(true);
        daySpinner.setVisibility(View.VISIBLE);
        daySpinnerContainer.setVisibility(View.VISIBLE);
        // getDayOptions always returns three items, so "today" at index 1 is selected.
        if (dayList.size() == 3) {
            daySpinner.setSelection(1);
        } else if (dayList.size() > 0) {
            daySpinner.setSelection(0);
        } else {
            SuperToast.create(getApplicationContext(),
                    getString(R.string.error_running), 2000,
                    Style.getStyle(
                            2,
                            SuperToast.Animations.FLYIN)).show();
            statusButton.setEnabled(false);
            daySpinner.setVisibility(View.INVISIBLE);
            daySpinnerContainer.setVisibility(View.INVISIBLE);
        }

        // The first selection comes from setSelection above, so only later ones fetch the status
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                spinnerSelectionCount++;
                if (spinnerSelectionCount > 1) {
                    getTrainRunningStatus(view);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Formats the chosen date with pattern "EEE" and looks it up in runningDays; e.g. on a
     * Wednesday, position 2 gives Thursday, which counts as running only if "Thu" is in the list.
     */
    private boolean isRunningOnSelectedDay(int position) {
        boolean isRunning = false;
        Date date = new Date();
        Date selectedDate = new Date();
        switch (position) {
            case 0: // Yesterday
                selectedDate = AppUtils.addDuration(selectedDate, -1, 0, 0, 0, 0, 0);
                break;
            case 1: // Today
                break;
            case 2: // Tomorrow
                selectedDate = AppUtils.addDuration(selectedDate, 1, 0, 0, 0, 0, 0);
                break;
            // Any other position falls back to today's date.
            default:
                selectedDate = date;
                break;
        }
        return runningDays.contains(DateFormatter.format(selectedDate, "EEE")) ? true : isRunning;
    }

    /**
     * Lowercase labels in position order 0, 1, 2, which the code in getTrainRunningStatus and
     * isRunningOnSelectedDay relies on.
     */
    private List<String> getDayOptions() {
        List<String> options = new ArrayList<String>();
        options.add("yesterday");
        options.add("today");
        options.add("tomorrow");
        return options;
    }

    private void highlightRunningDays() {
        String binDays = train.getBinDays();
        char[] charArray = null;
        if (StringUtils.isNotEmpty(train.getBinDays())
                && !binDays.equalsIgnoreCase("1111111")) {
            if (train.getDay() != 1) {
                charArray = binDays.toCharArray();
                charArray = AppUtils.rotateChars(charArray, train.getDay() - 1).toCharArray();
            }
        }

        // Each label whose three-letter name appears in runningDays gets the available colour and
        // a true flag; a null list leaves every label as resetDayColors set it.
        if (runningDays != null) {
            if (runningDays.contains("Sun")) {
                sunLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, sunLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, sunLabel, false);
            }

            if (runningDays.contains("Mon")) {
                monLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, monLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, monLabel, false);
            }

            if (runningDays.contains("Tue")) {
                tueLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, tueLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, tueLabel, false);
            }

            if (runningDays.contains("Wed")) {
                wedLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, wedLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, wedLabel, false);
            }

            if (runningDays.contains("Thu")) {
                thuLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, thuLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, thuLabel, false);
            }

            if (runningDays.contains("Fri")) {
                friLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, friLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, friLabel, false);
            }

            if (runningDays.contains("Sat")) {
                satLabel.setTextColor(appContext.getResources().getColor(
                        R.color.train_day_avl));
                AppUtils.setDayAvailability(appContext, satLabel, true);
            } else {
                AppUtils.setDayAvailability(appContext, satLabel, false);
            }
        }
    }

    /**
     * Hides both containers and removes every drawn row, ready for the next result.
     */
    private void clearStatusDetails() {
        statusDetailContainer.setVisibility(View.GONE);
        statusDetailContainer.removeAllViews();
        statusInfoContainer.setVisibility(View.GONE);
    }

    /**
     * Set true after the first successful fetch and not reset anywhere in this class, even when
     * the train changes.
     */
    private boolean hasStatus = false;

    private void saveSelection() {
        // commit writes synchronously; setupStationSpinner reads these values back only when the
        // saved train number equals the current train's.
        SharedPreferences.Editor preferences = getPreferences(MODE_PRIVATE).edit();
        if (train != null) {
            preferences.putString("train_number", train.getTrainNumber());
        }
        // The station is saved as its spinner label, which is how setupStationSpinner looks it up.
        if (StringUtils.isNotEmpty((String) stationSpinner.getSelectedItem())) {
            preferences.putString("station", (String) stationSpinner.getSelectedItem());
        }
        preferences.commit();
    }
    
    /* (non-Javadoc)
     * @see com.jalrono.cabslib.widget.CabsWidget.Callbacks#onBookCab()
     */
    @Override
    public void onBookCab() {
        // Opens cab results in address-search mode.
        Intent intent = new Intent(RunningStatusActivity.this, CabResultsActivity.class);
        intent.setAction(CabResultsActivity.Action.SEARCH_ADDRESS.toString());
        startActivity(intent);
    }
    
    /* (non-Javadoc)
     * @see com.jalrono.cabslib.widget.CabsWidget.Callbacks#onTrackRide(com.jalrono.cabslib.booking.models.Booking)
     */
    @Override
    public void onTrackRide(Booking booking) {
        Intent intent = new Intent(RunningStatusActivity.this, RideTrackingActivity.class);
        // Passes the booking under this key to the tracking screen.
        intent.putExtra("KEY_BOOKING", booking);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the last train and station for the next visit.
        saveSelection();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the interstitial is shown, so the activity closes only when no ad
        // appeared.
        boolean isAdShown = bannerAd != null ? bannerAd.show(new InterstitialAdController.AdClosedListener() {
        }) : false;

        if (!isAdShown) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // bannerAd is always assigned in onCreate, so it is released here before the superclass
        // tears down.
        bannerAd.release();
        super.onDestroy();
    }
}
