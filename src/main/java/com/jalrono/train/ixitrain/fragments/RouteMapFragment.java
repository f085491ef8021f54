/*
 * Shows a train's stops on a Google map: a marker for each stop with positive latitude and
 * longitude, a line joining those stops, and a camera fitted to the markers once the map has
 * loaded. The stops come as a serialized list under SCH_LIST_KEY in the arguments; onCreate reads
 * them and they are drawn when the map is ready. Tapping a marker's info window starts a
 * StationReviewTask for that stop behind a progress dialog. A List menu item pops the back stack,
 * and an optional listener is told when the fragment detaches.
 */
package com.jalrono.train.ixitrain.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.tasks.StationReviewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteMapFragment extends SupportMapFragment {

    public static final String     TAG             = RouteMapFragment.class.getSimpleName();

    public static final String     CANONICAL_NAME  = RouteMapFragment.class.getCanonicalName();

    private OnDetachListener detachListener;

    private ProgressDialog         progressDialog;

    /**
     * Ordered stops of the route; this stays null if the arguments lack SCH_LIST_KEY.
     */
    private List<Schedule>         schedules;

    /**
     * The instance has no arguments. onCreate calls getArguments(), so a bundle carrying
     * SCH_LIST_KEY must be set before the fragment is created.
     */
    public static RouteMapFragment newInstance() {
        return new RouteMapFragment();
    }

    public RouteMapFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("SCH_LIST_KEY")) {
            schedules = (List<Schedule>)getArguments().getSerializable("SCH_LIST_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        // Load Map
        loadMap();
        // Required for onCreateOptionsMenu to be called, which adds the List item.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    private void loadMap() {
        // All drawing happens in this callback, so schedules must be set by the time the map
        // becomes ready.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                final GoogleMap mapT = map;
                final Map<String, Schedule> schByName = new HashMap<String, Schedule>();
                final List<Marker> markers = new ArrayList<Marker>();
                // i counts markers placed, not stops scanned, because skipped stops don't advance
                // it. The first placed stop gets a hue-120 marker.
                int i = 0;
                for (Schedule s : schedules) {
                    if (s.getLatitude() <= 0 || s.getLongitude() <= 0)
                        continue;

                    String markerName = s.getDstName() + " - " + s.getDstCode();

                    Marker m = null;
                    // The destination branch is taken when i equals schedules.size() - 1; for
                    // example, with five stops that all have coordinates, the fifth marker has i =
                    // 4 and takes it. It builds the same options as the last branch.
                    if (i == 0) {
                        // Source
                        m = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(120))
                        .position(new LatLng(s.getLatitude(), s.getLongitude()))
                        .title(markerName));
                    }
                    else if (i == schedules.size() - 1) {
                        // Destination
                        m = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(30))
                        .alpha(0.7f)
                        .position(new LatLng(s.getLatitude(), s.getLongitude()))
                        .title(markerName));
                    }
                    else {
                        m = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(30))
                        .alpha(0.7f)
                        .position(new LatLng(s.getLatitude(), s.getLongitude()))
                        .title(markerName));
                    }

                    // The marker title is the lookup key for info window clicks. Two stops with
                    // the same name and code share a key, and the later one wins.
                    schByName.put(markerName, s);
                    markers.add(m);

                    m.setSnippet("Click to see " + s.getDstName() + " reviews and tips!");

                    i++;
                }

                // Draw route
                drawRoute(map, schedules);

                // The route is drawn before this check, so it is drawn even when no marker was
                // placed. Returning here matters because LatLngBounds.Builder.build throws when no
                // point was included.
                if (markers.isEmpty())
                    return;

                // Zoom on bounds
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }
                final LatLngBounds bounds = builder.build();
                // newLatLngBounds with padding needs the map to have been laid out, so the camera
                // move waits for the load callback; 45 is the padding in pixels.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        mapT.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 45));
                        mapT.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                });

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Schedule stSch = schByName.get(marker.getTitle());

                        // Show progress
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading_station),
                                true, true);

                        // The dialog is indeterminate and cancelable, and that same dialog is
                        // handed to the task.
                        StationReviewTask t = new StationReviewTask(getActivity(), progressDialog);

                        // A tracking failure is swallowed, so the review task below still runs.
                        try {
                            JalronoTracker.getInstance().trackEvent(getActivity(), RouteMapFragment.this.getClass().getSimpleName(), "route_map_info_extended", "train_station",
                                    "_" + marker.getTitle());

                        } catch (Exception e) {
                            // Tracking failures are ignored
                        }

                        t.execute(stSch);
                    }
                });
            }
        });
    }

    /**
     * Applies the same positive-coordinate filter as the markers, so the line's points match the
     * marker positions. The size check counts all stops, including those skipped.
     */
    private void drawRoute(GoogleMap map, List<Schedule> schedules) {
        // A polyline needs at least two points. Stops are drawn in order, skipping those that
        // got no marker.
        if (schedules.size() < 2)
            return;

        PolylineOptions lines = new PolylineOptions();
        // The colour string is in #AARRGGBB form, so the line is partly transparent.
        lines.color(Color.parseColor("#CC0000FF"));
        lines.width(5);
        for (Schedule s : schedules) {
            if (s.getLatitude() <= 0 || s.getLongitude() <= 0)
                continue;
            lines.add(new LatLng(s.getLatitude(), s.getLongitude()));
        }
        
        map.addPolyline(lines);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
        // Item id 1 is what onPrepareOptionsMenu and onOptionsItemSelected look up.
        MenuItem menuItemShowList = menu.add(0, 1, 1, "List");
        menuItemShowList.setIcon(R.drawable.ic_action_list_icon);
        menuItemShowList.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, mi);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(1).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                goBack();
                break;
        }
        // After the back stack is popped, the method still returns the superclass result rather
        // than true.
        return super.onOptionsItemSelected(item);
    }

    public void goBack() {
        // Pops the top back-stack entry synchronously rather than scheduling it.
        getFragmentManager().popBackStackImmediate();
    }

    public static interface OnDetachListener {
        public void onFragmentDetached();
    }

    @Override
    public void onDetach() {
        // The listener, if one is set, is notified before the superclass detach runs.
        if (detachListener != null) {
            detachListener.onFragmentDetached();
        }
        super.onDetach();
    }

    public void setOnDetachListener(OnDetachListener onDetachListener) {
        this.detachListener = onDetachListener;
    }
}
