/*
 * Tracks one booking on a map. It polls the booking's status and redraws markers and the route as
 * the status and the car's position change, and it lets the rider change the drop place or cancel.
 * The booking arrives through the arguments, and onResume starts refreshHandler, which runs the
 * booking loader while the network is up. Each loaded booking replaces the field, redraws the
 * markers and queues the next poll. While the ride is IN_PROGRESS, trackingHandler reloads the
 * route polyline on a slower timer, starting from pendingLatLng as set by updateMarkers.
 * Cancelling binds CabBookingControllerService on demand and answers through cancelCallback, drop
 * changes from the embedded PickDropFragment go through a third loader, and drawing is skipped
 * while map is still null.
 */
package com.jalrono.cabslib.booking.list;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.loader.BookingRefreshLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.booking.models.CancelCabResponse;
import com.jalrono.cabslib.booking.models.LabelledText;
import com.jalrono.cabslib.booking.models.WayPoint;
import com.jalrono.cabslib.booking.util.BookingMapHelper;
import com.jalrono.cabslib.common.async.DropLocationLoader;
import com.jalrono.cabslib.common.async.RoutePolylineLoader;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.cabslib.common.helpers.DialogUtils;
import com.jalrono.cabslib.common.helpers.PolylineUtils;
import com.jalrono.cabslib.search.fragments.PickDropFragment;
import com.jalrono.cabslib.search.fragments.PlacesAutoCompleterFragment;
import com.jalrono.cabslib.search.models.BookingAddresses;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the tracking UI of a booking; the UI changes with the booking status.
 * Also handles cancelling the booking and shows the cancelled state.
 */
public class RideTrackingFragment extends Fragment implements PickDropFragment.PickDropListener {

    /**
     * Loader IDs must stay distinct, since the route and destination loaders share the activity's
     * LoaderManager while the booking loader uses the fragment's own.
     */
    private static final int UPDATE_BOOKING_LOADER = 0x01;
    private static final int UPDATE_DEST_BOOKING_LOADER = 0x04;
    private static final int UPDATE_ROUTE_LOADER = 0x03;

    /**
     * What codes for the two handlers; each handler acts only on its own code.
     */
    private static final int MSG_REFRESH_BOOKING = 0x02;
    private static final int MSG_REFRESH_DRIVER_LOCATION = 0x05;

    /**
     * Booking poll interval of 5 s, used when the ride is not in progress or the network is down.
     */
    private static final int STATUS_CHANGE_INIT_DELAY_MILLIS = 5000;
    /**
     * Booking poll interval of 30 s during an IN_PROGRESS ride; the route has its own, slower
     * timer below.
     */
    private static final int STATUS_CHANGE_DELAY_MILLIS = 30000;
    /**
     * Route reload interval of 120 s while the ride is IN_PROGRESS.
     */
    private static final int DRIVER_LOCATION_POLL_DELAY_MILLIS = 120000;
    /**
     * Top map padding in dp, turned into pixels in initMap; GoogleMap.setPadding shifts the camera
     * centre and the map controls away from that strip.
     */
    private static final int MAP_PADDING_TOP_DP = 100;

    /**
     * Bundle keys shared by the fragment arguments and the loader argument bundles.
     */
    private static final String KEY_SOURCE_LAT_LNG = "KEY_SOURCE_LAT_LNG";
    private static final String KEY_DROP_LAT_LNG = "KEY_DROP_LAT_LNG";
    private static final String KEY_WAY_POINTS = "KEY_WAY_POINTS";
    private static final String KEY_BOOKING = "KEY_BOOKING";
    private static final String KEY_PLACES_ENTITY = "KEY_PLACES_ENTITY";
    // Tag and Canonical name

    public final static String tag = RideTrackingFragment.class.getSimpleName();
    public final static String canonicalName = RideTrackingFragment.class.getCanonicalName();

    /**
     * onAttach rejects any host Context that does not implement this. onRideEnded fires from the
     * booking loader on each refresh that returns RIDE_COMPLETE or RIDE_END.
     */
    public interface Callbacks {
        void onRideEnded(Booking booking);
    }

