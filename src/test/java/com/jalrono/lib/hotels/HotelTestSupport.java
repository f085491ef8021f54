package com.jalrono.lib.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.helper.PushWrapper;
import com.jalrono.lib.hotels.common.async.HotelSearchRequestDbSaveRunnable;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The hotel tests' set-up: the server replacement and what the app's start sets up for hotels. */
public final class HotelTestSupport {

    private HotelTestSupport() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        AppConfig.config = new JSONObject();
        PushWrapper.init(app);
        CurrencyConverter.init(app);
        IxiHotels.init(app, true);
        IxiAuth.init(app, Arrays.asList(IxiAuth.GrantType.EMAILPSSWD), "com.jalrono.train.ixitrain.login.LazyLoginFragment");
        CacheManager.init(app, null, null, "YOUR_API_SECRET", IxiAuth.getInstance().getToken());
        return server;
    }

    public static void stop(StubServer server) {
        shadowOf(Looper.getMainLooper()).idle();
        IxiAuth.getInstance().clearSession();
        server.stop();
    }

    /** Runs the main looper until the condition holds (loaders and the stream run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        com.jalrono.lib.auth.AuthTestSupport.waitFor(condition);
    }

    /** Opens a New Delhi hotel's detail page the way a search result does. */
    public static HotelDetailActivity openDetail(String id, String name) {
        Hotel hotel = new Hotel();
        hotel.setId(id);
        hotel.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class)
                .setAction("ACTION_LOAD_FROM_HOTEL").putExtra("KEY_HOTEL", hotel)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi"));
        return Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
    }

    /** Taps the form's dates, picks the stay on the hotel calendar it opens and hands its answer back to the form. */
    public static void pickStay(Activity form, View dates, Calendar checkIn, Calendar checkOut) {
        dates.performClick();
        ShadowActivity.IntentForResult calendarIntent = shadowOf(form).getNextStartedActivityForResult();
        // The calendar's start may also stand among the plain starts: it is taken, so the next start read is a later one.
        shadowOf(form).clearNextStartedActivities();
        HotelCalendarActivity calendar = Robolectric.buildActivity(HotelCalendarActivity.class, calendarIntent.intent).setup().get();
        CalendarPickerView grid = calendar.findViewById(R.id.calendar_grid);
        grid.selectDate(checkIn.getTime());
        grid.selectDate(checkOut.getTime());
        calendar.onOptionsItemSelected(new RoboMenuItem(calendar.MENU_DONE_ID));
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        shadowOf(form).receiveResult(calendarIntent.intent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
    }

    /** Leaves one recent search, made before for Pune with the city's ids, for a stay ahead. */
    public static void saveRecentPuneSearch() throws java.sql.SQLException {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.getSavedSearchRequestDao().deleteBuilder().delete();
        Calendar checkIn = Calendar.getInstance();
        checkIn.add(Calendar.DAY_OF_YEAR, 10);
        Calendar checkOut = (Calendar) checkIn.clone();
        checkOut.add(Calendar.DAY_OF_YEAR, 2);
        HotelSearchRequest pune = HotelSearchRequest.buildCitySearchRequest(1063489, "Pune", checkIn.getTime(), checkOut.getTime());
        pune.setCityMId("503b2a6be4b032e338f0e1a5");
        new HotelSearchRequestDbSaveRunnable(db, pune).run();
    }

    /** Taps the first row of the recent searches that the screen's place search shows, and waits for the search to close. */
    public static void pickRecentSearch(Activity screen) {
        waitFor(() -> screen.findViewById(R.id.cv_recent_search_container) != null);
        View recent = screen.findViewById(R.id.cv_recent_search_container);
        waitFor(() -> recent.findViewById(R.id.hot_tv_city_state_country) != null);
        View row = recent.findViewById(R.id.hot_tv_city_state_country);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> screen.findViewById(R.id.et_search) == null);
    }

    /** The texts of the views with this id under the root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
