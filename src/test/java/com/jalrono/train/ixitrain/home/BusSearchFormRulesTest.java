package com.jalrono.train.ixitrain.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.bus.common.db.BusDatabaseHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchAutoCompleterActivity;
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchFormFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;

/** The bus form starts from the latest bus search, unless its journey date has passed. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchFormRulesTest {

    @Before
    public void forgetSearches() throws Exception {
        BusDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedRequestDao().deleteBuilder().delete();
    }

    /** Saves a search as the bus results do. */
    private static void save(String origin, long originId, String destination, long destinationId, int daysFromToday, long searchedAt) throws Exception {
        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DAY_OF_YEAR, daysFromToday);
        BusSearchRequest search = new BusSearchRequest(origin, originId, destination, destinationId, journey.getTime());
        BusDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedRequestDao()
                .create(SavedBusSearchRequest.build(search, new Date(searchedAt)));
    }

    /** Saves a search, then opens the form. */
    private static HomeFormHostActivity formAfterSearch(int daysFromToday) throws Exception {
        save("Pune", 2659622, "Mumbai", 2659620, daysFromToday, System.currentTimeMillis());
        HomeFormHostActivity host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        host.show(new BusSearchFormFragment());
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static String text(HomeFormHostActivity host, int sideId) {
        return ((TextView) host.findViewById(sideId).findViewById(R.id.station_name)).getText().toString();
    }

    @Test
    public void theLatestSearchFillsTheForm() throws Exception {
        HomeFormHostActivity host = formAfterSearch(3);
        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals("Pune", text(host, R.id.from));
        assertEquals("Mumbai", text(host, R.id.to));
        assertEquals(DateUtils.format(journey.getTime(), "E, dd MMM"), ((TextView) host.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void aSearchPickedFromTheRecentOnesOfTheStationSearchFillsTheForm() throws Exception {
        save("Pune", 2659622, "Mumbai", 2659620, 3, System.currentTimeMillis() - 60000);
        HomeFormHostActivity host = formAfterSearch(-2);
        assertEquals("From", text(host, R.id.from));

        host.findViewById(R.id.from).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        BusSearchAutoCompleterActivity search = Robolectric.buildActivity(BusSearchAutoCompleterActivity.class, started.intent).setup().get();
        RecyclerView recent = search.findViewById(R.id.recent_searches_recycler_view);
        recent.measure(0, 0);
        recent.layout(0, 0, 1080, 2000);
        assertEquals(2, recent.getChildCount());
        recent.getChildAt(1).performClick();
        shadowOf(host).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals("Pune", text(host, R.id.from));
        assertEquals("Mumbai", text(host, R.id.to));
        assertEquals(DateUtils.format(journey.getTime(), "E, dd MMM"), ((TextView) host.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void aSearchOfAPastDayLeavesTheFormEmptyForToday() throws Exception {
        HomeFormHostActivity host = formAfterSearch(-2);
        assertEquals("From", text(host, R.id.from));
        assertEquals("To", text(host, R.id.to));
        assertEquals(DateUtils.format(new Date(), "E, dd MMM"), ((TextView) host.findViewById(R.id.date_text)).getText().toString());
    }
}
