package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.pickStay;
import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.detail.fragment.HotelDealsFragment;
import com.jalrono.lib.hotels.detail.ui.HotelDealAdapter;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormModifyFragment;
import com.jalrono.train.ixitrain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** One hotel's detail, opened as the search form opens a single hotel: overview, reviews, deals and similar hotels; its modify form reloads it for new dates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelDetailJobTest {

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
    public void detailShowsOverviewReviewsDealsAndSimilarHotels() {
        Activity activity = HotelTestSupport.openDetail("h-102", "Connaught Grand");
        View root = activity.getWindow().getDecorView();

        // Overview: the hotel as the search found it, and the other hotels of its city.
        waitFor(() -> !texts(root, R.id.tv_similar_hotel_name).isEmpty());
        assertEquals("12 Inner Circle, Connaught Place", ((TextView) activity.findViewById(R.id.tv_hotel_overview_location)).getText().toString());
        RecyclerView similar = activity.findViewById(R.id.rv_similar_hotels_list);
        assertEquals(2, similar.getAdapter().getItemCount());

        // Reviews, then the deals priced for one night.
        ViewPager pager = activity.findViewById(R.id.vp_hotel_detail);
        pager.setCurrentItem(1, false);
        waitFor(() -> texts(root, R.id.tv_average_rating).contains("4.6"));
        pager.setCurrentItem(2, false);
        waitFor(() -> texts(root, R.id.tv_hotel_detail).equals(List.of("Premier Room")));
        assertEquals(List.of("\u20b99500"), texts(root, R.id.tv_hotel_price_total));

        // Its modify form names the hotel and has no place row.
        activity.findViewById(R.id.ll_toolbar_title).performClick();
        waitFor(() -> activity.findViewById(R.id.bt_search) != null);
        View form = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(HotelSearchFormModifyFragment.TAG2).getView();
        assertEquals(List.of("Connaught Grand"), texts(form, R.id.tv_title));
        assertEquals(List.of(), texts(form, R.id.tv_hotel_place));

        // New dates searched from it: the detail reloads for that stay, its similar hotels too.
        Calendar checkIn = Calendar.getInstance();
        checkIn.add(Calendar.DAY_OF_YEAR, 10);
        Calendar checkOut = (Calendar) checkIn.clone();
        checkOut.add(Calendar.DAY_OF_YEAR, 2);
        pickStay(activity, form.findViewById(R.id.tv_hotel_date), checkIn, checkOut);
        form.findViewById(R.id.bt_search).performClick();
        SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        waitFor(() -> texts(root, R.id.tv_toolbar_dates).equals(List.of(day.format(checkIn.getTime()) + " - " + day.format(checkOut.getTime()))));
        waitFor(() -> texts(root, R.id.tv_hotel_detail).equals(List.of("Premier Room")));
        pager.setCurrentItem(0, false);
        // Tapped again until the list reloaded after the new search answers.
        shadowOf(activity).clearNextStartedActivities();
        waitFor(() -> {
            View first = ((RecyclerView) activity.findViewById(R.id.rv_similar_hotels_list)).getChildAt(0);
            if (first != null) {
                first.findViewById(R.id.ll_similar_hotels_container).performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && day.format(((HotelSearchRequest) next.getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST")).getCheckInDate()).equals(day.format(checkIn.getTime()));
        });
    }

    @Test
    public void aDealChipWhoseDealsAreGoneCanStillBeTurnedOff() {
        FragmentActivity activity = HotelTestSupport.openDetail("h-101", "Paharganj Residency");
        View root = activity.getWindow().getDecorView();
        ViewPager pager = activity.findViewById(R.id.vp_hotel_detail);
        pager.setCurrentItem(2, false);
        waitFor(() -> texts(root, R.id.tv_hotel_detail).equals(List.of("Standard Room", "Deluxe Room")));

        // Only the deals with breakfast.
        RecyclerView chips = activity.findViewById(R.id.rv_hotel_deal_filters);
        View breakfast = chips.getChildAt(texts(chips, R.id.tv_filter_name).indexOf("Free breakfast"));
        breakfast.performClick();
        waitFor(() -> texts(root, R.id.tv_hotel_detail).equals(List.of("Deluxe Room")));

        // The next prices come without the breakfast room; the chip, tapped again, shows the deals left.
        HotelDealsFragment deals = null;
        for (Fragment detail : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : detail.getChildFragmentManager().getFragments()) {
                if (page instanceof HotelDealsFragment) {
                    deals = (HotelDealsFragment) page;
                }
            }
        }
        HotelDealAdapter shown = (HotelDealAdapter) ((RecyclerView) activity.findViewById(R.id.rv_hotel_deal)).getAdapter();
        Provider left = new Provider();
        left.setProviderID(shown.getHotelDealAtPosition(0).getProvider().getProviderId());
        left.setName(shown.getHotelDealAtPosition(0).getProvider().getName());
        RoomPrice standard = new RoomPrice();
        standard.setRoomType("Standard Room");
        standard.setPrice(1800);
        standard.setRefundable(true);
        left.setRoomPrices(new ArrayList<>(List.of(standard)));
        deals.updateProviders(new ArrayList<>(List.of(left)));
        waitFor(() -> texts(chips, R.id.tv_filter_name).contains("Free breakfast"));
        chips.getChildAt(texts(chips, R.id.tv_filter_name).indexOf("Free breakfast")).performClick();
        waitFor(() -> texts(root, R.id.tv_hotel_detail).equals(List.of("Standard Room")));
    }
}
