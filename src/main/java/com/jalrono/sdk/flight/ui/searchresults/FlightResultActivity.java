/*
 * Shows flight search results: reads the search request from the launching intent, titles the
 * action bar from it, and hosts a SearchResultsFragment in the container. Picking a result opens
 * FlightDetailActivity with the request, the response, the result and the price-fetch flag as
 * extras. A changed request redraws the action bar and replaces the stored one.
 * FlightSearchRequest here is the entity-package type named in the imports, which shadows the
 * same-package class of that name.
 */
package com.jalrono.sdk.flight.ui.searchresults;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.detail.FlightDetailActivity;
import com.jalrono.sdk.flight.ui.searchresults.fragment.SearchResultsFragment;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity to display flight search results.
 */
public class FlightResultActivity extends BaseAppCompatActivity {
    public static final String TAG = FlightResultActivity.class.getSimpleName();

    private FlightSearchRequest searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FlightResources.Layout.ifl_activity_flight_result2);
        // After recreation this reads the intent extra again, so a request changed through the
        // listener is not kept across recreation.
        searchRequest = (FlightSearchRequest) getIntent().getSerializableExtra("KEY_SEARCH_REQUEST");
        updateActionBar(getSupportActionBar(), searchRequest);

        // The fragment manager restores a tagged fragment on recreation, so a new one is added
        // only when none is found. The listener below is set on whichever instance is used.
        SearchResultsFragment fragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentByTag(SearchResultsFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = SearchResultsFragment.newInstance(searchRequest);
            getSupportFragmentManager().beginTransaction().add(FlightResources.Id.fl_container, fragment, SearchResultsFragment.CANONICAL_NAME).commit();
        }

        fragment.setResultsListener(new SearchResultsFragment.ResultsListener() {
            @Override
            public void onResultSelected(FlightSearchResponse response, IFlightResult result, boolean isFetchPriceComplete) {
                Intent intent = new Intent(FlightResultActivity.this, FlightDetailActivity.class);
                intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
                intent.putExtra("KEY_SEARCH_RESPONSE", response);
                intent.putExtra("KEY_FLIGHT_RESULT", result);
                intent.putExtra("KEY_POLLING_COMPLETE", isFetchPriceComplete);
                startActivity(intent);
            }

            @Override
            public void onSearchRequestChanged(FlightSearchRequest request) {
                updateActionBar(getSupportActionBar(), request);
                // Stored so the next detail screen gets the changed request rather than the one
                // from the intent.
                searchRequest = request;
            }
        });
    }

    private void updateActionBar(ActionBar actionBar, FlightSearchRequest request) {

        actionBar.setTitle(request.getDepartAirport().getCode() + " - " + request.getArriveAirport().getCode());
        String subTitle = "";
        // The departure date appears only for one-way searches; a one-way search gives a subtitle
        // like "Mar 5 · 2 Travellers".
        if (!request.isReturnSearch()) {
            subTitle += new SimpleDateFormat("MMM d", Locale.ENGLISH).format(request.getDepartDate());
            subTitle += " · ";
        }
        int travellerCount = request.getAdultCount() + request.getChildCount() + request.getInfantCount();
        // ChoiceFormat picks "Traveller" for counts below the smallest double above 1.0 and
        // "Travellers" from there up. So 0 and 1 give the singular, and 3 gives "3 Travellers".
        double[] limit = new double[]{1.0, ChoiceFormat.nextDouble(1.0)};
        String[] value = new String[]{"Traveller", "Travellers"};
        subTitle += travellerCount + " " + new ChoiceFormat(limit, value).format(travellerCount);
        actionBar.setSubtitle(subTitle);

    }
}
