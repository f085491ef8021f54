/*
 * Shows the pickup-address screen: a child CabMapFragment in ADDRESS_PICKUP mode under an overlay
 * with the pickup prompt, a progress bar and the shortest cab wait. The search request, result
 * lists, poll-complete flag and filter first come from newInstance arguments. setSearchRequest or
 * updateResults replace them as a search runs. updateStatus maps those fields to one of three
 * overlay states. Each update also passes the cab list to the child map, found under
 * CabMapFragment.ALT_TAG.
 */
package com.jalrono.cabslib.search.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.lib.utils.FontUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PickupMapFragment extends Fragment implements CabMapFragment.CabMapListener {

    public static final String TAG = PickupMapFragment.class.getSimpleName();
    public static final String CLASS_NAME = PickupMapFragment.class.getCanonicalName();

    private static final String KEY_CAB_SEARCH_REQUEST = "KEY_CAB_SEARCH_REQUEST";
    private static final String KEY_CABS = "KEY_CABS";
    private static final String KEY_UNIQUE_RESULTS = "KEY_UNIQUE_RESULTS";
    private static final String KEY_POLLING_COMPLETE = "KEY_POLLING_COMPLETE";
    private static final String KEY_CAB_FILTER = "KEY_CAB_FILTER";

    private LinearLayout locationMarker;
    private FrameLayout pickupAction;
    private TextView pickupLocationText;
    private TextView durationText;
    private ImageView curentLocationIcon;

    private ProgressBar progressBar;

    private CabFilter filter;
    private CabSearchRequest searchRequest;
    private PickupListener listener;

    /**
     * The full sorted list, which is handed to the map for drawing.
     */
    private List<CabResult> cabs;

    /**
     * Deduplicated results; only this list drives the overlay state and the wait time shown.
     */
    private List<CabResult> uniqueResults;
    private LinearLayout mapMarkerContainer;

    private boolean pollingComplete;

    public interface PickupListener {

    }

    /**
     * The lists are cast to Serializable, so the List implementation passed in must be
     * serializable or the cast throws.
     */
    public static PickupMapFragment newInstance(CabSearchRequest searchRequest, List<CabResult> cabs, List<CabResult> uniqueResults,
                       boolean pollingComplete, CabFilter filter) {

        PickupMapFragment fragment = new PickupMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CAB_SEARCH_REQUEST, searchRequest);
        args.putSerializable(KEY_CABS, (Serializable) cabs);
        args.putSerializable(KEY_UNIQUE_RESULTS, (Serializable) uniqueResults);
        args.putBoolean(KEY_POLLING_COMPLETE, pollingComplete);
        args.putSerializable(KEY_CAB_FILTER, filter);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(PickupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.searchRequest = (CabSearchRequest) getArguments().getSerializable(KEY_CAB_SEARCH_REQUEST);
        this.cabs = (List<CabResult>) getArguments().getSerializable(KEY_CABS);
        this.uniqueResults = (List<CabResult>) getArguments().getSerializable(KEY_UNIQUE_RESULTS);
        this.pollingComplete = getArguments().getBoolean(KEY_POLLING_COMPLETE);
        this.filter = (CabFilter) getArguments().getSerializable(KEY_CAB_FILTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(CabsLibResources.layout.cab_fragment_search_map_conatiner, container, false);
        bindViews(view);
        // After recreation the child already exists in the child manager but has no listener, so
        // it is reattached instead of adding a second map.
        CabMapFragment cabMapFragment = (CabMapFragment) getChildFragmentManager().findFragmentByTag(CabMapFragment.ALT_TAG);
        if (cabMapFragment != null) {
            cabMapFragment.setListener(this);
            return view;
        }
        // Without a request the map opens with no cabs to draw.
        if (this.searchRequest != null) {
            cabMapFragment = CabMapFragment.newInstanceWithCabs(searchRequest, CabMapFragment.Mode.ADDRESS_PICKUP, cabs);
        } else {
            cabMapFragment = CabMapFragment.newInstance(CabMapFragment.Mode.ADDRESS_PICKUP);
        }
        cabMapFragment.setListener(this);
        getChildFragmentManager()
                .beginTransaction()
                .add(CabsLibResources.id.fl_container_map, cabMapFragment, CabMapFragment.ALT_TAG)
                .commit();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the same view a second time; the lookups and click listeners simply overwrite the
        // earlier ones.
        bindViews(view);
    }

    /**
     * Starts a new search state: both lists become empty and, if the view exists, the overlay
     * shows the spinner and the map is cleared and recentred.
     */
    public void setSearchRequest(CabSearchRequest cabSearchRequest) {
        this.cabs = Collections.emptyList();
        this.uniqueResults = Collections.emptyList();
        this.searchRequest = cabSearchRequest;
        if (getView() != null) {
            durationText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            pickupAction.setVisibility(View.VISIBLE);
            pickupLocationText.setText(getActivity().getResources().getString(CabsLibResources.string.set_pick_up_location));
            CabMapFragment cabMapFragment = (CabMapFragment) getChildFragmentManager().findFragmentByTag(CabMapFragment.ALT_TAG);
            if (cabMapFragment != null) {
                cabMapFragment.updateCabs(this.cabs, searchRequest, true);
            }
        }
    }

    /**
     * Ignored entirely while there is no view, so the stored fields keep their old values.
     */
    public void updateResults(List<CabResult> cabs, List<CabResult> uniqueResults, CabSearchRequest searchRequest, boolean pollComplete, boolean shouldRecenter, CabFilter cabFilter, boolean supportedCitySelected) {
        if (getView() != null) {
            this.cabs = cabs;
            this.uniqueResults = uniqueResults;
            this.searchRequest = searchRequest;
            this.filter = cabFilter;
            CabMapFragment cabMapFragment = (CabMapFragment) getChildFragmentManager().findFragmentByTag(CabMapFragment.ALT_TAG);
            if (cabMapFragment != null) {
                cabMapFragment.updateCabs(cabs, searchRequest, shouldRecenter);
            }
            updateStatus(pollComplete, cabFilter, supportedCitySelected);
        }
    }

    /**
     * Three states: polling done with no unique results shows a no-result message, polling ongoing
     * with none shows the spinner, and any results show the best wait. A null list leaves the
     * overlay unchanged.
     */
    private void updateStatus(boolean pollingCompleted, CabFilter filter, boolean supportedCitySelected) {
        if (getView() != null) {
            if (pollingCompleted && uniqueResults != null && uniqueResults.size() == 0) {
                String cabType = filter.getDisplayName();
                // For a supported city the message names the generic cab type in upper case
                // instead of the filter's display name.
                if (supportedCitySelected) cabType = getActivity().getResources().getString(CabsLibResources.string.cab).toUpperCase();
                pickupLocationText.setText(String.format(getActivity().getResources().getString(CabsLibResources.string.no_cab_result_map), cabType));
                durationText.setVisibility(View.INVISIBLE);
                pickupAction.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (!pollingCompleted && (uniqueResults != null && uniqueResults.size() == 0)) {
                durationText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                pickupAction.setVisibility(View.VISIBLE);
                pickupLocationText.setText(getActivity().getResources().getString(CabsLibResources.string.set_pick_up_location));
            } else if (uniqueResults != null && uniqueResults.size() > 0) {
                progressBar.setVisibility(View.GONE);
                durationText.setVisibility(View.VISIBLE);
                pickupAction.setVisibility(View.VISIBLE);
                pickupLocationText.setText(getActivity().getResources().getString(CabsLibResources.string.set_pick_up_location));
                // The first unique result after sorting supplies the wait. For example, a duration
                // of 4 renders a bold 4, and the append below gives "4\nmin".
                if (!uniqueResults.get(0).getCabProvider().isOffline()) {
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setText(Html.fromHtml("<b>" + uniqueResults.get(0).getDuration() + "</b>"));
                } else {
                    durationText.setVisibility(View.GONE);
                }
                // Appended even when the duration view was hidden for an offline provider.
                durationText.append("\nmin");
            }

        }
    }

    /**
     * Ends by applying updateStatus with the stored polling flag and supportedCitySelected set to
     * false.
     */
    private void bindViews(View view) {
        durationText = (TextView) view.findViewById(CabsLibResources.id.tv_minimum_cab_duration);
        durationText.setTypeface(FontUtils.getTypeface());
        progressBar = (ProgressBar) view.findViewById(CabsLibResources.id.pb_search_cabs);
        pickupLocationText = (TextView) view.findViewById(CabsLibResources.id.tv_pickup_location);
        pickupLocationText.setTypeface(FontUtils.getTypeface());
        pickupAction = (FrameLayout) view.findViewById(CabsLibResources.id.fl_action_pickup);
        curentLocationIcon = (ImageView) view.findViewById(CabsLibResources.id.iv_current_location);
        locationMarker = (LinearLayout) view.findViewById(CabsLibResources.id.ll_location_marker);
        mapMarkerContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_map_marker_container);
        // Hidden by default until setMarkerContainerVisible(true).
        setMarkerContainerVisible(false);
        locationMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    PickupListener pickupListener = listener;
                }
            }
        });

        curentLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CabMapFragment cabMapFragment = (CabMapFragment) getChildFragmentManager().findFragmentByTag(CabMapFragment.ALT_TAG);
                // The current-location icon asks the child map to request location permission;
                // nothing happens when no map is attached.
                if (cabMapFragment != null) cabMapFragment.requestLocationPermission();
            }
        });
        updateStatus(pollingComplete, filter, false);
    }

    public void setMarkerContainerVisible(boolean visible) {
        if (visible) {
            mapMarkerContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the container keeps its layout space while hidden.
            mapMarkerContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
