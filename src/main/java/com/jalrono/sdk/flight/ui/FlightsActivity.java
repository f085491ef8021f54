/*
 * Hosts the whole flight flow in one activity class, where the intent action picks the screen: a
 * search form, a results list or a fare detail, each shown as a fragment. Moving forward starts a
 * fresh instance of the same concrete class with a new action and extras. Results come back
 * through onActivityResult under request codes 0 (calendar), 1 (booking) and 2 (detail). The
 * searchRequest field carries the current search between screens and into outgoing intents, and
 * progressDialog is shared with SearchFormListener. Subclasses supply runWithLogin, and the
 * login-gated actions here go through it before the auth-code login runs.
 */
package com.jalrono.sdk.flight.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.jalrono.sdk.flight.base.auth.AuthAction;
import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.TokenCallback;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.base.framework.ResultCallback;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingActivity;
import com.jalrono.sdk.flight.ui.common.FlightSearchRequestLoader;
import com.jalrono.sdk.flight.ui.detail.FlightDetailFragment;
import com.jalrono.sdk.flight.ui.detail.FlightWebViewActivity;
import com.jalrono.sdk.flight.ui.searchform.fragment.FlightSearchFormFragment;
import com.jalrono.sdk.flight.ui.searchresults.fragment.FlightResultFragment;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base to be extended by an Activity that can search for Flights and show detailed information
 * about it.
 */
public abstract class FlightsActivity extends BaseAppCompatActivity {

    /**
     * Intent action strings that onCreate compares, ignoring case, to decide which screen to
     * build; an action not listed here falls through to the search form.
     */
    public static final class ActionNames {
        public static String SEARCH = "ACTION_SEARCH";
        public static String RESULTS = "ACTION_RESULTS";
        public static String RESULTS_FLIGHT_SEARCH = "ACTION_RESULTS_FLIGHT_SEARCH";
        public static String DETAIL = "ACTION_DETAIL";
        public static String LOAD_FROM_SEARCH_REQUEST = "ACTION_LOAD_FROM_SEARCH_REQUEST";
    }

    final public static String TAG = FlightsActivity.class.getSimpleName();

    /**
     * Bundle key that keeps refreshOnActivityResult across activity recreation.
     */
    private static final String KEY_REFRESH_ON_ACTIVITY_RESULT = "KEY_REFRESH_ON_ACTIVITY_RESULT";
    private final int zero = 0;

