/*
 * Shows a Google Map that either lets the user pick an address by panning, shows a fixed view, or
 * shows a booking with a wait-time marker and a route. The fragment wraps the map view so that it
 * can watch touches. When a touch ends, a delayed handler message calls searchNearby, which
 * compares the camera centre with the current search request. If the centre has moved far enough,
 * loadPlaces runs ReverseGeocodeLoader, and a non-empty address is passed to the CabMapListener.
 * The googleMap, searchRequest, loading and userMoved fields are shared by these steps, and map
 * calls wait until getMapAsync has delivered the map.
 */
package com.jalrono.cabslib.search.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.search.task.ReverseGeocodeLoader;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.GeoUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.Serializable;
import java.text.ChoiceFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Map fragment whose behaviour is set by the Mode passed through its arguments and by later calls
 * from its host.
 */
public class CabMapFragment extends SupportMapFragment {

    /**
     * Tags for adding this fragment under distinct names. ALT_TAG is the canonical class name plus
     * "2", for example "com.jalrono.cabslib.search.fragments.CabMapFragment2".
     */
    public static final String TAG = CabMapFragment.class.getSimpleName();

    public static final String ALT_TAG = CabMapFragment.class.getCanonicalName() + "2";

    public static final String ALT_TAG_2 = CabMapFragment.class.getCanonicalName() + "3";

    /**
     * Argument and loader bundle keys; the latitude and longitude keys are also reused for the
     * reverse-geocode loader arguments.
     */
    private static final String KEY_LATITUDE = "KEY_LATITUDE";
    private static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    private static final String KEY_CABS = "KEY_CABS";
    private static final String KEY_CAB_SEARCH_REQUEST = "KEY_CAB_SEARCH_REQUEST";
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_CAB_RESULT = "KEY_CAB_RESULT";

    private CabMapListener listener;

    private GoogleMap googleMap;

    private List<CabResult> cabs;

    private HashMap<Marker, CabResult> markerCabs = new HashMap<>();

    /**
     * True while a reverse-geocode load is running, so the touch handler does not start a second
     * search on top of it.
     */
    private boolean loading;

    /**
     * Root view returned from onCreateView, holding the map's own view so that touches pass
     * through dispatchTouchEvent first.
     */
    public TouchableWrapper touchableWrapper;

    /**
     * Cab whose duration is drawn on the booking marker; it is set only by newInstanceWithCab.
     */
    private CabResult selectedCab;

    private CabSearchRequest searchRequest;

    private Mode mode;

