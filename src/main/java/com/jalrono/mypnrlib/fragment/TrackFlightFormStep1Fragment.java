/*
 * Starts the flight tracking flow by letting the user pick an airport or airline, either from a
 * fixed list of popular entries or from a search screen. Both routes end in
 * selectAirportOrAirline, which pushes an airline or airport tracking fragment and relays its
 * loaded flights to the Callbacks passed in through setCallbacks.
 */
package com.jalrono.mypnrlib.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.entity.TrackFlightOperation;
import com.jalrono.mypnrlib.model.flight.AirportAirlineAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AutoCompleterEntity;

import java.util.List;

public class TrackFlightFormStep1Fragment extends Fragment {

    public static final String TAG2 = TrackFlightFormStep1Fragment.class.getCanonicalName();

    private LinearLayout llAirlinesAirportsContainer;
    private EditText etAirportOrAirline;
    /**
     * Set only through setCallbacks; while it is null, flights loaded by the pushed fragments are
     * dropped.
     */
    private Callbacks callbacks;

    public static TrackFlightFormStep1Fragment newInstance() {
        return new TrackFlightFormStep1Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // populatePopularEntities adds rows to the container, so findAllViewsById must run before
        // it.
        View view = inflater.inflate(R.layout.pnr_fragment_track_flight_form_step1, null);
        findAllViewsById(view);
        populatePopularEntities();

        etAirportOrAirline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the search field opens the autocompleter in BOTH mode. Its result is
                // cast to AirportAirlineAutoCompleterEntity, so any other entity type would throw
                // ClassCastException.
                AirportAirlineAutoCompleterFragment fragment = AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.BOTH, null);
                fragment.setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {
                    @Override
                    public void onResultSelected(AutoCompleterEntity autoCompleterEntity) {
                        AirportAirlineAutoCompleterEntity entity = (AirportAirlineAutoCompleterEntity) autoCompleterEntity;
                        selectAirportOrAirline(entity);
                    }
                });
                // The autocompleter is added over the whole activity content and put on the back
                // stack, so pressing back removes it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment, AirportAirlineAutoCompleterFragment.TAG2)
                        .addToBackStack(AirportAirlineAutoCompleterFragment.TAG2)
                        .commit();
            }
        });
        return view;
    }

    /**
     * The entity type string is compared with the AIRLINE enum name, and any other value, null
     * included, goes to the airport branch. Each branch adds its fragment to fl_content on the
     * back stack and forwards onFlightsLoaded to this fragment's own callbacks.
     */
    private void selectAirportOrAirline(AirportAirlineAutoCompleterEntity entity) {
        if (AirportAirlineAutoCompleterEntity.EntityType.AIRLINE.name().equals(entity.getType())) {
            TrackFlightUsingAirlineFragment fragment = TrackFlightUsingAirlineFragment.newInstance(entity.getCode(), entity.getName());
            fragment.setCallbacks(new TrackFlightUsingAirlineFragment.Callbacks() {
                @Override
                public void onFlightsLoaded(List<FlightDetail> flights, TrackFlightOperation operation) {
                    if (callbacks != null) {
                        callbacks.onFlightsLoaded(flights, operation);
                    }
                }
            });
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, fragment, TrackFlightUsingAirlineFragment.TAG2)
                    .addToBackStack(TrackFlightUsingAirlineFragment.TAG2)
                    .commit();
        } else {
            TrackFlightUsingAirportFragment fragment = TrackFlightUsingAirportFragment.newInstance(entity.getCode(), entity.getName());
            fragment.setCallbacks(new TrackFlightUsingAirportFragment.Callbacks() {
                @Override
                public void onFlightsLoaded(List<FlightDetail> flights, TrackFlightOperation operation) {
                    if (callbacks != null) {
                        callbacks.onFlightsLoaded(flights, operation);
                    }
                }
            });
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, fragment, TrackFlightUsingAirportFragment.TAG2)
                    .addToBackStack(TrackFlightUsingAirportFragment.TAG2)
                    .commit();
        }
    }

    /**
     * Builds one row per popular entry showing its code and name, and a tap on a row selects that
     * entry just like a search result.
     */
    private void populatePopularEntities() {
        int i = 0;
        for (final AirportAirlineAutoCompleterEntity entity : AirportAirlineAutoCompleterEntity.POPULAR_ENTRIES) {
            // i is counted up before the check below, so it holds the 1-based row number. With
            // three entries, the third row, where i equals 3, hides its divider.
            i++;
            // Rows are inflated with no parent and then added to the container in list order.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.pnr_row_auto_completer, null);
            TextView tvCode = (TextView)row.findViewById(R.id.tv_auto_complete_code);
            TextView tvName = (TextView)row.findViewById(R.id.tv_auto_complete_name);
            View vDivider = row.findViewById(R.id.v_auto_complete_divider);
            tvCode.setText(entity.getCode());
            tvName.setText(entity.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackFlightFormStep1Fragment.this.selectAirportOrAirline(entity);
                }
            });
            if (AirportAirlineAutoCompleterEntity.POPULAR_ENTRIES.size() == i) {
                vDivider.setVisibility(View.GONE);
            }
            llAirlinesAirportsContainer.addView(row);
        }
    }

    public void findAllViewsById(View view) {
        etAirportOrAirline = (EditText) view.findViewById(R.id.et_airportOrAirline);
        llAirlinesAirportsContainer = (LinearLayout) view.findViewById(R.id.ll_airlines_airports_container);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Implemented by the host to receive the flights found and the tracking operation that
     * produced them.
     */
    public interface Callbacks {
        public void onFlightsLoaded(List<FlightDetail> flights, TrackFlightOperation operation);
    }
}
