/*
 * Shows a seat-availability calendar for one train: a vertical column of the dates the train runs,
 * over a window of 126 days from today, beside a grid with one cell per date and fare class. A
 * calendar loader fills every cell at once, and a fare loader fills the class headers. Per-date
 * and per-cell refreshes run their own loaders, whose results seed prediction loaders that update
 * the cells again. The fields train, originCode, destinationCode, quota and runningDays are shared
 * by every load; runningDays must be set before calendarDays and the cell list are rebuilt, so
 * that the date rows and the grid rows stay aligned. Tapping a cell leads to web booking, an
 * unbookable-quota screen, or a booking dialog followed by login checks and the booking activity.
 */
package com.jalrono.train.ixitrain.seatavailability;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.auth.login.UserAccountSyncHelper;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.pnrprediction.loader.PnrPredictionLoader;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequestItem;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;
import com.jalrono.mypnrlib.share.ScreenShareHelper;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.loader.TrainAvailabilityResultLoader;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.model.Availability;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.seatavailability.adapter.AvailabilityAdapter;
import com.jalrono.train.ixitrain.seatavailability.adapter.AvailabilityAdapter.SeatCellListener;
import com.jalrono.train.ixitrain.seatavailability.adapter.DateAdapter;
import com.jalrono.train.ixitrain.seatavailability.adapter.LabelSpinnerAdapter;
import com.jalrono.train.ixitrain.seatavailability.loader.CalendarAvailabilityLoader;
import com.jalrono.train.ixitrain.seatavailability.loader.FareLoader;
import com.jalrono.train.ixitrain.seatavailability.model.AvailabilityCell;
import com.jalrono.train.ixitrain.seatavailability.model.FareAvailability;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityRequest;
import com.jalrono.train.ixitrain.trainbooking.quota.QuotaProvider;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingActivityParams;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingActivity;
import com.jalrono.train.ixitrain.trainbooking.user.dialog.UserBookingDialog;
import com.jalrono.train.ixitrain.ui.QuotaSpinnerAdapter;
import com.jalrono.train.ixitrain.util.ScreenTracker;
import com.jalrono.train.ixitrain.util.TrainLaunchUtils;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;
import com.jalrono.train.ixitrain.util.TrainShareHelper;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives seat taps and refresh requests from the grid adapter as a SeatCellListener. Receives
 * confirm and cancel from the booking dialog as a BookingDialogCallback.
 */
