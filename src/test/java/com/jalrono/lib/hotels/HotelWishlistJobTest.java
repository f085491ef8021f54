package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.SavedHotelByCity;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.searchresults.ui.fragment.WishlistedHotelsFragment;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.CityWiseWishlistedHotelsActivity;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormModifyFragment;
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity;
import com.jalrono.train.ixitrain.hotels.SavedHotelsActivity;
import com.jalrono.train.ixitrain.hotels.WishlistedHotelsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * A signed-in user saves a hotel from its detail, finds it among the saved hotels of its city, where its detail
 * shows it saved, and removes it there; a saved hotel shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelWishlistJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    @Test
    public void aSavedHotelIsListedUnderItsCity() {
        HotelDetailActivity detail = HotelTestSupport.openDetail("h-101", "Paharganj Residency");
        boolean[] loggedIn = new boolean[1];
        IxiAuth.getInstance().login(detail, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        loggedIn[0] = true;
                    }
                });
        waitFor(() -> loggedIn[0]);

        // The heart in the detail's toolbar.
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(2) != null && toolbar.getMenu().findItem(2).isVisible());
        ((MenuItemImpl) toolbar.getMenu().findItem(2)).invoke();
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);

        // The saved hotels, as the search form opens them: by city, then the city's hotels.
        Activity cities = Robolectric.buildActivity(CityWiseWishlistedHotelsActivity.class).setup().get();
        ListView cityList = cities.findViewById(R.id.lv_saved_hotels);
        waitFor(() -> texts(cityList, R.id.tv_trip_title).equals(List.of("Hotels in New Delhi")));
        cityList.performItemClick(cityList.getChildAt(0), 0, 0);
        Intent saved = shadowOf(cities).getNextStartedActivity();
        Activity hotels = Robolectric.buildActivity(WishlistedHotelsActivity.class, saved).setup().get();
        ListView hotelList = hotels.findViewById(R.id.lv_saved_hotels);
        waitFor(() -> texts(hotelList, R.id.tv_hotel_name).equals(List.of("Paharganj Residency")));
        // Its row shows only the offer it has, as its results row does.
        assertEquals(List.of("Free cancellation"), Stream.of(R.id.tv_free_breakfast, R.id.tv_free_cancellation, R.id.tv_pay_at_hotel)
                .flatMap(id -> texts(hotelList.getChildAt(0), id).stream()).collect(Collectors.toList()));
        // Its remove control shows the full heart.
        android.widget.ImageView savedHeart = hotelList.getChildAt(0).findViewById(R.id.iv_saved_hotel);
        assertEquals(R.drawable.hot_ic_wishlisted_hotel, shadowOf(savedHeart.getDrawable()).getCreatedFromResId());

        // Its row opens its detail with a full heart: a tap removes it, another saves it again.
        hotelList.performItemClick(hotelList.getChildAt(0), 0, 0);
        HotelDetailActivity savedDetail = Robolectric.buildActivity(HotelDetailActivity.class,
                shadowOf(hotels).getNextStartedActivityForResult().intent).setup().get();
        Toolbar bar = savedDetail.findViewById(R.id.toolbar);
        waitFor(() -> heart(bar) == R.drawable.hot_ic_wishlisted_hotel);
        for (boolean wishlisted : new boolean[] {false, true}) {
            ((MenuItemImpl) bar.getMenu().findItem(2)).invoke();
            waitFor(() -> shadowOf(savedDetail).getResultIntent() != null
                    && ((Hotel) shadowOf(savedDetail).getResultIntent().getSerializableExtra("KEY_HOTEL")).isWishlisted() == wishlisted);
            assertEquals(wishlisted ? R.drawable.hot_ic_wishlisted_hotel : R.drawable.hot_ic_unwishlisted_hotel, heart(bar));
        }
        // Its modify form names the hotel.
        savedDetail.findViewById(R.id.ll_toolbar_title).performClick();
        waitFor(() -> savedDetail.findViewById(R.id.bt_search) != null);
        assertEquals(List.of("Paharganj Residency"), texts(savedDetail.getSupportFragmentManager()
                .findFragmentByTag(HotelSearchFormModifyFragment.TAG2).getView(), R.id.tv_title));

        // Its heart removes it: it is gone from the list, and stays gone when the list opens again.
        hotelList.getChildAt(0).findViewById(R.id.iv_saved_hotel).performClick();
        waitFor(() -> hotelList.getVisibility() == View.GONE);
        Activity again = Robolectric.buildActivity(WishlistedHotelsActivity.class, saved).setup().get();
        ListView againList = again.findViewById(R.id.lv_saved_hotels);
        waitFor(() -> againList.getVisibility() == View.GONE || !texts(againList, R.id.tv_hotel_name).isEmpty());
        assertEquals(List.of(), texts(againList, R.id.tv_hotel_name));
        ViewGroup placeholder = again.findViewById(R.id.ll_placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("No saved hotels yet", ((TextView) placeholder.getChildAt(0)).getText().toString());
        // The empty list's answer has the shape the screen's loader reads: no hotels, and no error.
        assertNull(new WishlistedHotelsFragment.WishlistedHotelsLoader(again, (WishlistedHotelsRequest) saved
                .getSerializableExtra("KEY_WISHLISTED_HOTELS_REQUEST")).loadInBackground().getException());
        // With no city left, the saved hotels by city say so.
        Activity noCities = Robolectric.buildActivity(CityWiseWishlistedHotelsActivity.class).setup().get();
        waitFor(() -> noCities.findViewById(R.id.lv_saved_hotels).getVisibility() == View.GONE);
        assertEquals(List.of("No saved hotels yet"), texts(noCities.findViewById(R.id.ll_placeholder), View.NO_ID));
    }

    /** The drawable of the detail's heart. */
    private static int heart(Toolbar toolbar) {
        MenuItem item = toolbar.getMenu().findItem(2);
        return item == null || item.getIcon() == null ? 0 : shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void theOlderSavedHotelsScreenSharesAHotelWithItsLink() {
        // Nothing in the app starts the older saved hotels screen; its by-city list would hand it a city's hotels.
        Hotel hotel = new Hotel();
        hotel.setName("Connaught Grand");
        hotel.setMinPrice(5400);
        hotel.setUrl("/connaught-grand-new-delhi-hid-102");
        SavedHotelByCity city = new SavedHotelByCity();
        city.setCityName("New Delhi");
        city.setHotelList(new ArrayList<>(List.of(hotel)));
        Activity saved = Robolectric.buildActivity(SavedHotelsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SavedHotelsActivity.class).putExtra("KEY_SAVED_HOTEL_BY_CITY", city)).setup().get();
        ListView hotels = saved.findViewById(R.id.lv_saved_hotels);
        waitFor(() -> hotels.getChildCount() == 1);
        // Its hotels carry no room prices, so its rows show no offers.
        assertEquals(View.GONE, hotels.getChildAt(0).findViewById(R.id.ll_hotel_offers_container).getVisibility());
        hotels.getChildAt(0).findViewById(R.id.iv_share_hotel).performClick();
        // The wait shows until the link is made.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent shared = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("from ₹5400\n To view more details, go to\n https://www.trainapp.example/connaught-grand-new-delhi-hid-102",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
