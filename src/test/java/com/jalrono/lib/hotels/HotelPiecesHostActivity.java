package com.jalrono.lib.hotels;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.jalrono.lib.hotels.detail.fragment.SingleHotelSearchFormContainerFragment;
import com.jalrono.lib.hotels.searchform.BackHandledFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelCalendarFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchHistoryFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelsAroundAirportFragment;
import com.jalrono.train.ixitrain.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A screen that hosts the hotel form and detail pieces that nothing in the app adds, as a hotel
 * screen would, and notes what they hand to it.
 */
public class HotelPiecesHostActivity extends BaseAppCompatActivity implements BackHandledFragment.BackHandlerInterface,
        HotelCalendarFragment.Callbacks, HotelSearchHistoryFragment.Callbacks, HotelsAroundAirportFragment.Callbacks,
        SingleHotelSearchFormContainerFragment.Callbacks {

    public final List<Object> handed = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_content);
        setContentView(content);
    }

    /** Adds the fragment on the back stack, as a screen opens a piece over itself. */
    public void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, tag).addToBackStack(tag).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
    }

    @Override
    public void onSingleDateSelected(Date date) {
        handed.add(date);
    }

    @Override
    public void onDatesSelected(Date start, Date end) {
        handed.add(start);
        handed.add(end);
    }

    @Override
    public void onSearchHistoryCleared() {
        handed.add("cleared");
    }

    @Override
    public void onSearchHistoryItemSelected(SavedSearchRequest searchRequest) {
        handed.add(searchRequest);
    }

    @Override
    public void onItemClick(Hotel hotel, HotelSearchRequest hotelSearchRequest) {
        handed.add(hotel);
        handed.add(hotelSearchRequest);
    }

    @Override
    public void onViewAll(HotelSearchRequest hotelSearchRequest) {
        handed.add(hotelSearchRequest);
    }

    @Override
    public void onSingleHotelSearchRequested(HotelSearchRequest singleHotelSearchRequest) {
        handed.add(singleHotelSearchRequest);
    }

    @Override
    public void onSearchCancelled() {
        handed.add("cancelled");
    }
}