    /**
     * Set on every results fragment this activity creates or finds, so fare taps, booking requests
     * and new searches from the results screen all come back here.
     */
    FlightResultFragment.ResultsListener resultListener = new FlightResultFragment.ResultsListener() {
        @Override
        public void onFareSelected(FlightSearchResponse response, IFlightResult result, boolean isPollingComplete) {
            // Opens the detail as a new instance of the concrete subclass (getClass(), not
            // FlightsActivity) with the DETAIL action. Request code 2 lets onActivityResult reload
            // the results when that detail finishes with RESULT_OK, which it sets after a login.
            Intent intent = new Intent(FlightsActivity.this, FlightsActivity.this.getClass());
            intent.putExtra("KEY_FLIGHT_SEARCH_REQUEST", searchRequest);
            intent.putExtra("KEY_SEARCH_RESPONSE", response);
            intent.putExtra("KEY_FLIGHT_RESULT", result);
            intent.putExtra("KEY_POLLING_COMPLETE", isPollingComplete);
            intent.setAction(ActionNames.DETAIL);
            startActivityForResult(intent, 2);
        }

        @Override
        public void onBookingRequested(final TokenCallback callback) {
            // The caller's callback may be null, so each stage of the login is forwarded to it
            // only when present, after the shared dialog is shown or dismissed.
            runWithLogin(new AuthAction() {
                @Override
                public void execute() {
                    AccessTokenManager.getInstance(FlightsActivity.this).loginWithAuthCode(getAuthToken(), new TokenCallback() {

                        @Override
                        public void onStart() {
                            // Kept in the field so onSuccess or onFailure can dismiss it; both
                            // clear the field after dismissing.
                            progressDialog = ProgressDialog.show(FlightsActivity.this, null,
                                    "Please wait");
                            if (callback != null) {
                                callback.onStart();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            if (callback != null) {
                                callback.onFailure(error);
                            }
                        }
                    });
                }

            });
        }

        @Override
        public void onSearchRequested(FlightSearchRequest searchRequest) {
            // A new search from the results screen replaces the results fragment in this same
            // activity instead of starting another one.
            openResults(searchRequest);
        }
    };

    /**
     * Intermediate flight search request data model
     */
    FlightSearchRequest searchRequest;

    /**
     * Intermediate flight search response data model
     */
    private FlightSearchResponse searchResponse;

    /**
     * Intermediate flight result data model
     */
    private IFlightResult flightResult;

    /**
     * Progress dialog shown while the user is being authenticated
     */
    ProgressDialog progressDialog;

    /**
     * Set after a login from the detail screen so the detail is reloaded when the booking returns
     */
    private boolean refreshOnActivityResult;

    /**
     * Set on each detail fragment built in onCreate or onActivityResult. Handles the three ways of
     * acting on a fare: in-app booking, the in-app web view, or an external browser.
     */
    private FlightDetailFragment.FareSelectionListener detailListener = new FlightDetailFragment.FareSelectionListener() {

        @Override
        public void onIxiBookSelected(FlightSearchResponse response, IFlightResult result, final IFlightFare fare) {

            // When already logged in, the booking screen opens at once; otherwise the same steps
            // run only after a successful auth-code login.
            if (LoginManager.getInstance().isLoggedIn()) {
                // The optional booking listener held by LoginManager is told about the fare before
                // the booking screen opens.
                if(LoginManager.getInstance().getBookingListener() != null)
                    LoginManager.getInstance().getBookingListener().onFareSelected(FlightsActivity.this, searchRequest, fare);
                Intent intent = new Intent(getApplicationContext(),
                        FlightBookingActivity.class);
                intent.putExtra("KEY_FLIGHT_SEARCH_RESPONSE",
                        searchResponse);
                intent.putExtra("KEY_FLIGHT_RESULT", flightResult);
                intent.putExtra("KEY_FLIGHT_FARE", fare);
                // Request code 1 makes onActivityResult check refreshOnActivityResult when the
                // booking screen closes.
                startActivityForResult(intent, 1);

            } else {
                runWithLogin(new AuthAction() {
                    @Override
                    public void execute() {
                        AccessTokenManager.getInstance(FlightsActivity.this).loginWithAuthCode(getAuthToken(),
                                new TokenCallback() {

                            @Override
                            public void onStart() {
                                progressDialog = ProgressDialog.show(FlightsActivity.this, null, "Please wait");
                            }

                            @Override
                            public void onSuccess() {

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                // Marks this detail for rebuilding from its search request and
                                // fare key once the booking screen closes; onSaveInstanceState
                                // keeps the flag through recreation.
                                refreshOnActivityResult = true;

                                // The results activity opened this detail with request code 2, and
                                // it reads this RESULT_OK to reload its results once the detail
                                // finishes.
                                setResult(RESULT_OK);

                                if(LoginManager.getInstance().getBookingListener() != null)
                                    LoginManager.getInstance().getBookingListener().onFareSelected(FlightsActivity.this, searchRequest, fare);
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        FlightBookingActivity.class);
                                intent.putExtra("KEY_FLIGHT_SEARCH_RESPONSE",
                                        searchResponse);
                                intent.putExtra("KEY_FLIGHT_RESULT", flightResult);
                                intent.putExtra("KEY_FLIGHT_FARE", fare);
                                startActivityForResult(intent, 1);

                            }

                            // On failure only the dialog is dismissed; the booking screen is not
                            // started and nothing else is reported.
                            @Override
                            public void onFailure(String error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        });
                    }

                });
            }
        }

        @Override
        public void onWebSelected(FlightSearchResponse response, IFlightResult result, IFlightFare fare) {
            // Web selection goes straight to the in-app web view, with no login check.
            openFareWebView(response,fare);
        }

        @Override
        public void onAppSelected(FlightSearchResponse response, IFlightResult result, IFlightFare fare) {
            try {
                if(LoginManager.getInstance().getBookingListener() != null)
                    LoginManager.getInstance().getBookingListener().onFareSelected(FlightsActivity.this, searchRequest, fare);
                // The redirect URL is opened in Chrome by package name. If Chrome is not
                // installed, startActivity throws ActivityNotFoundException and the same fare
                // opens in the in-app web view instead.
                String url = FlightUrlBuilder.buildRedirectUrl(FlightsActivity.this, response, fare);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.android.chrome");
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                openFareWebView(response,fare);
            }
        }
    };

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before any fragment is built, so a return from booking after recreation still
        // triggers the detail refresh.
        if (savedInstanceState != null) {
            refreshOnActivityResult = savedInstanceState.getBoolean(KEY_REFRESH_ON_ACTIVITY_RESULT);
        }

        setContentView(R.layout.ifl_activity_flight_result2);
        // With no action, only the layout is set and no fragment is added.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equalsIgnoreCase(ActionNames.SEARCH)) {
                showSearchForm();
            } else if (getIntent().getAction().equalsIgnoreCase(ActionNames.RESULTS)) {
                showResultsFragment();
            } else if (getIntent().getAction().equalsIgnoreCase(ActionNames.DETAIL)) {
                // The request, response and result arrive as extras put by onFareSelected; the
                // request also drives the action bar title and subtitle.
                searchRequest = (FlightSearchRequest) getIntent().getSerializableExtra(
                        "KEY_FLIGHT_SEARCH_REQUEST");
                updateActionBar(getSupportActionBar(), searchRequest);

                searchResponse = (FlightSearchResponse) getIntent().getSerializableExtra(
                        "KEY_SEARCH_RESPONSE");
                flightResult = (IFlightResult) getIntent().getSerializableExtra(
                        "KEY_FLIGHT_RESULT");

                // Looked up by tag first, so a restored fragment is reused instead of a second one
                // being added. The listener is set in both cases so it points at this instance.
                FlightDetailFragment f = (FlightDetailFragment) getSupportFragmentManager().findFragmentByTag(
                        FlightDetailFragment.CANONICAL_NAME);
                if (f == null) {
                    f = FlightDetailFragment.newInstance(
                            (FlightSearchRequest) getIntent().getSerializableExtra(
                                    "KEY_FLIGHT_SEARCH_REQUEST"),
                            (FlightSearchResponse) getIntent().getSerializableExtra(
                                    "KEY_SEARCH_RESPONSE"),
                            flightResult,
                            getIntent().getBooleanExtra(
                                    "KEY_POLLING_COMPLETE", false)
                    );
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_container, f, FlightDetailFragment.CANONICAL_NAME).commitAllowingStateLoss();
                }
                f.setListener(detailListener);
            } else if (getIntent().getAction().equalsIgnoreCase(ActionNames.RESULTS_FLIGHT_SEARCH)) {
                // This extra is a different FlightSearchRequest type from the searchresults
                // package. The loader converts it asynchronously, then shows results with the
                // converted request on success or the search form on failure.
                com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest flightSearchRequest =
                        (com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest)
                        getIntent().getSerializableExtra(
                                "KEY_FLIGHT_SEARCH_REQUEST");
                FlightSearchRequestLoader.loadFlightSearchRequest(this, flightSearchRequest, new ResultCallback<LoaderResult<FlightSearchRequest>>() {
                    @Override
                    public void onResult(LoaderResult<FlightSearchRequest> result) {
                        if(result.isSuccess()) {
                            searchRequest = result.getData();
                            showResultsFragment();
                        }
                        else {
                            showSearchForm();
                        }
                    }
                });
            } else if (getIntent().getAction().equalsIgnoreCase(ActionNames.LOAD_FROM_SEARCH_REQUEST)) {
                // Builds the detail from only a search request and a fare key; onActivityResult
                // switches the intent to this form after a booking returns.
                FlightSearchRequest flightSearchRequest = (FlightSearchRequest)
                        getIntent().getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST");
                String fareKey = getIntent().getStringExtra("KEY_FARE_KEY");

                FlightDetailFragment f = (FlightDetailFragment)
                        getSupportFragmentManager()
                        .findFragmentByTag(FlightDetailFragment.CANONICAL_NAME);
                if (f == null) {
                    f = FlightDetailFragment.newInstance(flightSearchRequest, fareKey);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_container, f, FlightDetailFragment.CANONICAL_NAME).commitAllowingStateLoss();
                }

                f.setListener(detailListener);
            }
            else {
                // Any other action, including ACTION_LOAD_FLIGHT_SEARCH, reaches showSearchForm,
                // which checks for that one action itself.
                showSearchForm();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is in the bundle that onCreate reads back.
        outState.putBoolean(KEY_REFRESH_ON_ACTIVITY_RESULT, refreshOnActivityResult);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the request for the form in this order: the intent's extra for
     * ACTION_LOAD_FLIGHT_SEARCH, else the newest saved search left after pruning, else a default
     * request. It then adds the form fragment if absent and gives it a new SearchFormListener.
     */
    final void showSearchForm() {

        if (getIntent().getAction() != null
                && getIntent().getAction().equals("ACTION_LOAD_FLIGHT_SEARCH")) {
            searchRequest = (FlightSearchRequest)
                    getIntent().getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST");
        } else {
            final Calendar calendar = Calendar.getInstance();
            try {
                TravelDatabaseHelper databaseHelper = TravelDatabaseHelper.getInstance(FlightsActivity.this);
                Dao<SavedFlightSearchRequest, Date> dao = databaseHelper.getSavedSearchDao();
                DeleteBuilder<SavedFlightSearchRequest, Date> deleteBuilder = dao.deleteBuilder();
                // Deletes saved searches whose departure date is already before now, so the
                // lookup below never offers a past trip.
                deleteBuilder.where().lt("depart_date", calendar.getTime());
                dao.delete(deleteBuilder.prepare());

            } catch (SQLException e) {
                // A database failure is only logged; the lookup below still runs and may fall back
                // to the default request.
                e.printStackTrace();
            }


            final FlightSearchRequest lastSavedSearchRequest = loadLastSavedSearch();

            if (lastSavedSearchRequest == null) {
                searchRequest = FlightSearchRequest.buildDefault();
            } else {
                searchRequest = lastSavedSearchRequest;
            }

        }

        FlightSearchRequest fsr = searchRequest;
        // Unlike the results and detail screens, the form is added to android.R.id.content rather
        // than fl_container.
        FlightSearchFormFragment f = (FlightSearchFormFragment)
                getSupportFragmentManager()
                        .findFragmentByTag(FlightSearchFormFragment.CLASS_NAME);
        if (f == null) {
            f = FlightSearchFormFragment.newInstance(fsr);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, FlightSearchFormFragment.CLASS_NAME).commitAllowingStateLoss();
        }

        f.setListener(new SearchFormListener(this));
    }

    /**
     * Returns the newest saved search, sorted by depart date descending and then by search date
     * descending. The row with the latest departure wins, and ties go to the most recent search.
     * Returns null when the query fails or no row exists.
     */
    private SavedFlightSearchRequest loadLastSavedSearch() {
        List<SavedFlightSearchRequest> results = null;

        try {
            TravelDatabaseHelper databaseHelper = TravelDatabaseHelper
                    .getInstance(FlightsActivity.this);
            results = databaseHelper
                    .getSavedSearchDao().queryBuilder()
                    .orderBy("depart_date", false)
                    .orderBy("search_date", false).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results != null && !results.isEmpty() ? results.get(0) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 0 is the calendar opened by SearchFormListener and code 2 is a detail opened from
        // results; both act only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {

                if (data.hasExtra("FLIGHT_CALENDAR_RESPONSE")) {
                    FlightCalendarResponse calendarResponse = (FlightCalendarResponse) data.getExtras()
                            .getSerializable("FLIGHT_CALENDAR_RESPONSE");

                    if (calendarResponse != null) {
                        // The depart date is written into the shared request first; then the form
                        // fragment, if present, gets the whole calendar response.
                        searchRequest.setDepartDate(calendarResponse.getCalendarDates().getDepartDate());

                        FlightSearchFormFragment f = (FlightSearchFormFragment)
                                getSupportFragmentManager()
                                        .findFragmentByTag(FlightSearchFormFragment.CLASS_NAME);
                        if (f != null) {
                            f.onCalendarResult(calendarResponse);
                        }
                    }
                }
            } else if (requestCode == 2) {
                openResults(searchRequest);
            }
        }

        // The return from booking (code 1) is handled for any result code, but only when a login
        // on this detail set the flag.
        if (requestCode == 1) {
            if (refreshOnActivityResult) {
                // Replaces the current intent with a LOAD_FROM_SEARCH_REQUEST one, so a later
                // recreation rebuilds the same detail. The fare key is the shown result's key, or
                // the key already carried when this detail was itself loaded by key.
                Intent intent = new Intent(FlightsActivity.this, FlightsActivity.class);
                intent.setAction(ActionNames.LOAD_FROM_SEARCH_REQUEST);
                intent.putExtra("KEY_FLIGHT_SEARCH_REQUEST", getIntent().getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST"));
                IFlightResult currentResult = (IFlightResult) getIntent().getSerializableExtra("KEY_FLIGHT_RESULT");
                intent.putExtra("KEY_FARE_KEY", currentResult != null
                        ? currentResult.getKey() : getIntent().getStringExtra("KEY_FARE_KEY"));
                setIntent(intent);
                FlightDetailFragment f = FlightDetailFragment.newInstance(
                        (FlightSearchRequest) getIntent().getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST"),
                        getIntent().getStringExtra("KEY_FARE_KEY")
                );
                // replace, not add, drops the old detail fragment. The flag is then cleared so the
                // next booking return does not rebuild again unless another login sets it.
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.fl_container, f, FlightDetailFragment.CANONICAL_NAME).commitAllowingStateLoss();
                f.setListener(detailListener);
                refreshOnActivityResult = false;
            }
        }
        // super runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back to the intent's request when none is set yet, as in the RESULTS action; in
     * RESULTS_FLIGHT_SEARCH the loader callback sets it first.
     */
    final void showResultsFragment() {
        if(searchRequest == null)
            searchRequest = (FlightSearchRequest) getIntent().getSerializableExtra("KEY_FLIGHT_SEARCH_REQUEST");

        updateActionBar(getSupportActionBar(), searchRequest);

        FlightResultFragment f = (FlightResultFragment)
                getSupportFragmentManager()
                        .findFragmentByTag(FlightResultFragment.CANONICAL_NAME);
        if (f == null) {
            f = FlightResultFragment.newInstance(
                    new FlightResultFragment.Arguments(searchRequest, null));

            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, f, FlightResultFragment.CANONICAL_NAME).commitAllowingStateLoss();
        }

        f.setListener(resultListener);
    }

    /**
     * Always builds a new results fragment and replaces the current one, even for an equal
     * request.
     */
    public void openResults(FlightSearchRequest searchRequest) {
        FlightResultFragment f = FlightResultFragment.newInstance(
                new FlightResultFragment.Arguments(searchRequest, null));

        f.setListener(resultListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, f, FlightResultFragment.CANONICAL_NAME).commitAllowingStateLoss();
        // The action bar and the field change only when the new request differs by equals.
        if(!searchRequest.equals(this.searchRequest)) {
            updateActionBar(getSupportActionBar(), searchRequest);
            this.searchRequest = searchRequest;
        }
    }

    /**
     * The title is the depart code, " - ", then the arrive code. For one-way searches the subtitle
     * starts with the depart date as a short English month and day plus a middle dot; return
     * searches show only the traveller count.
     */
    private static void updateActionBar(@NonNull ActionBar actionBar,
                                          @NonNull FlightSearchRequest searchRequest) {
        actionBar.setTitle(searchRequest.getDepartAirport().getCode() + " - " +
                searchRequest.getArriveAirport().getCode());

        String date = "";
        if (!searchRequest.isReturnSearch()) {
            date += new SimpleDateFormat("MMM d", Locale.ENGLISH)
                    .format(searchRequest.getDepartDate());
            date += " \u00b7 ";
        }
        // Adults, children and infants all count toward the travellers shown.
        final int travellerCount = searchRequest.getAdultCount() +
                searchRequest.getChildCount() +
                searchRequest.getInfantCount();
        // ChoiceFormat limits {1, next double above 1}: a count of 0 or 1 gives "Traveller" and
        // anything above 1 gives "Travellers". For example, 2 adults + 1 child = 3 gives "3
        // Travellers".
        String choiceFormat =
                travellerCount + " " +
                        new ChoiceFormat(
                                new double[]{1, ChoiceFormat.nextDouble(1)},
                                new String[]{"Traveller", "Travellers"}
                        ).format(travellerCount);
        actionBar.setSubtitle(date + choiceFormat);
    }

    /* Utility */
    private void openFareWebView(FlightSearchResponse response, IFlightFare fare) {
        // Tells the optional booking listener about the fare, then passes the request, response,
        // fare and redirect URL to the in-app web view.
        if(LoginManager.getInstance().getBookingListener() != null)
            LoginManager.getInstance().getBookingListener().onFareSelected(this, searchRequest, fare);
        Intent intent = new Intent(FlightsActivity.this,
                FlightWebViewActivity.class);
        intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
        intent.putExtra("KEY_SEARCH_RESPONSE", response);
        intent.putExtra("KEY_FLIGHT_FARE", fare);
        intent.putExtra("KEY_URL", FlightUrlBuilder.buildRedirectUrl(FlightsActivity.this, response, fare));
        startActivity(intent);
    }

    /**
     * Method to be implemented to handle the login
     */
    public abstract void runWithLogin(AuthAction authAction);
}