public class SeatAvailabilityCalendarActivity extends BaseAppCompatActivity implements SeatCellListener,
        SeatBookingDialog.BookingDialogCallback {

    /**
     * Passed as the source tag when a tap opens web booking or the unbookable-quota screen.
     */
    private static final String logTag = SeatAvailabilityCalendarActivity.class.getSimpleName();

    private static final String KEY_MODE = "KEY_MODE";

    private static final String KEY_TRAIN_LIST = "KEY_TRAIN_LIST";

    private static final String KEY_TRAIN_OBJECT = "KEY_TRAIN_OBJECT";

    private static final String KEY_SCHEDULE_LIST = "KEY_SCHEDULE_LIST";

    private static final String KEY_QUOTA = "KEY_QUOTA";

    private static final String KEY_SEARCH_DATE = "KEY_SEARCH_DATE";

    /**
     * Both lists are cast to ArrayList so they can travel as Serializable extras. Callers must
     * pass ArrayList instances or null; any other List type throws ClassCastException here.
     * onCreate reads every extra back with the same keys.
     */
    public static Intent createIntent(Activity context, Mode mode, Train train,
            List<Schedule> schedules, List<Train> trains, Quota quota, Date date) {
        Intent intent = new Intent(context, SeatAvailabilityCalendarActivity.class);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_TRAIN_OBJECT, train);
        intent.putExtra(KEY_TRAIN_LIST, (ArrayList<Train>) trains);
        intent.putExtra(KEY_QUOTA, quota);
        intent.putExtra(KEY_SEARCH_DATE, date);
        intent.putExtra(KEY_SCHEDULE_LIST, (ArrayList<Schedule>) schedules);
        return intent;
    }

    /**
     * A prediction loader's id is the id of the availability loader that fed it plus this value.
     * For example, refresh loader 101 leads to prediction loader 1101, and cell refresh 107 leads
     * to 1107.
     */
    private static final int PREDICTION_LOADER_ID = 1000;

    /**
     * Fixed id, so each restartLoader call replaces the previous fare request.
     */
    private static final int FARE_LOADER_ID = 2;

    /**
     * Fixed id for the whole-calendar request; loadAvailability destroys and restarts it on every
     * quota, station or train change.
     */
    private static final int CALENDAR_LOADER_ID = 1;

    /**
     * The train being shown; the train spinner can replace it. Its fare classes set the number of
     * grid columns and the order of the cells in each row.
     */
    private Train train;

    private List<Train> trains;

    private List<Schedule> schedules;

    /**
     * Decides whether the user can change the boarding and alighting stations or the train, and
     * how station names and times are found when booking.
     */
    private Mode mode;

    private Spinner sourceSpinner;

    private Spinner destinationSpinner;

    private Spinner trainSpinner;

    private Spinner quotaSpinner;

    private RecyclerView availabilityRecycler;

    private RecyclerView dateRecycler;

    private FloatingActionButton refreshButton;

    private AvailabilityAdapter availabilityAdapter;

    private DateAdapter dateAdapter;

    private QuotaSpinnerAdapter quotaAdapter;

    private TextView monthText;

    /**
     * The dates the train runs inside the window, in order. Index i is row i of the date list and
     * also row i of the grid.
     */
    private List<Calendar> calendarDays;

    /**
     * Flat row-major list of grid cells, handed to the adapter as the same instance. For that
     * reason it is cleared and refilled in place, followed by notifyDataSetChanged, and never
     * reassigned.
     */
    private List<AvailabilityCell> availabilityItems;

    /**
     * Set when a touch on the date column ends as a tap, so that the forwarded ACTION_UP is
     * swallowed by the grid instead of clicking a cell.
     */
    private boolean calendarTapped;

    private ProgressDialog progressDialog;

    /**
     * Ids of refresh-button loaders still awaiting a result. The progress dialog stays up until
     * this list empties.
     */
    private List<Integer> pendingLoaderIds = new ArrayList<>();

    /**
     * Maps each single-cell refresh loader id (cell position + 100) to the grid positions marked
     * as refreshing. onFareRefresh allows at most five entries at a time.
     */
    private Map<Integer, List<Integer>> loaderIdToClasses = new HashMap<>();

    private LinearLayout classesContainer;

    /**
     * Station codes sent to every loader and to booking; the station and train spinners overwrite
     * them.
     */
    private String originCode, destinationCode;

    /**
     * Must be non-null before loadAvailability will start. setupQuotaSpinner falls back to the
     * first quota in the list.
     */
    private Quota quota;

    /**
     * Date the calendar first scrolls to, and the date sent to the fare loader; it defaults to
     * today.
     */
    private Date searchDate;

    private LinearLayout sourceDestinationContainer;

    private RelativeLayout quotaContainer, trainsContainer;

    /**
     * Weekday names from DateFormatter's "EEE" pattern that the train runs on. When null or empty,
     * isRunningOn rejects every date and the calendar has no rows.
     */
    private ArrayList<String> runningDays = null;

    /**
     * Set once any availability response carries status rows; while true, error toasts stay hidden
     * until cancelLoaders resets it.
     */
    private boolean predictionAvailable;

    /**
     * Fares keyed by class code. When null, every class header shows "-".
     */
    private HashMap<String, FareAvailability> fareAvailability;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_availbility_calendar);
        ScreenTracker.trackScreen(SeatAvailabilityCalendarActivity.class.getSimpleName());

        // Without a train extra, no views are bound and nothing loads, so the screen stays empty.
        if (getIntent() != null) {
            train = (Train) getIntent().getSerializableExtra(KEY_TRAIN_OBJECT);
            mode = (Mode) getIntent().getSerializableExtra(KEY_MODE);
            schedules = (ArrayList<Schedule>) getIntent().getSerializableExtra(KEY_SCHEDULE_LIST);
            trains = (List<Train>) getIntent().getSerializableExtra(KEY_TRAIN_LIST);
            quota = (Quota) getIntent().getSerializableExtra(KEY_QUOTA);
            searchDate = (Date) getIntent().getSerializableExtra(KEY_SEARCH_DATE);

            if (train != null) {
                // Runs before the calendar is built because buildCalendarDays depends on
                // runningDays. It also sets the action bar title.
                loadRunningDays(train.getDay());
                if (searchDate == null)
                    searchDate = new Date();
                bindViews();
                originCode = train.getBoard();
                destinationCode = train.getDeBoard();
                // Created before setupContent because the adapter and refreshClassColumns use this
                // list.
                availabilityItems = new ArrayList<>();

                // Station mode needs at least two schedule stops to fill the source and
                // destination spinners. Train mode does not need schedules, so it starts at once.
                if (((schedules != null && schedules.size() >= 2) || mode
                        .equals(Mode.MODE_TRAIN_ALTERABLE))) {
                    setupContent();
                } else {
                    // loadSchedules later either calls setupContent or closes the screen.
                    showProgress();
                    loadSchedules();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 3 identifies the share action in onPrepareOptionsMenu and onOptionsItemSelected.
        // It starts hidden until the content it shares can be shown.
        final MenuItem shareItem = menu.add(Menu.NONE, 3, 101, getString(R.string.share));
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setVisible(false);
        shareItem.setActionView(R.layout.layout_train_toolbar_share_icon);
        // Clicks on a custom action view do not reach onOptionsItemSelected on their own, so they
        // are routed there by hand.
        shareItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(shareItem);

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Applies the same conditions onCreate uses before setupContent. invalidateOptionsMenu
        // runs after schedules arrive so this check runs again.
        if (((mode.equals(Mode.MODE_STATIONS_ALTERABLE) && schedules != null
                && schedules.size() >= 2) || mode.equals(Mode.MODE_TRAIN_ALTERABLE))
                && train != null) {
            menu.findItem(3).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 3) {
            // Requests share text asynchronously, then shares a capture of the main view together
            // with a message built from the train name and that text. A failed request only shows
            // the exception message.
            TrainShareHelper.requestShareText(this, train.getTrainName(), train.getTrainNumber(),
                    new ResultCallback() {

                        @Override
                        public void onResult(Object object) {
                            handleShareResult((TaskResult<String, ResultException>) object);
                        }

                        private void handleShareResult(TaskResult<String, ResultException> result) {
                            if (result.hasResult()) {
                                ScreenShareHelper
                                        .newInstance(SeatAvailabilityCalendarActivity.this)
                                        .shareScreen(findViewById(R.id.ll_main_view),
                                                getString(R.string.share_seat_availability_calendar),
                                                getString(
                                                        R.string.seat_availability_calendar_share_msg,
                                                        train.getTrainName(), result.getResult()));
                            } else if (result.hasException()) {
                                Toast.makeText(SeatAvailabilityCalendarActivity.this,
                                        result.getException().getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        sourceSpinner = (Spinner) findViewById(R.id.spinner_source);
        destinationSpinner = (Spinner) findViewById(R.id.spinner_destination);
        quotaSpinner = (Spinner) findViewById(R.id.spinner_quota);
        trainSpinner = (Spinner) findViewById(R.id.spinner_train);
        sourceDestinationContainer = (LinearLayout) findViewById(R.id.ll_source_destination_container);
        availabilityRecycler = (RecyclerView) findViewById(R.id.rv_availability);
        dateRecycler = (RecyclerView) findViewById(R.id.rv_date);
        refreshButton = (FloatingActionButton) findViewById(R.id.fab_refresh);
        monthText = (TextView) findViewById(R.id.tv_month);
        classesContainer = (LinearLayout) findViewById(R.id.ll_classes);
        quotaContainer = (RelativeLayout) findViewById(R.id.rl_quota_container);
        trainsContainer = (RelativeLayout) findViewById(R.id.rl_trains_container);

        // Reloads every class for the first visible date, one loader per class, and skips the
        // request when offline or when no date row is visible.
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dateRecycler != null) {
                    if (!NetworkUtils.isConnected(SeatAvailabilityCalendarActivity.this)) {
                        FeedbackUtils.showNoInternetError(SeatAvailabilityCalendarActivity.this);
                    } else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) dateRecycler
                                .getLayoutManager();
                        if (layoutManager != null) {
                            int visibleDatePosition = layoutManager
                                    .findFirstVisibleItemPosition();
                            if (visibleDatePosition >= 0 && calendarDays != null
                                    && visibleDatePosition < calendarDays.size()) {
                                // Stops earlier refresh and cell loaders and clears refreshing
                                // marks before new ids are added, so stale results cannot arrive
                                // into the new batch.
                                cancelLoaders();
                                final Calendar visibleCalendar = calendarDays
                                        .get(visibleDatePosition);
                                if (train.getFareClasses() != null) {
                                    List<String> classes = train.getFareClasses();
                                    // One loader per class, with ids starting at 101
                                    for (int i = 0; i < classes.size(); i++) {
                                        // With three classes this starts loaders 101, 102 and 103.
                                        // Each id is recorded as pending before its load starts,
                                        // so the progress dialog stays up until the last one
                                        // reports back.
                                        addPendingLoader(i + 100 + 1);
                                        loadClassAvailability(visibleCalendar, classes.get(i), i + 100 + 1);
                                    }
                                }
                            }

                        }

                    }

                }
            }
        });
    }

    private void setupContent() {
        // The quota spinner comes first because it sets quota, which loadAvailability requires.
        // setupCalendarViews then builds the rows and scrolls to searchDate before the first loads
        // start.
        setupQuotaSpinner(QuotaProvider.getInstance().getQuotas(this));
        if (mode.equals(Mode.MODE_TRAIN_ALTERABLE) && trains != null && trains.size() > 0) {
            setupTrainSpinner();
        } else if (mode.equals(Mode.MODE_STATIONS_ALTERABLE)) {
            setupStationSpinners();
        }
        setupCalendarViews();
        // getSelectedDate returns today when no date row is visible yet.
        loadAvailability(getSelectedDate());
        loadFares();
    }

    private void updateActionBar(String binDays) {
        getSupportActionBar().setTitle(train.getTrainNumber() + " " + train.getTrainName());
        // The subtitle is built from the mask that loadRunningDays may have rotated, not always
        // from the train's own mask.
        getSupportActionBar().setSubtitle(AppUtils.formatSubtitle(this, binDays));
    }

    private void showProgress() {
        // Reuses a dialog that is already showing. A new dialog is indeterminate and can be
        // cancelled, and callers attach the cancel behaviour afterwards.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                    getString(R.string.retrieving_train_avl), true, true);
    }

    private void hideProgress() {
        // Any exception thrown while dismissing is ignored, so hiding never interrupts the caller.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void setupCalendarViews() {
        buildCalendarDays();
        dateAdapter = new DateAdapter(calendarDays);
        // Dates form a plain vertical list. The grid's GridLayoutManager is set in
        // refreshClassColumns, which must run before scrollToDate casts it.
        dateRecycler.setLayoutManager(new LinearLayoutManager(this));
        dateRecycler.setAdapter(dateAdapter);

        monthText.setVisibility(View.VISIBLE);

        List<String> classes = train.getFareClasses();
        // Without fare classes no adapter is attached and availabilityAdapter stays null, which
        // later code checks before notifying.
        if (classes != null && classes.size() > 0) {
            availabilityAdapter = new AvailabilityAdapter(this, availabilityItems);
            availabilityAdapter.setSeatCellListener(this);
            availabilityRecycler.setAdapter(availabilityAdapter);
        }
        availabilityRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves the date column by the same vertical distance as the grid, so each date
                // stays beside its row of cells. The month label follows the new top row.
                dateRecycler.scrollBy(0, dy);
                updateMonthLabel();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        HorizontalScrollView classesContainerScrollView = ((HorizontalScrollView) findViewById(
                R.id.hsv_availability));

        // Forwards touches on the horizontally scrolling class area to the grid. Returning false
        // lets the horizontal view handle the same event as well.
        classesContainerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                availabilityRecycler.dispatchTouchEvent(event);
                return false;
            }
        });

        availabilityRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Swallows the ACTION_UP that the date column forwards after a tap, so a tap on a
                // date does not click the grid cell under that point; the flag is reset so only
                // one event is swallowed.
                if (e.getAction() == MotionEvent.ACTION_UP && calendarTapped) {
                    calendarTapped = false;
                    return true;
                }
                return false;
            }
        });

        dateRecycler.setOnTouchListener(new View.OnTouchListener() {
            private float upX, downX, downY, upY;

            // Runs before the event is forwarded, so calendarTapped is already set when the grid's
            // interceptor sees the same ACTION_UP.
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    calendarTapped = false;
                    downX = event.getX();
                    downY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    upY = event.getY();
                    // A short movement counts as a tap on the date column
                    if (Math.abs(downX - upX) < 100 && Math.abs(downY - upY) < 100) {
                        calendarTapped = true;
                    }
                }
                // Sends every date-column touch to the grid, so dragging dates scrolls the grid
                // and the grid's scroll listener moves the dates back in step. Returning true
                // keeps the date list from scrolling on its own.
                availabilityRecycler.dispatchTouchEvent(event);
                return true;
            }
        });
        refreshClassColumns();
        // Scrolls to searchDate, or to the nearest later running date, once the rows exist.
        Calendar selectedDate=Calendar.getInstance();
        selectedDate.setTime(searchDate);
        scrollToDate(selectedDate);
    }

    private void setupQuotaSpinner(List<Quota> quotaList) {

        quotaAdapter = new QuotaSpinnerAdapter(this, quotaList);
        quotaSpinner.setAdapter(quotaAdapter);
        quotaContainer.setVisibility(View.VISIBLE);

        if (quota != null) {
            for (int i = 0; i < quotaList.size(); i++) {
                // Matches by prefix and does not break, so when several quota codes start with the
                // given code, the last one stays selected.
                if (quotaList.get(i).getQuota().startsWith(quota.getQuota())) {
                    quotaSpinner.setSelection(i);
                }
            }

        } else {
            quota = quotaList.get(0);
        }

        quotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Changing the quota reloads the calendar for the visible date and recomputes the
            // header fares. The fare loader takes no quota, so fares are not fetched again.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                    long id) {
                quota = quotaAdapter.getQuota(position);
                JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                        getClass().getSimpleName(), "seat_availability_calendar_quota_changed",
                        "quota", quota.toString());
                loadAvailability(getSelectedDate());
                updateFareTexts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupStationSpinners() {
        sourceDestinationContainer.setVisibility(View.VISIBLE);
        trainsContainer.setVisibility(View.GONE);
        // Station names in schedule order. The source list drops the last stop and the destination
        // list drops the first, so a source always has a later stop to travel to.
        final List<String> items = new ArrayList<>();
        for (Schedule schedule : schedules) {
            items.add(schedule.getDstName());
        }
        final List<String> newSourceItems = new ArrayList<>(items);
        newSourceItems.remove(newSourceItems.size() - 1);

        final List<String> newDestinationItems = new ArrayList<>(items);
        newDestinationItems.remove(0);

        final ArrayAdapter sourceAdapter = new LabelSpinnerAdapter(this, newSourceItems);
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final ArrayAdapter destinationAdapter = new LabelSpinnerAdapter(this, newDestinationItems);
        destinationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sourceSpinner.setAdapter(sourceAdapter);
        destinationSpinner.setAdapter(destinationAdapter);
        // Falls back to the first and last schedule stops when the train carries no boarding or
        // alighting codes.
        if (StringUtils.isEmpty(originCode)) {
            originCode = schedules.get(0).getDstCode();
        }
        if (StringUtils.isEmpty(destinationCode)) {
            destinationCode = schedules.get(schedules.size() - 1).getDstCode();
        }

        // Positions are looked up by station name. An unknown destination selects the last stop,
        // while an unknown source leaves the spinner's default.
        int sourcePos = sourceAdapter.getPosition(train.getBoardStation());
        int destinationPos = destinationAdapter.getPosition(train.getDeBoardStation());
        if (sourcePos >= 0) {
            sourceSpinner.setSelection(sourcePos);
        }

        if (destinationPos >= 0) {
            destinationSpinner.setSelection(destinationPos);
        } else {
            destinationSpinner.setSelection(destinationAdapter.getCount() - 1);
        }

        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String station = (String) sourceAdapter.getItem(position);
                Schedule schedule = findScheduleByName(schedules, station);

                // Acts only when the chosen station's code differs from originCode, so a selection
                // callback for the current station reloads nothing.
                if (!(StringUtils.isNotEmpty(originCode) && originCode.equalsIgnoreCase(
                        schedule.getDstCode()))) {
                    JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                            getClass().getSimpleName(), "seat_availability_calendar_source_changed",
                            "source", schedule.getDstName() + "_" + schedule.getDstCode());

                    originCode = schedule.getDstCode();
                    // Keeps the destination at the same distance from the end of its list. For
                    // example, with stops A to E and destination D chosen from B,C,D,E, the
                    // distance is 4-2-1=1; choosing source B makes the list C,D,E and selects
                    // 3-1-1=1, which is D again.
                    int selDestination = newDestinationItems.size()
                            - destinationSpinner.getSelectedItemPosition() - 1;

                    newDestinationItems.clear();
                    newDestinationItems.addAll(items.subList(position + 1, items.size()));

                    destinationAdapter.notifyDataSetChanged();
                    destinationSpinner.setSelection(
                            newDestinationItems.size() - selDestination - 1);

                    if (schedule != null) {
                        int day = schedule.getDayArrive();
                        // The source's arrival day offset rotates the running days, so the
                        // calendar lists the dates on which the train leaves the chosen source.
                        loadRunningDays(day);
                    }
                    // Read before refreshClassColumns rebuilds calendarDays with the new running
                    // days; afterwards the same row index could point to a different date.
                    Calendar prevSelected = getSelectedDate();

                    refreshClassColumns();
                    loadAvailability(prevSelected);
                    loadFares();

                    // Clearing this makes confirmAndBook do nothing until availability data is set
                    // on the train again.
                    train.setTrainAvailabilityData(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String station = (String) destinationAdapter.getItem(position);
                final Schedule schedule = findScheduleByName(schedules, station);
                if (!(StringUtils.isNotEmpty(destinationCode) && destinationCode.equalsIgnoreCase(
                        schedule.getDstCode()))) {
                    JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                            getClass().getSimpleName(),
                            "seat_availability_calendar_destination_changed", "destination",
                            schedule.getDstName() + "_" + schedule.getDstCode());
                    destinationCode = schedule.getDstCode();
                    int oldSourceIndex = sourceSpinner.getSelectedItemPosition();
                    // The newly chosen destination's index in the full stop list bounds the
                    // sources. For example, choosing C from A to E leaves the sources A and B.
                    String prevStation = newDestinationItems.get(position);
                    int prevStationIndex = items.indexOf(prevStation);

                    newSourceItems.clear();
                    newSourceItems.addAll(items.subList(0, prevStationIndex));

                    sourceAdapter.notifyDataSetChanged();
                    // Restores the old source index, which is still valid when it lies below the
                    // shortened list's size.
                    sourceSpinner.setSelection(oldSourceIndex);

                    Calendar prevSelected = getSelectedDate();
                    refreshClassColumns();
                    loadAvailability(prevSelected);
                    loadFares();

                    train.setTrainAvailabilityData(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupTrainSpinner() {
        sourceDestinationContainer.setVisibility(View.GONE);
        trainsContainer.setVisibility(View.VISIBLE);
        List<String> trainNames = new ArrayList<>();
        for (Train t : trains) {
            trainNames.add(t.getTrainName());
        }

        LabelSpinnerAdapter spinnerAdapter = new LabelSpinnerAdapter(this, trainNames);
        trainSpinner.setAdapter(spinnerAdapter);
        trainSpinner.setSelection(trains.indexOf(train));
        trainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching trains swaps in the new train's codes, running days and fare classes
                // before the grid is rebuilt and reloaded.
                train = trains.get(position);
                originCode = train.getBoard();
                destinationCode = train.getDeBoard();

                JalronoTracker.getInstance()
                        .sendEvent(getApplicationContext(), getClass().getSimpleName(),
                                "seat_availability_calendar_train_changed", "train",
                                train.getTrainNumber());
                loadRunningDays(train.getDay());
                // calendarDays has not been rebuilt yet at this point, so this is still the date
                // the user was looking at.
                Calendar prevSelected = getSelectedDate();
                refreshClassColumns();
                loadAvailability(prevSelected);
                loadFares();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void refreshClassColumns() {
        // Rebuilds the date rows for the current running days, then one header per fare class with
        // equal weight, so the headers line up with the grid columns.
        buildCalendarDays();
        if (dateAdapter != null)
            dateAdapter.notifyDataSetChanged();

        classesContainer.removeAllViews();
        List<String> classes = train.getFareClasses();
        if (classes != null && classes.size() > 0) {
            for (String c : classes) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.row_class_calendar, null, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                linearLayout.setLayoutParams(layoutParams);
                TextView classText = (TextView) linearLayout.findViewById(R.id.tv_class);
                classText.setText(c);
                classesContainer.addView(linearLayout);
            }
            // The span count equals the number of classes, so each grid row holds exactly one
            // date.
            availabilityRecycler.setLayoutManager(new GridLayoutManager(this, classes.size()));
        }
        // Cells are dropped until the next calendar load refills them, which keeps the grid from
        // showing rows for dates that no longer exist.
        availabilityItems.clear();
        if (availabilityAdapter != null)
            availabilityAdapter.notifyDataSetChanged();
    }

    private void loadFares() {
        Bundle args = new Bundle();
        args.putString("KEY_ORIGIN_CODE", originCode);
        args.putString("KEY_DESTINATION_CODE", destinationCode);
        args.putString("KEY_TRAIN_NUM", train.getTrainNumber());
        args.putSerializable("KEY_SEARCH_DATE", searchDate);

        // forceLoad starts the request at once rather than waiting for the loader's own start
        // logic.
        getSupportLoaderManager()
                .restartLoader(FARE_LOADER_ID, args, fareLoaderCallbacks)
                .forceLoad();
    }

    private void updateFareTexts(){
        // Header child i matches class i because refreshClassColumns adds headers in class order;
        // headers beyond the current child count are skipped.
        if (train.getFareClasses() != null) {
            List<String> classes = train.getFareClasses();
            for (int i=0;i<classes.size();i++){
                if (classesContainer.getChildCount() > i){
                    View childView = classesContainer.getChildAt(i);
                    TextView fareTextView = (TextView) childView.findViewById(R.id.tv_fare);
                    // A fare appears only for quota "GN" and only when the fares map has the
                    // class; every other case shows "-".
                    if (fareAvailability != null && fareAvailability.containsKey(classes.get(i)) && quota.getQuota()
                            .equalsIgnoreCase("GN")) {
                        FareAvailability item = fareAvailability.get(classes.get(i));
                        int totalFare = 0;
                        if (quota.getQuota().equalsIgnoreCase("GN")) {
                            totalFare = item.getBaseFare();

                        } else {
                            totalFare = item.getBaseFare() + item.getExtraFare();
                        }

                        // Round the fare up to a multiple of 5
                        if (totalFare % 5 != 0) {

                            // Adds the shortfall to the next multiple of 5. For example, 1232 % 5
                            // = 2, so 3 is added, giving 1235.
                            totalFare = totalFare + (5 - (totalFare % 5));

                        }
                        fareTextView.setText(CurrencyUtils.getInstance().getCurrencySymbol() + totalFare);
                    }else{
                        fareTextView.setText("-");

                    }
                }
            }
        }

    }

    /**
     * Loaders recorded in loaderIdToClasses and refresh-button loaders tracked in
     * pendingLoaderIds are stopped. Resetting predictionAvailable lets error toasts show again.
     */
    private void cancelLoaders() {
        predictionAvailable = false;
        if (loaderIdToClasses != null) {
            for (Integer loaderId : loaderIdToClasses.keySet()) {
                Loader loader = getSupportLoaderManager().getLoader(loaderId);
                if (loader != null) {
                    getSupportLoaderManager().destroyLoader(loaderId);
                }
            }
            loaderIdToClasses.clear();
        }
        for (Integer loaderId : pendingLoaderIds) {
            if (getSupportLoaderManager().getLoader(loaderId) != null) {
                getSupportLoaderManager().destroyLoader(loaderId);
            }
        }
        pendingLoaderIds.clear();
        // Clears the refreshing marks whose loaders were just destroyed, so no cell keeps a
        // spinner for a result that will never arrive.
        if (availabilityAdapter != null) {
            availabilityAdapter.clearRefreshing();
        }
    }

    private Calendar getSelectedDate() {
        // Returns the date of the first visible row, or today when no row is visible or the list
        // is empty.
        int visibleDatePosition = ((LinearLayoutManager) dateRecycler.getLayoutManager())
                .findFirstVisibleItemPosition();
        if (visibleDatePosition >= 0 && calendarDays != null
                && visibleDatePosition < calendarDays.size()) {
            return calendarDays.get(visibleDatePosition);
        }
        return Calendar.getInstance();
    }

    /**
     * Stores whatever map the loader delivers, including null, and redraws the header fares from
     * it.
     */
    private LoaderManager.LoaderCallbacks<HashMap<String, FareAvailability>> fareLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<HashMap<String, FareAvailability>>() {
        @Override
        public Loader<HashMap<String, FareAvailability>> onCreateLoader(int id, Bundle args) {
            return new FareLoader(SeatAvailabilityCalendarActivity.this,
                    args.getString("KEY_ORIGIN_CODE"),
                    args.getString("KEY_DESTINATION_CODE"),
                    (Date) args.getSerializable("KEY_SEARCH_DATE"),
                    args.getString("KEY_TRAIN_NUM"));
        }

        @Override
        public void onLoadFinished(Loader<HashMap<String, FareAvailability>> loader,
                HashMap<String, FareAvailability> data) {
            deliverFares(loader, data);
        }

        public void deliverFares(Loader<HashMap<String, FareAvailability>> loader,
                HashMap<String, FareAvailability> fares) {
            fareAvailability = fares;
            updateFareTexts();
        }

        @Override
        public void onLoaderReset(Loader<HashMap<String, FareAvailability>> loader) {

        }
    };

    private void loadAvailability(Calendar selected) {
        // Does nothing until both station codes and the quota are known.
        if (originCode != null && destinationCode != null && quota != null) {
            showProgress();
            if (progressDialog != null) {
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelling this progress dialog closes the screen. The dialog cannot be
                // dismissed by touching outside it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            }
            // Clears refresh and prediction state so results from the previous query cannot be
            // applied to the new grid.
            cancelLoaders();

            Bundle args = new Bundle();
            args.putString("KEY_ORIGIN_CODE",
                    originCode);
            args.putString("KEY_DESTINATION_CODE",
                    destinationCode);
            args.putString("KEY_TRAIN_NUM", train.getTrainNumber());
            args.putString("KEY_QUOTA_CODE", quota.getQuota());
            args.putSerializable("KEY_CALENDAR_VISIBLE", selected);

            Loader loader = getSupportLoaderManager().getLoader(CALENDAR_LOADER_ID);
            // The old calendar loader is destroyed before restartLoader, so its callback cannot
            // deliver an outdated calendar.
            if (loader != null) {
                getSupportLoaderManager().destroyLoader(CALENDAR_LOADER_ID);
            }

            getSupportLoaderManager()
                    .restartLoader(CALENDAR_LOADER_ID, args, calendarLoaderCallbacks).forceLoad();
        }
    }

    private void addPendingLoader(Integer loaderId) {
        // A repeated id is stored once. The cancel listener set here replaces the finish-on-cancel
        // listener, so cancelling during a refresh stops the pending loaders and keeps the screen
        // open.
        if (!this.pendingLoaderIds.contains(loaderId)) {
            pendingLoaderIds.add(loaderId);
        }
        showProgress();

        if (progressDialog != null) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    for (int id : pendingLoaderIds) {
                        Loader loader = getSupportLoaderManager().getLoader(id);
                        if (loader != null) {
                            getSupportLoaderManager().destroyLoader(id);
                        }
                    }
                    pendingLoaderIds.clear();
                }
            });
        }
    }

    private void removePendingLoader(Integer loaderId) {
        // The parameter is an Integer, so this calls List.remove(Object) and removes by value, not
        // by index. The progress dialog is hidden only when the last pending loader reports back.
        this.pendingLoaderIds.remove(loaderId);
        if (pendingLoaderIds.isEmpty()) {
            hideProgress();
        }
    }

    private void buildCalendarDays() {
        // Walks day offsets 0 to 125 from today (30 * 4 + 6 = 126) and keeps each day the train
        // runs. Every entry is a separate Calendar that keeps the current time of day.
        if (calendarDays == null) {
            calendarDays = new ArrayList<>();
        } else {
            calendarDays.clear();
        }
        for (int i = 0; i < 30 * 4 + 6; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, i);
            if (isRunningOn(cal.getTime())) {
                calendarDays.add(cal);
            }
        }
    }

    private void updateMonthLabel() {
        if (dateRecycler != null && calendarDays != null) {
            // Shows the three-letter month of the first fully visible date row. The label is left
            // unchanged when no row is fully visible.
            int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) dateRecycler
                    .getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();

            if (calendarDays.size() > firstCompletelyVisibleItemPosition
                    && firstCompletelyVisibleItemPosition >= 0) {
                String month = DateFormatter
                        .format(calendarDays.get(firstCompletelyVisibleItemPosition).getTime(),
                                "MMM");
                monthText.setText(month);
            }
        }
    }

    private LoaderManager.LoaderCallbacks<Map<Date, Map<String, TrainAvailabilityResponse>>> calendarLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Map<Date, Map<String, TrainAvailabilityResponse>>>() {
        @Override
        public Loader<Map<Date, Map<String, TrainAvailabilityResponse>>>
        onCreateLoader(int id, Bundle args) {
            // Saved at creation so the grid can scroll back to this date once the new calendar
            // arrives.
            calendarVisible = (Calendar) args.getSerializable(
                    "KEY_CALENDAR_VISIBLE");
            return new CalendarAvailabilityLoader(SeatAvailabilityCalendarActivity.this,
                    args.getString("KEY_ORIGIN_CODE"),
                    args.getString("KEY_DESTINATION_CODE"),
                    args.getString("KEY_TRAIN_NUM"),
                    args.getString("KEY_QUOTA_CODE"));
        }

        @Override
        public void onLoadFinished(Loader<Map<Date, Map<String, TrainAvailabilityResponse>>> loader,
                Map<Date, Map<String, TrainAvailabilityResponse>> data) {
            deliverCalendar(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Map<Date, Map<String, TrainAvailabilityResponse>>> loader) {

        }

        private Calendar calendarVisible;

        public void deliverCalendar(Loader<Map<Date, Map<String, TrainAvailabilityResponse>>> loader,
                Map<Date, Map<String, TrainAvailabilityResponse>> map) {

            // Hides the progress dialog and shows the refresh button on every delivery, including
            // a null map.
            List<String> classesList = train.getFareClasses();

            hideProgress();
            refreshButton.setVisibility(View.VISIBLE);

            if (classesList != null && classesList.size() > 0) {
                Calendar calendar = Calendar.getInstance();
                availabilityItems.clear();
                // Walks the same 126 day offsets and the same isRunningOn test as
                // buildCalendarDays, so each date row matches one run of class cells.
                for (int i = 0; i < 30 * 4 + 6; i++) {
                    // Formatting to "ddMMyyyy" and parsing back drops the time of day. Map lookups
                    // then need keys with exactly that Date value, since Date equality compares
                    // milliseconds.
                    Date currDate = DateFormatter
                            .parse("ddMMyyyy", DateFormatter.format(calendar.getTime(), "ddMMyyyy"));
                    if (isRunningOn(currDate)) {
                        if (map != null && map.containsKey(currDate)) {
                            Map<String, TrainAvailabilityResponse> trainAvailabilityResponseMap = map
                                    .get(currDate);
                            // Adds one cell per class in class order, so cell index = row *
                            // classCount + class index. For example, with 4 classes, row 2 and
                            // class 1 give 9.
                            for (String aClassesList : classesList) {
                                AvailabilityCell cell = new AvailabilityCell();
                                cell.setDate(currDate);
                                cell.setClassCode(aClassesList);
                                if (trainAvailabilityResponseMap != null && trainAvailabilityResponseMap
                                        .containsKey(aClassesList)) {
                                    cell.setResponse(
                                            trainAvailabilityResponseMap.get(aClassesList));
                                } else {
                                    TrainAvailabilityResponse availabilityResponse = null;
                                    cell.setResponse(availabilityResponse);
                                }
                                availabilityItems.add(cell);
                            }
                        } else {
                            // Dates missing from the map still get cells with a null response, so
                            // no row goes missing and the grid stays aligned with the date column.
                            for (String aClassesList : classesList) {
                                AvailabilityCell cell = new AvailabilityCell();
                                cell.setDate(currDate);
                                cell.setClassCode(aClassesList);
                                TrainAvailabilityResponse availabilityResponse = null;
                                cell.setResponse(availabilityResponse);
                                availabilityItems.add(cell);
                            }
                        }
                    }
                    calendar.add(Calendar.DATE, 1);
                }
                availabilityAdapter.notifyDataSetChanged();
                // Returns both lists to the date that was visible when the request started.
                scrollToDate(calendarVisible);
            }
        }
    };

    private void scrollToDate(Calendar calendar) {
        List<String> classesList = train.getFareClasses();
        if (classesList != null && classesList.size() > 0 && calendarDays!=null && calendarDays.size()>0) {

            // Both lists scroll to the same row: the date list by row index, the grid by row times
            // class count. For example, row 10 with 3 classes puts cell 30 at the top.
            int findDatePosition = findDatePosition(calendar);
            ((LinearLayoutManager) dateRecycler.getLayoutManager())
                    .scrollToPositionWithOffset(findDatePosition, 0);

            ((GridLayoutManager) availabilityRecycler.getLayoutManager())
                    .scrollToPositionWithOffset(findDatePosition * classesList.size(), 0);
        }
        updateMonthLabel();
    }

    private int findDatePosition(Calendar calendar) {

        int position = 0;

        Calendar endCal = calendarDays.get(calendarDays.size() - 1);
        if (calendar.get(Calendar.YEAR) > endCal.get(Calendar.YEAR) || (
                calendar.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && calendar
                        .get(Calendar.DAY_OF_YEAR) > endCal.get(Calendar.DAY_OF_YEAR))) {

            position = calendarDays.size() - 1;
        }

        // Stops at the first row with the same day of year, or at the first row that is later.
        for (int i = 0; i < calendarDays.size(); i++) {
            Calendar curr = calendarDays.get(i);
            if (curr.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                position = i;
                break;
            } else if (curr.get(Calendar.YEAR) > calendar.get(Calendar.YEAR) || (
                    curr.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && curr
                            .get(Calendar.DAY_OF_YEAR) > calendar.get(Calendar.DAY_OF_YEAR))) {
                position = i;
                break;
            }
        }

        // Keeps the target low enough that a full screen of rows fits below it. For example, with
        // 50 rows and 8 visible, any position at or above 42 becomes 41.
        int visibleItemCount = ((LinearLayoutManager) dateRecycler.getLayoutManager())
                .findLastVisibleItemPosition()
                - ((LinearLayoutManager) dateRecycler.getLayoutManager())
                .findFirstVisibleItemPosition() + 1;
        if (calendarDays.size() - visibleItemCount - 1 >= 0
                && position >= calendarDays.size() - visibleItemCount) {
            position = calendarDays.size() - visibleItemCount - 1;
        }
        return position;
    }

    private void loadRunningDays(int day) {
        // day is the stop's arrival day offset, with 1 meaning the first day. For larger values,
        // the week mask is rotated and the day list shifted by day - 1 through AppUtils, so the
        // days describe departures from that stop.
        String binDays = train.getBinDays();
        if (train.getDays() == null) {
            if (StringUtils.isNotEmpty(binDays)) {
                if (!binDays.equalsIgnoreCase("1111111") && day > 1) {
                    binDays = AppUtils.rotateBinDays(binDays.toCharArray(), day - 1);
                }
                // Only runs when the train has no day list and a non-empty mask; otherwise
                // runningDays keeps its previous value.
                runningDays = (ArrayList<String>) AppUtils.parseDaysOfWeekMask(binDays);
            }

        } else {
            if (day > 1) {
                if (!binDays.equalsIgnoreCase("1111111") && day > 1) {
                    binDays = AppUtils.rotateBinDays(binDays.toCharArray(), day - 1);
                }
                runningDays = (ArrayList<String>) AppUtils
                        .shiftWeekDays(train.getDays(), day - 1);
            } else {
                runningDays = train.getDays();
            }
        }
        updateActionBar(binDays);
    }

    private Schedule findScheduleByName(List<Schedule> schedules, String station) {
        // Matches names case-insensitively and returns the first match, or null when nothing
        // matches or the name is empty.
        if (schedules != null && StringUtils.isNotEmpty(station)) {
            for (Schedule schedule : schedules) {
                if (station.equalsIgnoreCase(schedule.getDstName())) {
                    return schedule;
                }
            }
        }
        return null;
    }

    private boolean isRunningOn(Date date) {
        // Compares the date's "EEE" weekday name with each entry, ignoring case.
        if (runningDays != null && !runningDays.isEmpty()) {
            String day = DateFormatter.format(date, "EEE");
            for (String current : runningDays) {
                if (current.equalsIgnoreCase(day)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadSchedules() {
        // Fetches the train's stops in the background. With two or more stops the screen is set up
        // and the share item is re-checked; otherwise a toast is shown and the screen closes.
        new ScheduleListTask(this, train.getTrainNumber()) {
            @Override
            protected void onPostExecute(Object result) {
                onSchedulesLoaded((List<Schedule>) result);
            }

            protected void onSchedulesLoaded(List<Schedule> schedules) {
                // Skips all work when the screen is already closing by the time the result
                // arrives.
                if (!isFinishing()) {
                    if (schedules != null && schedules.size() >= 2 && !schedules.isEmpty()) {
                        SeatAvailabilityCalendarActivity.this.schedules = schedules;
                        setupContent();
                        invalidateOptionsMenu();
                    } else {
                        hideProgress();
                        showTrainNotFoundToast();
                        finish();
                    }
                }
            }
        }.execute();
    }

    private void showTrainNotFoundToast() {
        SuperToast.create(this,
                getResources().getString(R.string.train_info_not_found),
                3500, Style.getStyle(2, SuperToast.Animations.FLYIN))
                .show();
    }

    public enum Mode {
        /**
         * Selects which spinners appear: source and destination stations, or the list of trains.
         */
        MODE_STATIONS_ALTERABLE, MODE_TRAIN_ALTERABLE
    }

    private int indexOfItem(Date date, String classCode) {
        // Linear scan for the cell with the same class code, ignoring case, and the same calendar
        // day. Returns -1 when no cell matches or the date is null.
        if (availabilityItems != null && date != null) {
            for (int i = 0; i < availabilityItems.size(); i++) {
                AvailabilityCell cell = availabilityItems.get(i);
                Date currDate = cell.getDate();
                Calendar currCal = Calendar.getInstance();
                currCal.setTime(currDate);

                Calendar dCal = Calendar.getInstance();
                dCal.setTime(date);

                if (cell.getClassCode().equalsIgnoreCase(classCode)
                        && dCal.get(Calendar.DATE) == currCal.get(Calendar.DATE)
                        && dCal.get(Calendar.MONTH) == currCal.get(Calendar.MONTH)
                        && dCal.get(Calendar.YEAR) == currCal.get(Calendar.YEAR)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void loadClassAvailability(Calendar dateToLoad,
            String classCode, int loaderId) {
        Bundle args = new Bundle();
        args.putString("KEY_TRAIN_NUM", train.getTrainNumber());
        args.putString("KEY_DAY_OF_MONTH", dateToLoad.get(Calendar.DATE) + "");
        // Calendar.MONTH counts from zero, so the value is increased by 1. For example, March
        // gives 2 and is sent as "3".
        args.putString("KEY_MONTH_OF_YEAR", (dateToLoad.get(Calendar.MONTH) + 1) + "");
        args.putString("KEY_ORIGIN_CODE", originCode);
        args.putString("KEY_DESTINATION_CODE", destinationCode);
        args.putString("KEY_CLASS", classCode);
        args.putString("KEY_QUOTA_CODE", quota.getQuota());

        getSupportLoaderManager()
                .restartLoader(loaderId, args, availabilityLoaderCallbacks)
                .forceLoad();
    }

    private List<Integer> getLoaderIdsForPage(Integer pagePosition) {
        // Returns grid positions, not loader ids: the given cell and, unless it ends its row, the
        // cell to its right, repeated for up to 6 rows. For example, with 3 classes, position 4
        // gives 4,5,7,8,10,11,13,14,16,17,19,20, within the list size.
        List<String> classes = train.getFareClasses();
        if (availabilityItems != null && pagePosition >= 0 && pagePosition < availabilityItems.size()
                && classes != null && classes.size() > 0) {
            List<Integer> result = new ArrayList<>();
            boolean rowBoundary = isRowBoundary(pagePosition);
            int days = 6;

            int dayOff = 0;
            int currPos = pagePosition;
            while (dayOff < days && currPos < availabilityItems.size()) {
                result.add(currPos);
                // If passed position is already at end of a row, add only one item.
                if (!rowBoundary && currPos + 1 < availabilityItems.size()) {
                    result.add(currPos + 1);
                }
                currPos = currPos + classes.size();
                dayOff++;
            }

            return result;
        }
        return null;
    }

    private boolean isRowBoundary(Integer pagePosition) {
        // True when the position is the last column of its row. For example, with 3 classes, 5/3 =
        // 1 but 6/3 = 2, so position 5 is a boundary, while 4 is not.
        List<String> classes = train.getFareClasses();
        int row = pagePosition / classes.size();
        int nextRow = (pagePosition + 1) / classes.size();
        return row != nextRow;
    }

    private boolean isAlreadyRefreshing(Integer pagePosition) {
        // A position counts as refreshing if any running cell refresh lists it among its
        // positions.
        if (loaderIdToClasses != null) {
            for (List<Integer> positons : loaderIdToClasses.values()) {
                if (positons != null && positons.contains(pagePosition)) {
                    return true;
                }
            }
        }
        return false;
    }


    private LoaderManager.LoaderCallbacks<TaskResult<AvailabilityResponse, ResultException>> availabilityLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<TaskResult<AvailabilityResponse, ResultException>>() {

        @Override
        public Loader<TaskResult<AvailabilityResponse, ResultException>> onCreateLoader(int id,
                Bundle args) {
            return new TrainAvailabilityResultLoader(SeatAvailabilityCalendarActivity.this,
                    args.getString("KEY_TRAIN_NUM"),
                    args.getString("KEY_DAY_OF_MONTH"),
                    args.getString("KEY_MONTH_OF_YEAR"),
                    args.getString("KEY_ORIGIN_CODE"),
                    args.getString("KEY_DESTINATION_CODE"),
                    args.getString("KEY_CLASS"),
                    args.getString("KEY_QUOTA_CODE"));
        }

        @Override
        public void onLoadFinished(
                final Loader<TaskResult<AvailabilityResponse, ResultException>> loader,
                TaskResult<AvailabilityResponse, ResultException> result) {
            deliverAvailability(loader, result);
        }

        public void deliverAvailability(
                final Loader<TaskResult<AvailabilityResponse, ResultException>> loader,
                TaskResult<AvailabilityResponse, ResultException> result) {
            // Clears the id from the pending list first, which may hide the progress dialog.
            removePendingLoader(loader.getId());

            List<Integer> positions = null;
            // Present only for single-cell refreshes; their positions stop showing as refreshing
            // whether or not the request succeeded.
            if (loaderIdToClasses.containsKey(loader.getId())) {
                positions = loaderIdToClasses.get(loader.getId());
                loaderIdToClasses.remove(loader.getId());
                if (positions != null && availabilityAdapter != null) {
                    availabilityAdapter.markRefreshed(positions);
                }
            }

            final AvailabilityResponse response = result.getResult();
            // More than one entry means at least one status row after the first entry, which
            // carries the class codes.
            if (response != null && response.getTrainAvlList() != null
                    && response.getTrainAvlList().size() > 1) {
                predictionAvailable = true;
                final PnrPredictionRequest predictionRequest = buildPnrPredictionRequest(
                        train.getTrainNumber(), new Date(), originCode, destinationCode, response);

                if (predictionRequest != null && predictionRequest.getItems() != null) {
                    for (PnrPredictionRequestItem item : predictionRequest.getItems()) {
                        // Writes each current status with a prediction of 0 straight into the
                        // cells, so statuses appear before the prediction results arrive.
                        updatePrediction(
                                DateFormatter.parse("dd-MM-yyyy", item.getTravelDate()),
                                item.getBookingClass(), item.getCurrentStatus(), 0);
                    }
                }
                availabilityAdapter.notifyDataSetChanged();
                Bundle args = new Bundle();
                args.putSerializable("KEY_PNR_PREDICTION_REQUEST",
                        predictionRequest);
                // The prediction loader gets its own id, offset from this loader's id, so
                // predictions for several dates or cells can run at once.
                getSupportLoaderManager()
                        .restartLoader(loader.getId() + PREDICTION_LOADER_ID, args,
                                predictionLoaderCallbacks)
                        .forceLoad();

            } else if (positions == null) {
                if (result.hasException()) {
                    showErrorToast(result.getException().getMessage());
                } else {
                    showServerErrorToast();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TaskResult<AvailabilityResponse, ResultException>> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<PnrPredictionResponse>> predictionLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ArrayList<PnrPredictionResponse>>() {
        @Override
        public Loader<ArrayList<PnrPredictionResponse>> onCreateLoader(int id, Bundle args) {
            return new PnrPredictionLoader(SeatAvailabilityCalendarActivity.this,
                    (PnrPredictionRequest) args
                            .getSerializable("KEY_PNR_PREDICTION_REQUEST"));
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<PnrPredictionResponse>> loader,
                ArrayList<PnrPredictionResponse> data) {
            deliverPrediction(loader, data);
        }

        public void deliverPrediction(
                Loader<ArrayList<PnrPredictionResponse>> loader,
                final ArrayList<PnrPredictionResponse> predictions) {

            // Cell updates and adapter notification are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (predictions != null && predictions.size() > 0) {
                        for (PnrPredictionResponse response : predictions) {
                            // The chance is scaled to a percentage before it is stored. For
                            // example, 0.87 is stored as 87.0.
                            updatePrediction(response.getJourneyDate(), response.getJourneyClass(),
                                    response.getCurrentStatus(),
                                    response.getConfirmationChance() * 100.0);
                        }
                        availabilityAdapter.notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public void onLoaderReset(Loader<ArrayList<PnrPredictionResponse>> loader) {

        }

    };

    private void showServerErrorToast() {
        // Shown only when no refresh loader is still pending and no response since the last cancel
        // carried statuses. With several loaders, at most the last to finish can show it.
        if (pendingLoaderIds.isEmpty() && !predictionAvailable) {
            SuperToast.create(SeatAvailabilityCalendarActivity.this,
                    getResources().getString(R.string.indian_rail_server_error),
                    3500, Style.getStyle(2, SuperToast.Animations.FLYIN))
                    .show();

        }
    }

    private void showErrorToast(String message) {
        if (pendingLoaderIds.isEmpty() && !predictionAvailable) {
            Toast.makeText(SeatAvailabilityCalendarActivity.this, message,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onFareRefresh(Integer pagePosition, AvailabilityCell cell) {
        if (loaderIdToClasses != null) {
            if (isAlreadyRefreshing(pagePosition)) {
                return true;
            } else {
                if (loaderIdToClasses.size() >= 5) {
                    SuperToast.create(this, getResources()
                                    .getString(R.string.max_refresh_limit_reached_error), 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();

                } else {
                    return startAvailabilityRefresh(pagePosition, cell);
                }
            }
        }
        return false;
    }

    private boolean startAvailabilityRefresh(int pagePosition, AvailabilityCell cell) {
        // The loader id is the cell position + 100, so tapping position 7 starts loader 107. The
        // request takes its date and class from the tapped cell, while the recorded positions
        // cover the neighbouring cells too.
        List<Integer> positions = getLoaderIdsForPage(pagePosition);
        if (positions != null) {
            loaderIdToClasses.put(pagePosition + 100, positions);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(cell.getDate());
            loadClassAvailability(calendar, cell.getClassCode(), pagePosition + 100);
            return true;
        }
        return false;
    }

    @Override
    public void onSeatClicked(final AvailabilityCell cell) {
        if (!MyPNRLibUtils.isTrainNativeBookingEnabled()) {
            AppUtils.openWebBooking(SeatAvailabilityCalendarActivity.this, train.getTrainNumber(), originCode,
                    destinationCode, DateFormatter.format(cell.getDate(), "d-M-yyyy"), cell.getClassCode(), logTag,
                    "SeatCalendarBottom");
        } else {
            if (!quota.isBookable()) {
                AppUtils.openUnbookableQuota(SeatAvailabilityCalendarActivity.this, train.getTrainNumber(),
                        originCode, destinationCode, DateFormatter.format(cell.getDate(), "d-M-yyyy"), cell.getClassCode(),
                        logTag, "SeatCalendarBottom");
            } else {
                final TrainAvailabilityRequest request = new TrainAvailabilityRequest.Builder()
                        .setTravelDate(cell.getDate())
                        .setReservationClass(new ReservationClass(cell.getClassCode()))
                        .setTrainNumber(train.getTrainNumber())
                        .setSrcCode(originCode).setDestCode(destinationCode)
                        .setQuota(quota)
                        .build();

                final TrainInfo trainInfo = buildTrainInfo(request);

                String sourceStationName = null, destinationStationName = null;
                // In station mode the names come from the schedule by station code; in train mode
                // they come from the train itself.
                if (mode == Mode.MODE_STATIONS_ALTERABLE && schedules != null && !schedules.isEmpty()) {
                    sourceStationName = findScheduleByCode(originCode).getDstName();
                    destinationStationName = findScheduleByCode(destinationCode).getDstName();
                } else if (mode == Mode.MODE_TRAIN_ALTERABLE) {
                    sourceStationName = train.getBoardStation();
                    destinationStationName = train.getDeBoardStation();
                }

                SeatBookingDialog dialog = SeatBookingDialog
                        .newInstance(request, train, trainInfo, sourceStationName, destinationStationName);
                dialog.show(getSupportFragmentManager(), SeatBookingDialog.TAG);
            }
        }
    }

    @Override
    public void onConfirm(TrainAvailabilityRequest request, TrainInfo trainInfo) {
        TrainLaunchUtils.trackTrainSelection(SeatAvailabilityCalendarActivity.this,
                train, request.getTravelDate(), request.getReservationClass(),
                request.getQuota());
        if (IxiAuth.getInstance().isLoggedIn()) {
            validateLoginThenBook(request, trainInfo);
        } else {
            loginThenBook(request, trainInfo);
        }
    }

    @Override
    public void onCancel(TrainAvailabilityRequest request) {
        // A cancelled booking dialog refreshes the tapped cell, found by its day and class. A cell
        // no longer in the list gives index -1 and starts nothing.
        int index = indexOfItem(request.getTravelDate(), request.getReservationClass().getCode());
        if (index >= 0) {
            startAvailabilityRefresh(index, availabilityItems.get(index));
        }
    }

    private void validateLoginThenBook(final TrainAvailabilityRequest request,
            final TrainInfo trainInfo) {
        ProgressHelper.show(SeatAvailabilityCalendarActivity.this);
        IxiAuth.getInstance().validateUserAccount(SeatAvailabilityCalendarActivity.this, new UserAccountSyncHelper.Callbacks() {

            final int loginMessage         = 1;
            final int validatedMessage     = 2;
            // Created while the callback is being built, so messages run on that thread's looper.
            // Both a logout and a validation error lead to login; a successful update leads
            // straight to booking.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == loginMessage) {
                        loginThenBook(request, trainInfo);
                    } else if (msg.what == validatedMessage) {
                        confirmAndBook(request, trainInfo);
                    }
                }
            };

            @Override
            public void onLoggedOut() {
                ProgressHelper.hide(SeatAvailabilityCalendarActivity.this);
                handler.sendEmptyMessage(loginMessage);
            }

            public void onValidationError(AuthError error) {
                ProgressHelper.hide(SeatAvailabilityCalendarActivity.this);
                handler.sendEmptyMessage(loginMessage);
            }

            @Override
            public void onUpdateSuccessful() {
                ProgressHelper.hide(SeatAvailabilityCalendarActivity.this);
                handler.sendEmptyMessage(validatedMessage);
            }
        });
    }

    private void loginThenBook(final TrainAvailabilityRequest request, final TrainInfo trainInfo) {
        IxiAuth.getInstance().login(SeatAvailabilityCalendarActivity.this,
                getString(R.string.irctc_booking_login_message),
                new BaseLazyLoginFragment.Callbacks() {

                    @Override
                    public void onLoginSuccessFull() {
                        // Posts the booking step so it runs after the login callback returns. A
                        // login error or a cancelled login does nothing.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                confirmAndBook(request, trainInfo);
                            }
                        });
                    }

                    @Override
                    public void onLoginError() {

                    }

                    @Override
                    public void onLoginCancelled() {

                    }
                });
    }

    private void confirmAndBook(final TrainAvailabilityRequest request, final TrainInfo trainInfo) {
        // Requires availability data on the train, since launchBooking reads its form config and
        // class details. When user details are needed, a dialog collects them first.
        if (train.getTrainAvailabilityData() != null) {
            if (TrainSessionUtils.isUserDetailsRequired(this)) {
                UserBookingDialog dialog = UserBookingDialog.newInstance();
                dialog.setCallbacks(new UserBookingDialog.UserBookingCallbacks() {
                    @Override
                    public void onConfirmed(String ticketName) {
                        launchBooking(request, trainInfo);
                    }

                    @Override
                    public void onError(String message) {
                        AppUtils.showMessage(SeatAvailabilityCalendarActivity.this, message);
                    }
                });
                if (!isFinishing())
                    dialog.show(getSupportFragmentManager(), UserBookingDialog.TAG);
            } else {
                launchBooking(request, trainInfo);
            }
        }
    }

    private TrainInfo buildTrainInfo(TrainAvailabilityRequest request) {
        Date departureTime = null, arrivalTime = null;
        String originStationName = null, destinationStationName = null;
        // Station mode takes times from the schedule stops. Train mode takes them from the train's
        // departure time and duration. For any other mode, the times and names stay null.
        if (mode == Mode.MODE_STATIONS_ALTERABLE) {
            Schedule origin = findScheduleByCode(request.getSrcCode());
            Schedule destination = findScheduleByCode(request.getDestCode());
            originStationName = origin.getDstName();
            destinationStationName = destination.getDstName();
            departureTime = DateFormatter.parse("dd-MM-yyyy, HH:mm:ss",
                    DateFormatter.format(request.getTravelDate(), "dd-MM-yyyy") + ", "
                            + origin.getOrgDepart());
            // Arrival day = travel date + (destination day - origin day). For example, origin day
            // 1 and destination day 2 put the arrival on the next calendar day, at the
            // destination's arrival time.
            arrivalTime = DateFormatter.parse("dd-MM-yyyy, HH:mm:ss", DateFormatter.format(
                    DateFormatter.add(request.getTravelDate(),
                            Calendar.DATE, destination.getDayArrive() - origin.getDayArrive()),
                    "dd-MM-yyyy") + ", " + destination.getDstArrive());
        } else if (mode == Mode.MODE_TRAIN_ALTERABLE) {
            originStationName = train.getBoardStation();
            destinationStationName = train.getDeBoardStation();
            departureTime = DateFormatter.parse("dd-MM-yyyy, HH:mm:ss",
                    DateFormatter.format(request.getTravelDate(), "dd-MM-yyyy") + ", " + train.getDepartureTime());
            // The duration is in minutes. For example, 90 minutes adds 90 * 60 * 1000 = 5,400,000
            // ms to departure.
            arrivalTime = new Date(departureTime.getTime() + (train.getDuration() * 60L * 1000L));
        }

        TrainInfo info = new TrainInfo.Builder()
                .setTrainNumber(train.getTrainNumber())
                .setTrainName(train.getTrainName())
                .setSrcCode(request.getSrcCode()).setSrcName(originStationName)
                .setDepartureTime(departureTime).setDestCode(request.getDestCode())
                .setDestName(destinationStationName).setArrivalTime(arrivalTime)
                .build();
        return info;
    }

    private void launchBooking(TrainAvailabilityRequest request, TrainInfo trainInfo) {
        // Class details are looked up in the train's availability data by the request's
        // reservation class.
        TrainBookingActivityParams activityParams = new TrainBookingActivityParams.Builder()
                .setTrainInfo(trainInfo)
                .setBookingFormConfig(train.getTrainAvailabilityData().getBookingFormConfig())
                .setTravelDate(request.getTravelDate())
                .setQuota(request.getQuota())
                .setReservationClassDetail((ReservationClassDetail) train.getTrainAvailabilityData()
                        .getReservationClassToDetail().get(request.getReservationClass()))
                .build();
        Intent intent = new Intent(SeatAvailabilityCalendarActivity.this,
                TrainBookingActivity.class);
        intent.putExtra("KEY_ACTIVITY_PARAMS", activityParams);
        startActivity(intent);
    }

    private Schedule findScheduleByCode(String code) {
        // Scans the schedule for a stop code, ignoring case; returns null when the code is empty
        // or not found.
        if (StringUtils.isNotEmpty(code)) {
            for (Schedule schedule : schedules) {
                if (schedule.getDstCode().equalsIgnoreCase(code)) {
                    return schedule;
                }
            }
        }
        return null;
    }

    private void updatePrediction(Date date, String classCode, String status, double prediction) {
        // Creates a response for a cell that has none. Every call overwrites the status and
        // prediction and stamps the current time as the caching time.
        int index = indexOfItem(date, classCode);
        if (index >= 0 && availabilityItems != null && availabilityItems.size() > index) {
            AvailabilityCell cell = availabilityItems.get(index);
            if (cell != null) {
                TrainAvailabilityResponse response = cell.getResponse();
                if (response == null) {
                    response = new TrainAvailabilityResponse();
                }
                response.setSeatStatus(status);
                response.setPrediction(prediction);
                response.setTimeOfCaching(new Date(System.currentTimeMillis()));

                cell.setResponse(response);
            }
        }
    }

    private PnrPredictionRequest buildPnrPredictionRequest(String trainNumber, Date bookingTime,
            String source, String destination, AvailabilityResponse response) {

        // The booking time is the moment of the request. Each status row becomes one item for the
        // first class, plus one for the second class when that row has a second status.
        PnrPredictionRequest request = new PnrPredictionRequest();
        request.setTrainNumber(trainNumber);
        request.setBookingTime(bookingTime);
        request.setSource(source);
        request.setDestination(destination);

        ArrayList<PnrPredictionRequestItem> items = new ArrayList<>();
        String c1Avl = "", c2Avl = "";

        // The first entry carries the class codes; the rest are per-date statuses
        for (int i = 0; i < response.getTrainAvlList().size(); i++) {
            Availability avl = (Availability) response.getTrainAvlList().get(i);
            if (i == 0) {
                // Keeps the last two characters of the first entry's availability text as the
                // class code, so that text must be at least two characters long.
                c1Avl = avl.getC1Avl()
                        .substring(avl.getC1Avl().length() - 2, avl.getC1Avl().length());
                if (StringUtils.isNotEmpty(avl.getC2Avl())) {
                    c2Avl = avl.getC2Avl()
                            .substring(avl.getC2Avl().length() - 2, avl.getC2Avl().length());
                }
            } else {
                PnrPredictionRequestItem item = new PnrPredictionRequestItem();
                item.setBookingClass(c1Avl);
                item.setCurrentStatus(avl.getC1Avl());
                item.setTravelDate(avl.getDate());

                items.add(item);

                if (StringUtils.isNotEmpty(avl.getC2Avl())) {
                    item = new PnrPredictionRequestItem();
                    item.setBookingClass(c2Avl);
                    item.setCurrentStatus(avl.getC2Avl());
                    item.setTravelDate(avl.getDate());

                    items.add(item);
                }
            }
        }

        request.setItems(items);
        return request;
    }
}
