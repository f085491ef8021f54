/*
 * Lists bus results for one search and sends a chosen bus either to its detail screen or straight
 * to seat selection. The search request comes from the intent and gets today's date if it has
 * none. It then sets the title and subtitle and is kept in a field, so both result-fragment
 * callbacks can forward it. The fragment supplies the search token and provider map at selection
 * time, and this activity only passes them along. Each path records a BusTrackingHelper event, and
 * the detail path also sends a JalronoTracker event.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.bus.common.BusTrackingHelper;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.result.ui.fragment.BusResultFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.train.ixitrain.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class BusResultActivity extends BaseAppCompatActivity
    implements BusResultFragment.ResultSelectionListener {

    private BusSearchRequest searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_result);

        // The extra must be present, because the next lines dereference it without a null check.
        searchRequest = (BusSearchRequest) getIntent().getSerializableExtra("KEY_SEARCH_REQUEST");
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMMM", Locale.ENGLISH);
        // A missing leave date is filled in on the request object itself, so the fragment and
        // every later screen receive the request with today's date set.
        if (searchRequest.getLeaveDate() == null) {
            searchRequest.setLeaveDate(DateFormatter.getCurrentDate());
        }
        // With "EEE, dd MMMM" in English the subtitle reads like "Mon, 05 March", with no year.
        String dateTitle = sdf.format(searchRequest.getLeaveDate());
        // The from_to_cities string is filled with origin first and destination second, so its
        // placeholders must follow that order.
        getSupportActionBar().setTitle(String.format(getString(R.string.from_to_cities), searchRequest.getOrigin(),
            searchRequest.getDestination()));
        getSupportActionBar().setSubtitle(dateTitle);

        BusResultFragment resultFragment =
            (BusResultFragment) getSupportFragmentManager().findFragmentByTag(
                    BusResultFragment.TAG);
        // The fragment is created only when none is found by tag, so a recreated activity keeps
        // the restored result list.
        if (resultFragment == null) {
            resultFragment = BusResultFragment.newInstance(searchRequest);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right,
                R.anim.activity_slide_in_right, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                .add(R.id.fl_container, resultFragment, BusResultFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResultSelected(String searchToken, BusResult busResult,
        Map<Integer, Provider> providerMap) {
        Intent intent = new Intent(getApplicationContext(), BusDetailActivity.class);
        intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
        intent.putExtra("KEY_SEARCH_TOKEN", searchToken);
        intent.putExtra("KEY_BUS_RESULT", busResult);
        // putExtra needs a Serializable, which Map is not, so the map is cast back to HashMap; a
        // map of another type would throw ClassCastException here.
        intent.putExtra("KEY_PROVIDER_MAP", (HashMap<Integer, Provider>) providerMap);
        startActivity(intent);
        BusTrackingHelper.trackBusSelected(this, busResult, searchRequest);
        // The label joins operator, origin and destination with underscores; for operator X from
        // Pune to Goa it is "X_Pune_Goa".
        JalronoTracker.getInstance().sendEvent(
            getApplicationContext(),
            getClass().getSimpleName(),
            "click_bus",
            "bus",
            busResult.getBusOperator() + "_" + searchRequest.getOrigin() + "_" + searchRequest.getDestination());
    }

    @Override
    public void onDirectBookingSelected(final String searchToken, final BusResult busResult,
        final Map<Integer, Provider> providerMap) {
        // The fares are cast to a TreeSet, and first() takes the earliest fare in the set's sort
        // order. An empty set throws NoSuchElementException before any navigation happens.
        final BusFare fare = ((TreeSet<BusFare>) busResult.getFares()).first();
        // Only login is checked here; unlike BusDetailActivity.onBookingRequested, profile
        // completeness is not checked.
        if (IxiAuth.getInstance().isUserLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), SeatSelectionActivity.class);
            intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
            intent.putExtra("KEY_BUS_RESULT", busResult);
            intent.putExtra("KEY_SEARCH_TOKEN", searchToken);
            intent.putExtra("KEY_BUS_FARE", fare);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
            startActivity(intent);
            BusTrackingHelper.trackFareSelected(this, searchRequest, busResult, fare);
        } else {
            // The fare, token and result are final so the login callback can capture them and open
            // seat selection with the same choice once login succeeds.
            IxiAuth.getInstance().login(this, getString(R.string.login), new BaseLazyLoginFragment.Callbacks() {
                @Override
                public void onLoginSuccessFull() {
                    Intent intent = new Intent(getApplicationContext(), SeatSelectionActivity.class);
                    intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
                    intent.putExtra("KEY_BUS_RESULT", busResult);
                    intent.putExtra("KEY_SEARCH_TOKEN", searchToken);
                    intent.putExtra("KEY_BUS_FARE", fare);
                    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
                    startActivity(intent);
                    BusTrackingHelper.trackFareSelected(BusResultActivity.this, searchRequest, busResult, fare);
                }

                // A failed or cancelled login leaves the user on the result list.
                @Override
                public void onLoginError() {

                }

                @Override
                public void onLoginCancelled() {

                }
            });
        }
    }
}
