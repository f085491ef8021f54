package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.hotels.common.async.HotelSearchRequestDbSaveRunnable;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.searchform.fragment.HomeHotelsForYouFragment;
import com.jalrono.lib.hotels.searchform.fragment.HomePopularPlacesFragment;
import com.jalrono.lib.hotels.searchform.fragment.HomeRecentSearchesFragment;
import com.jalrono.lib.hotels.searchform.fragment.HomeWishlistFragment;
import com.jalrono.lib.hotels.searchresults.framework.loader.WishlistHotelLoader;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The hotel form's home widgets, each in a host: what each shows from the phone or the server, and what a tap hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelHomeWidgetsJobTest {

    private StubServer server;
    private HotelHomeWidgetsHostActivity host;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
        host = Robolectric.buildActivity(HotelHomeWidgetsHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    private static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return day;
    }

    private static void save(HotelSearchRequest request) {
        HotelSearchRequestDbSaveRunnable save = new HotelSearchRequestDbSaveRunnable(
                DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()), request);
        save.run();
    }

    private RecyclerView shown(int id) {
        waitFor(() -> host.container.getVisibility() == View.VISIBLE);
        RecyclerView list = host.findViewById(id);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void aRecentSearchIsShownAndRunsAgainIntoResults() throws Exception {
        // The database helper outlives a test: earlier tests' searches go.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedSearchRequestDao().deleteBuilder().delete();
        // A search made before for Pune, and an older one whose stay has begun (not offered).
        HotelSearchRequest pune = HotelSearchRequest.buildCitySearchRequest("503b2a6be4b032e338f0e1a5", "Pune");
        pune.setCheckInDate(daysAhead(10).getTime());
        pune.setCheckOutDate(daysAhead(12).getTime());
        save(pune);
        try {
            Thread.sleep(5); // saved searches are keyed by the millisecond
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        HotelSearchRequest past = HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi");
        past.setCheckInDate(daysAhead(-3).getTime());
        past.setCheckOutDate(daysAhead(-1).getTime());
        save(past);

        HomeRecentSearchesFragment widget = HomeRecentSearchesFragment.newInstance();
        widget.setCallback(host);
        host.show(widget);
        RecyclerView list = shown(R.id.rv_htl_home_recent_search_view);
        SimpleDateFormat day = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        assertEquals(List.of("Pune"), texts(list, R.id.tv_home_recent_search_city_name));
        assertEquals(List.of(day.format(pune.getCheckInDate()) + " - " + day.format(pune.getCheckOutDate())),
                texts(list, R.id.tv_home_recent_search_date));
        assertEquals(List.of("FRIENDS, 2 guests, 1 room"), texts(list, R.id.tv_home_recent_search_persona));

        list.getChildAt(0).performClick();
        HotelSearchRequest again = (HotelSearchRequest) host.events.get(0);
        assertEquals("503b2a6be4b032e338f0e1a5", again.getCityMId());

        // Run again as the form runs a city search: the results list Pune's hotels for the same stay.
        Intent intent = new Intent(host, HotelResultActivity.class).putExtra("KEY_HOTEL_SEARCH_REQUEST", again)
                .putExtra("KEY_TITLE", again.getCityName());
        HotelResultActivity results = Robolectric.buildActivity(HotelResultActivity.class, intent).setup().get();
        ListView hotels = results.findViewById(R.id.lv_hotels);
        waitFor(() -> texts(hotels, R.id.tv_hotel_name).size() == 2);
        assertEquals(List.of("Koregaon Park Suites", "Station Road Lodge"), texts(hotels, R.id.tv_hotel_name).stream().sorted().toList());
    }

    @Test
    public void theWishlistAppearsOnSignInAndWhenAHotelIsSaved() {
        HomeWishlistFragment widget = HomeWishlistFragment.newInstance();
        widget.setCallback(host);
        host.show(widget);
        assertEquals(List.of("no wishlist"), host.events);

        // Signing in loads the user's saved hotels: none yet.
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                    }
                });
        waitFor(() -> host.events.size() == 2);
        assertEquals("no wishlist", host.events.get(1));

        // A hotel saved as the detail's heart saves it: the widget loads again and shows its city.
        Hotel hotel = new Hotel();
        hotel.setId("h-102");
        WishlistHotelLoader heart = new WishlistHotelLoader(host, hotel);
        heart.deliverResult(heart.loadInBackground());
        RecyclerView list = shown(R.id.rv_htl_home_wishlist_view);
        assertEquals(List.of("New Delhi"), texts(list, R.id.tv_home_wishlist_card_city_name));
        assertEquals(List.of("1 hotel added"), texts(list, R.id.tv_home_wishlist_card_hotel_shortlist_count));

        list.getChildAt(0).performClick();
        WishlistedHotels city = (WishlistedHotels) host.events.get(2);
        assertEquals("503b2a70e4b032e338f0ee67", city.getCityId());
        assertEquals("Connaught Grand", city.getHotelList().get(0).getName());
        host.findViewById(R.id.htl_home_wishlist_see_all_txt).performClick();
        assertEquals("show all", host.events.get(3));
    }

    @Test
    public void signingOutTakesTheSavedHotelsOffTheWishlist() {
        // Signed in with a hotel saved: the widget shows its city.
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                    }
                });
        waitFor(() -> IxiAuth.getInstance().isUserLoggedIn());
        Hotel hotel = new Hotel();
        hotel.setId("h-102");
        WishlistHotelLoader heart = new WishlistHotelLoader(host, hotel);
        heart.deliverResult(heart.loadInBackground());
        HomeWishlistFragment widget = HomeWishlistFragment.newInstance();
        widget.setCallback(host);
        host.show(widget);
        RecyclerView list = shown(R.id.rv_htl_home_wishlist_view);
        assertEquals(List.of("New Delhi"), texts(list, R.id.tv_home_wishlist_card_city_name));

        // Signed out: no saved city stays on the widget, and the host is told it has none.
        IxiAuth.getInstance().logout();
        waitFor(() -> host.events.contains("no wishlist"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), texts(list, R.id.tv_home_wishlist_card_city_name));
    }

    @Test
    public void popularPlacesAreTheServersCitiesAndATapSearchesTheCity() {
        HomePopularPlacesFragment widget = HomePopularPlacesFragment.newInstance();
        widget.setCallback(host);
        host.show(widget);
        RecyclerView list = shown(R.id.rv_htl_home_popular_place_view);
        // The cities with the most popular hotels come first.
        assertEquals(List.of("New Delhi", "Pune"), texts(list, R.id.tv_home_popular_places_city_name).subList(0, 2));
        assertEquals(List.of("India", "India"), texts(list, R.id.tv_home_popular_places_hotel_country_name).subList(0, 2));

        list.getChildAt(1).performClick();
        HotelSearchRequest request = (HotelSearchRequest) host.events.get(0);
        assertEquals(HotelSearchRequest.SearchMode.CITY_DATED, request.getSearchMode());
        assertEquals("503b2a6be4b032e338f0e1a5", request.getCityMId());
        assertEquals("Pune", request.getCityName());
    }

    @Test
    public void hotelsForYouAreTheServersHotelsAndATapSearchesTheHotelTwoWeeksAhead() {
        HomeHotelsForYouFragment widget = HomeHotelsForYouFragment.newInstance();
        widget.setCallback(host);
        host.show(widget);
        RecyclerView list = shown(R.id.rv_htl_home_hotels_for_you_view);
        assertEquals(List.of("Connaught Grand", "Koregaon Park Suites"), texts(list, R.id.tv_hotels_for_you_name).subList(0, 2));
        assertEquals(List.of("Connaught Place", "Koregaon Park"), texts(list, R.id.tv_hotels_for_you_address).subList(0, 2));
        assertEquals(List.of("\u20b99500", "\u20b95200"), texts(list, R.id.tv_hotels_for_you_price).subList(0, 2));

        list.getChildAt(1).performClick();
        HotelSearchRequest request = (HotelSearchRequest) host.events.get(0);
        assertEquals(HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED, request.getSearchMode());
        assertEquals("h-201", request.getHotelMId());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        assertEquals(day.format(daysAhead(14).getTime()), day.format(request.getCheckInDate()));
        assertEquals(day.format(daysAhead(15).getTime()), day.format(request.getCheckOutDate()));
    }
}
