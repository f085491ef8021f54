/*
 * Shows a fare enquiry screen for one train chosen from a list of trains handed in by the
 * launching intent. The user picks origin and destination stops, a journey date, a class, a quota,
 * an age group and a concession. A background task then fetches the fare and shows its breakup
 * rows, together with a share button and a panel of hotels near the destination. The selected
 * train and its schedule drive most of the state: its stops fill the two station spinners, and its
 * running days, shifted for the chosen origin, decide which weekdays the date picker offers and
 * which weekday labels are highlighted. onCreate binds the views first and then calls
 * refreshTrainInfo, which rebuilds everything for the current train. refreshTrainInfo runs again
 * whenever a different train's schedule has loaded.
 */
package com.jalrono.train.ixitrain;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.jalrono.train.ixitrain.hotels.station.AroundStationFragment;
import com.jalrono.train.ixitrain.model.Age;
import com.jalrono.train.ixitrain.model.Concession;
import com.jalrono.train.ixitrain.model.FareClass;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.FareEnquiryService;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.ui.AgeAdapter;
import com.jalrono.train.ixitrain.ui.ConcessionAdapter;
import com.jalrono.train.ixitrain.ui.QuotaSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.widget.DatePickerDialogFragment;
import com.jalrono.train.ixitrain.util.TrackingEvents;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainFareActivity extends BaseAppCompatActivity implements AroundStationFragment.AroundStationListener,
        DatePickerDialogFragment.OnDateSelectedListener {

    /**
     * Short weekday names such as "Mon" for the days the train runs. They are either the train's
     * own list or that list shifted for the chosen origin, and computeAvailableDays turns them
     * into Calendar weekday constants.
     */
    private List<String> runningDays;

    // True when runningDays was computed from the chosen origin's schedule
    private boolean runningDaysFromOrigin;

    /**
     * Train to go back to when loading the schedule of a newly chosen train fails.
     */
    private Train previousTrain;

    /**
     * Stops of the selected train in running order. They are the only source of station names and
     * station codes, and they are kept across recreation through onSaveInstanceState.
     */
    private List<Schedule> schedules;

    private Spinner originSpinner;

    private Spinner destinationSpinner;

    private Spinner classSpinner;

    /**
     * The year, month and dayOfMonth fields hold the chosen journey date. month is the zero-based
     * Calendar.MONTH value, so one is added wherever it is sent or printed.
     */
    private int year;

    private int month;

    private int dayOfMonth;

    private EditText dateEditText;

    private Spinner trainSpinner;

    private Spinner quotaSpinner;

    private Spinner ageSpinner;

    private Spinner concessionSpinner;

    /**
     * Bare class code with the spinner label removed. It stays empty until the class spinner first
     * reports a selection.
     */
    private String fareClass = "";

    /**
     * Journey date last parsed or chosen. updateSelectedDate prefers it over today and searchDate,
     * so a date stays put when the train or origin changes.
     */
    private Date journeyDate;

    private Concession concession;

    private Age age;

    private Quota quota;

    /**
     * Every train handed to the screen. The train spinner only shows the subset kept in
     * filteredTrains.
     */
    private ArrayList<Train> trainList = null;

    /**
     * Trains actually listed in the train spinner; a spinner position indexes straight into this
     * list.
     */
    private ArrayList<Train> filteredTrains = null;

    private ProgressDialog progressDialog;

    private LinearLayout fareDetailLayout;

    private Train selectedTrain = null;

    /**
     * Spinner positions within filteredTrains. The previous position is used to roll the spinner
     * back after a failed schedule load.
     */
    private int selectedTrainPosition = 0;

    private int previousTrainPosition = 0;

    private LinearLayout fareInfoContainer;

    private TextView trainNumberView;

    private TextView trainNameView;

    /**
     * Weekday labels in the action bar, from dayZeroView for Sunday through daySixView for
     * Saturday, coloured by computeAvailableDays.
     */
    private TextView dayZeroView;

    private TextView dayOneView;

    private TextView dayTwoView;

    private TextView dayThreeView;

    private TextView dayFourView;

    private TextView dayFiveView;

    private TextView daySixView;

    private FloatingActionButton shareFab;

    // Set when a spinner selection is changed programmatically, so the next callback is skipped
    private boolean ignoreFirstStationSelection;

    /**
     * Date text in "E, dd MMM yy" form taken from the intent. When present, it is the starting
     * point for the journey date.
     */
    private String searchDate;

    private final Context context = this;

    private ScrollView scrollView;

    /**
     * Full ordered list of stop names. Sublists of it rebuild the origin and destination lists
     * whenever one side changes.
     */
    private ArrayList<String> stationNames;

    private LinearLayout trainSpinnerContainer;

    /**
     * Starts true so that the callback fired by the initial setSelection in setupTrainSpinner does
     * not trigger a schedule load.
     */
    private boolean ignoreFirstTrainSelection = true;

    /**
     * Calendar.DAY_OF_WEEK values the train runs on. They are handed to the date picker as
     * selectable days, and updateSelectedDate uses them to step forward to a running day; an empty
     * list means no restriction there.
     */
    private ArrayList<Integer> availableCalendarDays = new ArrayList<Integer>();

    /**
     * Handles the result of the storage permission request made from the share button. Both grant
     * and denial end in a share intent, either with the breakup image or with a text link.
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            // Renders the visible breakup layout to an image file named after the train. A null
            // result means saving failed, so the text-only share is used instead.
            File file = AppUtils.saveViewAsImage(fareDetailLayout, selectedTrain.getTrainName() + "fair.png");
            if (file == null) {
                shareAppLink();
            } else {
                Uri uri = Uri.fromFile(file);
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The share carries the breakup label, the train name and number, and the download
                // link as text, in addition to the attached image.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.fare_breakup) + " "
                        + selectedTrain.getTrainName() + "," + selectedTrain.getTrainNumber() + "  "
                        + getResources().getString(R.string.app_download_link));
                // With the image MIME type and EXTRA_STREAM set, receiving apps get the saved file
                // as an attachment.
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(sendIntent);
                JalronoTracker.getInstance().sendEvent(TrainFareActivity.this, "TrainFareActivity", "share_train_fare");
            }
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            // A denied permission does not block sharing; only the app link is sent.
            shareAppLink();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
            // Asks Dexter to carry on with the system prompt without showing any rationale of its
            // own.
            token.continuePermissionRequest();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves under the same keys that onCreate reads back when savedInstanceState is present,
        // so the train, list, schedule and search date survive recreation.
        savedInstanceState.putSerializable("trainList", trainList);
        savedInstanceState.putSerializable("schList", (ArrayList<Schedule>) schedules);
        savedInstanceState.putSerializable("train", selectedTrain);
        savedInstanceState.putSerializable("searchDate", searchDate);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_fare);

        // On a first launch everything comes from the intent. previousTrain is also initialised
        // here so that a failed train switch has something to return to.
        if (savedInstanceState == null) {
            selectedTrain = (Train) getIntent().getSerializableExtra("train");
            previousTrain = selectedTrain;
            trainList = (ArrayList<Train>) getIntent().getSerializableExtra("trainList");
            schedules = (ArrayList<Schedule>) getIntent().getSerializableExtra("schList");
            // searchDate is optional and is read only when the extras actually contain it.
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("searchDate")) {
                    searchDate = (String) getIntent().getSerializableExtra("searchDate");
                }
            }
        }

        // A restored state takes the place of the intent values.
        if (savedInstanceState != null) {
            schedules = (ArrayList<Schedule>) savedInstanceState.getSerializable("schList");
            trainList = (ArrayList<Train>) savedInstanceState.getSerializable("trainList");
            selectedTrain = (Train) savedInstanceState.getSerializable("train");
            searchDate = (String) savedInstanceState.getSerializable("searchDate");
        }

        // The custom action bar view holds the train title and the weekday labels, so it must be
        // inflated before bindViews looks them up.
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_fare_menu, null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(customView);

        bindViews(customView);
        // The train chooser is shown only when more than one train was handed in; otherwise the
        // container keeps its layout visibility.
        if (trainList.size() > 1) {
            trainSpinnerContainer.setVisibility(View.VISIBLE);
            setupTrainSpinner();
        }

        // Fills the title, stations, dates and classes for the starting train. It must run after
        // bindViews because it writes into the bound views.
        refreshTrainInfo();

        // Attaches a banner ad fragment into its container in the layout.
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    /**
     * Builds filteredTrains and their labels, skipping any train of type "P" whose only fare class
     * is "GN". The counter i advances only for kept trains, so selectedTrainPosition indexes
     * filteredTrains. For example, with trains [X of type P with only GN, Y, Z] and Z selected,
     * the list becomes [Y, Z] and the position is 1.
     */
    private void setupTrainSpinner() {
        List<String> list = new ArrayList<String>();
        filteredTrains = new ArrayList<Train>();
        int i = 0;
        for (Train train : trainList) {
            if (!(train.getTrainType().equalsIgnoreCase("P") && train.getFareClasses().size() == 1 && train.getFareClasses().get(0)
                    .equals("GN"))) {
                if (train.getTrainNumber().equalsIgnoreCase(selectedTrain.getTrainNumber())) {
                    selectedTrainPosition = i;
                    previousTrainPosition = i;
                }
                filteredTrains.add(train);
                list.add(train.getTrainNumber() + "-" + train.getTrainName());
                i++;
            }
        }

        StringSpinnerAdapter trainAdapter = new StringSpinnerAdapter(this, list);
        trainSpinner.setAdapter(trainAdapter);
        // Setting the selection makes the spinner report it later. ignoreFirstTrainSelection
        // swallows that callback, so the starting train is not reloaded.
        trainSpinner.setSelection(selectedTrainPosition);

        trainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                // Skips a callback caused by the code's own setSelection: the initial one, or the
                // rollback after a failed load.
                if (ignoreFirstTrainSelection) {
                    ignoreFirstTrainSelection = false;
                    return;
                }
                // Remembers the current train and position first, so they can be restored if the
                // new schedule does not load.
                previousTrainPosition = selectedTrainPosition;
                selectedTrainPosition = selectedPosition;
                previousTrain = selectedTrain;
                selectedTrain = filteredTrains.get(selectedPosition);

                try {
                    // Analytics are wrapped in a try block so a tracking failure cannot stop the
                    // train change.
                    JalronoTracker.getInstance().sendEvent(getApplicationContext(), TrainFareActivity.this.getClass().getSimpleName(),
                            "click_change_train", "train",
                            selectedTrain.getTrainNumber() + "_" + selectedTrain.getBoard() + "_" + selectedTrain.getDeBoard());

                } catch (Exception e) {

                }

                // The dialog can be cancelled by the user, but cancelling does not stop the
                // schedule task.
                progressDialog = ProgressDialog.show(TrainFareActivity.this, getString(R.string.please_wait),
                        getString(R.string.loading_train), true, true);

                // Loads the new train's schedule off the main thread; onPostExecute then runs back
                // on the UI thread.
                new ScheduleListTask(TrainFareActivity.this, selectedTrain.getTrainNumber()) {
                    @Override
                    protected void onPostExecute(Object result) {
                        // This local variable shadows the field; the field is updated only on
                        // success, through TrainFareActivity.this.
                        List<Schedule> schedules = (List<Schedule>) result;
                        // Dismissal errors are swallowed, since the dialog's window may already be
                        // gone by the time the task finishes.
                        if (progressDialog != null) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                            progressDialog = null;
                        }

                        // On success, the whole screen is rebuilt for the new train and any fare
                        // shown for the old one is cleared.
                        if (schedules != null) {
                            TrainFareActivity.this.schedules = schedules;
                            refreshTrainInfo();
                            hideFareDetails();
                        } else {
                            // Loading failed: go back to the previously selected train
                            selectedTrain = previousTrain;
                            selectedTrainPosition = previousTrainPosition;
                            // Raising the flag before setSelection makes the rollback's own
                            // callback be skipped, so it does not start another schedule load.
                            ignoreFirstTrainSelection = true;
                            trainSpinner.setSelection(previousTrainPosition);
                            SuperToast.create(TrainFareActivity.this.context,
                                    TrainFareActivity.this.context.getResources().getString(R.string.please_select_another_train),
                                    2750);
                        }
                    }
                }.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Rebuilds the screen for selectedTrain, and the order of steps matters. The day list must
     * exist before computeAvailableDays reads it, and computeAvailableDays must fill
     * availableCalendarDays before updateSelectedDate moves the date onto a running day.
     * runningDaysFromOrigin is cleared because the list now comes from the train itself.
     */
    private void refreshTrainInfo() {
        trainNumberView.setText(selectedTrain.getTrainNumber() + " ");
        trainNameView.setText(selectedTrain.getTrainName());

        // When the train has no day list, one is derived from its binary days mask and stored on
        // the train, so later calls reuse it.
        if (selectedTrain.getDays() == null)
            selectedTrain.setDays((ArrayList<String>) com.jalrono.train.ixitrain.util.AppUtils.parseDaysOfWeekMask(selectedTrain.getBinDays()));

        runningDays = selectedTrain.getDays();
        runningDaysFromOrigin = false;
        computeAvailableDays();
        setupStationSpinners();
        setupDateTouch();
        updateSelectedDate();
        setupClassSpinner();
    }

    /**
     * Fills the origin and destination spinners from the schedule and links them, so an origin
     * always comes before its destination. With no schedule, it logs to Crashlytics and returns,
     * leaving the spinners as they were.
     */
    private void setupStationSpinners() {

        List<String> allStationNames = new ArrayList<String>();
        if (schedules == null || schedules.size() == 0) {
            Crashlytics.logException(new Exception("Issue in fetching schedule for train no " + selectedTrain.getTrainNumber()));
            return;
        }
        for (Schedule schedule : schedules) {
            allStationNames.add(schedule.getDstName());
        }
        stationNames = (ArrayList<String>) allStationNames;

        // originNames and destinationNames are copies owned by the two adapters. The listeners
        // edit them in place and then notify the adapters.
        final List<String> originNames = new ArrayList<String>(allStationNames);
        // The origin list drops the last stop and the destination list drops the first. For stops
        // [A, B, C, D], origins are [A, B, C] and destinations are [B, C, D].
        originNames.remove(originNames.size() - 1);

        final List<String> destinationNames = new ArrayList<String>(allStationNames);
        destinationNames.remove(0);

        final StringSpinnerAdapter originAdapter = new StringSpinnerAdapter(this, originNames);
        originSpinner.setAdapter(originAdapter);

        final StringSpinnerAdapter destinationAdapter = new StringSpinnerAdapter(this, destinationNames);
        destinationSpinner.setAdapter(destinationAdapter);

        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                if (ignoreFirstStationSelection) {
                    ignoreFirstStationSelection = false;
                    return;
                }
                // Keep the destination at the same distance from the end of the list
                int index = destinationNames.size() - destinationSpinner.getSelectedItemPosition() - 1;
                destinationNames.clear();
                // Only the stops after the chosen origin can be destinations. The origin position
                // equals the stop's position in stationNames, because the origin list is a prefix
                // of it.
                destinationNames.addAll(stationNames.subList(selectedPosition + 1, stationNames.size()));
                destinationAdapter.notifyDataSetChanged();

                // Raises the shared flag so the destination callback caused by the next
                // setSelection returns early instead of rebuilding the origins.
                ignoreFirstStationSelection = true;
                destinationSpinner.setSelection(destinationNames.size() - index - 1);

                String board = (String) originSpinner.getSelectedItem();

                // Takes the arrival day number of the boarding stop from the schedule. If the name
                // occurs twice the last match wins, and if it is not found the value stays 0.
                int runningDay = 0;
                for (Schedule schedule : schedules) {
                    if (schedule.getDstName().equals(board)) {
                        runningDay = schedule.getDayArrive();
                    }
                }
                // Shifts the train's weekday list by the arrival day minus one, so the offered
                // weekdays refer to departure from the chosen stop. A stop reached on day 1 gives
                // a shift of 0.
                runningDays = com.jalrono.train.ixitrain.util.AppUtils.shiftWeekDays(selectedTrain.getDays(), runningDay - 1);
                runningDaysFromOrigin = true;
                // The labels are reset first because computeAvailableDays only colours the
                // available days and never clears the others.
                resetDayColors();
                computeAvailableDays();
                updateSelectedDate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                if (ignoreFirstStationSelection) {
                    ignoreFirstStationSelection = false;
                    return;
                }
                // Remembers the origin position so it can be put back after the origin list is
                // rebuilt.
                int index = originSpinner.getSelectedItemPosition();

                String dest = destinationNames.get(selectedPosition);
                // Origins become all stops before the chosen destination. For stops [A, B, C, D]
                // and destination C, destIndex is 2 and the origins are [A, B].
                int destIndex = stationNames.indexOf(dest);
                originNames.clear();
                originNames.addAll(stationNames.subList(0, destIndex));
                originAdapter.notifyDataSetChanged();

                originSpinner.setSelection(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Starts both spinners on the train's own boarding and deboarding stations, looked up by
        // name in the trimmed lists.
        int index = originNames.indexOf(selectedTrain.getBoardStation());
        originSpinner.setSelection(index);

        index = destinationNames.indexOf(selectedTrain.getDeBoardStation());
        destinationSpinner.setSelection(index);
    }

    /**
     * Labels each class as the class label string, a dash and the class code, and preselects the
     * last class. The listener keeps the part after the first dash, so a label ending in "-3A"
     * stores "3A" in fareClass.
     */
    private void setupClassSpinner() {
        List<String> fareClasses = selectedTrain.getFareClasses();
        List<String> list = new ArrayList<String>(fareClasses.size());
        String classLabel = getString(R.string.class_cap);
        for (String fareClass : fareClasses)
            list.add(classLabel + "-" + fareClass);

        StringSpinnerAdapter classesAdapter = new StringSpinnerAdapter(this, list);
        classSpinner.setAdapter(classesAdapter);
        classSpinner.setSelection(fareClasses.size() - 1);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                fareClass = (String) classSpinner.getSelectedItem();
                try {
                    if (fareClass != null) {
                        // Labels without a dash past the first character are stored whole; any
                        // failure while splitting leaves fareClass as read from the spinner.
                        if (fareClass.indexOf("-") > 0)
                            fareClass = fareClass.split("-")[1];
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Looks up the views and fills the age, quota and concession spinners from fixed lists. Their
     * listeners copy each selection into the age, quota and concession fields. getFares
     * dereferences those fields, so each spinner must have reported a selection before a fare
     * request.
     */
    private void bindViews(View customView) {
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        dateEditText = (EditText) findViewById(R.id.fare_date);
        dateEditText.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        dateEditText.setLongClickable(false);

        originSpinner = (Spinner) findViewById(R.id.origin_spinner);
        destinationSpinner = (Spinner) findViewById(R.id.destination_spinner);
        classSpinner = (Spinner) findViewById(R.id.classType);
        ageSpinner = (Spinner) findViewById(R.id.age_spinner);

        trainNumberView = (TextView) customView.findViewById(R.id.fare_train_title_number);
        trainNumberView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getBoldTypeface(this));
        trainNameView = (TextView) customView.findViewById(R.id.fare_train_title_name);
        trainNameView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getBoldTypeface(this));

        fareInfoContainer = (LinearLayout) findViewById(R.id.fare_info_con);

        trainSpinner = (Spinner) findViewById(R.id.train_spinner);

        quotaSpinner = (Spinner) findViewById(R.id.quota_spinner);

        trainSpinnerContainer = (LinearLayout) findViewById(R.id.trainSpinnerContainer);

        List<Age> ageList = new ArrayList<Age>();
        // The first argument of each Age is the value getFares sends through getAge(); the second
        // is the label shown to the user.
        ageList.add(new Age("8", getString(R.string.age_child)));
        ageList.add(new Age("30", getString(R.string.age_adult)));
        ageList.add(new Age("61", getString(R.string.age_female)));
        ageList.add(new Age("60", getString(R.string.age_male)));
        AgeAdapter ageAdapter = new AgeAdapter(this, ageList);
        ageSpinner.setAdapter(ageAdapter);
        // Position 1 preselects the entry built with "30".
        ageSpinner.setSelection(1);

        List<Quota> quotaList = new ArrayList<Quota>();
        quotaList.add(new Quota("GN", getString(R.string.general_quota)));
        quotaList.add(new Quota("TQ", getString(R.string.tatkal_quota)));
        quotaList.add(new Quota("PT", getString(R.string.premium_tatkal_quota)));
        QuotaSpinnerAdapter quotaAdapter = new QuotaSpinnerAdapter(this, quotaList);
        quotaSpinner.setAdapter(quotaAdapter);
        // The general quota entry is the default.
        quotaSpinner.setSelection(0);

        concessionSpinner = (Spinner) findViewById(R.id.concession_spinner);
        List<Concession> conList = new ArrayList<Concession>();
        // Each concession pairs a short code with a label. No selection is set, so the spinner
        // starts on this first entry.
        conList.add(new Concession("ZZZZZZ", getString(R.string.con_none)));
        conList.add(new Concession("ARTCLK", getString(R.string.con_article_clerk)));
        conList.add(new Concession("ARTISF", getString(R.string.con_artist_lower_class)));
        conList.add(new Concession("ARTIUF", getString(R.string.con_artist_upper_class)));
        conList.add(new Concession("AWD50", getString(R.string.con_awd_50)));
        conList.add(new Concession("AWD75", getString(R.string.con_awd_75)));
        conList.add(new Concession("AWD100", getString(R.string.con_awd_100)));
        conList.add(new Concession("BSGUDF", getString(R.string.con_bharat_scouts)));
        conList.add(new Concession("BSDALF", getString(R.string.con_bharat_seva_dal)));
        conList.add(new Concession("BLIND", getString(R.string.con_blind_concession)));
        conList.add(new Concession("BLNDRS", getString(R.string.con_blind_raj_shat)));
        conList.add(new Concession("BLESRS", getString(R.string.con_blind_free_escort)));
        conList.add(new Concession("CAN100", getString(R.string.con_cancer_patient_100)));
        conList.add(new Concession("CANCER", getString(R.string.con_cancer_patient)));
        conList.add(new Concession("CNESC", getString(R.string.con_cancer_patient_escort)));
        conList.add(new Concession("CANCEU", getString(R.string.con_cancer_patient_upper_class)));
        conList.add(new Concession("CNESCU", getString(R.string.con_cancer_patient_escort_upper_class)));
        conList.add(new Concession("DOCTOR", getString(R.string.con_doctor)));
        conList.add(new Concession("DROAWD", getString(R.string.con_drona_awardee)));
        conList.add(new Concession("DROCOM", getString(R.string.con_drona_awardee_companion)));
        conList.add(new Concession("FLMTCL", getString(R.string.con_film_technician_lower_class)));
        conList.add(new Concession("FLMTCU", getString(R.string.con_film_technician_upper_class)));
        conList.add(new Concession("PUBEXA", getString(R.string.con_public_exam)));
        conList.add(new Concession("CIRCLF", getString(R.string.con_circus_artist_lower_class)));
        conList.add(new Concession("CIRCUF", getString(R.string.con_circus_artist_upper_class)));
        conList.add(new Concession("CVINTF", getString(R.string.con_civil_international)));
        conList.add(new Concession("DFDM", getString(R.string.con_deaf_dumb)));
        conList.add(new Concession("DFDESC", getString(R.string.con_deaf_dumb_escort)));
        conList.add(new Concession("HNDCAP", getString(R.string.con_handicap_lower_class)));
        conList.add(new Concession("HNDESC", getString(R.string.con_handicap_escort_lower_class)));
        conList.add(new Concession("HNDCUP", getString(R.string.con_handicap_upper_class)));
        conList.add(new Concession("HNDEUP", getString(R.string.con_handicap_escort_upper_class)));
        conList.add(new Concession("HNDCRS", getString(R.string.con_handicap_raj_shat)));
        conList.add(new Concession("HNDERS", getString(R.string.con_handicap_escort_raj_shat)));
        conList.add(new Concession("HEART", getString(R.string.con_heart_Patient_lower_class)));
        conList.add(new Concession("HRTESC", getString(R.string.con_heart_Patient_escort_lower_class)));
        conList.add(new Concession("HEARTU", getString(R.string.con_heart_Patient_upper_class)));
        conList.add(new Concession("HRTESU", getString(R.string.con_heart_Patient_escort_upper_class)));
        conList.add(new Concession("HMPHL", getString(R.string.con_heamophilia_patient)));
        conList.add(new Concession("HMPESC", getString(R.string.con_heamophilia_escort_patient)));
        conList.add(new Concession("I1709A", getString(R.string.con_iaft_form_d)));
        conList.add(new Concession("I1720U", getString(R.string.con_iaft_upper_class)));
        conList.add(new Concession("MNTERS", getString(R.string.con_mental_escort_patient_raj_shat)));
        conList.add(new Concession("MNTLRS", getString(R.string.con_mental_patient_raj_shat)));
        conList.add(new Concession("WORKER", getString(R.string.con_industrial_worker)));
        conList.add(new Concession("KIDNEY", getString(R.string.con_kidney_patient_lower_class)));
        conList.add(new Concession("KIESC", getString(R.string.con_kidney_patient_escort_lower_class)));
        conList.add(new Concession("KIDNEU", getString(R.string.con_kidney_patient_upper_class)));
        conList.add(new Concession("KIESCU", getString(R.string.con_kidney_patient_escort_upper_class)));
        conList.add(new Concession("KISANF", getString(R.string.con_kissan)));
        conList.add(new Concession("LPROSY", getString(R.string.con_leprosy_patient)));
        conList.add(new Concession("MNTLPT", getString(R.string.con_mental_patient)));
        conList.add(new Concession("NURSE", getString(R.string.con_nurse)));
        conList.add(new Concession("POLO", getString(R.string.con_polo_team)));
        conList.add(new Concession("PARTLF", getString(R.string.con_proffessional_artist_lower_class)));
        conList.add(new Concession("PARTUF", getString(R.string.con_proffessional_artist_upper_class)));
        conList.add(new Concession("PTOFOR", getString(R.string.con_pto_common_wealth)));
        conList.add(new Concession("PTORDR", getString(R.string.con_pto_indian_railway)));
        conList.add(new Concession("PUBESC", getString(R.string.con_public_examination)));
        conList.add(new Concession("SEARCH", getString(R.string.con_research_scholar)));
        conList.add(new Concession("RRECOM", getString(R.string.con_retired_railway_employee)));
        conList.add(new Concession("SCOUTF", getString(R.string.con_scout)));
        conList.add(new Concession("SRCTZN", getString(R.string.con_senior_male_citizen)));
        conList.add(new Concession("SRCTNW", getString(R.string.con_senior_female_citizen)));
        conList.add(new Concession("SCINTL", getString(R.string.con_service_civil_inter)));
        conList.add(new Concession("SPORT", getString(R.string.con_sports_lower_class)));
        conList.add(new Concession("SPORTI", getString(R.string.con_sports_inter_national)));
        conList.add(new Concession("SPORTN", getString(R.string.con_sports_national)));
        conList.add(new Concession("STJONF", getString(R.string.con_ambulance)));
        conList.add(new Concession("STDNT", getString(R.string.con_student)));
        conList.add(new Concession("STDSPS", getString(R.string.con_student_sc_st)));
        conList.add(new Concession("TBPAT", getString(R.string.con_tb_patient)));
        conList.add(new Concession("TEACHR", getString(R.string.con_teacher)));
        conList.add(new Concession("TLSMIA", getString(R.string.con_thalassemia_patient_lower_class)));
        conList.add(new Concession("THLESC", getString(R.string.con_thalassemia_patient_escort_lower_class)));
        conList.add(new Concession("TLSMIU", getString(R.string.con_thalassemia_patient_upper_class)));
        conList.add(new Concession("THLESU", getString(R.string.con_thalassemia_patient_escort_upper_class)));
        conList.add(new Concession("WIDOW", getString(R.string.con_war_widow)));
        conList.add(new Concession("YOUTH", getString(R.string.con_youth)));
        conList.add(new Concession("YTH2SR", getString(R.string.con_unemployed)));
        conList.add(new Concession("YUVA", getString(R.string.con_yuva)));
        ConcessionAdapter conAdapter = new ConcessionAdapter(this, conList);
        concessionSpinner.setAdapter(conAdapter);

        concessionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                concession = (Concession) concessionSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                age = (Age) ageSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        quotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedPosition, long arg3) {
                quota = (Quota) quotaSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The breakup rows are added to this layout, and the same layout is saved as the share
        // image.
        fareDetailLayout = (LinearLayout) findViewById(R.id.fare_detail_info);

        TextView runsOn = (TextView) customView.findViewById(R.id.fare_runs_on);
        runsOn.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getBoldTypeface(this));
        dayZeroView = (TextView) customView.findViewById(R.id.day_0);
        dayZeroView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        dayOneView = (TextView) customView.findViewById(R.id.day_1);
        dayOneView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        dayTwoView = (TextView) customView.findViewById(R.id.day_2);
        dayTwoView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        dayThreeView = (TextView) customView.findViewById(R.id.day_3);
        dayThreeView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        dayFourView = (TextView) customView.findViewById(R.id.day_4);
        dayFourView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        dayFiveView = (TextView) customView.findViewById(R.id.day_5);
        dayFiveView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        daySixView = (TextView) customView.findViewById(R.id.day_6);
        daySixView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        Button getFareButton = (Button) findViewById(R.id.fare_button);
        getFareButton.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));

        // The share button is hidden while a fare loads and shown again only once a breakup is on
        // screen.
        shareFab = (FloatingActionButton) findViewById(R.id.iv_share_floating);
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSharePermission();

            }
        });
    }

    /**
     * If a Dexter request is already pending, it is resumed with the same listener instead of
     * starting a second one.
     */
    private void requestSharePermission() {
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            Dexter.checkPermission(permissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Text-only share used when no image can be attached; it sends the same analytics event as the
     * image share.
     */
    private void shareAppLink() {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getResources().getString(R.string.to_enjoy_awesome));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        JalronoTracker.getInstance().sendEvent(this, "TrainFareActivity", "share_train_fare");
    }

    /**
     * Click handler for the fare button. It checks the network, validates the typed date and
     * starts FareFetchTask with nine string arguments. The date must parse as "E, dd MMM yy" and
     * fall inside the range built from today by addToDate; otherwise an error banner is shown and
     * nothing is fetched.
     */
    public void getFares(View view) {

        if (!com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(this, true)) {
            return;
        }

        // Old breakup rows are cleared before the check, so even a rejected request leaves no
        // stale fare on screen.
        hideFareDetails();

        Date date = com.jalrono.train.ixitrain.util.AppUtils.parseDate("E, dd MMM yy", dateEditText.getText().toString());
        // The parsed date, or null, is stored even when it fails validation.
        journeyDate = date;
        Date currentDay = new Date();

        Date dateMax = com.jalrono.train.ixitrain.util.AppUtils.addToDate(currentDay, 5, 120);

        if (date == null) {
            com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(this, getString(R.string.please_enter_date), 3, R.color.red);
        } else if (!com.jalrono.train.ixitrain.util.AppUtils.isWithinRange(
                com.jalrono.train.ixitrain.util.AppUtils.addToDate(currentDay, 7, -1), dateMax, date)) {
            com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(this, getString(R.string.selected_enter_date), 3, R.color.red);
        } else {
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                    getString(R.string.retrieving_train_fare), true, true);

            FareFetchTask fareTask = new FareFetchTask();

            String from = (String) originSpinner.getSelectedItem();
            String to = (String) destinationSpinner.getSelectedItem();

            try {

                JalronoTracker.getInstance().sendEvent(getApplicationContext(), getClass().getSimpleName(), "click_train_fares", "train",
                        selectedTrain.getTrainNumber() + "_" + selectedTrain.getBoard() + "_" + selectedTrain.getDeBoard());
            } catch (Exception e) {

            }

            // Hidden until this request produces a breakup, so the fare from the previous request
            // cannot be shared.
            shareFab.setVisibility(View.GONE);

            // The argument order must match fetchFares' params[0] to params[8]. month + 1 turns
            // the zero-based Calendar month into a calendar month number, and station names are
            // mapped to codes through the schedule.
            fareTask.execute(selectedTrain.getTrainNumber(), String.valueOf(dayOfMonth), String.valueOf(month + 1),
                    getStationCode(from), getStationCode(to), fareClass, age.getAge(), concession.getValue(), quota.getQuota());

            // Cancelling the progress dialog cancels the task through TaskCancelListener.
            progressDialog.setOnCancelListener(new TaskCancelListener(fareTask));
            TrackingEvents.trackTrainFare(from, to, getStationCode(from), getStationCode(to), selectedTrain.getTrainNumber(), journeyDate, fareClass,
                    quota.getAbbrev(), age.getAge(), concession.getAbbrev());
        }

    }

    private void hideFareDetails() {
        fareDetailLayout.setVisibility(View.GONE);
        fareDetailLayout.removeAllViews();
        fareInfoContainer.setVisibility(View.GONE);
    }

    /**
     * Runs the fare enquiry in the background and reports on the UI thread. Any exception from the
     * service turns into a null result, which onFaresLoaded reports as fare not available.
     */
    public final class FareFetchTask extends AsyncTask<String, Integer, List<List<List<String>>>> {

        @Override
        protected List<List<List<String>>> doInBackground(String... params) {
            return fetchFares(params);
        }

        @Override
        protected void onPostExecute(List<List<List<String>>> result) {
            onFaresLoaded(result);
        }

        protected List<List<List<String>>> fetchFares(String... params) {

            List<List<List<String>>> nodes = null;

            try {
                nodes = FareEnquiryService.fetchFare(params[0],
                        params[1], params[2], params[3], params[4], params[5],
                        params[6], params[7], params[8]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return nodes;
        }

        /**
         * A response with more than two top-level entries carries the breakup rows at index 2. A
         * shorter response means no fare, and the train's running days then decide which message
         * is shown.
         */
        protected void onFaresLoaded(List<List<List<String>>> fares) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (fares != null) {
                if (fares.size() > 2) {
                    List<List<String>> rows = fares.get(2);
                    showFareBreakup(rows);
                    shareFab.setVisibility(View.VISIBLE);
                } else {

                    // Re-parses the date field rather than using the stored value. Sunday to
                    // Saturday are then mapped to positions in the running days string.
                    Date date = com.jalrono.train.ixitrain.util.AppUtils.parseDate("E, dd MMM yy", dateEditText.getText().toString());
                    journeyDate = date;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int day = cal.get(Calendar.DAY_OF_WEEK);

                    boolean noTrain = true;

                    // The binary days string is rotated by getDay() - 1 unless the train runs
                    // every day or starts on day 1.
                    if (StringUtils.isNotEmpty(selectedTrain.getBinDays())) {
                        String freq = selectedTrain.getBinDays();
                        if (!freq.equalsIgnoreCase("1111111") && selectedTrain.getDay() != 1) {
                            freq = com.jalrono.train.ixitrain.util.AppUtils.rotateChars(freq.toCharArray(), selectedTrain.getDay() - 1);
                        }

                        // Index into the running days string, which starts on Monday
                        switch (day) {
                            case Calendar.SUNDAY:
                                day = 6;
                                break;
                            case Calendar.MONDAY:
                                day = 0;
                                break;
                            case Calendar.TUESDAY:
                                day = 1;
                                break;
                            case Calendar.WEDNESDAY:
                                day = 2;
                                break;
                            case Calendar.THURSDAY:
                                day = 3;
                                break;
                            case Calendar.FRIDAY:
                                day = 4;
                                break;
                            case Calendar.SATURDAY:
                                day = 5;
                                break;
                            default:
                                day = 0;
                        }

                        // A '0' at the weekday's position means the train does not run that day,
                        // so the running-days banner is shown. For "1010100" and a Wednesday,
                        // position 2 holds '1', so the fare-not-available banner follows instead.
                        if (freq.charAt(day) == '0') {
                            com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context, getString(R.string.train_run), 5, R.color.red);
                        } else {
                            noTrain = false;
                        }
                    } else {

                        // Without a binary string, the short weekday name is looked up in the day
                        // list. With no day information at all, the generic fare message is shown.
                        if (selectedTrain.getDays() != null) {
                            String dayString = com.jalrono.train.ixitrain.util.AppUtils.getShortWeekday(date);
                            if (!selectedTrain.getDays().contains(dayString)) {
                                com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context, getString(R.string.train_run), 3, R.color.red);
                            } else {
                                noTrain = false;
                            }
                        } else {
                            noTrain = false;
                        }
                    }

                    // Reached only when the train does run on the date, or when no running data
                    // exists; the missing fare is then reported as unavailable.
                    if (!noTrain) {
                        com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context, getString(R.string.train_fare_not_avl), 3, R.color.red);

                    }
                }
            } else {

                com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(context, getString(R.string.train_fare_not_avl), 3, R.color.red);

            }
        }

    }

    /**
     * Adds a "BREAK UP:" header row, then one row per fare entry starting at index 1, so entry 0
     * is never shown. Column 0 is set in the regular typeface and column 1 in bold, and further
     * columns are ignored. For entries [heading, [a, 10], [b, 12]], two rows follow the header.
     */
    private void showFareBreakup(List<List<String>> fare) {

        Typeface typefaceNormal = com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this);

        Typeface typefaceBold = com.jalrono.train.ixitrain.util.AppUtils.getBoldTypeface(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout headerRow = (LinearLayout) inflater.inflate(R.layout.train_fare_detail_row,
                fareDetailLayout, false);
        TextView detailHeading = (TextView) headerRow.findViewById(R.id.fare_detail_col1);
        detailHeading.setText("BREAK UP:");
        detailHeading.setTypeface(typefaceBold);
        fareDetailLayout.addView(headerRow);

        int size = fare.size();

        for (int i = 1; i < size; i++) {

            List<String> actualRowData = fare.get(i);
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.train_fare_detail_row,
                    fareDetailLayout, false);
            for (int j = 0; j < actualRowData.size(); j++) {
                switch (j) {
                    case 0:
                        TextView col1 = (TextView) row.findViewById(R.id.fare_detail_col1);
                        col1.setText(actualRowData.get(j));
                        col1.setTypeface(typefaceNormal);
                        break;
                    case 1:
                        TextView col2 = (TextView) row.findViewById(R.id.fare_detail_col2);
                        col2.setText(actualRowData.get(j));
                        col2.setTypeface(typefaceBold);
                        break;
                }

            }

            fareDetailLayout.addView(row);

        }

        fareDetailLayout.setVisibility(View.VISIBLE);
        fareInfoContainer.setVisibility(View.VISIBLE);

        // Posting the scroll lets it run after the new rows are laid out, so it reaches the real
        // bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // Suggests hotels near the destination now shown, sized by the class chosen for this fare.
        showSuggestedHotels((String) destinationSpinner.getSelectedItem(), fareClass);
    }

    /**
     * Sets every weekday label to the not-available colour. Because computeAvailableDays only
     * paints available days, a change of origin would otherwise keep the old highlights.
     */
    private void resetDayColors() {
        int color = getResources().getColor(R.color.train_day_not_avl);
        dayZeroView.setTextColor(color);
        dayOneView.setTextColor(color);
        dayTwoView.setTextColor(color);
        dayThreeView.setTextColor(color);
        dayFourView.setTextColor(color);
        dayFiveView.setTextColor(color);
        daySixView.setTextColor(color);
    }

    /**
     * Rebuilds availableCalendarDays from runningDays and paints the matching labels. A null
     * runningDays leaves the list empty, which updateSelectedDate treats as no restriction.
     */
    private void computeAvailableDays() {

        if (availableCalendarDays == null) {
            availableCalendarDays = new ArrayList<Integer>();
        } else {
            availableCalendarDays.clear();
        }

        // A non-daily train whose getDay() is above 1 has runningDays replaced by its day list,
        // shifted by getDay() - 1, unless runningDays was set from the chosen origin.
        String binRunningDays = selectedTrain.getBinDays();

        if (StringUtils.isNotEmpty(selectedTrain.getBinDays())) {
            if (!binRunningDays.equalsIgnoreCase("1111111") && selectedTrain.getDay() != 1) {
                com.jalrono.train.ixitrain.util.AppUtils.rotateChars(binRunningDays.toCharArray(), selectedTrain.getDay() - 1);
                // For a non-daily train that does not start on day 1, the train's own list is
                // shifted unless the origin listener already supplied a shifted list; that
                // listener's shift is kept as it is.
                if (selectedTrain.getDays() != null && selectedTrain.getDay() > 1 && !runningDaysFromOrigin) {
                    runningDays = com.jalrono.train.ixitrain.util.AppUtils.shiftWeekDays(selectedTrain.getDays(), selectedTrain.getDay() - 1);
                }
            }
        }

        if (runningDays != null) {
            // Each short name adds its Calendar constant once, so ["Mon", "Thu"] gives [MONDAY,
            // THURSDAY], and Monday and Thursday are highlighted.
            if (runningDays.contains("Sun")) {
                availableCalendarDays.add(Calendar.SUNDAY);
                dayZeroView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
            if (runningDays.contains("Mon")) {
                availableCalendarDays.add(Calendar.MONDAY);
                dayOneView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
            if (runningDays.contains("Tue")) {
                availableCalendarDays.add(Calendar.TUESDAY);
                dayTwoView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
            if (runningDays.contains("Wed")) {
                availableCalendarDays.add(Calendar.WEDNESDAY);
                dayThreeView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
            if (runningDays.contains("Thu")) {
                availableCalendarDays.add(Calendar.THURSDAY);
                dayFourView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
            if (runningDays.contains("Fri")) {
                availableCalendarDays.add(Calendar.FRIDAY);
                dayFiveView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
            if (runningDays.contains("Sat")) {
                availableCalendarDays.add(Calendar.SATURDAY);
                daySixView.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            }
        }
    }

    /**
     * Opens the date picker when a touch ends on the date field, passing the current journey date
     * and the selectable weekdays.
     */
    private void setupDateTouch() {
        dateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    // Down and move are left unconsumed so the field still gets them; up is
                    // consumed so only the picker responds to the tap.
                    case MotionEvent.ACTION_MOVE:
                        return false;
                    case MotionEvent.ACTION_UP:
                        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
                        Bundle bData = new Bundle();
                        Calendar calendar = Calendar.getInstance();
                        // Built from the stored fields, so the picker opens on the date currently
                        // shown.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        bData.putSerializable(DatePickerDialogFragment.dateSelectedKey, calendar.getTime());
                        bData.putIntegerArrayList(DatePickerDialogFragment.selectableKey, availableCalendarDays);
                        datePickerDialogFragment.setArguments(bData);
                        datePickerDialogFragment.show(getSupportFragmentManager(),
                                "fragment_edit_name");
                        return true;
                }

                return true;
            }
        });
    }

    /**
     * Chooses the displayed date. It starts from today, is replaced by searchDate if that is set,
     * and is replaced again by journeyDate if one exists; it then moves forward to the next
     * running day. The loop always ends within six steps when the list is non-empty, because it
     * only holds weekday constants. For example, a Tuesday with only Friday available steps three
     * days to Friday.
     */
    public void updateSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        if (StringUtils.isNotEmpty(searchDate)) {
            calendar.setTime(com.jalrono.train.ixitrain.util.AppUtils.parseDate("E, dd MMM yy", searchDate));
        }
        if (journeyDate != null) {
            calendar.setTime(journeyDate);
        }
        // Move forward to the next day the train runs on
        int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
        while (!availableCalendarDays.isEmpty() && !availableCalendarDays.contains(calendarDay)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Formats the date fields as day-month-year and parses them back, so the time of day from
        // the calendar does not reach journeyDate. Month index 2 gives 3 in the string.
        String date = (dayOfMonth + "-" + (month + 1) + "-" + year + " ");
        Date dateobj = com.jalrono.train.ixitrain.util.AppUtils.parseDate("dd-MM-yyyy", date);
        journeyDate = dateobj;
        dateEditText.setText(com.jalrono.train.ixitrain.util.AppUtils.formatDate(dateobj, "E, dd MMM yy"));
    }

    /**
     * Returns the code of the first stop whose name matches exactly, or null when no stop matches.
     */
    private String getStationCode(String station) {
        String code = null;
        for (Schedule schedule : schedules) {
            if (schedule.getDstName().equals(station)) {
                code = schedule.getDstCode();
                break;
            }
        }
        return code;
    }

    /**
     * Called by the picker. It stores the date the same way as updateSelectedDate but does not
     * step to a running day, because the picker only offers the selectable weekdays.
     */
    @Override
    public void onDateSelected(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String dateString = (dayOfMonth + "-" + (month + 1) + "-" + year + " ");
        Date dateobj = com.jalrono.train.ixitrain.util.AppUtils.parseDate("dd-MM-yyyy", dateString);
        dateEditText.setText(com.jalrono.train.ixitrain.util.AppUtils.formatDate(dateobj, "E, dd MMM yy"));
        journeyDate = dateobj;
    }

    /**
     * Opens hotel search results for the station chosen in the suggestions panel.
     */
    @Override
    public void onStationSearch(HotelSearchRequest searchRequest, String station) {
        JalronoTracker.getInstance().sendEvent(this, AroundStationFragment.SIMPLE_NAME, "redirect_train_fare_page", "provider", station);
        Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", searchRequest);
        intent.putExtra("KEY_STATION_NAME", station);
        startActivity(intent);
    }

    /**
     * Opens one hotel's details by its id, passing along the search request used for the panel.
     */
    @Override
    public void onHotelSelected(Hotel hotel, HotelSearchRequest searchRequest) {
        JalronoTracker.getInstance().sendEvent(this, AroundStationFragment.SIMPLE_NAME, "redirect_train_fare_page", "provider", hotel.getName());
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_MID");
        intent.putExtra("KEY_MID", hotel.getId());
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", searchRequest);
        startActivity(intent);
    }

    /**
     * Replaces any earlier suggestions panel, found by its tag, so only one is attached. The new
     * panel is built for the destination and its code, with the class price from FareClass.parse,
     * or 0 when the class is not recognised. Any failure is printed and the screen carries on
     * without suggestions.
     */
    private void showSuggestedHotels(String station, String fareClass) {
        try {

            AroundStationFragment fragment = (AroundStationFragment) getSupportFragmentManager()
                    .findFragmentByTag(AroundStationFragment.CANONICAL_NAME);
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            FareClass fClass = FareClass.parse(fareClass);

            AroundStationFragment aroundStationFragment = AroundStationFragment.newInstance(station, getStationCode(station),
                    fClass != null ? fClass.getPrice() : 0, 0L, 10L, null);
            aroundStationFragment.setListener(this);

            getSupportFragmentManager().beginTransaction().add(R.id.fl_suggested_hotels_container, aroundStationFragment,
                    AroundStationFragment.CANONICAL_NAME).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
