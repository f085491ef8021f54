/*
 * Hosts the bus search form and turns its callbacks into navigation. A search opens the result
 * list, and the recent-booking actions open either the full bookings list or one booking's detail.
 * Each navigation also sends a JalronoTracker event. The activity registers itself as the form's
 * listener in onCreate, and onNewIntent pushes a new search request into the existing form instead
 * of rebuilding it.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.BusTrackingHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.searchform.fragment.SearchFormFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.MyBookingsActivity;
import com.jalrono.train.ixitrain.R;

import java.util.List;

/**
 * Activity hosting the {@link com.jalrono.lib.bus.searchform.fragment.SearchFormFragment}
 */
public class BusSearchFormActivity extends BaseAppCompatActivity
    implements SearchFormFragment.SearchFormListener {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This screen reads "KEY_BUS_SEARCH_REQUEST", a different key from the
        // "KEY_SEARCH_REQUEST" that the result and detail screens use.
        BusSearchRequest searchRequest =
            (BusSearchRequest) intent.getSerializableExtra("KEY_BUS_SEARCH_REQUEST");
        SearchFormFragment searchFormFragment =
            (SearchFormFragment) getSupportFragmentManager().findFragmentByTag(SearchFormFragment.TAG);
        // This relies on the fragment added in onCreate being present under its tag; if it is
        // missing, this call throws NullPointerException.
        searchFormFragment.updateSearchRequest(searchRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic);
        getSupportActionBar().setSubtitle(R.string.search_buses);

        SearchFormFragment searchFormFragment =
            (SearchFormFragment) getSupportFragmentManager().findFragmentByTag(SearchFormFragment.TAG);
        if (searchFormFragment == null) {
            searchFormFragment = SearchFormFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content,
                searchFormFragment,
                SearchFormFragment.TAG).commitAllowingStateLoss();
        }

        // The listener is set on every onCreate, including when the fragment was found by tag
        // after recreation, so callbacks reach this activity instance.
        searchFormFragment.setListener(this);
    }

    @Override
    public void onSearchRequested(BusSearchRequest busSearchRequest) {
        Intent intent = new Intent(getApplicationContext(), BusResultActivity.class);
        intent.putExtra("KEY_SEARCH_REQUEST", busSearchRequest);
        startActivity(intent);
        // The label is origin and destination joined by an underscore, such as "Pune_Goa".
        JalronoTracker.getInstance().sendEvent(
            this,
            getClass().getSimpleName(),
            "search_buses",
            "from_to",
            busSearchRequest.getOrigin() + "_" + busSearchRequest.getDestination());
        BusTrackingHelper.trackBusSearch(this, busSearchRequest);
    }

    @Override
    public void onItinerariesLoaded(List<BusItinerary> itineraries) {
        // The loaded itineraries are not put on the intent; MyBookingsActivity is opened in BUS
        // mode and shows the bookings itself.
        Intent intent = new Intent(getApplicationContext(), MyBookingsActivity.class);
        intent.putExtra("KEY_MODE", MyBookingsActivity.Mode.BUS);
        startActivity(intent);
        JalronoTracker.getInstance().sendEvent(
            this,
            getClass().getSimpleName(),
            "click_view_all_bus_bookings");
    }

    @Override
    public void onItinerarySelected(BusItinerary itinerary) {
        // The selected itinerary is passed whole under KEY_BUS_ITINERARY to the booking detail
        // screen.
        Intent intent = new Intent(getApplicationContext(), BusBookingDetailActivity.class);
        intent.putExtra("KEY_BUS_ITINERARY", itinerary);
        startActivity(intent);
        JalronoTracker.getInstance().sendEvent(
            this,
            getClass().getSimpleName(),
            "click_recent_bus_itinerary");
    }
}
