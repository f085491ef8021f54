package com.jalrono.train.ixitrain.trainstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.R;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.PnrStore;
import stubserver.StubServer;

/** Live running status: the search form, the station timeline it opens and the recent searches. */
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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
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

        // Back on the form, the train is among the recent searches.
        formController.pause().resume();
        ListView recent = form.findViewById(R.id.lv_recent_searches);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Recent searches (1)", ((TextView) form.findViewById(R.id.tv_train_recent_search_lbl)).getText().toString());
    }
}
