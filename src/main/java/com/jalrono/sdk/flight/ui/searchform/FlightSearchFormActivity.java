/*
 * Hosts the flight search form fragment and sends its callbacks on to other screens. On creation
 * it takes the search request from the intent when the action is ACTION_LOAD_FLIGHT_SEARCH.
 * Otherwise it first deletes saved searches whose departure date is earlier than now, then loads
 * the saved search that sorts first, and falls back to a default request if there is none. The
 * chosen request is passed to the fragment, whose listener opens the calendar, bookings, results
 * or booking detail screens. A calendar result returns through onActivityResult, which updates the
 * shared searchRequest and forwards the response to the fragment.
 */
package com.jalrono.sdk.flight.ui.searchform;

import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingDetailActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingListActivity;
import com.jalrono.sdk.flight.ui.calendar.FlightsCalendarActivity;
import com.jalrono.sdk.flight.ui.searchform.fragment.FlightSearchFormFragment;
import com.jalrono.sdk.flight.ui.searchresults.FlightResultActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class FlightSearchFormActivity extends BaseAppCompatActivity {

    public static final String CLASS_NAME = FlightSearchFormActivity.class.getSimpleName();

    /**
     * Request code checked in onActivityResult; the calendar is started with a literal 0, so the
     * two must stay equal or calendar results are ignored.
     */
    private final int initialCode = 0;

    /**
     * Set once in onCreate and changed later only by onActivityResult; listener callbacks use the
     * request the fragment passes them, not this field.
     */
    private FlightSearchRequest searchRequest;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check comes first so equals is never called on a missing action; any other
        // launch takes the saved-search path.
        if (getIntent().getAction() != null && getIntent().getAction().equals("ACTION_LOAD_FLIGHT_SEARCH")) {
            // On this path the database is not read or pruned; the caller supplies the request as
            // a serialized extra.
            searchRequest = (FlightSearchRequest) getIntent().getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST");
        } else {

            // Drop saved searches whose dates are already in the past
            Calendar calendar = Calendar.getInstance();
            try {
                Dao<SavedFlightSearchRequest, Date> savedSearchDao = TravelDatabaseHelper.getInstance(FlightSearchFormActivity.this).getSavedSearchDao();
                DeleteBuilder<SavedFlightSearchRequest, Date> deleteBuilder = savedSearchDao.deleteBuilder();
                // The comparison is against the current moment including time of day, so a search
                // departing earlier today is also deleted.
                deleteBuilder.where().lt("depart_date", calendar.getTime());
                savedSearchDao.delete(deleteBuilder.prepare());
            } catch (SQLException e) {
                // A failed delete is only logged, and loading the last search still runs.
                e.printStackTrace();
            }

            SavedFlightSearchRequest lastRequest = loadLastSearchRequest();
            // The saved entity is used directly as the form's request, so it must be a
            // FlightSearchRequest subtype.
            searchRequest = lastRequest == null ? FlightSearchRequest.buildDefault() : lastRequest;
        }

        setupFragment(searchRequest);

    }

    private void setupFragment(FlightSearchRequest searchRequest) {
        // Looking the fragment up by tag reuses the one restored after recreation instead of
        // adding a second copy.
        FlightSearchFormFragment fragment =
            (FlightSearchFormFragment) getSupportFragmentManager().findFragmentByTag(FlightSearchFormFragment.CLASS_NAME);
        if (fragment == null) {
            // A non-empty cover URL extra selects the cover variant; a null or empty one gets the
            // plain form.
            if (StringUtils.isNotNullOrEmpty(getIntent().getStringExtra("KEY_COVER_IMAGE_URL"))) {
                fragment = FlightSearchFormFragment.newInstanceWithCover(searchRequest, getIntent().getStringExtra("KEY_COVER_IMAGE_URL"));
            } else {
                fragment = FlightSearchFormFragment.newInstance(searchRequest);
            }

            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, FlightSearchFormFragment.CLASS_NAME).commit();
        }
        // The listener is set outside the null check, so a restored fragment also gets callbacks
        // bound to this activity instance.
        fragment.setListener(new FlightSearchFormFragment.FlightSearchFormListener() {

            @Override public void onCalendarSearch(FlightCalendarRequest calendarRequest, boolean isReturnCalendarRequest) {
                Intent intent = new Intent(FlightSearchFormActivity.this, FlightsCalendarActivity.class);
                intent.putExtra("FLIGHT_CALENDAR_REQUEST", calendarRequest);
                intent.putExtra("RETURN_TAB_SELECTED", isReturnCalendarRequest);
                // Request code 0 must match initialCode for the result to reach onCalendarResult.
                startActivityForResult(intent, 0);
            }

            // Opens the booking list without the connectivity check that onTripsRequested does
            // before opening the same screen.
            @Override public void onBookingsRequested() {
                Intent intent = new Intent(FlightSearchFormActivity.this, FlightBookingListActivity.class);
                startActivity(intent);
            }

            @Override public void onSearchRequested(FlightSearchRequest searchRequest) {

                // When offline, a toast is shown and nothing is started; the trips and itinerary
                // callbacks guard the same way.
                if (!NetworkConfig.isNetworkConnected(FlightSearchFormActivity.this)) {
                    CommonUtils.showNoInternetToast(FlightSearchFormActivity.this);
                    return;
                }

                Intent flightSearchActivity = new Intent(FlightSearchFormActivity.this, FlightResultActivity.class);
                flightSearchActivity.putExtra("KEY_SEARCH_REQUEST", searchRequest);
                startActivity(flightSearchActivity);
            }

            @Override public void onTripsRequested() {

                if (!NetworkConfig.isNetworkConnected(FlightSearchFormActivity.this)) {
                    CommonUtils.showNoInternetToast(FlightSearchFormActivity.this);
                    return;
                }

                Intent flightBookingListActivity = new Intent(FlightSearchFormActivity.this, FlightBookingListActivity.class);
                startActivity(flightBookingListActivity);
            }

            @Override public void onItinerarySelected(Itinerary itinerary) {

                if (!NetworkConfig.isNetworkConnected(FlightSearchFormActivity.this)) {
                    CommonUtils.showNoInternetToast(FlightSearchFormActivity.this);
                    return;
                }

                Intent intent = new Intent(FlightSearchFormActivity.this, FlightBookingDetailActivity.class);
                intent.setAction("ACTION_LOAD_FROM_ITINERARY");
                intent.putExtra("KEY_ITINERARY", itinerary);
                startActivity(intent);
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All three conditions must hold, and anything else goes straight to super.
        if (resultCode == RESULT_OK && requestCode == initialCode && data.hasExtra("FLIGHT_CALENDAR_RESPONSE")) {
            FlightCalendarResponse calendarResponse =
                (FlightCalendarResponse) data.getExtras().getSerializable("FLIGHT_CALENDAR_RESPONSE");
            if (calendarResponse != null) {
                // Only the depart date is copied into this activity's request; the fragment
                // receives the full response.
                searchRequest.setDepartDate(calendarResponse.getCalendarDates().getDepartDate());
                FlightSearchFormFragment fragment =
                    (FlightSearchFormFragment) getSupportFragmentManager().findFragmentByTag(FlightSearchFormFragment.CLASS_NAME);
                if (fragment != null) {
                    fragment.onCalendarResult(calendarResponse);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorts by depart_date descending, then search_date descending, and takes the first row, so
     * the search with the latest departure wins even if it was not made most recently. For
     * example, with A departing on day 10 and searched on day 1, and B departing on day 5 and
     * searched on day 3, A is returned. Returns null for a null or empty result, or on
     * SQLException.
     */
    private SavedFlightSearchRequest loadLastSearchRequest() {
        try {
            Dao<SavedFlightSearchRequest, Date> searchRequestDao =
                TravelDatabaseHelper.getInstance(FlightSearchFormActivity.this).getSavedSearchDao();
            List<SavedFlightSearchRequest> requests =
                searchRequestDao.queryBuilder().orderBy("depart_date", false)
                    .orderBy("search_date", false).query();
            return requests != null && !requests.isEmpty() ? requests.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
