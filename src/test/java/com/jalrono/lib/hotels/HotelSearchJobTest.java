package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.pickStay;
import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.detail.activity.HotelWebViewActivity;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormModifyFragment;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** A hotel search: the results streamed for a city, sorted and filtered, then a hotel's deal at its provider; the search modified from the results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelSearchJobTest {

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
    public void cityResultsAreSortedAndFiltered() {
        // As the search form starts the results for a city.
        HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelResultActivity.class)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", request).putExtra("KEY_TITLE", "New Delhi");
        HotelResultActivity activity = Robolectric.buildActivity(HotelResultActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_hotels);

        // The app lists the cheapest first.
        waitFor(() -> texts(list, R.id.tv_hotel_name).size() == 3);
        assertEquals(List.of("Paharganj Residency", "Karol Bagh Inn", "Connaught Grand"), texts(list, R.id.tv_hotel_name));

        // The recommended order is the server's (most popular first).
        TabLayout sortTabs = activity.findViewById(R.id.tl_hotel_sort);
        sortTabs.getTabAt(0).select();
        waitFor(() -> texts(list, R.id.tv_hotel_name).equals(List.of("Connaught Grand", "Paharganj Residency", "Karol Bagh Inn")));

        // Filter: three-star hotels only.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor(() -> ((MenuItemImpl) toolbar.getMenu().getItem(1)).invoke());
        waitFor(() -> activity.findViewById(R.id.tb_three_star) != null);
        // The filter screen hides the list, scrolls, and its rows say what they filter.
        android.view.View filters = activity.getSupportFragmentManager().findFragmentByTag(
                com.jalrono.lib.hotels.searchresults.ui.fragment.HotelResultFilterFragment.TAG2).getView();
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) filters.getBackground()).getColor());
        waitFor(() -> filters.canScrollVertically(1));
        android.view.View breakfast = ((android.view.ViewGroup) activity.findViewById(R.id.ll_amenities)).getChildAt(1);
        assertEquals(List.of("Include", "Free Breakfast", "Add"), List.of(text(breakfast, R.id.checkBox), text(breakfast, R.id.tv_amenity), text(breakfast, R.id.tb_amenity)));
        assertEquals(List.of("Guest rating 3 and above"), texts(activity.findViewById(R.id.ll_tripadvisor_three), R.id.tv_tripadvisor_three));
        assertEquals(List.of("3 stars"), texts(filters, R.id.tv_three_star));
        // The screen's own bar sits above the filters.
        Toolbar filterBar = filters.findViewById(R.id.toolbar);
        assertEquals("Filters", filterBar.getTitle().toString());
        assertEquals(0, ((android.view.ViewGroup) filterBar.getParent()).indexOfChild(filterBar));
        activity.findViewById(R.id.tb_three_star).performClick();
        activity.findViewById(R.id.btn_apply_filter).performClick();
        waitFor(() -> texts(list, R.id.tv_hotel_name).equals(List.of("Karol Bagh Inn")));

        // Once priced, a hotel goes to its provider's booking page for the stay.
        int row = list.getHeaderViewsCount();
        waitFor(() -> ((Hotel) list.getItemAtPosition(row)).getCheapestProvider() != null);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HotelWebViewActivity provider = Robolectric.buildActivity(HotelWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The bar shows the hotel's header only, no screen title beside it.
        assertNull(((Toolbar) provider.findViewById(R.id.action_bar)).getTitle());
        Uri page = Uri.parse(shadowOf((WebView) provider.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("h-103", page.getQueryParameter("hotelId"));
        assertEquals("3200", page.getQueryParameter("total"));
    }

    @Test
    public void titleOpensTheModifyFormWhichSearchesAgainWithNewDates() {
        HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest("503b2a6be4b032e338f0e1a5", "Pune");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelResultActivity.class)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", request).putExtra("KEY_TITLE", "Pune");
        HotelResultActivity activity = Robolectric.buildActivity(HotelResultActivity.class, intent).setup().get();
        waitFor(() -> texts(activity.findViewById(R.id.lv_hotels), R.id.tv_hotel_name).size() == 2);

        // The title opens the form over the results: place, dates, guests and its search.
        activity.findViewById(R.id.tv_toolbar_title).performClick();
        waitFor(() -> activity.findViewById(R.id.bt_search) != null);
        android.view.View form = activity.getSupportFragmentManager().findFragmentByTag(HotelSearchFormModifyFragment.TAG2).getView();
        assertEquals(List.of("Pune"), texts(form, R.id.tv_hotel_place));
        assertEquals(List.of("2 Guests • 1 room"), texts(form, R.id.tv_hotel_rooms_detail));
        assertEquals(List.of("Update search"), texts(form, R.id.bt_search));

        // New dates picked and the form closed: the next tab, a row's booking and the form keep the results' stay.
        Calendar checkIn = Calendar.getInstance();
        checkIn.add(Calendar.DAY_OF_YEAR, 10);
        Calendar checkOut = (Calendar) checkIn.clone();
        checkOut.add(Calendar.DAY_OF_YEAR, 2);
        pickStay(activity, form.findViewById(R.id.tv_hotel_date), checkIn, checkOut);
        // So do guests picked and left (Adults 3, then back, not ALL DONE).
        form.findViewById(R.id.tv_hotel_rooms_detail).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_hot_persona_adult_numberpicker) != null);
        ((android.view.ViewGroup) activity.findViewById(R.id.tv_hot_persona_adult_numberpicker)).getChildAt(2).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        form.findViewById(R.id.iv_close).performClick();
        ((TabLayout) activity.findViewById(R.id.tl_hotel_sort)).getTabAt(0).select();
        ListView list = activity.findViewById(R.id.lv_hotels);
        int row = list.getHeaderViewsCount();
        waitFor(() -> list.getCount() > row && ((Hotel) list.getItemAtPosition(row)).getCheapestProvider() != null);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HotelWebViewActivity provider = Robolectric.buildActivity(HotelWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Uri page = Uri.parse(shadowOf((WebView) provider.findViewById(R.id.webview)).getLastLoadedUrl());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar today = Calendar.getInstance();
        assertEquals(iso.format(today.getTime()), page.getQueryParameter("checkIn"));
        today.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(iso.format(today.getTime()), page.getQueryParameter("checkOut"));
        assertEquals("2", page.getQueryParameter("adults"));
        activity.findViewById(R.id.tv_toolbar_title).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(HotelSearchFormModifyFragment.TAG2) != null);
        android.view.View reopened = activity.getSupportFragmentManager().findFragmentByTag(HotelSearchFormModifyFragment.TAG2).getView();
        SimpleDateFormat formDay = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        assertEquals(List.of(formDay.format(Calendar.getInstance().getTime()) + " - " + formDay.format(today.getTime())), texts(reopened, R.id.tv_hotel_date));
        assertEquals(List.of("2 Guests • 1 room"), texts(reopened, R.id.tv_hotel_rooms_detail));

        // New dates from the reopened form, then the search.
        pickStay(activity, reopened.findViewById(R.id.tv_hotel_date), checkIn, checkOut);
        reopened.findViewById(R.id.bt_search).performClick();

        // The new results are Pune's for those dates.
        HotelResultActivity again = Robolectric.buildActivity(HotelResultActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        assertEquals(List.of(day.format(checkIn.getTime()) + " - " + day.format(checkOut.getTime()) + " • 2 Guests"),
                texts(again.findViewById(R.id.toolbar), R.id.tv_toolbar_title));
        waitFor(() -> texts(again.findViewById(R.id.lv_hotels), R.id.tv_hotel_name).size() == 2);
    }

    @Test
    public void aRecentCitySearchPickedInTheModifyFormSearchesThatCity() throws Exception {
        HotelTestSupport.saveRecentPuneSearch();

        HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelResultActivity.class)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", request).putExtra("KEY_TITLE", "New Delhi");
        HotelResultActivity activity = Robolectric.buildActivity(HotelResultActivity.class, intent).setup().get();
        waitFor(() -> texts(activity.findViewById(R.id.lv_hotels), R.id.tv_hotel_name).size() == 3);
        activity.findViewById(R.id.tv_toolbar_title).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_hotel_place) != null);
        android.view.View form = activity.getSupportFragmentManager().findFragmentByTag(HotelSearchFormModifyFragment.TAG2).getView();
        form.findViewById(R.id.tv_hotel_place).performClick();
        HotelTestSupport.pickRecentSearch(activity);
        form.findViewById(R.id.bt_search).performClick();

        HotelSearchRequest searched = (HotelSearchRequest) shadowOf(activity).getNextStartedActivity().getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
        assertEquals("Pune", searched.getCityName());
        assertEquals(Integer.valueOf(1063489), searched.getCityXId());
    }

    @Test
    public void aHotelWhoseFirstProviderHasNoPricesGoesToThePricedProvider() {
        HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelResultActivity.class)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", request).putExtra("KEY_TITLE", "New Delhi");
        HotelResultActivity activity = Robolectric.buildActivity(HotelResultActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_hotels);
        int row = list.getHeaderViewsCount();
        waitFor(() -> list.getCount() > row && ((Hotel) list.getItemAtPosition(row)).getCheapestProvider() != null);

        // A provider whose room prices have not come yet, listed before the priced one.
        Provider unpriced = new Provider();
        unpriced.setRoomPrices(new ArrayList<>());
        ((Hotel) list.getItemAtPosition(row)).getProviders().add(0, unpriced);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HotelWebViewActivity provider = Robolectric.buildActivity(HotelWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Uri page = Uri.parse(shadowOf((WebView) provider.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("h-101", page.getQueryParameter("hotelId"));
        assertEquals("1800", page.getQueryParameter("total"));
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
