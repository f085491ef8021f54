package com.jalrono.train.ixitrain.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainListActivity;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.database.TrainStoreTest;
import com.jalrono.train.ixitrain.home.home.common.data.model.HomePageData;
import com.jalrono.train.ixitrain.home.home.sections.singlerow.fragment.TrainSearchContainerFragment;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The home's train search: the collapsed form shows the latest search and opens the full form, whose search opens the train list. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchFormJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TrainStoreTest.openFreshStore();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The container as the home's section shows it (nothing in the program holds that screen). */
    static HomeFormHostActivity host(Boolean collapsed) {
        HomeFormHostActivity host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putSerializable("KEY_SECTION", new HomePageData.View.Section(collapsed));
        TrainSearchContainerFragment container = new TrainSearchContainerFragment();
        container.setArguments(arguments);
        host.show(container);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    static String text(HomeFormHostActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Types into a station field and completes it with the suggestion of the given code, as the dropdown does. */
    static void pick(HomeFormHostActivity host, int field, String typed, String code) throws Exception {
        AutoCompleteTextView input = host.findViewById(field);
        input.requestFocus();
        input.setText(typed);
        TrainStatusTest.waitFor(() -> input.getAdapter().getCount() > 0);
        input.showDropDown();
        int position = 0;
        while (!code.equals(((Station) input.getAdapter().getItem(position)).getStationCode())) {
            position++;
        }
        input.setListSelection(position);
        input.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date field, which opens the calendar, and picks the day. */
    private static void pickDate(HomeFormHostActivity host, Calendar day) {
        View field = host.findViewById(R.id.search_date);
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        View calendar = picker.getView().findViewById(R.id.calendar_view);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1080, 6000);
        cell(calendar, day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CalendarCellView cell(View view, Calendar day) {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth() && ((CalendarCellView) view).isSelectable()
                && ((CalendarCellView) view).getDayOfMonthTextView().getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
            return (CalendarCellView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen that the tap starts, once the search has come back. */
    static Intent started(HomeFormHostActivity host, int button) throws Exception {
        host.findViewById(button).performClick();
        TrainStatusTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    static List<String> numbers(Intent list) {
        @SuppressWarnings("unchecked")
        List<Train> trains = (List<Train>) list.getSerializableExtra("trains");
        List<String> numbers = new ArrayList<>();
        for (Train train : trains) {
            numbers.add(train.getTrainNumber());
        }
        return numbers;
    }

    @Test
    public void theLatestSearchOpensTheFullFormWhoseSearchOpensTheTrainList() throws Exception {
        TrainStore.saveSearch("Pune Jn (PUNE)", "Mumbai Central (BCT)", null);
        HomeFormHostActivity host = host(true);
        assertEquals("Pune Jn (PUNE)", text(host, R.id.tv_collapsed_origin));
        assertEquals("Mumbai Central (BCT)", text(host, R.id.tv_collapsed_destination));
        assertNull(host.findViewById(R.id.from_station));

        host.findViewById(R.id.ll_collapsed_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(host, R.id.from_station, "new delhi", "NDLS");
        pick(host, R.id.to_station, "mumbai", "BCT");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 4);
        String date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).format(day.getTime());
        pickDate(host, day);
        assertEquals(date, text(host, R.id.search_date));

        Intent opened = started(host, R.id.btn_show_trains);
        assertEquals(TrainListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New Delhi", opened.getStringExtra("orgTxt").trim());
        assertEquals("NDLS", opened.getStringExtra("origStationSearchString"));
        assertEquals("BCT", opened.getStringExtra("destStationSearchString"));
        assertEquals(date, opened.getStringExtra("searchDate"));
        assertTrue(numbers(opened).toString(), numbers(opened).contains("12952"));
        // The search is now the latest: the collapsed form shows it next time.
        assertEquals(text(host, R.id.from_station), text(host(true), R.id.tv_collapsed_origin));
    }
}
