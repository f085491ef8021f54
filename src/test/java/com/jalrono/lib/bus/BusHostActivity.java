package com.jalrono.lib.bus;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.result.ui.fragment.BusResultFragment;
import com.jalrono.lib.bus.searchform.fragment.SearchFormFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hosts the bus library's screens as the app's bus activities do (those wait on other parts, see
 * README), and notes what the screens hand on.
 */
public class BusHostActivity extends AppCompatActivity implements SearchFormFragment.SearchFormListener,
        BusResultFragment.ResultSelectionListener {

    public final List<Object> handedOn = new ArrayList<>();
    public String searchToken;

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void onSearchRequested(BusSearchRequest searchRequest) {
        handedOn.add(searchRequest);
    }

    @Override
    public void onItinerarySelected(BusItinerary itinerary) {
        handedOn.add(itinerary);
    }

    @Override
    public void onItinerariesLoaded(List<BusItinerary> itineraries) {
    }

    @Override
    public void onResultSelected(String searchId, BusResult result, Map<Integer, Provider> providers) {
        searchToken = searchId;
        handedOn.add(result);
    }

    @Override
    public void onDirectBookingSelected(String searchId, BusResult result, Map<Integer, Provider> providers) {
        searchToken = searchId;
        handedOn.add(result);
    }
}