    /**
     * Holds either the cancel progress dialog or the cancelled-success dialog; the booking loader
     * checks isShowing on it so it does not show a second cancelled dialog.
     */
    private Dialog progressDialog;

    private ImageView currentLocationView;

    /**
     * Used only once cancelBooking binds. On connect it keeps the service, registers
     * cancelCallback and then sends the request waiting in cancelRequest, so the first cancel goes
     * out only after binding completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CabBookingControllerService.LocalBinder binder = (CabBookingControllerService.LocalBinder) service;
            RideTrackingFragment.this.service = binder.getService();
            RideTrackingFragment.this.service.setCancelCallback(cancelCallback);

            // cancelBooking sets cancelRequest before it calls bindService, so a confirmed cancel
            // is already waiting here.
            if (RideTrackingFragment.this.cancelRequest != null) {
                RideTrackingFragment.this.service.cancelCab(RideTrackingFragment.this.cancelRequest);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private Callbacks callbacks;

    /**
     * Current booking state; replaced by each poll that returns a status, and edited in place on
     * cancel and on a destination change.
     */
    private Booking booking;

    /**
     * Null until onMapReady has finished its setup; the drawing methods skip their work while it
     * is null.
     */
    private GoogleMap map;

    /**
     * Last car position drawn; null means the car marker has not been created yet.
     */
    private LatLng lastPickupLatLng = null;

    /**
     * Pickup coordinates, used by the pickup marker and by the recentre button.
     */
    private LatLng sourceLatLng = null;

    /**
     * Start point for the next route request. It lags one step behind the car while the car is
     * being animated; see updateMarkers.
     */
    private LatLng pendingLatLng = null;

    private Marker dropMarker;

    private Marker sourceMarker;

    private Marker driverMarker;

    /**
     * Current route line, with routePoints as the points it was built from; drawRoute and
     * clearRoute set and clear both together.
     */
    private Polyline routePolyline;

    private List<LatLng> routePoints;

    private TextView noInternetView;

    private CabBookingControllerService service;
    /**
     * Records what bindService returned, for onDestroy.
     */
    private boolean serviceBound;

    /**
     * Most recent cancel request, kept so onServiceConnected can send it once the service arrives.
     */
    private CancelCabRequest cancelRequest;

