/*
 * Lets the user build a flight-status query from airports, an optional airline and a date, runs it
 * through a loader, and hands non-empty results to a host callback. Click handlers open airport or
 * airline pickers as back-stack fragments over the activity content, and each picker's result is
 * written into shared fields (departure code, arrival code, airline code) and the matching labels.
 * The operation field records the query mode: it starts as route search and is changed by the
 * current-departures and current-arrivals buttons, by opening the arrival picker and by choosing
 * an airline. Search and the two current-status buttons each pack the fields they need into a
 * Bundle and restart one loader, whose callbacks turn that Bundle into a TrackFlightDataLoader
 * and, when it finishes, dismiss the progress dialog and either warn or report the flights.
 */
package com.jalrono.mypnrlib.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.entity.TrackFlightOperation;
import com.jalrono.mypnrlib.loader.TrackFlightDataLoader;
import com.jalrono.mypnrlib.model.flight.AirlineAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AirportAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AutoCompleterEntity;

import java.util.Date;
import java.util.List;

public class TrackFlightUsingAirportFragment extends Fragment {
    /**
     * Simple class name; TAG2 below holds the fully qualified name.
     */
    public static final String TAG = TrackFlightUsingAirportFragment.class.getSimpleName();

    public static final String TAG2 = TrackFlightUsingAirportFragment.class.getCanonicalName();

    /**
     * Argument and loader Bundle keys; KEY_DEPART_AIRPORT_CODE appears in the newInstance
     * arguments and in every loader Bundle built here, KEY_DEPART_AIRPORT_NAME only in the
     * arguments.
     */
    private static final String KEY_DEPART_AIRPORT_CODE = "KEY_DEPART_AIRPORT_CODE";

    private static final String KEY_ARRIVE_AIRPORT_CODE = "KEY_ARRIVE_AIRPORT_CODE";

    private static final String KEY_DEPART_AIRPORT_NAME = "KEY_DEPART_AIRPORT_NAME";

    private static final String KEY_AIRLINE_FILTER = "KEY_AIRLINE_FILTER";

    private static final String KEY_JOURNEY_DATE = "KEY_JOURNEY_DATE";

    private static final String KEY_OPERATION = "KEY_OPERATION";

    private static final String KEY_FLIGHT_NUMBER = "KEY_FLIGHT_NUMBER";

    /**
     * Search and both current-status buttons share this one id, so each restartLoader call
     * replaces the loader started by the previous request.
     */
    private static final int ID_LOADER = 1;

    private LinearLayout llDepartAirport;

    private LinearLayout llCurrentDepartures;

    private LinearLayout llCurrentArrivals;

    private CardView cvArriveAirport;

    private CardView cvAirline;

    private TextView tvDepartAirportCode;

    private TextView tvDepartAirport;

    private TextView tvArlineCodeLine2;

    private TextView tvArlineCodeLine3;

    private TextView tvArriveAirportCode;

    private TextView tvArriveAirport;

    private TextView tvAirline;

    private Callbacks callbacks;

    /**
     * Set from the arguments or the departure picker; all three load triggers send it.
     */
    private String departAirportCode;

    /**
     * Set only by the arrival picker and cleared to an empty string by resetArriveData; Search
     * refuses to run while it is blank.
     */
    private String arriveAirportCode;

    /**
     * Airline code from the airline picker, null until one is chosen; Search sends it as the
     * airline filter and the arrival picker reads it to choose the mode.
     */
    private String airline;

    /**
     * Mode for the next load and the mode reported to the host when a load finishes; onCreateView
     * resets it to route search.
     */
    private TrackFlightOperation operation;

