/*
 * Lets the user pick an airline, type a flight number and choose a date, then fetches matching
 * flight details through a loader. The airline comes from the fragment arguments or from an
 * autocompleter fragment laid over the activity, and setAirlineInfo keeps its code in the airline
 * field. The date comes from a child horizontal calendar. The search button checks the inputs and
 * the network, packs them into a Bundle, restarts the loader and shows a progress dialog. The
 * loader callback closes that dialog and passes non-empty results to the registered Callbacks, or
 * shows a toast.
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
import android.widget.EditText;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.entity.TrackFlightOperation;
import com.jalrono.mypnrlib.loader.TrackFlightDataLoader;
import com.jalrono.mypnrlib.model.flight.AirlineAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AutoCompleterEntity;
import com.jalrono.lib.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class TrackFlightUsingAirlineFragment extends Fragment {

    public static final String TAG = TrackFlightUsingAirlineFragment.class.getSimpleName();
    public static final String TAG2 = TrackFlightUsingAirlineFragment.class.getCanonicalName();

    /**
     * Bundle keys used both for the newInstance arguments and for the loader's args;
     * KEY_AIRLINE_CODE serves in both places.
     */
    private static final String KEY_JOURNEY_DATE = "KEY_JOURNEY_DATE";
    private static final String KEY_AIRLINE_CODE = "KEY_AIRLINE_CODE";
    private static final String KEY_AIRLINE_NAME = "KEY_AIRLINE_NAME";
    private static final String KEY_FLIGHT_NUMBER = "KEY_FLIGHT_NUMBER";
    private static final String KEY_OPERATION = "KEY_OPERATION";

    /**
     * One fixed loader id, so each restartLoader call replaces the previous search instead of
     * running beside it.
     */
    private static final int ID_LOADER = 1;

    private CardView cvAirline;

    private EditText etFlightNumber;

    private TextView tvAirlineCode;
    private TextView tvAirline;

    /**
     * Airline code of the current selection; it stays null until setAirlineInfo runs, and it is
     * what the search sends as the airline code.
     */
    private String airline;

    private Callbacks callbacks;
    /**
     * Decides which fields validation requires, and is also the value onLoadFinished reports, read
     * from this field rather than from the loader's args.
     */
    private TrackFlightOperation operation;

    /**
     * Kept so onLoadFinished can dismiss it; it is null whenever no search is pending.
     */
    private ProgressDialog progressDialog;

    /**
     * Stores the airline code and name as arguments, and onCreateView applies them with
     * setAirlineInfo.
     */
    public static TrackFlightUsingAirlineFragment newInstance(String airlineCode, String airlineName) {
        TrackFlightUsingAirlineFragment fragment = new TrackFlightUsingAirlineFragment();
        Bundle args = new Bundle();
        args.putString(KEY_AIRLINE_CODE, airlineCode);
        args.putString(KEY_AIRLINE_NAME, airlineName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_fragment_track_flight_using_airline, null);
        // Must run before setAirlineInfo below, which writes into the text views found here.
        findAllViewsById(view);

        Bundle args = getArguments();
        if (args != null) {
            String airlineCode = args.getString(KEY_AIRLINE_CODE);
            String airlineName = args.getString(KEY_AIRLINE_NAME);
            setAirlineInfo(airlineCode, airlineName);
        }

        operation = TrackFlightOperation.STATUS_BY_FLIGHT_NO;

        cvAirline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AirportAirlineAutoCompleterFragment autoCompleterFragment = AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.AIRLINE, null);
                autoCompleterFragment.setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {
                    @Override
                    public void onResultSelected(AutoCompleterEntity airportAirlineAutoCompleterDTO) {
                        // The cast relies on AIRLINE mode returning airline entities.
                        AirlineAutoCompleterEntity entity = (AirlineAutoCompleterEntity) airportAirlineAutoCompleterDTO;
                        setAirlineInfo(entity.getAirlineCode(), entity.getAirlineName());

                        operation = TrackFlightOperation.STATUS_BY_FLIGHT_NO;
                    }
                });

                // Added over android.R.id.content and pushed on the back stack, so it covers the
                // whole screen and Back removes it.
                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, autoCompleterFragment, AirportAirlineAutoCompleterFragment.TAG2).addToBackStack(AirportAirlineAutoCompleterFragment.TAG2).commit();
            }
        });

        final HorizontalCalendarFragment horizontalCalendarFragment = HorizontalCalendarFragment.newInstance();

        // Added through the child fragment manager so the calendar belongs to this fragment; its
        // selected date is read only when Search is pressed.
        getChildFragmentManager().beginTransaction().add(R.id.fl_horizontal_calendar_fragment_container, horizontalCalendarFragment, HorizontalCalendarFragment.TAG2).commit();

        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With STATUS_BY_FLIGHT_NO an empty flight number fails, and with any other
                // operation an empty airline code fails. For example, a blank flight number with
                // an airline chosen still shows the toast.
                if ((operation.equals(TrackFlightOperation.STATUS_BY_FLIGHT_NO) && StringUtils.isEmpty(etFlightNumber.getText().toString())) ||
                        (!operation.equals(TrackFlightOperation.STATUS_BY_FLIGHT_NO) && StringUtils.isEmpty(airline))) {

                    SuperToast superToast = SuperToast.create(getActivity(), "Please fill all the fields", 2000, Style.getStyle(2, SuperToast.Animations.FLYIN));
                    superToast.show();

                } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {

                    Bundle args = new Bundle();
                    args.putString(KEY_FLIGHT_NUMBER, etFlightNumber.getText().toString());
                    args.putString(KEY_AIRLINE_CODE, airline);
                    args.putSerializable(KEY_JOURNEY_DATE, horizontalCalendarFragment.getSelectedDate());
                    args.putSerializable(KEY_OPERATION, operation);

                    // restartLoader throws away any loader under ID_LOADER and builds a new one
                    // from these args; forceLoad then starts the load right away.
                    getLoaderManager().restartLoader(ID_LOADER, args, loaderCallbacks).forceLoad();

                    // Indeterminate and cancelable, so the user can dismiss it while the loader
                    // keeps running.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Searching for flights...", true, true);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Hides the keyboard opened for the flight number field, but only while an activity is
            // still attached.
            AppUtils.hideKeyboardFromWindow(getActivity(), etFlightNumber.getWindowToken());
        }
        super.onDestroy();
    }

    private void findAllViewsById(View view) {
        cvAirline = (CardView) view.findViewById(R.id.cv_airline);

        tvAirlineCode = (TextView) view.findViewById(R.id.tv_airline_code);
        tvAirline = (TextView) view.findViewById(R.id.tv_airline);

        etFlightNumber = (EditText) view.findViewById(R.id.et_flightNumber);
    }

    private LoaderManager.LoaderCallbacks<List<FlightDetail>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<FlightDetail>>() {
        @Override
        public Loader<List<FlightDetail>> onCreateLoader(int id, Bundle args) {
            // Rebuilds the search inputs from the bundle built on Search; the two nulls fill
            // constructor slots that this screen never supplies.
            Date journeyDate = (Date) args.getSerializable(KEY_JOURNEY_DATE);
            String airlineCode = args.getString(KEY_AIRLINE_CODE);
            String flightNumber = args.getString(KEY_FLIGHT_NUMBER);
            TrackFlightOperation operation = (TrackFlightOperation) args.getSerializable(KEY_OPERATION);
            return new TrackFlightDataLoader(getActivity(), operation, null, null, journeyDate, flightNumber, airlineCode);
        }

        @Override
        public void onLoadFinished(Loader<List<FlightDetail>> loader, List<FlightDetail> data) {
            // Cleared after dismissing so that a later callback does not dismiss it a second time.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A null or an empty list both lead to the no-flights toast, and results are dropped
            // when no Callbacks is registered.
            if (data != null && !data.isEmpty()) {
                if (callbacks != null) {
                    callbacks.onFlightsLoaded(data, operation);
                }
            } else {
                SuperToast superToast = SuperToast.create(getActivity(), "No flights found. Please try a different date/flight no.", 3500, Style.getStyle(2, SuperToast.Animations.FLYIN));
                superToast.show();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Updates the stored code and both labels together, and shows the code label once a code is
     * set, including a null code from empty arguments.
     */
    private void setAirlineInfo(String airline, String airlineName) {
        this.airline = airline;
        tvAirline.setText(airlineName);

        tvAirlineCode.setVisibility(View.VISIBLE);
        tvAirlineCode.setText(airline);
    }

    /**
     * The host must call this to receive search results; without it, successful loads have no
     * effect.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onFlightsLoaded(List<FlightDetail> flightDetails, TrackFlightOperation operation);
    }
}
