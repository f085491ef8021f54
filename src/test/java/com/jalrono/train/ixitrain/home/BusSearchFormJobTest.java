package com.jalrono.train.ixitrain.home;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.bus.BusResultActivity;
import com.jalrono.train.ixitrain.home.home.forms.bus.BusCalendarActivity;
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchAutoCompleterActivity;
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchFormFragment;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

/** The home's bus form: stations from the station search, a date from its calendar, then the bus results of the search. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchFormJobTest {

    private StubServer server;
    private HomeFormHostActivity host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        host.show(new BusSearchFormFragment());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    /** Taps the view, opens the screen it starts for a result and hands that screen's answer back to the form. */
    private <T extends Activity> T open(View tapped, Class<T> screen, java.util.function.Consumer<T> use) {
        tapped.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        use.accept(activity);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the station from those found for the typed text, or with nothing typed from the popular stations. */
    private void pickStation(View side, String typed, String station) {
        open(side, BusSearchAutoCompleterActivity.class, search -> {
            if (typed != null) {
                ((TextView) search.findViewById(R.id.et_search)).setText(typed);
            }
            RecyclerView results = search.findViewById(typed != null ? R.id.results_recycler_view : R.id.popular_stations_recycler_view);
            waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
            results.measure(0, 0);
            results.layout(0, 0, 1080, 2000);
            for (int i = 0; i < results.getChildCount(); i++) {
                if (((TextView) results.getChildAt(i)).getText().toString().equals(station)) {
                    results.getChildAt(i).performClick();
                }
            }
        });
    }

    private static CalendarCellView cell(View view, String day) {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()
                && ((CalendarCellView) view).isSelectable() && ((CalendarCellView) view).getDayOfMonthTextView().getText().toString().equals(day)) {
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

    @Test
    public void theFormSearchesTheBusesOfTheStationsAndDatePicked() {
        View from = host.findViewById(R.id.from);
        View to = host.findViewById(R.id.to);
        pickStation(from, "Banga", "Bangalore");
        pickStation(to, null, "Chennai");
        assertEquals("Bangalore", ((TextView) from.findViewById(R.id.station_name)).getText().toString());
        assertEquals("Chennai", ((TextView) to.findViewById(R.id.station_name)).getText().toString());

        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
        String day = String.valueOf(inTwoDays.get(Calendar.DAY_OF_MONTH));
        open(host.findViewById(R.id.date_container), BusCalendarActivity.class, calendar -> {
            View root = calendar.findViewById(R.id.calendar_view);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 6000);
            cell(root, day).performClick();
        });
        assertEquals(DateUtils.format(inTwoDays.getTime(), "E, dd MMM"), ((TextView) host.findViewById(R.id.date_text)).getText().toString());

        host.findViewById(R.id.search_button).performClick();
        Intent results = shadowOf(host).getNextStartedActivity();
        assertEquals(BusResultActivity.class.getName(), results.getComponent().getClassName());
        BusSearchRequest search = (BusSearchRequest) results.getSerializableExtra("KEY_SEARCH_REQUEST");
        assertEquals("Bangalore", search.getOrigin());
        assertEquals(2659667, search.getOriginId());
        assertEquals("Chennai", search.getDestination());
        assertEquals(2659923, search.getDestinationId());
        assertEquals(DateUtils.format(inTwoDays.getTime(), "yyyy-MM-dd"), DateUtils.format(search.getLeaveDate(), "yyyy-MM-dd"));
    }
}
