/*
 * Metro search form: the user picks a city from a spinner, and that choice loads the city's
 * stations through a LocalStationLoader. Once stations arrive, the origin and destination fields
 * and the search button appear. Tapping a station field opens a LocalTrainAutoCompleteFragment
 * over the activity content. The picker reports back through onStationPicked, which sets the
 * origin or destination together with its label. Show trains validates the pair and runs a
 * MetroRouteLoader, and a non-empty result starts MetroTrainRouteListActivity; the city and
 * stations are saved to activity preferences on pause and read back when the view is created.
 */
package com.jalrono.train.ixitrain.local.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.MetroTrainRouteListActivity;
import com.jalrono.train.ixitrain.local.loader.LocalStationLoader;
import com.jalrono.train.ixitrain.local.loader.MetroRouteLoader;
import com.jalrono.train.ixitrain.local.model.LocalStation;
import com.jalrono.train.ixitrain.local.model.MetroRouteModel;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MetroSearchFormFragment extends BaseFragment implements LocalTrainAutoCompleteFragment.OnStationPickedListener {
    
    private static final String TAG = MetroSearchFormFragment.class.getSimpleName();
    
    public static final String CANONICAL_NAME = MetroSearchFormFragment.class.getCanonicalName();
    
    private ProgressDialog progressDialog;
    
    private Spinner citySpinner;
    private LinearLayout fromToContainer;
    private LinearLayout showTrainContainer;
    private Button showTrainsButton;
    
    private List<LocalStation> stations;
    
    private LinearLayout progressLayout;
    
    private TextView fromStation, toStation;
    /**
     * Selected stations. onStationPicked, swapStations and restoreSelections each keep these in
     * step with the text of fromStation or toStation, and showTrains requires both to be non-null
     * before it searches.
     */
    private LocalStation origin, destination;
    private Calendar calendar;
    
    /**
     * stationsLoaded turns true after the first non-empty station load and decides whether a later
     * load clears the current selections.
     */
    private boolean firstRun = true, stationsLoaded = false;
    
    public static MetroSearchFormFragment newInstance() {
        MetroSearchFormFragment f = new MetroSearchFormFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_metro_search_form, parent, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up first because restoreSelections writes into the spinner and both
        // text fields.
        initViews(view);
        restoreSelections();
        
        // Get all the stations from server only on selecting the city
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                
                Bundle args = new Bundle();
                // The selected city name is the only loader argument; onCreateLoader passes it to
                // LocalStationLoader in METRO_STATIONS mode.
                args.putString("METRO_KEY_CITY_REQUEST", (String) citySpinner.getSelectedItem());
                // The station fields and search button stay hidden until the new city's stations
                // arrive; without a network connection no load starts, so they stay hidden.
                hideFromToContainers();
                // Loader id 1 is reserved for station loading. restartLoader drops any earlier
                // loader with that id, so a fast change of city delivers only the latest city's
                // list, and forceLoad starts the background fetch.
                if (AppUtils.isNetworkConnected(getActivity(), true))
                    getLoaderManager().restartLoader(1, args, stationsLoaderCallbacks).forceLoad();
                
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        fromStation.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openLocationPicker(LocalTrainAutoCompleteFragment.Mode.PICK_UP_LOCATION);
            }
        });
        
        toStation.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openLocationPicker(LocalTrainAutoCompleteFragment.Mode.DROP_LOCATION);
            }
        });
        
    }
    
    private void hideFromToContainers() {
        fromToContainer.setVisibility(View.GONE);
        showTrainContainer.setVisibility(View.GONE);
    }
    
    private void initViews(View view) {
        progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        citySpinner = (Spinner) view.findViewById(R.id.city_spinner);
        // Spinner entries come from the metro_city_spinner string array, which restoreSelections
        // also searches to reselect the saved city.
        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(getActivity(),
                Arrays.asList(getResources().getStringArray(R.array.metro_city_spinner)));
        citySpinner.setAdapter(spinnerAdapter);
        
        fromStation = (TextView) view.findViewById(R.id.from_station);
        fromStation.setTypeface(FontUtils.getDefaultTypeface());
        
        toStation = (TextView) view.findViewById(R.id.to_station);
        toStation.setTypeface(FontUtils.getDefaultTypeface());
        
        fromToContainer = (LinearLayout) view.findViewById(R.id.fromToContainer);
        
        calendar = Calendar.getInstance();
        
        ImageView swapButton = (ImageView) view.findViewById(R.id.iv_swap);
        swapButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                swapStations();
            }
        });
        
        showTrainContainer = (LinearLayout) view.findViewById(R.id.showTrainContainer);
        showTrainsButton = (Button) view.findViewById(R.id.show_trains);
        showTrainsButton.setTypeface(FontUtils.getDefaultTypeface());
        showTrainsButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                showTrains();
            }
        });
    }
    
    /**
     * Checks run in order: both stations chosen, both labels non-empty, then different station
     * codes. Only when all pass and the network is up does loader id 2 fetch routes for the two
     * codes; each failed check shows a 2750 ms toast and stops there.
     */
    public void showTrains() {
        
        if (origin == null || destination == null) {
            
            SuperToast.create(getActivity(), getString(R.string.src_or_dst), 2750,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            
        }
        
        else if (StringUtils.isEmpty(fromStation.getText().toString())
                || StringUtils.isEmpty(toStation.getText().toString())) {
            SuperToast.create(getActivity(), getString(R.string.src_or_dst), 2750,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            
        }
        
        else if (origin.getCode().equals(destination.getCode())) {
            // Stations are compared by code, not name, so two entries sharing a code count as the
            // same station.
            SuperToast.create(getActivity(), getResources().getString(R.string.src_dst_same),
                    2750, com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
        
        else {
            
            if (AppUtils.isNetworkConnected(getActivity(), true)) {
                Bundle args = new Bundle();
                
                args.putString("METRO_KEY_ORIGIN_CODE", origin.getCode());
                args.putString("METRO_KEY_DESTINATION_CODE", destination.getCode());
                
                // Only the station codes travel to the loader; the names shown on the route list
                // screen are read from origin and destination when the result arrives.
                getLoaderManager().restartLoader(2, args, routesLoaderCallbacks).forceLoad();
            }
        }
    }
    
    /**
     * Swaps both the labels and the station objects so the visible text still matches the codes
     * that showTrains sends.
     */
    private void swapStations() {
        
        String temp = fromStation.getText().toString();
        fromStation.setText(toStation.getText().toString());
        toStation.setText(temp);
        LocalStation station = origin;
        origin = destination;
        destination = station;
        
    }
    
    /**
     * Only one picker may exist at a time: if a fragment with the picker's tag is already present,
     * the tap does nothing, so a double tap does not stack two overlays. The picker gets the
     * current city and the stations field, which is still null before the first station load
     * finishes. Adding it to the back stack lets Back remove it.
     */
    private void openLocationPicker(LocalTrainAutoCompleteFragment.Mode mode) {
        
        LocalTrainAutoCompleteFragment prev = (LocalTrainAutoCompleteFragment) getFragmentManager().findFragmentByTag(LocalTrainAutoCompleteFragment.CANONICAL_NAME);
        if (prev == null) {
            
            LocalTrainAutoCompleteFragment autoCompleteFragment = LocalTrainAutoCompleteFragment.newInstance(mode,
                    LocalTrainAutoCompleteFragment.TypeMode.METRO, (String) citySpinner.getSelectedItem(), stations);
            autoCompleteFragment.setStationPickListener(this);
            
            getFragmentManager().beginTransaction().add(android.R.id.content, autoCompleteFragment,
                    LocalTrainAutoCompleteFragment.CANONICAL_NAME)
                    .addToBackStack(LocalTrainAutoCompleteFragment.CANONICAL_NAME).commit();
            
        }
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the choices available for the next time the view is created.
        saveSelections();
    }
    
    private void saveSelections() {
        
        // These are the activity's own preferences, so the keys below live alongside anything else
        // that activity stores there.
        SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString("METRO_CITY_TEXT_KEY", citySpinner.getSelectedItem().toString());
        
        // A station without a code is not written, which leaves any values from an earlier save in
        // place.
        if (origin != null && StringUtils.isNotEmpty(origin.getCode())) {
            editor.putString("METRO_ORIGIN_TEXT_KEY", origin.getName());
            editor.putString("METRO_KEY_ORIGIN_CODE", origin.getCode());
        }
        
        if (destination != null && StringUtils.isNotEmpty(destination.getCode())) {
            editor.putString("METRO_DEST_TEXT_KEY", destination.getName());
            editor.putString("METRO_KEY_DESTINATION_CODE", destination.getCode());
        }
        // commit writes synchronously on the calling thread, here the main thread.
        editor.commit();
    }
    
    private void restoreSelections() {
        
        SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);
        
        String cityText = prefs.getString("METRO_CITY_TEXT_KEY", "");
        // With no saved city the index is 4. Otherwise the saved name is looked up by binary
        // search in the spinner array, and a negative result also falls back to 4; for example, a
        // saved name absent from the array yields a negative index, so position 4 is selected.
        int citySelectIndex = StringUtils.isNotEmpty(cityText) ? Arrays.binarySearch(
                getResources().getStringArray(R.array.metro_city_spinner), cityText) : 4;
        citySelectIndex = citySelectIndex >= 0 ? citySelectIndex : 4;
        citySpinner.setSelection(citySelectIndex);
        
        fromStation.setText(prefs.getString("METRO_ORIGIN_TEXT_KEY", ""));
        toStation.setText(prefs.getString("METRO_DEST_TEXT_KEY", ""));
        
        // Origin is rebuilt from the stored name and code only when a name was stored, and the
        // object carries just those two fields.
        if (StringUtils.isNotEmpty(prefs.getString("METRO_ORIGIN_TEXT_KEY", ""))) {
            origin = new LocalStation();
            origin.setCode(prefs.getString("METRO_KEY_ORIGIN_CODE", ""));
            origin.setName(prefs.getString("METRO_ORIGIN_TEXT_KEY", ""));
            
        }
        
        // Destination is decided from the label just set from preferences, trimmed, so a stored
        // name made only of spaces leaves destination null.
        if (StringUtils.isNotEmpty(toStation.getText().toString().trim())) {
            destination = new LocalStation();
            destination.setCode(prefs.getString("METRO_KEY_DESTINATION_CODE", ""));
            destination.setName(prefs.getString("METRO_DEST_TEXT_KEY", ""));
        }
    }
    
    /**
     * Falls back to the label text when no station object is set; the same holds for the
     * destination below.
     */
    private String getOriginName() {
        return origin != null ? origin.getName() : fromStation.getText().toString().trim();
    }
    
    private String getDestinationName() {
        return destination != null ? destination.getName() : toStation.getText().toString().trim();
    }
    
    // Loader callbacks for views stations
    private LoaderManager.LoaderCallbacks<List<LocalStation>> stationsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<LocalStation>>() {
        
        @Override
        public Loader<List<LocalStation>> onCreateLoader(int id, Bundle args) {
            
            // A cancellable progress dialog appears as the loader is created and is dismissed in
            // onLoadFinished.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.loading_stations));
            progressDialog.setCancelable(true);
            return new LocalStationLoader(getActivity(), args
                    .getString("METRO_KEY_CITY_REQUEST"), LocalStationLoader.Mode.METRO_STATIONS);
        }
        
        @Override
        public void onLoadFinished(Loader<List<LocalStation>> loader,
                List<LocalStation> stationList) {
            
            // The list is stored even when null or empty, and openLocationPicker hands on whatever
            // is here.
            stations = stationList;
            
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            
            // A non-empty list reveals the station fields and button. The first successful load
            // keeps any restored selection, while every later one clears origin, destination and
            // both labels, since they were chosen for the previous city.
            if (stations != null && stations.size() != 0) {
                fromToContainer.setVisibility(View.VISIBLE);
                showTrainContainer.setVisibility(View.VISIBLE);
                
                if (stationsLoaded) {
                    origin = null;
                    destination = null;
                    fromStation.setText("");
                    toStation.setText("");
                }
                stationsLoaded = true;
            }
            
            else {
                // A null or empty list shows a retry toast and leaves the station fields hidden.
                SuperToast.create(getActivity(), getResources().getString(R.string.please_try_again),
                        2750, SuperToast.Animations.FLYIN).show();
            }
        }
        
        @Override
        public void onLoaderReset(Loader<List<LocalStation>> loader) {
            
        }
    };
    
    // Loader callback used for routes
    private LoaderManager.LoaderCallbacks<ArrayList<MetroRouteModel>> routesLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<MetroRouteModel>>() {
        
        @Override
        public Loader<ArrayList<MetroRouteModel>> onCreateLoader(int id, Bundle args) {
            // progressLayout stays visible inline while routes load and is hidden as soon as any
            // result arrives.
            progressLayout.setVisibility(View.VISIBLE);
            return new MetroRouteLoader(getActivity(), args
                    .getString("METRO_KEY_ORIGIN_CODE"), args
                    .getString("METRO_KEY_DESTINATION_CODE"));
        }
        
        @Override
        public void onLoadFinished(Loader<ArrayList<MetroRouteModel>> loader,
                ArrayList<MetroRouteModel> routeList) {
            progressLayout.setVisibility(View.GONE);
            // A null or empty route list shows a no-route toast instead of opening the list
            // screen.
            if (getActivity() != null && routeList == null || routeList.size() == 0) {
                SuperToast.create(getActivity(), getResources().getString(R.string.no_route_found),
                        2750, SuperToast.Animations.FLYIN).show();
                
            }
            
            else {
                // The route list goes in as an extra, along with display names from getOriginName
                // and getDestinationName.
                Intent intent = new Intent(getActivity(), MetroTrainRouteListActivity.class);
                intent.putExtra("KEY_METRO_ROUTES", routeList);
                intent.putExtra("KEY_ORIGIN", getOriginName());
                intent.putExtra("KEY_DESTINATION", getDestinationName());
                startActivity(intent);
            }
            
        }
        
        @Override
        public void onLoaderReset(Loader<ArrayList<MetroRouteModel>> loader) {
            
        }
        
    };
    
    @Override
    public void onStationPicked(LocalStation station, LocalTrainAutoCompleteFragment.Mode mode) {
        // Any mode other than PICK_UP_LOCATION sets the destination.
        if (mode.equals(LocalTrainAutoCompleteFragment.Mode.PICK_UP_LOCATION)) {
            fromStation.setText(station.getName());
            origin = station;
        }
        
        else {
            toStation.setText(station.getName());
            destination = station;
        }
    }
}
