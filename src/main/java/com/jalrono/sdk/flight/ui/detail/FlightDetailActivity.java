/*
 * Hosts FlightDetailFragment for a chosen flight result and starts booking when a fare is picked.
 * onCreate reads the search request, response and result from Intent extras, sets the title and
 * subtitle, adds the fragment once and attaches a listener. Every fare choice books at once if the
 * SDK is logged in; otherwise an AuthSession supplies an auth code, AccessTokenManager logs in
 * with it, and booking starts on success.
 */
package com.jalrono.sdk.flight.ui.detail;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.AuthSession;
import com.jalrono.sdk.flight.base.auth.TokenCallback;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingActivity;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity showing flight detail
 */
public class FlightDetailActivity extends BaseAppCompatActivity {

    public static final String TAG = FlightDetailActivity.class.getSimpleName();

    /**
     * Read once in onCreate and reused by startBooking; searchRequest also feeds the action-bar
     * text.
     */
    private FlightSearchRequest searchRequest;

    private FlightSearchResponse searchResponse;

    private IFlightResult flightResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FlightResources.Layout.ifl_activity_generic);

        // The launching Intent must carry KEY_SEARCH_REQUEST, because the title and subtitle below
        // dereference it directly.
        searchRequest = (FlightSearchRequest) getIntent().getSerializableExtra("KEY_SEARCH_REQUEST");

        StringBuilder sb = new StringBuilder();
        sb.append(searchRequest.getDepartAirport().getCode()).append(" - ").append(searchRequest.getArriveAirport().getCode());
        getSupportActionBar().setTitle(sb.toString());

        // The English locale keeps month abbreviations fixed whatever the device language, so 5
        // March formats as Mar 5.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.ENGLISH);

        sb = new StringBuilder();
        sb.append(sdf.format(searchRequest.getDepartDate()));
        // The return date is added only for return searches, giving for example Mar 5 - Mar 12.
        if (searchRequest.isReturnSearch()) {
            sb.append(" - ").append(sdf.format(searchRequest.getReturnDate()));
        }
        int passengerCount = searchRequest.getAdultCount() + searchRequest.getChildCount() + searchRequest.getInfantCount();
        // With limits 1 and the next double above 1, ChoiceFormat picks Traveller for counts of 1
        // or less and Travellers above, so 1 gives "· 1 Traveller" and 3 gives "· 3 Travellers".
        sb.append(" " + '\u00b7' + " ").append(passengerCount).append(" ").append(new ChoiceFormat(new double[] { 1, ChoiceFormat.nextDouble(1) }, new String[] { "Traveller", "Travellers" }).format(passengerCount));

        getSupportActionBar().setSubtitle(sb.toString());

        searchResponse = (FlightSearchResponse) getIntent().getSerializableExtra("KEY_SEARCH_RESPONSE");
        flightResult = (IFlightResult) getIntent().getSerializableExtra("KEY_FLIGHT_RESULT");

        // Looking up by tag first avoids adding a second fragment when the framework has restored
        // the earlier one after recreation.
        FlightDetailFragment fragment = (FlightDetailFragment) getSupportFragmentManager().findFragmentByTag(FlightDetailFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = FlightDetailFragment.newInstance((FlightSearchRequest) getIntent().getSerializableExtra("KEY_SEARCH_REQUEST"),
                    (FlightSearchResponse) getIntent().getSerializableExtra("KEY_SEARCH_RESPONSE"),
                    flightResult,
                    getIntent().getBooleanExtra("KEY_POLLING_COMPLETE", false));
            getSupportFragmentManager().beginTransaction().add(FlightResources.Id.fl_content, fragment, FlightDetailFragment.CANONICAL_NAME).commit();
        }

        // Set outside the null check so a fragment found by tag also gets this activity's
        // listener.
        fragment.setListener(new FlightDetailFragment.FareSelectionListener() {

            @Override
            public void onWebSelected(FlightSearchResponse response, IFlightResult result, IFlightFare fare) {
                onIxiBookSelected(response, result, fare);
            }

            @Override
            public void onAppSelected(FlightSearchResponse response, IFlightResult result, IFlightFare fare) {
                onIxiBookSelected(response, result, fare);
            }

            @Override
            public void onIxiBookSelected(FlightSearchResponse response, IFlightResult result, final IFlightFare fare) {
                final FlightSdk sdk = FlightSdk.getInstance();
                if (sdk.isLoggedIn()) {
                    startBooking(fare);
                } else {
                    // Without a config no AuthSession is created and the choice has no effect.
                    if (sdk.getConfig() != null) {
                        new AuthSession() {

                            @Override
                            public void refresh() {
                                if (StringUtils.isNullOrEmpty(getValue())) {
                                    // no authorization code, booking is not started
                                } else {
                                    loginAndBook(fare, getValue());
                                }
                            }

                        };
                    }
                }

            }
        });
    }

    /**
     * Starts booking only on a successful login; start and failure callbacks do nothing, so a
     * failed login leaves the user on this screen.
     */
    private void loginAndBook(final IFlightFare fare, String authCode) {
        AccessTokenManager.getInstance(this).loginWithAuthCode(authCode, new TokenCallback() {

            @Override
            public void onSuccess() {
                startBooking(fare);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Calls the host session's openBookingFlow first when a session is set, then launches
     * FlightBookingActivity in every case with the response, result and chosen fare.
     */
    private void startBooking(IFlightFare fare) {
        if (FlightSdk.getInstance().getSession() != null) {
            FlightSdk.getInstance().getSession().openBookingFlow(this, searchRequest, fare);
        }

        Intent intent = new Intent(getApplicationContext(), FlightBookingActivity.class);
        intent.putExtra("KEY_FLIGHT_SEARCH_RESPONSE", searchResponse);
        intent.putExtra("KEY_FLIGHT_RESULT", flightResult);
        intent.putExtra("KEY_FLIGHT_FARE", fare);
        startActivity(intent);

    }

}
