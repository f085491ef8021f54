package com.jalrono.train.ixitrain.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalrono.lib.bus.common.db.BusDatabaseHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchFormFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The bus form starts from the latest bus search, unless its journey date has passed. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchFormRulesTest {

    /** Saves a search as the bus results do, then opens the form. */
    private static HomeFormHostActivity formAfterSearch(int daysFromToday) throws Exception {
        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DAY_OF_YEAR, daysFromToday);
        BusSearchRequest search = new BusSearchRequest("Pune", 2659622, "Mumbai", 2659620, journey.getTime());
        BusDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedRequestDao()
                .create(SavedBusSearchRequest.build(search, new Date()));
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
    public void aSearchOfAPastDayLeavesTheFormEmptyForToday() throws Exception {
        HomeFormHostActivity host = formAfterSearch(-2);
        assertEquals("From", text(host, R.id.from));
        assertEquals("To", text(host, R.id.to));
        assertEquals(DateUtils.format(new Date(), "E, dd MMM"), ((TextView) host.findViewById(R.id.date_text)).getText().toString());
    }
}