    /**
     * The booking goes in as a Serializable argument so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static RideTrackingFragment newInstance(Booking booking) {
        RideTrackingFragment fragment = new RideTrackingFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOKING, booking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            booking = (Booking) getArguments().getSerializable(KEY_BOOKING);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so container is not used to resolve the root's layout
        // parameters; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.cab_fragment_ride_tracking, null, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because the map callback started by showDestinationEditor uses
        // currentLocationView.
        bindViews(view);
        showDestinationEditor();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Fails at attach time rather than at the first ride end.
        if (activity instanceof Callbacks) {
            callbacks = (Callbacks) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement Callbacks");
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds whenever bindService succeeded, even if the connection has not completed yet.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the booking poll at once on each resume; refreshHandler drops any queued copy, so
        // only one refresh waits at a time.
        refreshHandler.sendEmptyMessage(MSG_REFRESH_BOOKING);
        // Route polling starts here only for a ride already in progress; otherwise the booking
        // loader starts it when the status turns IN_PROGRESS.
        if (booking != null && Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()) {
            trackingHandler.sendEmptyMessage(MSG_REFRESH_DRIVER_LOCATION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindViews(View view) {
        noInternetView = (TextView) view.findViewById(R.id.tv_no_internet);
        currentLocationView = (ImageView) view.findViewById(R.id.iv_current_location);
    }

    /**
     * Sets up the map, then hosts the place editor in fl_edit_destination. After recreation the
     * child fragment manager restores the editor under CANONICAL_NAME, so only the listener is
     * attached again and no second copy is added.
     */
    private void showDestinationEditor() {
        initMap();

        PickDropFragment restored = (PickDropFragment) getChildFragmentManager()
                .findFragmentByTag(PickDropFragment.CANONICAL_NAME);
        if (restored != null) {
            restored.setListener(this);
            return;
        }

        // A default editor is built first; SHARE bookings replace it with one that passes false
        // instead of true as the third argument, with the same addresses.
        PickDropFragment fragment =
                PickDropFragment.newInstance(BookingAddresses.fromBooking(booking, false), false, true, false);

        // shared bookings get the editor with a different configuration
        if ("SHARE".equalsIgnoreCase(booking.getCarType())) {
            fragment = PickDropFragment
                    .newInstance(BookingAddresses.fromBooking(booking, false), false, false, false);
        }

        fragment.setListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.fl_edit_destination, fragment,
                PickDropFragment.CANONICAL_NAME).commit();
    }

    /**
     * Setup happens asynchronously in onMapReady. map is assigned last, so marker and route code
     * stays idle until the pickup marker, listener and padding are in place.
     */
    private void initMap() {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);

                // Pickup marker at zoom 14; skipped when the pickup location cannot be converted
                // to a LatLng.
                sourceLatLng = BookingMapHelper.toLatLng(booking.getPickUpLocation());
                if (sourceLatLng != null) {
                    sourceMarker = googleMap.addMarker(new MarkerOptions()
                            .position(sourceLatLng)
                            .anchor(.5f, 1f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_source_marker))
                            .flat(true));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLng, 14));
                }

                // Live tracking view
                if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()
                        && booking.getDriverLocation() != null) {
                    // During a ride the camera centres on the car at zoom 15, overriding the
                    // pickup view, and the pickup marker is hidden.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            booking.getDriverLocation().getLatitude(),
                            booking.getDriverLocation().getLongitude()), 15));
                    if (sourceMarker != null) {
                        sourceMarker.setVisible(false);
                    }
                }

                // Recentre button, which reads the booking at click time. Before pickup
                // (CALL_DRIVER, ARRIVING) it returns to the pickup; during the ride it fits the
                // visible route, or else centres on the car; other statuses do nothing.
                currentLocationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((Booking.BookingStatus.CALL_DRIVER == booking.getBookingStatus()
                                || Booking.BookingStatus.ARRIVING == booking.getBookingStatus())
                                && sourceLatLng != null) {
                            googleMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(sourceLatLng, 14));
                        } else if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()
                                && booking.getDriverLocation() != null) {
                            if (routePolyline != null
                                    && routePolyline.isVisible()) {
                                zoomToRoute(routePoints);
                            } else {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                        booking.getDriverLocation().getLatitude(),
                                        booking.getDriverLocation().getLongitude()), 14));
                            }
                        }
                    }
                });

                // Converts the padding from dp to pixels for this device; map is published only
                // after this, so other code sees a map that is fully set up.
                googleMap.setPadding(0, (int) AppUtils.scaleByDensity(MAP_PADDING_TOP_DP,
                        getActivity()), 0, 0);
                map = googleMap;
            }
        });
    }

    /**
     * Passes the current booking to a fresh BookingRefreshLoader. destroyLoader and then
     * restartLoader drop any earlier loader and its pending result, and forceLoad starts the fetch
     * right away.
     */
    private void loadBooking() {
        Bundle extras = new Bundle();
        extras.putSerializable(KEY_BOOKING, booking);
        getLoaderManager().destroyLoader(UPDATE_BOOKING_LOADER);
        getLoaderManager().restartLoader(UPDATE_BOOKING_LOADER, extras, bookingLoaderCallbacks)
                .forceLoad();
    }

    /**
     * Adds one flat, centred marker per waypoint: the drop icon for DROP_OFF and the pickup icon
     * for every other type. map must be non-null; updateMarkers checks that before calling.
     */
    private void drawWayPoints() {
        if (booking.getWayPoints() != null && !booking.getWayPoints().isEmpty()) {
            for (WayPoint point : booking.getWayPoints()) {
                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

                BitmapDescriptor icon;
                if (WayPoint.Type.DROP_OFF.equals(point.getType())) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_waypoint);
                } else {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_waypoint);
                }

                map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .anchor(.5f, .5f)
                        .icon(icon)
                        .flat(true));
            }
        }
    }

    /**
     * dropMarker marks the car, not the drop point: it is placed at booking.getDriverLocation().
     * lastPickupLatLng is the car position last shown, and driverMarker shows the drop
     * coordinates. Nothing is drawn until the map is ready and the car location has both latitude
     * and longitude.
     */
    private void updateMarkers(boolean shouldDrawForDirection) {
        // All conditions are needed: the map must be ready, and both coordinates must be present,
        // because new LatLng would unbox a null latitude or longitude.
        if (map != null && booking.getDriverLocation() != null && booking.getDriverLocation().getLatitude() != null
                && booking.getDriverLocation().getLongitude() != null) {
            LatLng latLng = new LatLng(booking.getDriverLocation().getLatitude(),
                    booking.getDriverLocation().getLongitude());
            // First fix creates the car marker. The camera jumps to it only during a ride with no
            // visible route, since a drawn route has already set the view.
            if (lastPickupLatLng == null) {
                BitmapDescriptor icon = BookingMapHelper.getMarkerIcon(booking);
                dropMarker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .anchor(.5f, .5f)
                        .icon(icon)
                        .flat(true));

                if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()
                        && (routePolyline == null || !routePolyline.isVisible())) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                }
                lastPickupLatLng = latLng;
            } else {
                // distance in meters between the last and the new position
                float meters = CabUtils.distanceMeters(lastPickupLatLng.latitude, lastPickupLatLng.longitude,
                        latLng.latitude, latLng.longitude);

                // ignore small movements
                if (!latLng.equals(lastPickupLatLng)
                        && meters > 10) {
                    // jump for distances over 1 km, animate along the route otherwise
                    if (meters > 1000) {
                        // Example: after a 1500 m jump the marker moves instantly and
                        // pendingLatLng becomes the new spot, so the next route starts where the
                        // car is now.
                        moveMarker(dropMarker, latLng);
                        pendingLatLng = latLng;
                    } else {
                        // Example: a 300 m move animates the marker from the old point to the new
                        // one along the route, and pendingLatLng keeps the old point as the start
                        // of the next route request.
                        BookingMapHelper.getInstance().moveCarAlongRoute(map, booking, dropMarker,
                                lastPickupLatLng, latLng);
                        pendingLatLng = lastPickupLatLng;
                    }

                    // Advances only after a real move. A drift of 4 m per poll is ignored until
                    // the total distance from the last drawn point passes 10 m, e.g. on the third
                    // such poll.
                    lastPickupLatLng = latLng;
                }
            }

            // The pickup marker is visible only while the car heads to the pickup. Its title is
            // refreshed only then, and only when the riders are known.
            if (sourceMarker != null) {
                sourceMarker.setVisible(shouldDrawForDirection);
                if (shouldDrawForDirection && booking.getRiders() != null) {
                    updateSourceIcon();
                }
            }

            // Used only when the booking has a drop location; updateDriverMarker shows that marker
            // during a ride and removes it otherwise.
            LatLng driverLatLng = BookingMapHelper.toLatLng(booking.getDropLocation());
            if (driverLatLng != null) {
                updateDriverMarker(driverLatLng);
            }

            drawWayPoints();
        }
    }

    /**
     * Ignores a null marker or a null position.
     */
    private void moveMarker(Marker marker, LatLng newLatLng) {
        if (marker != null && newLatLng != null) {
            marker.setPosition(newLatLng);
        }
    }

    /**
     * Sets the pickup marker title from the booking's pooling status; callers check that
     * sourceMarker is non-null first.
     */
    private void updateSourceIcon() {
        sourceMarker.setTitle(BookingMapHelper.getPoolingStatusText(getActivity(), booking));
    }

    /**
     * Requests a route from the car to the drop point while the ride is in progress. The start is
     * pendingLatLng when updateMarkers has set it, else the raw car location. Outside IN_PROGRESS,
     * or without both ends, route polling stops when queued trackingHandler messages are removed;
     * only the missing-end case also removes the drawn line.
     */
    private void loadRoute() {
        if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()) {
            LatLng sourceLatLng = null;
            if (pendingLatLng != null) {
                sourceLatLng = pendingLatLng;
            } else if (booking.getDriverLocation() != null) {
                sourceLatLng = new LatLng(booking.getDriverLocation().getLatitude(),
                        booking.getDriverLocation().getLongitude());
            }
            LatLng dropLatLng = BookingMapHelper.toLatLng(booking.getDropLocation());
            if (sourceLatLng != null
                    && dropLatLng != null
                    && getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(KEY_SOURCE_LAT_LNG, sourceLatLng);
                bundle.putParcelable(KEY_DROP_LAT_LNG, dropLatLng);
                bundle.putSerializable(KEY_WAY_POINTS, (Serializable) booking.getWayPoints());
                // Uses the activity's LoaderManager, unlike the booking loader; restartLoader
                // replaces any earlier route request with these coordinates.
                getActivity().getSupportLoaderManager().restartLoader(UPDATE_ROUTE_LOADER, bundle, routeLoaderCallbacks)
                        .forceLoad();
            } else {
                clearRoute();
                trackingHandler.removeMessages(MSG_REFRESH_DRIVER_LOCATION);
            }
        } else {
            trackingHandler.removeMessages(MSG_REFRESH_DRIVER_LOCATION);
        }
    }

    /**
     * During a ride the marker is created once and afterwards moved and given a new icon, since
     * its wait-time icon is rebuilt from the booking on each call. In any other status it is
     * removed and the field nulled.
     */
    private void updateDriverMarker(final LatLng latLng) {
        if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()) {
            if (latLng != null && getActivity() != null) {
                BitmapDescriptor bitmapDescriptor = BookingMapHelper.createWaitTimeMarker(getActivity(), booking);
                if (driverMarker == null) {
                    // Before the map is ready nothing is drawn, and driverMarker stays null so the
                    // next call tries again.
                    if (map != null) {
                        driverMarker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .anchor(.5f, 1f)
                                .icon(bitmapDescriptor)
                                .flat(true));
                    }
                } else {
                    driverMarker.setPosition(latLng);
                    driverMarker.setIcon(bitmapDescriptor);
                }
            }
        } else if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }
    }

    /**
     * Removes the old line first. routePoints is stored only when a line was actually added, and
     * the camera then fits that line.
     */
    private void drawRoute(List<LatLng> points) {
        clearRoute();
        PolylineOptions polylineData = PolylineUtils.buildPolylineOptions(points);
        if (polylineData != null && map != null) {
            routePolyline = map.addPolyline(polylineData);
            routePoints = points;
            zoomToRoute(routePoints);
        }
    }

    /**
     * Nulls routePolyline and routePoints together, which keeps the visibility checks in
     * updateMarkers, the recentre button and the booking loader consistent.
     */
    private void clearRoute() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
            routePoints = null;
        }
    }

    /**
     * Fits the camera to every route point with 30 dp of padding. LatLngBounds.Builder.build
     * throws when no point was included, so the list must hold at least one point.
     */
    private void zoomToRoute(List<LatLng> routePoints) {
        if (map != null && routePoints != null && getActivity() != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : routePoints) {
                builder.include(point);
            }
            float padding = AppUtils.scaleByDensity(30, getActivity());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) padding));
        }
    }

    /**
     * Entry point for the host. With no network it only shows a toast. Otherwise, after the user
     * confirms, it builds a cancel request from the current booking and sends it to a bound
     * service, or binds first and lets onServiceConnected send it. A null booking makes it do
     * nothing.
     */
    public void cancelBooking() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showNoInternetToast(getActivity());
            return;
        }

        if (booking != null) {
            DialogUtils.showCancelConfirmation(getActivity(), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    cancelRequest = CancelCabRequest.buildFromBooking(booking);
                    if (service == null) {
                        Intent intent = new Intent(getActivity(), CabBookingControllerService.class);
                        // service stays null until onServiceConnected runs; serviceBound holds
                        // whether the bind call was accepted.
                        serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        service.cancelCab(cancelRequest);
                    }
                }
            });
        }
    }

    /**
     * Starts the server-side drop change with a DropLocationLoader on the activity's
     * LoaderManager; skipped while the activity is absent or finishing. The booking field changes
     * only when the result reports success.
     */
    private void updateDestination(PlacesEntity placesEntity) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_BOOKING, booking);
            bundle.putSerializable(KEY_PLACES_ENTITY, placesEntity);
            getActivity().getSupportLoaderManager().restartLoader(UPDATE_DEST_BOOKING_LOADER, bundle, placesLoaderCallbacks)
                    .forceLoad();
        }
    }

    /**
     * Clearing the drop in the editor leaves the booking unchanged.
     */
    @Override
    public void onDropCleared() {

    }

    /**
     * Each place picked in the editor is sent as a new drop location; mode and cabResult are not
     * used.
     */
    @Override
    public void onPlaceSelected(PlacesEntity placesEntity, PlacesAutoCompleterFragment.Mode mode,
                                CabResult cabResult) {
        updateDestination(placesEntity);
    }

    @Override
    public void onSearchDismissed() {

    }

    /**
     * Booking poll. Removing queued MSG_REFRESH_BOOKING first keeps at most one refresh waiting,
     * whether onResume, the booking loader or onCancelFailed sent it. Offline, it shows the banner
     * and retries after 5 s without loading; online, it hides the banner and starts a load whose
     * onLoadFinished queues the next poll.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshHandler.removeMessages(MSG_REFRESH_BOOKING);
            // The fragment must still be attached, since loadBooking uses its LoaderManager and
            // this branch uses noInternetView.
            if (getActivity() != null && isAdded() && !isDetached()
                    && msg.what == MSG_REFRESH_BOOKING) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    noInternetView.setVisibility(View.VISIBLE);
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_BOOKING,
                            STATUS_CHANGE_INIT_DELAY_MILLIS);
                } else {
                    noInternetView.setVisibility(View.GONE);
                    loadBooking();
                }
            }
            // Returning true marks the message as handled.
            return true;
        }
    });

    /**
     * Route poll: each valid message queues the next one 120 s ahead before loading. Polling goes
     * on until loadRoute removes the queued message, which happens when the ride is no longer in
     * progress or an endpoint is missing.
     */
    private Handler trackingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() != null
                    && !getActivity().isFinishing()
                    && msg.what == MSG_REFRESH_DRIVER_LOCATION) {
                // Dropping queued copies first keeps one chain even when onResume, the booking
                // loader and a destination change each send an immediate message.
                trackingHandler.removeMessages(MSG_REFRESH_DRIVER_LOCATION);
                trackingHandler.sendEmptyMessageDelayed(MSG_REFRESH_DRIVER_LOCATION,
                        DRIVER_LOCATION_POLL_DELAY_MILLIS);
                loadRoute();
            }
            return true;
        }
    });

    /**
     * Registered on the service in onServiceConnected; each callback does nothing once the
     * activity is gone or finishing.
     */
    private CabBookingControllerService.CancelCallback cancelCallback =
            new CabBookingControllerService.CancelCallback() {
        @Override
        public void onCancelStarted() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The last argument makes the dialog cancelable by the user, so it can already be
                // closed when onCancelled arrives; hence the isShowing checks.
                progressDialog = ProgressDialog.show(getActivity(), null,
                        getResources().getString(R.string.cancelling_booking), false, true);
            }
        }

        @Override
        public void onCancelled(CancelCabResponse cancelResponse) {
            // A response counts as cancelled when isError is false or its status matches either
            // cancelled code. The booking is then marked CANCELLED locally, its loader is
            // destroyed and the success dialog is stored in progressDialog, so a later poll that
            // returns CANCELLED sees it showing and skips its own dialog.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The progress dialog closes before either outcome; on success the field is reused
                // for the success dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The statuses BOOKING_ALREADY_CANCELLED and CANCELLED count as a cancelled
                // booking too, compared ignoring case. Every other error only shows a toast.
                if (!cancelResponse.isError()
                        || (StringUtils.isNotEmpty(cancelResponse.getStatus())
                        && (cancelResponse.getStatus().equalsIgnoreCase("BOOKING_ALREADY_CANCELLED")
                        || cancelResponse.getStatus().equalsIgnoreCase("CANCELLED")))) {

                    // set the status as cancelled
                    booking.setBookingStatus(Booking.BookingStatus.CANCELLED);

                    // stop loading
                    getLoaderManager().destroyLoader(UPDATE_BOOKING_LOADER);

                    // show the ride cancelled dialog
                    progressDialog = DialogUtils.
                            createCanceledSuccessDialog(getActivity(), new DialogUtils.ConfirmListener() {
                                // Confirming the success dialog finishes the host activity.
                                @Override
                                public void onConfirm() {
                                    getActivity().finish();
                                }
                            }, false);
                } else {
                    // Any other error status leaves the booking as it was and only shows a short
                    // toast.
                    Toast.makeText(getActivity(), getResources().getString(R.string.issue_cancellation),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCancelFailed(AuthError error) {
            // On failure it shows the error's message, or the fallback text when error is null,
            // and sends an immediate booking poll so the screen shows the server's state.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                String errorMessage =
                        error != null ? error.getMessage() : getResources().getString(
                                R.string.issue_cancellation);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                refreshHandler.sendEmptyMessage(MSG_REFRESH_BOOKING);
            }
        }
    };

    /**
     * Route loader. The bundle from loadRoute must carry both LatLng keys, since onCreateLoader
     * dereferences them; the waypoint list is passed through as stored.
     */
    private LoaderManager.LoaderCallbacks<String> routeLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle bundle) {
            LatLng pickupLatLng = (LatLng) bundle.get(KEY_SOURCE_LAT_LNG);
            LatLng dropLatLng = (LatLng) bundle.get(KEY_DROP_LAT_LNG);
            return new RoutePolylineLoader(getActivity(),
                    pickupLatLng.latitude,
                    pickupLatLng.longitude,
                    dropLatLng.latitude,
                    dropLatLng.longitude,
                    (List<WayPoint>) bundle.getSerializable(KEY_WAY_POINTS));
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String route) {
            // The loader returns an encoded polyline string; an empty result leaves the current
            // line untouched.
            if (StringUtils.isNotEmpty(route)) {
                List<LatLng> points =
                        PolylineUtils.decodePolyline(route);
                drawRoute(points);
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }
    };

    /*
     * Loader to periodically refresh booking status and refresh view.
     */
    private LoaderManager.LoaderCallbacks<Booking> bookingLoaderCallbacks = new LoaderManager.LoaderCallbacks<Booking>() {
        @Override
        public Loader<Booking> onCreateLoader(int id, Bundle bundle) {
            // Each load works from the booking in the bundle, which loadBooking takes from the
            // field at call time.
            return new BookingRefreshLoader(getActivity(), (Booking) bundle
                    .getSerializable(KEY_BOOKING));
        }

        // A result without a status leaves the booking field unchanged, but the next poll is still
        // queued from the old booking. CANCELLED and NO_BOOKING return before any refresh is
        // queued, which ends polling.
        @Override
        public void onLoadFinished(Loader<Booking> loader, Booking b) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (b != null && b.getBookingStatus() != null) {
                    booking = b;

                    if (callbacks != null && (Booking.BookingStatus.RIDE_COMPLETE == booking.getBookingStatus()
                                || Booking.BookingStatus.RIDE_END == booking.getBookingStatus())) {
                        // Runs on each poll that reports RIDE_COMPLETE or RIDE_END; those statuses
                        // keep being polled every 5 s, so the host can receive the call again.
                        callbacks.onRideEnded(booking);
                    }

                    // True only while the car heads to the pickup; updateMarkers shows the pickup
                    // marker in exactly that case.
                    boolean shouldDrawForDirection = Booking.BookingStatus.CALL_DRIVER == booking
                            .getBookingStatus()
                            || Booking.BookingStatus.ARRIVING == booking
                            .getBookingStatus();
                    if (Booking.BookingStatus.CANCELLED == booking.getBookingStatus()
                            || Booking.BookingStatus.NO_BOOKING == booking.getBookingStatus()) {
                        // A showing progressDialog means the cancel flow already holds the screen
                        // with its progress or success dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // cancel cab dialog is already shown
                        } else {
                            // we need to show the ride cancelled dialog
                            DialogUtils.createBookingCancelledDialog(getActivity(), new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    getActivity().finish();
                                }
                            }, false);
                        }
                        // Returning here skips the marker updates and leaves no refresh queued.
                        return;
                    }
                    updateMarkers(shouldDrawForDirection);
                }

                // Example: during a ride the status is polled every 30 s. A route fetch is sent at
                // once only when a drop place exists and no route is visible; after that
                // trackingHandler reloads it every 120 s.
                if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()) {
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_BOOKING,
                            STATUS_CHANGE_DELAY_MILLIS);
                    // load the route only if it is not already shown
                    if (BookingMapHelper.toLatLng(booking.getDropLocation()) != null
                            && (routePolyline == null
                            || !routePolyline.isVisible())) {
                        trackingHandler.sendEmptyMessage(MSG_REFRESH_DRIVER_LOCATION);
                    }
                } else {
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_BOOKING,
                            STATUS_CHANGE_INIT_DELAY_MILLIS);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Booking> loader) {

        }
    };

    /**
     * Destination change loader. placesEntity is kept from onCreateLoader so onLoadFinished can
     * copy the chosen place into the booking; each restart replaces it with the newer place.
     */
    private LoaderManager.LoaderCallbacks<AuthResult> placesLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {

        private PlacesEntity placesEntity;

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle bundle) {
            placesEntity = (PlacesEntity) bundle.getSerializable(KEY_PLACES_ENTITY);
            return new DropLocationLoader(getActivity(),
                    (Booking) bundle.getSerializable(KEY_BOOKING), placesEntity);
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult labelledText) {
            if (getActivity() != null && !getActivity().isFinishing()) {

                // Success means a LabelledText result named exactly "success"; any other result,
                // null included, takes the error path.
                if (labelledText != null && labelledText instanceof LabelledText &&
                        "success".equals(((LabelledText) labelledText).getName())) {
                    if (booking != null) {
                        // update booking with new place
                        booking.setDropAddress(placesEntity.getAddress());
                        // Coordinates are stored as {longitude, latitude}; a place without both
                        // coordinates clears the drop location.
                        if (placesEntity.getLatitude() != null && placesEntity.getLongitude() != null) {
                            booking.setDropLocation(new double[]{placesEntity.getLongitude(),
                                    placesEntity.getLatitude()});
                        } else {
                            booking.setDropLocation((double[]) null);
                        }

                        // if the trip is in progress, reload the route and move the drop marker
                        if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()) {
                            trackingHandler
                                    .sendEmptyMessage(MSG_REFRESH_DRIVER_LOCATION);
                            updateDriverMarker(BookingMapHelper.toLatLng(booking.getDropLocation()));
                        }
                    }
                } else {
                    // The message comes from an AuthError result when there is one, and the
                    // fallback string covers an empty message.
                    String errorMsg = null;
                    if (labelledText instanceof AuthError) {
                        errorMsg = ((AuthError) labelledText).getMessage();
                    }

                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(
                                R.string.destination_update_error);
                    }

                    // destination update failed, put the booking's addresses back into the editor
                    PickDropFragment pickDropFragment = (PickDropFragment) getChildFragmentManager()
                            .findFragmentByTag(PickDropFragment.CANONICAL_NAME);
                    // Resets the editor to the booking's unchanged addresses so it stops showing
                    // the rejected place.
                    if (pickDropFragment != null) {
                        pickDropFragment.setBookingAddresses(BookingAddresses.fromBooking(booking, false));
                    }

                    // Shown for 3500 ms with a fly-in animation.
                    SuperToast.create(getActivity(), errorMsg, 3500,
                            Style.getStyle(2,
                                    SuperToast.Animations.FLYIN)).show();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }
    };

}
