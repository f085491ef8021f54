package com.jalrono.train.ixitrain.trainstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.RunningStatusActivity;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStation;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.PnrStore;
import stubserver.StubServer;

/** Live running status: the search form, the station timeline it opens and shares, and the recent searches. */
@RunWith(RobolectricTestRunner.class)
public class TrainStatusTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        java.lang.reflect.Field dao = TrainStore.class.getDeclaredField("database");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static View find(View root, BooleanPredicate test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    interface BooleanPredicate {
        boolean test(View view);
    }

    @Test
    public void journeyProgressIsNoneWhileTheDepartureTimeIsNotKnown() {
        TrainStation current = new TrainStation();
        TrainStation destination = new TrainStation();
        destination.setActArrDate(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()));
        destination.setActArr("23:59");
        assertEquals(0f, TrainStatusUtils.getJourneyProgress(current, destination), 0f);
    }

    @Test
    public void searchFormOpensTheTimelineWithCurrentStationDelayAndPlatform() throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -2);
        PnrStore.of(server).setDelay("12951", new SimpleDateFormat("ddMMyyyy").format(start.getTime()), 25);

        ActivityController<TrainStatusSearchFormActivity> formController = Robolectric.buildActivity(TrainStatusSearchFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainStatusSearchFormActivity.class)).setup();
        TrainStatusSearchFormActivity form = formController.get();
        CleareableAutoCompleteTextView trainInput = form.findViewById(R.id.edit_train_name_or_number);
        trainInput.requestFocus();
        trainInput.setText("12951");
        waitFor(() -> trainInput.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(form);
        suggestions.setAdapter(trainInput.getAdapter());
        trainInput.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        assertEquals("12951 - Mumbai Delhi Rajdhani Express", trainInput.getText().toString());

        // The train's run days come with it; then the date is picked in the calendar.
        TextView dateInput = form.findViewById(R.id.edit_search_date);
        waitFor(() -> {
            long now = SystemClock.uptimeMillis();
            dateInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            return form.getSupportFragmentManager().findFragmentByTag("fragment_calendar") != null;
        });
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("fragment_calendar");
        View calendar = picker.getDialog().getWindow().getDecorView();
        String day = String.valueOf(start.get(Calendar.DAY_OF_MONTH));
        View cell = find(calendar, v -> v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
                && ((CalendarCellView) v).isSelectable() && day.equals(((CalendarCellView) v).getDayOfMonthTextView().getText().toString()));
        assertNotNull(cell);
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("E, dd MMM yy").format(start.getTime()), dateInput.getText().toString());

        form.findViewById(R.id.btn_get_status).performClick();
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(TrainStatusActivity.class.getName(), opened.getComponent().getClassName());

        TrainStatusActivity status = Robolectric.buildActivity(TrainStatusActivity.class, opened).setup().get();
        // The bar shows the train's header only, no screen title beside it.
        assertNull(((androidx.appcompat.widget.Toolbar) status.findViewById(R.id.action_bar)).getTitle());
        RecyclerView timeline = status.findViewById(R.id.rv_train_status);
        waitFor(() -> timeline.getAdapter() != null);
        assertEquals(4, timeline.getAdapter().getItemCount());
        assertEquals("Reached New Delhi", ((TextView) status.findViewById(R.id.tv_current_status)).getText().toString());
        assertEquals("Late by 25 mins ", ((TextView) status.findViewById(R.id.tv_delay_status)).getText().toString());
        assertEquals("5", ((TextView) status.findViewById(R.id.tv_platform_no_val)).getText().toString());
        timeline.measure(0, 0);
        timeline.layout(0, 0, 480, 2000);
        View firstRow = timeline.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mumbai Central", ((TextView) firstRow.findViewById(R.id.tv_station_name)).getText().toString());

        // Its share hands the status with the train's running status link on the app's host.
        status.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shared = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://www.trainapp.example/MumbaiDelhiRajdhaniExpress-12951-running-status-" + new SimpleDateFormat("ddMMyyyy").format(start.getTime())));

        // Back on the form, the train is among the recent searches.
        formController.pause().resume();
        ListView recent = form.findViewById(R.id.lv_recent_searches);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Recent searches (1)", ((TextView) form.findViewById(R.id.tv_train_recent_search_lbl)).getText().toString());
    }

    private TrainStatusActivity openFromDeepLink(String train, int daysFromToday) throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, daysFromToday);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainStatusActivity.class)
                .putExtra("KEY_TRAIN_NUM", train).putExtra("KEY_DATE_STRING", new SimpleDateFormat("ddMMyyyy").format(start.getTime()));
        TrainStatusActivity status = Robolectric.buildActivity(TrainStatusActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) status.findViewById(R.id.rv_train_status)).getAdapter() != null
                || status.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
        return status;
    }

    @Test
    public void cancellationsMarkTheTimelineOrShowTheCancelledTrain() throws Exception {
        // Cancelled from Gwalior to its last station Bhopal: Gwalior still runs, Bhopal is cancelled.
        TrainStatusActivity partly = openFromDeepLink("12002", 0);
        RecyclerView timeline = partly.findViewById(R.id.rv_train_status);
        timeline.measure(0, 0);
        timeline.layout(0, 0, 480, 2000);
        assertEquals("Cancelled", ((TextView) timeline.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_station_delay)).getText().toString());
        assertTrue(!"Cancelled".equals(((TextView) timeline.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_station_delay)).getText().toString()));

        TrainStatusActivity fully = openFromDeepLink("12123", 0);
        assertEquals("This train is cancelled on this date", ((TextView) fully.findViewById(R.id.tv_error)).getText().toString());
    }

    @Test
    public void theOpenedHeaderReadsOnTheBar() throws Exception {
        // The running status link for 12621 on yesterday's date; pulling the list down opens the bar.
        TrainStatusActivity status = openFromDeepLink("12621", -1);
        AppBarLayout bar = status.findViewById(R.id.app_bar_layout);
        bar.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Where yesterday's run stands depends on the hour the test runs.
        String current = ((TextView) status.findViewById(R.id.tv_current_status)).getText().toString();
        assertTrue(current, current.matches("(Departed from|Arrived at) .+ at \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.ll_header).getVisibility());
        // The status, the last-updated row and the date read on the bar's colour.
        int barColour = ((MaterialShapeDrawable) bar.getBackground()).getFillColor().getDefaultColor();
        for (TextView text : new TextView[] {status.findViewById(R.id.tv_current_status),
                (TextView) ((ViewGroup) status.findViewById(R.id.ll_last_updated)).getChildAt(0),
                status.findViewById(R.id.tv_last_updated_value), status.findViewById(R.id.tv_date)}) {
            assertTrue(text.getText().toString(), ColorUtils.calculateContrast(text.getCurrentTextColor(), barColour) >= 4.5);
        }
    }

    @Test
    public void aTrainNotRunningOnTheDateOrUnknownShowsTheError() throws Exception {
        Calendar saturday = Calendar.getInstance();
        int toSaturday = (Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        TrainStatusActivity notRunning = openFromDeepLink("12015", toSaturday);
        assertEquals(View.VISIBLE, notRunning.findViewById(R.id.rl_error).getVisibility());
        assertEquals("Running status is not available for this train right now", ((TextView) notRunning.findViewById(R.id.tv_error)).getText().toString());

        TrainStatusActivity unknown = openFromDeepLink("99999", 0);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.rl_error).getVisibility());
    }

    @Test
    public void aLinkWhoseDateCannotBeReadShowsTheError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainStatusActivity.class)
                .putExtra("KEY_TRAIN_NUM", "12951").putExtra("KEY_DATE_STRING", "today");
        TrainStatusActivity status = Robolectric.buildActivity(TrainStatusActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, status.findViewById(R.id.rl_error).getVisibility());
        assertEquals("Running status is not available for this train right now", ((TextView) status.findViewById(R.id.tv_error)).getText().toString());
    }

    private static Schedule stop(String code, String name, int day) {
        Schedule schedule = new Schedule();
        schedule.setDstCode(code);
        schedule.setDstName(name);
        schedule.setDayArrive(day);
        return schedule;
    }

    @Test
    public void runningStatusShowsTheStationRowsFromTheEnquiryPage() throws Exception {
        Train train = new Train();
        train.setTrainNumber("12951");
        train.setTrainName("Mumbai Delhi Rajdhani Express");
        train.setBinDays("1111111");
        train.setDay(1);
        train.setBoardStation("New Delhi");
        ArrayList<Train> trainList = new ArrayList<>();
        trainList.add(train);
        ArrayList<Schedule> schedules = new ArrayList<>();
        schedules.add(stop("BCT", "Mumbai Central", 1));
        schedules.add(stop("NDLS", "New Delhi", 2));
        // The extras TrainOptionsActivity puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningStatusActivity.class);
        intent.putExtra("train", train);
        intent.putExtra("trainList", trainList);
        intent.putExtra("schList", schedules);
        RunningStatusActivity activity = Robolectric.buildActivity(RunningStatusActivity.class, intent).setup().get();
        assertEquals("New Delhi", ((android.widget.Spinner) activity.findViewById(R.id.station_spinner)).getSelectedItem());

        activity.findViewById(R.id.running_status_button).performClick();
        ViewGroup rows = activity.findViewById(R.id.status_detail_info);
        waitFor(() -> rows.getChildCount() > 2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            text.append(((TextView) row.findViewById(R.id.fare_detail_col1)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.fare_detail_col2)).getText()).append('\n');
        }
        assertTrue(text.toString(), text.toString().contains("Expected platform=5"));
        assertTrue(text.toString(), text.toString().contains("Last location="));
        // The last location row's words read on its grey.
        View last = rows.getChildAt(rows.getChildCount() - 1);
        int grey = ((ColorDrawable) last.getBackground()).getColor();
        for (int id : new int[] {R.id.fare_detail_col1, R.id.fare_detail_col2}) {
            assertTrue(ColorUtils.calculateContrast(((TextView) last.findViewById(id)).getCurrentTextColor(), grey) >= 4.5);
        }
    }

    @Test
    public void runningStatusWestOfIndiaShowsTheJourneyDateOfThePage() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Train train = new Train();
            train.setTrainNumber("12951");
            train.setTrainName("Mumbai Delhi Rajdhani Express");
            train.setBinDays("1111111");
            train.setDay(1);
            train.setBoardStation("New Delhi");
            ArrayList<Schedule> schedules = new ArrayList<>();
            schedules.add(stop("BCT", "Mumbai Central", 1));
            schedules.add(stop("NDLS", "New Delhi", 2));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningStatusActivity.class)
                    .putExtra("train", train).putExtra("trainList", new ArrayList<>(java.util.Collections.singletonList(train)))
                    .putExtra("schList", schedules);
            RunningStatusActivity activity = Robolectric.buildActivity(RunningStatusActivity.class, intent).setup().get();
            activity.findViewById(R.id.running_status_button).performClick();
            ViewGroup rows = activity.findViewById(R.id.status_detail_info);
            waitFor(() -> rows.getChildCount() > 2);
            String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
            String date = null;
            for (int i = 0; i < rows.getChildCount(); i++) {
                if ("Date".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.fare_detail_col1)).getText())) {
                    date = ((TextView) rows.getChildAt(i).findViewById(R.id.fare_detail_col2)).getText().toString();
                }
            }
            // The page's date for today's run, as the page wrote it.
            assertEquals(today, date);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
