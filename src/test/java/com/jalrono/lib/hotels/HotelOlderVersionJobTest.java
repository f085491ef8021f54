package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelTrustYouData;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.detail.fragment.HotelTrustYouContainerFragment;
import com.jalrono.lib.hotels.detail.framework.loaders.HotelTrustYouLoader;
import com.jalrono.lib.hotels.searchresults.ui.fragment.HotelResultContainerFragment;
import com.jalrono.lib.hotels.searchresults.ui.fragment.HotelResultFilterFragment;
import com.jalrono.train.ixitrain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The hotel pieces of another version that nothing in the app hosts (README): a test activity holds each
 * container as a screen would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelOlderVersionJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void reviewTopicsShowPerTripType() {
        HotelTrustYouData data = new HotelTrustYouLoader(RuntimeEnvironment.getApplication(), "h-102").loadInBackground();
        HotelTrustYouContainerFragment container = HotelTrustYouContainerFragment.newInstance(data.getFilteredTopsFlops(), "Connaught Grand");
        AppCompatActivity activity = host(container);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("business", tabs.getTabAt(1).getText().toString());

        // All reviews: the hotel's rank and each review's topic.
        View all = page(container, 0);
        assertEquals(List.of("Top 10%"), texts(all, R.id.tv_highlight_percentage));
        assertEquals(List.of("Excellent stay", "Pricey"), texts(all, R.id.tv_category_type));

        // Couples' reviews alone.
        tabs.getTabAt(2).select();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp_trustyou)).getCurrentItem() == 2 && page(container, 2) != null);
        View couples = page(container, 2);
        assertEquals(List.of("Top 20%"), texts(couples, R.id.tv_highlight_percentage));
        assertEquals(List.of("Pricey"), texts(couples, R.id.tv_category_type));
        assertTrue(texts(couples, R.id.tv_category_detail).get(0).contains("Lovely but expensive. \"Meera\""));
    }

    @Test
    public void citySearchPolledToCompletionListsHotelsThenSortsAndFilters() {
        HotelResultContainerFragment container = HotelResultContainerFragment.newInstance(
                HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi"));
        AppCompatActivity activity = host(container);
        View list = activity.findViewById(R.id.fl_container_hotel_list_fragment);

        // The city's hotels, most popular first, priced for a night once the provider has answered a poll.
        waitFor(() -> activity.findViewById(R.id.pb_bottom_horizontal_bar).getVisibility() == View.GONE);
        waitFor(() -> texts(list, R.id.tv_hotel_price).size() == 3);
        assertEquals(List.of("Connaught Grand", "Paharganj Residency", "Karol Bagh Inn"), texts(list, R.id.tv_hotel_name));
        assertEquals(List.of("9500", "1800", "3200"), texts(list, R.id.tv_hotel_price));

        // Cheapest first.
        ((TabLayout) activity.findViewById(R.id.tl_hotel_sort)).getTabAt(1).select();
        waitFor(() -> texts(list, R.id.tv_hotel_name).get(0).equals("Paharganj Residency"));
        assertEquals(List.of("Paharganj Residency", "Karol Bagh Inn", "Connaught Grand"), texts(list, R.id.tv_hotel_name));

        // Two and three star hotels, picked on the filter screen.
        activity.findViewById(R.id.fab_filter).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_apply_filter) != null);
        activity.findViewById(R.id.tb_two_star).performClick();
        activity.findViewById(R.id.tb_three_star).performClick();
        activity.findViewById(R.id.btn_apply_filter).performClick();
        waitFor(() -> texts(list, R.id.tv_hotel_name).size() == 2);
        assertEquals(List.of("Paharganj Residency", "Karol Bagh Inn"), texts(list, R.id.tv_hotel_name));

        // A name typed into the search box narrows the list.
        ((EditText) activity.findViewById(R.id.et_search)).setText("inn");
        waitFor(() -> texts(list, R.id.tv_hotel_name).size() == 1);
        assertEquals(List.of("Karol Bagh Inn"), texts(list, R.id.tv_hotel_name));
    }

    @Test
    public void savedHotelsOpenForASignedInUserAfterTheFiltersAreCleared() {
        HotelResultContainerFragment container = HotelResultContainerFragment.newInstance(
                HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi"));
        List<String> opened = new ArrayList<>();
        container.setCallbacks(new HotelResultContainerFragment.ResultCallbacks() {
            @Override
            public void onSavedHotelStatusClicked(List<Hotel> hotels, Double latitude, Double longitude, String cityName) {
                opened.add(cityName);
            }

            @Override
            public void onHotelClicked(Hotel hotel, HotelSearchRequest request, Landmark landmark, boolean pollingComplete) {
            }

            @Override
            public void onSponsoredHotelClicked(Hotel hotel, HotelSearchRequest request) {
            }
        });
        AppCompatActivity activity = host(container);
        waitFor(() -> texts(activity.findViewById(R.id.fl_container_hotel_list_fragment), R.id.tv_hotel_price).size() == 3);
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                });
        waitFor(() -> IxiAuth.getInstance().isLoginComplete());

        // The filters cleared to the city's own centre, then applied.
        activity.findViewById(R.id.fab_filter).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_apply_filter) != null);
        View filters = activity.getSupportFragmentManager().findFragmentByTag(HotelResultFilterFragment.TAG2).getView();
        ((Toolbar) filters.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        activity.findViewById(R.id.btn_apply_filter).performClick();

        container.onOptionsItemSelected(new RoboMenuItem(HotelResultContainerFragment.MENU_ITEM_SAVED_HOTEL));
        assertEquals(List.of("New Delhi"), opened);
    }

    /** The view of the pager's page at this position, as its adapter tags it. */
    private static View page(Fragment container, int position) {
        Fragment page = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_trustyou + ":" + position);
        return page == null ? null : page.getView();
    }
}
