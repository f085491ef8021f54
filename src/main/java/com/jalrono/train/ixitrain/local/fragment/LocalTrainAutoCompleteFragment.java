/*
 * Shows a searchable station list and reports the station the user taps. newInstance packs the
 * stations, the pick mode, the type mode and a title into the arguments, and onCreate reads them
 * back. onCreateView shows a copy of the stations and refilters it on every edit of the search
 * box. A tap hands the matching station and the stored mode to the listener, hides the keyboard
 * and ends the action mode. The listener is not part of the arguments; it must be set with
 * setStationPickListener before the user taps, or taps do nothing.
 */
package com.jalrono.train.ixitrain.local.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrono.lib.components.fragments.BaseActionModeFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.adapter.LocalStationAdapter;
import com.jalrono.train.ixitrain.local.model.LocalStation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalTrainAutoCompleteFragment extends BaseActionModeFragment {
    public static final String TAG = LocalTrainAutoCompleteFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = LocalTrainAutoCompleteFragment.class.getCanonicalName();

    /**
     * Receives the picked station along with the mode the picker was opened in, so one listener
     * can serve both the pick-up and the drop field.
     */
    public interface OnStationPickedListener {
        void onStationPicked(LocalStation station, Mode mode);
    }

    public enum Mode {
        PICK_UP_LOCATION, DROP_LOCATION
    }

    public enum TypeMode {
        LOCAL, METRO
    }

    private static final String KEY_STATION_LIST = "KEY_STATION_LIST";
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_TYPE_MODE = "KEY_TYPE_MODE";
    private static final String KEY_TITLE = "KEY_TITLE";

    private ListView stationList;
    private EditText searchEditText;

    private Mode selectedMode;
    private TypeMode typeMode;
    private List<LocalStation> stations;
    private List<LocalStation> filteredStations;

    private LocalStationAdapter stationAdapter;

    private OnStationPickedListener stationPickListener;

    /**
     * The list is cast to ArrayList so it can go into putSerializable, so callers must pass an
     * ArrayList or null, or the cast throws ClassCastException. The title is built from the city,
     * e.g. "Pune" gives "Pune - Stations", and is stored under both title keys.
     */
    public static LocalTrainAutoCompleteFragment newInstance(Mode startMode, TypeMode typeMode, String city, List<LocalStation> stations) {
        LocalTrainAutoCompleteFragment fragment = new LocalTrainAutoCompleteFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_STATION_LIST, (ArrayList<LocalStation>) stations);
        args.putSerializable(KEY_MODE, startMode);
        args.putSerializable(KEY_TYPE_MODE, typeMode);
        args.putString(KEY_TITLE, city + " - Stations");
        args.putString("KEY_ACTION_MODE_TITLE", city + " - Stations");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance always sets arguments; without them the three fields stay null.
        if (getArguments() != null) {
            selectedMode = (Mode) getArguments().getSerializable(KEY_MODE);
            typeMode = (TypeMode) getArguments().getSerializable(KEY_TYPE_MODE);
            stations = (ArrayList<LocalStation>) getArguments().getSerializable(KEY_STATION_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_local_train_autocompleter, container, false);

        searchEditText = (EditText) root.findViewById(R.id.et_search_station);
        // The list from the arguments is copied so filtering never changes it. The copy
        // constructor throws NullPointerException on null, so a station list must have been
        // passed.
        filteredStations = new ArrayList<>(stations);
        stationAdapter = new LocalStationAdapter(getActivity(), filteredStations, typeMode);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no stations there is nothing to filter, and the shown list is left as it
                // is.
                if (stations == null || stations.size() == 0) {
                    return;
                }
                // The field is reassigned as well as the adapter refilled so that the position
                // given to the click handler picks the same station that row shows.
                filteredStations = filterStations(stations);
                stationAdapter.clear();
                stationAdapter.addAll(filteredStations);
            }
        });

        stationList = (ListView) root.findViewById(R.id.lv_station_list);
        stationList.setAdapter(stationAdapter);

        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap is ignored and the picker stays open.
                if (stationPickListener != null) {
                    stationPickListener.onStationPicked(filteredStations.get(position), selectedMode);
                    AppUtils.hideSoftKeyboard(getActivity());
                    // Ending the action mode also runs onDestroyActionMode below, which hides the
                    // keyboard again.
                    getActionMode().finish();
                }
            }
        });

        return root;
    }

    /**
     * Reads the trimmed search text itself instead of taking it as a parameter. An empty query
     * returns a copy of every station. Otherwise a station is kept when its name or code contains
     * the query, ignoring case, e.g. query "and" keeps "Andheri" because "ANDHERI" contains "AND".
     */
    private List<LocalStation> filterStations(List<LocalStation> stations) {
        List<LocalStation> filteredStations = new ArrayList<>();
        String cityQuery = searchEditText.getText().toString().trim();
        if (cityQuery == null || cityQuery.trim().length() <= 0) {
            filteredStations = new ArrayList<>(stations);
        } else {
            for (LocalStation station : stations) {
                // The else-if adds a station matching on both name and code only once.
                // Upper-casing with Locale.ENGLISH keeps the match the same whatever the device
                // locale is.
                if (station.getName() != null && station.getName().toUpperCase(Locale.ENGLISH).contains(cityQuery.toUpperCase(Locale.ENGLISH))) {
                    filteredStations.add(station);
                } else if (station.getCode() != null && station.getCode().toUpperCase(Locale.ENGLISH).contains(cityQuery.toUpperCase(Locale.ENGLISH))) {
                    filteredStations.add(station);
                }
            }
        }

        return filteredStations;
    }

    /**
     * Runs however the action mode ends, e.g. via back, so the keyboard is hidden even when
     * nothing was picked.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        AppUtils.hideSoftKeyboard(getActivity());
    }

    public void setStationPickListener(OnStationPickedListener stationPickListener) {
        this.stationPickListener = stationPickListener;
    }
}
