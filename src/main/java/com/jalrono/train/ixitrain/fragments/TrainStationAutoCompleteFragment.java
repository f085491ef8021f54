/*
 * A full-screen station picker that builds its view from a layout, wires the search field and
 * buttons to listener classes, and fills recent-search and recent-station sections from stored
 * search history. A popular-stations view model feeds stationObserver. Search results feed
 * SearchResultObserver. A chosen station leaves through selectStation, which notifies the listener
 * and target fragment, then pops the back stack. The nearest-station path runs
 * requestLocationPermission, then LocationPermissionListener and LocationResultCallback, then
 * loaderCallbacks and finally NearestStationRunnable, with the user-triggered flag passed along
 * each step.
 */
package com.jalrono.train.ixitrain.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.fragments.viewmodel.PopularStationsViewModel;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.trainbooking.common.TrainClass;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

import modules.crash.reporting.CrashLogger;
import modules.main.common.utils.DateUtils;
import modules.main.common.utils.KeyboardUtils;
import modules.main.common.utils.data.DataWrapper;
import modules.main.storage.prefs.SearchHistoryPreferences;
import modules.main.train.app.adapter.StationAdapter;
import modules.main.train.app.common.permission.PermissionUtils;
import modules.main.train.app.databinding.RowRecentTrainBetweenSearchBinding;
import modules.main.train.app.fragments.BackClickListener;
import modules.main.train.app.fragments.ClearTextClickListener;
import modules.main.train.app.fragments.CurrentLocationClickListener;
import modules.main.train.app.fragments.CurrentStationClickListener;
import modules.main.train.app.fragments.NearestStationRunnable;
import modules.main.train.app.fragments.PopularStationsCallback;
import modules.main.train.app.fragments.RecentSearchClickListener;
import modules.main.train.app.fragments.SearchFocusRunnable;
import modules.main.train.app.fragments.SearchResultObserver;
import modules.main.train.app.fragments.SearchTextWatcher;
import modules.main.train.app.fragments.StationItemClickListener;
import modules.main.train.app.fragments.VoiceSearchClickListener;
import modules.main.train.app.fragments.model.TrainStationRequest;
import modules.main.train.app.loader.NearestStationLoader;
import modules.main.train.app.search.format.StationFormatter;
import modules.main.train.app.search.viewmodel.StationSearchViewModel;
import modules.main.train.app.utils.DeviceUtils;
import modules.vendor.core.tools.internal.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainStationAutoCompleteFragment extends Fragment {

    public final static String TAG = TrainStationAutoCompleteFragment.class.getCanonicalName();

    /**
     * Request code that onActivityResult compares against to pick up voice recognition results.
     */
    private static final int VOICE = 1001;

    public ImageView backButton;

    public ImageView clearTextButton;

    public ImageView voiceButton;

    public EditText searchEditText;

    public ListView stationListView;

    public LinearLayout stationsLayout;

    public LinearLayout currentLocationLayout;

    public LinearLayout offlineStationsLayout;

    public LinearLayout recentSearchesLayout;

    public LinearLayout recentStationsLayout;

    public LinearLayout popularStationsLayout;

    public LinearLayout currentStationLayout;

    public LinearLayout nearestStationsLayout;

    public View searchResultView;

    public View noStationFoundView;

    public StationAdapter stationAdapter;

    public StationSearchViewModel viewModel;

    /**
     * Public and may be null; selectStation only calls it for a non-null station.
     */
    public OnStationSelectedListener stationSelectedListener;

    public StationListener pickerCallback;

    /**
     * Picker with no origin and recent searches off, treated as an origin picker since
     * isDestination is false.
     */
    public static TrainStationAutoCompleteFragment newInstance(String searchHint) {
        return newInstanceWithOrigin(searchHint, false, null);
    }

    public static TrainStationAutoCompleteFragment newInstanceWithOrigin(String searchHint, boolean isDestination, String selectedOriginStation) {
        return newInstanceFull(searchHint, isDestination, selectedOriginStation, false);
    }

    /**
     * onCreateView reads these arguments, so a fragment made with the constructor alone would fail
     * there on getArguments().
     */
    public static TrainStationAutoCompleteFragment newInstanceFull(String searchHint, boolean isDestination, String selectedOriginStation, boolean isRecentSearchEnabled) {
        TrainStationAutoCompleteFragment fragment = new TrainStationAutoCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SEARCH_HINT", searchHint);
        bundle.putBoolean("KEY_RECENT_SEARCH_ENABLED", isRecentSearchEnabled);
        bundle.putBoolean("KEY_DESTINATION", isDestination);
        bundle.putString("KEY_SELECTED_ORIGIN_STATION", selectedOriginStation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs an attached activity for its inflater. Null entries are skipped. Each row keeps its
     * station as the view tag, and the click handler reads it back from there.
     */
    public final void addStationRows(List<Station> stations, LinearLayout layout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (Station station : stations) {
            if (station != null) {
                // Inflated without a parent, so the row root's layout attributes are not applied;
                // the explicit MATCH_PARENT/WRAP_CONTENT params given to addView take their place.
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.station_list_row, null);
                bindStationRow(linearLayout, station);
                linearLayout.setTag(station);
                linearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        selectStation((Station) view.getTag());
                    }
                });
                layout.addView(linearLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }


    /**
     * Raw Observer, so each emission is cast to DataWrapper. Inside this anonymous class, "this"
     * is the observer itself, not the fragment, and that observer is what PopularStationsCallback
     * receives.
     */
    public Observer<DataWrapper<List<Station>>> stationObserver = new Observer() {

        @Override
        public void onChanged(@Nullable Object o) {
            ((DataWrapper)o).onResult(new PopularStationsCallback(this));
        }
    };

    /**
     * Loader callbacks that LocationResultCallback restarts with coordinates; the result reaches
     * the screen through NearestStationRunnable.
     */
    public LoaderManager.LoaderCallbacks<Station> loaderCallbacks = new LoaderManager.LoaderCallbacks<Station>() {

        public boolean triggeredByUser;

        @Override
        public Loader<Station> onCreateLoader(int i, Bundle bundle) {
            // Saved per load so the later runnable can tell an automatic lookup from a user one; a
            // bundle without the key counts as user-triggered.
            triggeredByUser = bundle.getBoolean("KEY_USER_TRIGGERED" , true);

            NearestStationLoader loder = new NearestStationLoader(getActivity(),bundle.getDouble("KEY_LATITUDE"), bundle.getDouble("KEY_LONGITUDE"));

            return loder;
        }

        @Override
        public void onLoadFinished(Loader<Station> loader, Station nearestStation) {
            if (TrainStationAutoCompleteFragment.this.isAdded()) {
                // Posted 100 ms later on a Handler tied to the current thread's looper, and only
                // while the fragment is attached; the runnable is given this callbacks object
                // along with the found station.
                new Handler().postDelayed(new NearestStationRunnable(this,nearestStation), 100L);
            }
        }

        @Override
        public void onLoaderReset(Loader<Station> loader) {
            // Not required
        }

    };

    /**
     * Goes through Dexter even when the permission is already held, because the fetch is started
     * from the listener's grant path. The user-triggered flag decides whether messages and dialogs
     * are shown there.
     */
    public final void requestLocationPermission(final boolean triggeredByUser) {
        final boolean wasNotGranted = !PermissionUtils.hasLocationPermission(getActivity());
        if (wasNotGranted) {
            // "asked" is logged only when a prompt may actually appear, matching the "granted"
            // event the listener logs under the same condition.
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "station_auto_completer_location", "asked", null);
        }
        Dexter.withActivity(getActivity())
                .withPermission("android.permission.ACCESS_FINE_LOCATION")
                .withListener(new LocationPermissionListener(this, wasNotGranted, triggeredByUser))
                .withErrorListener(new PermissionRequestErrorListener() {

                    @Override
                    public void onError(DexterError error) {
                        // Dexter errors are only sent to crash reporting; no location fetch
                        // follows.
                        CrashLogger.logException(new Throwable(error.toString()));
                    }
                })
                .check();
    }

    /**
     * A null station means cancel. The listener hears only about real selections. The target
     * fragment gets RESULT_OK with the station or RESULT_CANCELED with an empty intent. Then the
     * keyboard is hidden and this fragment is popped.
     */
    public final void selectStation(Station selectedStation) {
        if (selectedStation != null && stationSelectedListener != null) {
            stationSelectedListener.onStationSelected(selectedStation, getTargetRequestCode());
        }
        if (getTargetFragment() != null) {
            if (selectedStation != null) {
                Intent returnIntent = new Intent();
                // Station must be Parcelable here, or this cast throws.
                returnIntent.putExtra("KEY_SELECTED_STATION", (Parcelable) selectedStation);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
            } else {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
            }
        }
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity());
            // Pops only while attached and not already being torn down. popBackStackImmediate can
            // still throw IllegalStateException, for example after the activity's state was saved,
            // so that is caught and ignored.
            if (isAdded() && getFragmentManager() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                try {
                    getFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException exception) {
                    // back stack could not be popped, ignore
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == VOICE) && (resultCode == Activity.RESULT_OK)) {
            // With RESULT_OK the intent is assumed non-null.
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null) {
                // Only the first non-blank result is used and the method returns after it. For
                // results ["", "new delhi", "new deli"] the field gets "new delhi".
                for (String text : results) {
                    if (CommonUtils.hasText(text)) {
                        // An analytics failure is swallowed so it cannot stop the text from being
                        // filled.
                        try {
                            Bundle eventBundle = new Bundle();
                            eventBundle.putString("page", getActivity().getClass().getSimpleName());
                            eventBundle.putString("voice_result", text);
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("voice_search", eventBundle);
                        } catch (Exception e) {
                            //ignore
                        }
                        searchEditText.setText(text);
                        // Posted so the cursor moves to the end on a later pass of the message
                        // loop, after setText has finished.
                        searchEditText.post(new Runnable() {

                            @Override
                            public void run() {
                                searchEditText.setSelection(searchEditText.getText().length());
                            }
                        });
                        return;
                    }


                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not applied.
        View view = inflater.inflate(R.layout.train_autocompleter_form, null);

        backButton = (ImageView) view.findViewById(R.id.iv_back);

        clearTextButton = (ImageView) view.findViewById(R.id.iv_clear_text);
        voiceButton = (ImageView) view.findViewById(R.id.iv_voice);
        searchEditText = (EditText) view.findViewById(R.id.et_search);

        stationListView = (ListView) view.findViewById(R.id.lv_stations);

        stationsLayout = (LinearLayout) view.findViewById(R.id.ll_stations);
        currentLocationLayout = (LinearLayout) view.findViewById(R.id.ll_current_location);
        offlineStationsLayout = (LinearLayout) view.findViewById(R.id.ll_offline_stations);
        recentSearchesLayout = (LinearLayout) view.findViewById(R.id.ll_recent_searches);
        recentStationsLayout = (LinearLayout) view.findViewById(R.id.ll_recent_stations);
        popularStationsLayout = (LinearLayout) view.findViewById(R.id.ll_popular_stations);
        currentStationLayout = (LinearLayout) view.findViewById(R.id.ll_current_station);
        nearestStationsLayout = (LinearLayout) view.findViewById(R.id.ll_nearest_stations);


        searchResultView = (View) view.findViewById(R.id.view_station_search_result);
        noStationFoundView = (View) view.findViewById(R.id.view_no_station_found);

        TextView stationNameTv = (TextView) view.findViewById(R.id.tv_station_name);
        TextView stationCodeTv = (TextView) view.findViewById(R.id.tv_station_code);

        // Without voice support the button keeps the visibility set in the layout.
        if (DeviceUtils.isVoiceSearchSupported(getActivity())) {
            voiceButton.setVisibility(View.VISIBLE);
        }

        voiceButton.setOnClickListener(new VoiceSearchClickListener(this));

        stationAdapter = new StationAdapter(getActivity(), R.layout.station_list_row);
        stationListView.setAdapter(stationAdapter);
        stationListView.setOnItemClickListener(new StationItemClickListener(this));
        searchEditText.setHint(getArguments().getString("KEY_SEARCH_HINT"));
        // Focus is requested on a later loop pass, once the view is in place.
        new Handler().post(new SearchFocusRunnable(this));

        clearTextButton.setOnClickListener(new ClearTextClickListener(this));

        backButton.setOnClickListener(new BackClickListener(this));

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        // History is read once and used for both the recent-searches and recent-stations sections.
        List<TrainBetweenSearchRequest> recentSearchRequests = SearchHistoryPreferences.getRecentTrainSearches(getContext());

        // Recent Searches
        if (getArguments().getBoolean("KEY_RECENT_SEARCH_ENABLED", false) && recentSearchRequests != null && !recentSearchRequests.isEmpty()) {
            // Requests missing either station are skipped.
            for (TrainBetweenSearchRequest request : recentSearchRequests) {
                if (request.getOriginStation() == null || request.getDestStation() == null) {
                    continue;
                }
                RowRecentTrainBetweenSearchBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.row_recent_train_between_search, recentSearchesLayout, false);

                binding.tvOrigin.setText(request.getOriginStation().getStationCode());
                binding.tvDestination.setText(request.getDestStation().getStationCode());

                // Becomes "<day label>, <dd MMM>" when a day label exists, just "<dd MMM>"
                // otherwise, and stays null when there is no date or formatting gives nothing.
                String formattedDate = null;
                if (request.getDepartDate() != null) {
                    String dateStr = DateUtils.format(request.getDepartDate(), "dd MMM");

                    if (!CommonUtils.isEmpty(dateStr)) {
                        StringBuilder dateBuilder = new StringBuilder();
                        String day = DateUtils.getDayLabel(getActivity(), request.getDepartDate());
                        if (CommonUtils.isNotEmpty(day)) {
                            dateBuilder.append(day);
                            dateBuilder.append(", ");
                        }
                        dateBuilder.append(dateStr);
                        formattedDate = dateBuilder.toString();
                    }
                }

                if (CommonUtils.isNotEmpty(formattedDate)) {
                    binding.tvDate.setText(formattedDate);
                }

                String selectedClass = request.getSelectedClass();
                // The all-classes code, compared without case, is treated as no class, so no class
                // text is shown for it.
                if (TrainClass.ALL.getCode().equalsIgnoreCase(selectedClass)) {
                    selectedClass = null;
                }

                if (CommonUtils.isNotEmpty(selectedClass)) {
                    binding.tvClass.setText(selectedClass);
                }

                // The divider separates date and class, so it shows only when both have text.
                binding.divider.setVisibility(CommonUtils.isNotEmpty(formattedDate) && CommonUtils.isNotEmpty(selectedClass) ? View.VISIBLE : View.GONE);

                binding.getRoot().setOnClickListener(new RecentSearchClickListener(this,request));

                recentSearchesLayout.addView(binding.getRoot());
            }
            recentSearchesLayout.setVisibility(View.VISIBLE);
        } else {
            recentSearchesLayout.setVisibility(View.GONE);
        }
        // Recent Stations
        if (!getArguments().getBoolean("KEY_RECENT_SEARCH_ENABLED", false)) {
            recentStationsLayout.setVisibility(View.GONE);
        } else {
            // Collects distinct stations, origin before destination, in order of first appearance,
            // using Station.equals; searches A→B and B→C give A, B, C. Requests missing either
            // station add nothing.
            ArrayList<Station> recentStations = new ArrayList<Station>();
            if (recentSearchRequests != null) {
                for (TrainBetweenSearchRequest request : recentSearchRequests) {
                    if (request.getOriginStation() != null && request.getDestStation() != null) {
                        if (!recentStations.contains(request.getOriginStation())) {
                            recentStations.add(request.getOriginStation());
                        }
                        if (!recentStations.contains(request.getDestStation())) {
                            recentStations.add(request.getDestStation());
                        }
                    }
                }
            }
            // With no stations the section is hidden; otherwise rows are added and the section
            // keeps the visibility set in the layout.
            if (recentStations.isEmpty()) {
                recentStationsLayout.setVisibility(View.GONE);
            } else {
                addStationRows(recentStations, recentStationsLayout);
            }
        }

        boolean destination = getArguments().getBoolean("KEY_DESTINATION", false);
        String selectedOriginStation = getArguments().getString("KEY_SELECTED_ORIGIN_STATION");
        // Both branches differ only in the origin: an empty or null origin code is passed as null.
        // The first two flags are always opposites, set from the destination flag.
        TrainStationRequest trainStationRequest = null;
        if (CommonUtils.isNotEmpty(selectedOriginStation)) {
            trainStationRequest = new TrainStationRequest(!destination, destination, selectedOriginStation);
        } else {
            trainStationRequest = new TrainStationRequest(!destination, destination, null);
        }
        ViewModelProviders.of(this, new PopularStationsViewModel.Factory(trainStationRequest)).get(PopularStationsViewModel.class).popularStations.observe(this, stationObserver);

        boolean isLocationPermissionGranted = PermissionUtils.hasLocationPermission(getActivity());
        // With the permission held, a silent check runs on every view creation. Without it, the
        // automatic prompt is tried only while online and only while the stored flag is still
        // true. The flag is then set false with a synchronous commit, so at most one automatic
        // prompt happens while that preference lasts.
        if (isLocationPermissionGranted) {
            requestLocationPermission(false);
        } else if (NetworkUtils.isConnected(getActivity())) {
            boolean locationPermission = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_auto_completer_location_permission", true);
            if (locationPermission) {
                requestLocationPermission(false);
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("key_auto_completer_location_permission", false).commit();
            }
        }

        // The current-location row is shown and clickable only if online when the view is built;
        // it is not updated later.
        if (NetworkUtils.isConnected(getActivity())) {
            currentLocationLayout.setVisibility(View.VISIBLE);

            currentLocationLayout.setOnClickListener( new CurrentLocationClickListener(this) );
        }
        currentStationLayout.setOnClickListener(new CurrentStationClickListener(this));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so it survives view re-creation. Its results drive
        // SearchResultObserver, which receives the fragment.
        viewModel = ViewModelProviders.of(this).get(StationSearchViewModel.class);

        viewModel.searchResults.observe(this, new SearchResultObserver(this));

    }


    /**
     * Fills a station_list_row view. Station code and icon swap: the code shows when it is
     * non-empty and the name lacks "- All stations"; otherwise the icon shows. A non-empty code
     * therefore needs a non-null station name. The location line is "city, state", just "city"
     * when the state is empty, and hidden without a city.
     */
    public final void bindStationRow(LinearLayout row, Station station) {
    	TextView stationNameTv = (TextView) row.findViewById(R.id.tv_station_name);
    	TextView stationCodeTv = (TextView) row.findViewById(R.id.tv_station_code);
    	ImageView stationIconIv = (ImageView) row.findViewById(R.id.iv_station);

    	TextView stateNameTv = (TextView) row.findViewById(R.id.tv_station_city_state_name);

    	stationNameTv.setText(StationFormatter.getDisplayName(station));
        if (CommonUtils.isNotEmpty(station.getStationCode()) && !station.getStationName().contains("- All stations")) {
        	stationCodeTv.setText(station.getStationCode());
        	stationCodeTv.setVisibility(View.VISIBLE);
        	stationIconIv.setVisibility(View.GONE);
        } else {
        	stationCodeTv.setVisibility(View.GONE);
        	stationIconIv.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.isNotEmpty(station.getCityName())) {
            StringBuilder builder = new StringBuilder(station.getCityName());
            if (CommonUtils.isNotEmpty(station.getState())) {
                builder.append(", ");
                builder.append(station.getState());
            }
            stateNameTv.setText(builder.toString());
            stateNameTv.setVisibility(View.VISIBLE);
        } else {
            stateNameTv.setVisibility(View.GONE);
        }
    }

    public interface StationListener {
    }

    /**
     * Gets the selected station with the fragment's target request code, the same code sent back
     * to the target fragment.
     */
    public interface OnStationSelectedListener {

        void onStationSelected(Station station, int requestCode);

    }

}