    /**
     * Created lazily by showProgressDialog and set back to null by hideProgressDialog, so the next
     * load after a dismissal builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Shared by all three load triggers; the Bundle passed to restartLoader arrives here as the
     * bundle argument of onCreateLoader.
     */
    private LoaderManager.LoaderCallbacks<List<FlightDetail>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<FlightDetail>>() {
        @Override
        public Loader<List<FlightDetail>> onCreateLoader(int id, Bundle bundle) {
            // Keys a trigger did not put in the Bundle read back as null; the current-status
            // buttons set only the departure code and operation, so the arrival code, date,
            // airline and flight number are null for those loads.
            String departAirportCode = bundle.getString(KEY_DEPART_AIRPORT_CODE);
            String arriveAirportCode = bundle.getString(KEY_ARRIVE_AIRPORT_CODE);
            Date journeyDate = (Date) bundle.getSerializable(KEY_JOURNEY_DATE);
            String airlineCode = bundle.getString(KEY_AIRLINE_FILTER);
            String flightNumber = bundle.getString(KEY_FLIGHT_NUMBER);
            TrackFlightOperation operation = (TrackFlightOperation) bundle
                    .getSerializable(KEY_OPERATION);
            return new TrackFlightDataLoader(getActivity(), operation, departAirportCode,
                    arriveAirportCode, journeyDate, flightNumber, airlineCode);
        }

        @Override
        public void onLoadFinished(Loader<List<FlightDetail>> loader, List<FlightDetail> data) {
            // The dialog is dismissed before either outcome, so an empty result clears it too.
            hideProgressDialog();
            // A null or empty list only shows the warning toast; the host callback is not called.
            if (data == null || data.isEmpty()) {
                SuperToast
                        .create(getActivity(),
                                "No flights found. Please try a different date/flight no.", 3500,
                                Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            } else {
                if (callbacks != null) {
                    // Passes the fragment's operation field as it stands when loading ends, not
                    // the value read from the Bundle in onCreateLoader.
                    callbacks.onFlightsLoaded(data, operation);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<FlightDetail>> loader) {

        }
    };

    /**
     * Only the departure airport is supplied here; the arrival airport and airline are chosen
     * through the pickers in onCreateView.
     */
    public static TrackFlightUsingAirportFragment newInstance(String departAirportCode,
            String departAirportName) {
        TrackFlightUsingAirportFragment fragment = new TrackFlightUsingAirportFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DEPART_AIRPORT_CODE, departAirportCode);
        args.putString(KEY_DEPART_AIRPORT_NAME, departAirportName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_fragment_track_flight_using_airport, null);

        findAllViewsById(view);

        // Each newly created view starts in route mode, whatever mode the field held before.
        operation = TrackFlightOperation.STATUS_BY_ROUTE;

        Bundle arguments = getArguments();
        if (arguments != null) {
            departAirportCode = arguments.getString(KEY_DEPART_AIRPORT_CODE);
            String departAirportName = arguments.getString(KEY_DEPART_AIRPORT_NAME);
            // setDepartAirport needs a name containing a hyphen, as described there.
            setDepartAirport(departAirportCode, departAirportName);
        }

        llDepartAirport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Departure picker; its result replaces the departure code and labels but leaves
                // the operation unchanged.
                AirportAirlineAutoCompleterFragment frgmtAirportAutoCompleter =
                        AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.AIRPORT,
                                AirportAirlineAutoCompleterFragment.AirportMode.DEPARTURE);
                frgmtAirportAutoCompleter.setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {
                    @Override
                    public void onResultSelected(AutoCompleterEntity result) {
                        AirportAutoCompleterEntity airportResult =
                                (AirportAutoCompleterEntity) result;
                        departAirportCode = airportResult.getAirportCode();
                        setDepartAirport(departAirportCode, airportResult.getAirportName());
                    }
                });
                // Adding to android.R.id.content overlays the picker on the whole activity, and
                // the back-stack entry lets Back close it and return here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, frgmtAirportAutoCompleter,
                                AirportAirlineAutoCompleterFragment.TAG2)
                        .addToBackStack(AirportAirlineAutoCompleterFragment.TAG2).commit();
            }
        });

        llCurrentDepartures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    // Clearing the arrival first removes the shown route, since this query sends
                    // no arrival airport and Search will then need a new arrival pick.
                    resetArriveData();
                    // Example: with DEL as departure, a tap sends a Bundle holding only DEL and
                    // STATUS_BY_TAKE_OFF.
                    operation = TrackFlightOperation.STATUS_BY_TAKE_OFF;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_DEPART_AIRPORT_CODE, departAirportCode);
                    bundle.putSerializable(KEY_OPERATION, operation);
                    // restartLoader builds a new loader from this Bundle through onCreateLoader
                    // and forceLoad starts it at once; the dialog shown next is dismissed in
                    // onLoadFinished.
                    getLoaderManager().restartLoader(ID_LOADER, bundle, loaderCallbacks)
                            .forceLoad();
                    showProgressDialog();
                }
            }
        });

        llCurrentArrivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    // Same flow as current departures, but in landing mode.
                    resetArriveData();
                    operation = TrackFlightOperation.STATUS_BY_LANDING;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_DEPART_AIRPORT_CODE, departAirportCode);
                    bundle.putSerializable(KEY_OPERATION, operation);
                    getLoaderManager().restartLoader(ID_LOADER, bundle, loaderCallbacks)
                            .forceLoad();
                    showProgressDialog();
                }
            }
        });

        cvArriveAirport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode switches as soon as the picker opens, even if no airport is then
                // selected. It becomes airline route mode when an airline has been picked, and
                // route mode otherwise.
                operation = StringUtils.isBlank(airline) ? TrackFlightOperation.STATUS_BY_ROUTE
                        : TrackFlightOperation.STATUS_BY_AIRLINE_ROUTE;
                AirportAirlineAutoCompleterFragment frgmtAutoCompleter
                        = AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.AIRPORT,
                        AirportAirlineAutoCompleterFragment.AirportMode.ARRIVAL);
                frgmtAutoCompleter
                        .setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {
                            @Override
                            public void onResultSelected(AutoCompleterEntity result) {
                                AirportAutoCompleterEntity airportResult =
                                        (AirportAutoCompleterEntity) result;
                                // This is the only place arriveAirportCode gets a non-empty value,
                                // which Search requires.
                                arriveAirportCode = airportResult.getAirportCode();
                                setArriveAirport(airportResult.getAirportCode(),
                                        airportResult.getAirportName());
                            }
                        });
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, frgmtAutoCompleter,
                                AirportAirlineAutoCompleterFragment.TAG2)
                        .addToBackStack(AirportAirlineAutoCompleterFragment.TAG2).commit();
            }
        });

        cvAirline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Airline mode takes no airport direction, so null is passed.
                AirportAirlineAutoCompleterFragment frgmtAutoCompleter
                        = AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.AIRLINE,
                        null);
                frgmtAutoCompleter
                        .setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {
                            @Override
                            public void onResultSelected(AutoCompleterEntity result) {
                                AirlineAutoCompleterEntity airlineResult =
                                        (AirlineAutoCompleterEntity) result;
                                tvAirline.setText(airlineResult.getAirlineName());
                                // The code, not the displayed name, is what Search sends as the
                                // airline filter.
                                airline = airlineResult.getAirlineCode();
                                // Airline route mode is kept when the arrival picker is opened
                                // again.
                                operation = TrackFlightOperation.STATUS_BY_AIRLINE_ROUTE;
                            }
                        });
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, frgmtAutoCompleter,
                                AirportAirlineAutoCompleterFragment.TAG2)
                        .addToBackStack(AirportAirlineAutoCompleterFragment.TAG2).commit();
            }
        });

        // A calendar is added to the child fragment manager unless one is already there; its
        // selected date is read only when Search is tapped.
        HorizontalCalendarFragment existingCalendar = (HorizontalCalendarFragment) getChildFragmentManager()
                .findFragmentByTag(HorizontalCalendarFragment.TAG2);
        // Reusing the calendar found by tag avoids adding a second one with the same tag into the
        // same container.
        final HorizontalCalendarFragment horizontalCalendarFragment = existingCalendar != null
                ? existingCalendar : HorizontalCalendarFragment.newInstance();
        if (existingCalendar == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_horizontal_calendar_fragment_container,
                    horizontalCalendarFragment, HorizontalCalendarFragment.TAG2).commit();
        }

        View btnSearch = view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs a route: both airports must be filled and the mode must not be by flight number
                if (operation.equals(TrackFlightOperation.STATUS_BY_FLIGHT_NO) ||
                        (!operation.equals(TrackFlightOperation.STATUS_BY_FLIGHT_NO) &&
                                (StringUtils.isBlank(arriveAirportCode)
                                        || StringUtils.isBlank(departAirportCode)))) {
                    // Example: with a departure chosen but no arrival picked yet, the blank
                    // arrival lands here; flight-number mode is always refused here as well.
                    SuperToast.create(getActivity(), "Please fill all the fields", 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } else if (departAirportCode.equals(arriveAirportCode)) {
                    // Reached only after both codes pass the blank checks; DEL to DEL, for
                    // example, is refused before any network check.
                    SuperToast.create(getActivity(),
                            "Departure and arrival airports cannot be same", 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } else if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    // The date is taken from the calendar only now, so any date picked before
                    // tapping Search is the one used.
                    Date journeyDate = horizontalCalendarFragment.getSelectedDate();

                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_DEPART_AIRPORT_CODE, departAirportCode);
                    bundle.putString(KEY_ARRIVE_AIRPORT_CODE, arriveAirportCode);
                    // With no airline chosen this stores the key with a null value, which
                    // onCreateLoader reads back as null.
                    bundle.putString(KEY_AIRLINE_FILTER, airline);
                    bundle.putSerializable(KEY_JOURNEY_DATE, journeyDate);
                    bundle.putSerializable(KEY_OPERATION, operation);

                    getLoaderManager().restartLoader(ID_LOADER, bundle,
                            loaderCallbacks).forceLoad();
                    showProgressDialog();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from staying on screen after this view is gone, for
        // example while a load is still running.
        hideProgressDialog();
        super.onDestroyView();
    }

    /**
     * Binds every view field; it must run before any setter or listener in onCreateView touches
     * them, which is why it is called first there.
     */
    private void findAllViewsById(View view) {
        llDepartAirport = (LinearLayout) view.findViewById(R.id.ll_depart_airport);
        llCurrentDepartures = (LinearLayout) view.findViewById(R.id.ll_current_departures);
        llCurrentArrivals = (LinearLayout) view.findViewById(R.id.ll_current_arrivals);
        cvArriveAirport = (CardView) view.findViewById(R.id.cv_arrive);
        cvAirline = (CardView) view.findViewById(R.id.cv_airline);
        tvDepartAirportCode = (TextView) view.findViewById(R.id.tv_depart_airport_code);
        tvDepartAirport = (TextView) view.findViewById(R.id.tv_depart_airport);
        tvArlineCodeLine2 = (TextView) view.findViewById(R.id.tv_arline_code_line_2);
        tvArlineCodeLine3 = (TextView) view.findViewById(R.id.tv_arline_code_line_3);
        tvArriveAirportCode = (TextView) view.findViewById(R.id.tv_arrive_airport_code);
        tvArriveAirport = (TextView) view.findViewById(R.id.tv_arrive_airport);
        tvAirline = (TextView) view.findViewById(R.id.tv_airline);
    }

    private void setDepartAirport(String departAirportCode, String departAirportName) {
        tvDepartAirportCode.setText(departAirportCode);
        tvDepartAirportCode.setVisibility(View.VISIBLE);
        // The name must contain a hyphen: only the text before the first one is shown, so "Central
        // - Springfield" becomes "Central " with its trailing space.
        tvDepartAirport.setText(departAirportName.substring(0, departAirportName.indexOf("-")));
        // The departure code is also written into both airline-code line views.
        tvArlineCodeLine2.setText(departAirportCode);
        tvArlineCodeLine3.setText(departAirportCode);
    }

    private void setArriveAirport(String airportCode, String airportName) {
        tvArriveAirportCode.setText(airportCode);
        tvArriveAirportCode.setVisibility(View.VISIBLE);
        // Same hyphen rule as setDepartAirport.
        tvArriveAirport.setText(airportName.substring(0, airportName.indexOf("-")));
    }

    private void resetArriveData() {
        // An empty code keeps Search refusing until an arrival is picked again.
        arriveAirportCode = "";
        tvArriveAirportCode.setVisibility(View.GONE);
        tvArriveAirport.setText("");
    }

    private void showProgressDialog() {
        // Built on first use and reused until hideProgressDialog drops it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
        }
        // The isShowing check keeps repeated taps from calling show on a dialog that is already
        // visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Public so the host can dismiss it too; a dialog that is not showing is kept and reused by
     * the next show.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The listener is held only in this field, not in the arguments, so a fragment recreated by
     * the system has none until the host sets it again; onLoadFinished checks for null.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {

        /**
         * Called only with a non-empty list, together with the operation field's value when
         * loading finished.
         */
        void onFlightsLoaded(List<FlightDetail> flightDetails, TrackFlightOperation operation);
    }
}