    /**
     * Builds a fragment for a list of cabs, storing the mode, the request and the list as
     * serializable arguments that onCreate reads back.
     */
    public static CabMapFragment newInstanceWithCabs(CabSearchRequest request, Mode mode, List<CabResult> cabList) {
        CabMapFragment fragment = new CabMapFragment();
        Bundle args = new Bundle();
        args.putDouble(KEY_LATITUDE, request.getLatitude());
        args.putDouble(KEY_LONGITUDE, request.getLongitude());
        args.putSerializable(KEY_MODE, mode);
        args.putSerializable(KEY_CAB_SEARCH_REQUEST, request);
        args.putSerializable(KEY_CABS, (Serializable) cabList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for a single cab; BOOKING mode needs this factory because configureMap
     * then reads selectedCab and searchRequest.
     */
    public static CabMapFragment newInstanceWithCab(CabSearchRequest request, Mode mode, CabResult cabResult) {
        CabMapFragment fragment = new CabMapFragment();
        Bundle args = new Bundle();
        args.putDouble(KEY_LATITUDE, request.getLatitude());
        args.putDouble(KEY_LONGITUDE, request.getLongitude());
        args.putSerializable(KEY_MODE, mode);
        args.putSerializable(KEY_CAB_SEARCH_REQUEST, request);
        args.putSerializable(KEY_CAB_RESULT, cabResult);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment with only a mode, so searchRequest stays null until updateCabs supplies
     * one.
     */
    public static CabMapFragment newInstance(Mode mode) {
        CabMapFragment fragment = new CabMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(CabMapListener listener) {
        this.listener = listener;
    }

    /**
     * Set when a pan has triggered a place search, so that the next updateCabs keeps the user's
     * zoom; updateCabs then resets it.
     */
    private boolean userMoved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what the factory methods stored; keys absent from the bundle leave their
        // fields null.
        if (getArguments() != null) {
            mode = (Mode) getArguments().getSerializable(KEY_MODE);
            cabs = (List<CabResult>) getArguments().getSerializable(KEY_CABS);
            searchRequest = (CabSearchRequest) getArguments().getSerializable(KEY_CAB_SEARCH_REQUEST);
            selectedCab = (CabResult) getArguments().getSerializable(KEY_CAB_RESULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = super.onCreateView(inflater, container, bundle);
        // Puts the map view inside the wrapper so that lifting a finger can schedule a nearby
        // search.
        touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.addView(v);
        // The map arrives later, so googleMap stays null until this callback runs, and public
        // methods check for that.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                if (googleMap != null) {
                    configureMap();
                    if (listener != null) listener.onMapReady();
                }
            }
        });
        return touchableWrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (googleMap != null && searchRequest != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
                    searchRequest.getLatitude(),
                    searchRequest.getLongitude()
            )));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Applies UI settings for the mode, centres on the search request at zoom 14 and turns off the
     * my-location button. It runs once, from the map-ready callback.
     */
    private void configureMap() {
        if (mode == Mode.ADDRESS_PICKUP) {
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
        } else if (mode == Mode.NORMAL) {
            // NORMAL turns off all gestures, so the map cannot be panned and no touch-driven
            // search moves it.
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
        } else if (mode == Mode.BOOKING) {
            // BOOKING adds a marker built from the selected cab's wait time at the request's
            // position.
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng latLng = new LatLng(searchRequest.getLatitude(),
                    searchRequest.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap()));
            googleMap.addMarker(markerOptions);
        }
        if (searchRequest != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    searchRequest.getLatitude(), searchRequest.getLongitude()
            ), 14.0f));
        }
        if (cabs != null && cabs.size() > 0) {
            new StringBuilder("PLot Markers").append(cabs.size());
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Draws the marker layout into a bitmap; it returns null when the fragment has no activity.
     */
    private Bitmap createMarkerBitmap() {
        LinearLayout userMarker = null;
        Bitmap bitmap = null;
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            userMarker = (LinearLayout) inflater.inflate(R.layout.layout_user_marker, null);
            ((TextView) userMarker.findViewById(R.id.tv_wait_time)).setText(String.valueOf(
                    selectedCab.getDuration()
            ));
            // The limits 0 and the next double above 1 pick "min" for durations up to 1 and "mins"
            // above 1; for example, 1 gives "min" and 3 gives "mins".
            ChoiceFormat waitDuration = new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)},
                    new String[]{
                            "min", "mins",
                    });
            ((TextView) userMarker.findViewById(R.id.tv_wait_time_unit))
                    .setText(waitDuration.format(selectedCab.getDuration()));

            userMarker.setDrawingCacheEnabled(true);

            // An inflated view has no size until it has been measured and laid out, so the drawing
            // cache would otherwise be empty.
            userMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            userMarker.layout(0, 0, userMarker.getMeasuredWidth(), userMarker.getMeasuredHeight());
            bitmap = Bitmap.createBitmap(userMarker.getDrawingCache());
        }
        return bitmap;
    }

    private float[] bearings = {20, -20, 175, 225, 40, -40};

    /**
     * Replaces the request and cab list. When zoom is true it moves the camera to the new request
     * and clears every marker and line.
     */
    public void updateCabs(final List<CabResult> newCabs, final CabSearchRequest newSearchReq,
                           boolean zoom) {
        searchRequest = newSearchReq;
        cabs = newCabs;

        if (googleMap != null && zoom) {
            // Resets the zoom to 14 only if the user did not pan to start this search; otherwise
            // it only re-centres and keeps the user's zoom.
            if (!userMoved) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(newSearchReq.getLatitude(),
                                newSearchReq.getLongitude()),
                        14.0f));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(
                                newSearchReq.getLatitude(),
                                newSearchReq.getLongitude()
                        )
                ));
            }
            googleMap.clear();
        }
        // Reset after every update, so the next pan-driven search sets the flag again.
        userMoved = false;
    }

    /**
     * Reverse-geocode callbacks; the loader reads the coordinates from the bundle built in
     * loadPlaces.
     */
    LoaderManager.LoaderCallbacks<PlacesEntity> placesCallbacks = new LoaderManager.LoaderCallbacks<PlacesEntity>() {
        @Override
        public Loader<PlacesEntity> onCreateLoader(int id, Bundle args) {
            return new ReverseGeocodeLoader(getActivity(),
                    args.getDouble(KEY_LATITUDE),
                    args.getDouble(KEY_LONGITUDE));
        }

        @Override
        public void onLoadFinished(Loader<PlacesEntity> loader, PlacesEntity data) {
            // Cleared before the checks, so a null or empty result still allows the next touch to
            // search again.
            loading = false;
            if (data != null && listener != null) {
                // Results without an address are dropped, so the listener only sees places it can
                // display.
                if (StringUtils.isNotEmpty(
                        data.getAddress())) {
                    listener.onPlacesFound(data);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<PlacesEntity> loader) {
        }
    };

    /**
     * Starts or replaces the reverse-geocode load for one point; it is skipped while the fragment
     * is not attached.
     */
    private void loadPlaces(double lat, double lng) {
        if (isAdded() && !isDetached() && !isRemoving()) {
            loading = true;
            Bundle args = new Bundle();
            args.putDouble(KEY_LATITUDE, lat);
            args.putSerializable(KEY_LONGITUDE, lng);
            // restartLoader with the fixed id 10 drops any earlier result for that id, and
            // forceLoad starts the load at once.
            getLoaderManager().restartLoader(10, args, placesCallbacks)
                    .forceLoad();
        }
    }

    /**
     * Runs the debounced search message posted by TouchableWrapper, on the looper of the thread
     * that created the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The delayed message can arrive after the fragment has left its activity, so it is
            // ignored then.
            if (getActivity() != null && isAdded() && !isRemoving() && !isDetached()) {
                switch (message.what) {
                    case 1:
                        if (!NetworkUtils.isConnected(getActivity())) {
                            FeedbackUtils.showNoNetworkMessage(getActivity());
                        } else {
                            // A search already loading is not repeated; the next touch that ends
                            // will try again.
                            if (!loading) {
                                searchNearby();
                            }
                        }
                        break;
                }
            }
            return true;
        }
    });

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                // Each lift-up removes the pending message and posts a new one, so a search runs
                // only one second after the last touch ends.
                case MotionEvent.ACTION_UP:
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
            // The event is always passed on to the map, so map gestures still work.
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Handles the result of the location permission request; every callback first checks that the
     * activity is still present and not finishing.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                enableMyLocation();
            }
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please grant us location permission to use this feature.",
                        Snackbar.LENGTH_LONG)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens this app's system settings page, where a denied permission
                                // can be granted by hand.
                                Intent intent = new Intent("android.settings" +
                                        ".APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", getActivity().getPackageName(),
                                                null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Continues the request without showing any rationale of its own.
                token.continuePermissionRequest();
            }
        }
    };

    /**
     * Does nothing before the map is ready, because enableMyLocation uses googleMap.
     */
    public void requestLocationPermission() {
        if (googleMap != null) {
            Dexter.checkPermission(permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Enables the My Location layer and, if the current location is known, moves the camera
     * there and loads the places around it.
     */
    private void enableMyLocation() {
        googleMap.setMyLocationEnabled(true);

        // The location can still be null just after the layer is turned on, in which case the
        // camera stays where it is.
        Location location = googleMap.getMyLocation();
        if (location != null) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
            loadPlaces(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Clears the map and draws the route through the points, then fits the camera to the route and
     * marks pick-up and drop.
     */
    public void drawRoute(List<LatLng> points, BookCabRequest request) {
        if (getView() != null) {
            if (googleMap != null) {
                googleMap.clear();
                PolylineOptions options = new PolylineOptions();
                options.width(10).color(
                        Color.parseColor("#52A2D9")
                ).geodesic(true);

                // Adds each pair of consecutive points, so inner points are added twice; for
                // points A, B, C the line gets A, B, B, C.
                for (int i = 0; i < points.size() - 1; i++) {
                    LatLng src = points.get(i);
                    LatLng dest = points.get(i + 1);

                    options.add(
                            new LatLng(src.latitude, src.longitude),
                            new LatLng(dest.latitude, dest.longitude)
                    ).width(10).color(
                            Color.parseColor("#52A2D9")
                    ).geodesic(true);
                }
                if (options != null) {
                    googleMap.addPolyline(options);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        builder.include(point);
                    }

                    // Top padding on the map, then fit the camera to the route bounds
                    int offset = FeedbackUtils.dpToPx(100, getActivity());
                    // This padding stays on the map after drawRoute returns and also affects later
                    // camera moves.
                    googleMap.setPadding(0, offset, 0, 0);
                    int padding = FeedbackUtils.dpToPx(20, getActivity());
                    // LatLngBounds.Builder.build throws when no point has been included, so an
                    // empty route skips the camera move.
                    if (!points.isEmpty()) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                                padding));
                    }

                    googleMap.addMarker(new MarkerOptions().position(new LatLng(
                            request.getPickUpLatitude(), request.getPickUpLongitude()
                    )).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_source_marker)
                    ));

                    googleMap.addMarker(new MarkerOptions().position(new LatLng(
                            request.getDropLatitude(),
                            request.getDropLongitude()
                    )).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_destination_marker)
                    ));
                }
            }
        }
    }

    /**
     * Searches the place under the camera centre only when it is more than a threshold away from
     * the current search request.
     */
    private void searchNearby() {
        if (getActivity() != null && !isDetached() && isAdded()
                && !isRemoving() && searchRequest != null && googleMap != null) {
            LatLng center = googleMap.getCameraPosition().target;
            double centerDistance = GeoUtils.getInstance(getActivity())
                    .getDistance(searchRequest.getLatitude(), searchRequest.getLongitude(),
                            center.latitude, center.longitude);

            // The distance is multiplied by 1000 and cut to an int; for example, 0.6 gives 600 and
            // starts a search, 0.4 gives 400 and does not, and 0.5009 gives 500 and does not.
            if ((int) (1000 * centerDistance) > 500) {
                new StringBuilder("Distance").append(centerDistance).append(" search launch");
                loadPlaces(center.latitude, center.longitude);
                // Marks the search as user-driven, so the updateCabs call that follows keeps the
                // current zoom.
                userMoved = true;
            }
        }
    }

    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
    }


    /**
     * Hosts that follow the map's centre override these.
     */
    public interface CabMapListener {
        /**
         * Receives a reverse-geocoded place that has a non-empty address.
         */
        default void onPlacesFound(PlacesEntity placesEntity) {
        }

        /**
         * Called once the map is ready and configured, after which calls that need the map take
         * effect.
         */
        default void onMapReady() {
        }
    }

    /**
     * Chooses the gestures and markers that configureMap sets up for the map.
     */
    public enum Mode {
        NORMAL, ADDRESS_PICKUP, BOOKING
    }
}
