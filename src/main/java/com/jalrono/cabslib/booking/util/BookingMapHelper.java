/*
 * Builds Google Maps marker icons and status strings for a booking, and animates a car marker's
 * heading and position on the main-thread message queue. The wait-time and destination markers are
 * produced by inflating a layout, filling its text, measuring and laying it out, and copying its
 * drawing cache into a bitmap. Position moves run on a single shared Handler held by the
 * singleton, and each new move cancels the previous one. Rotation runs separately on its own
 * Handler. When a move finishes, the camera may follow the car, depending on booking state.
 */
package com.jalrono.cabslib.booking.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.Rider;

import java.text.ChoiceFormat;

public final class BookingMapHelper {

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of whichever thread
     * first calls getInstance; that thread must have one.
     */
    private Handler handler = new Handler();

    private static BookingMapHelper instance;

    /**
     * Holds the last position animation posted to handler, so a later call can cancel it; this
     * keeps at most one move animating the marker at a time.
     */
    private Runnable pendingMove;

    /**
     * Creates the instance lazily on first call and reuses it afterwards.
     */
    public static BookingMapHelper getInstance() {
        if (instance == null) {
            instance = new BookingMapHelper();
        }
        return instance;
    }

    /**
     * Returns null when activity is null; otherwise booking must be non-null.
     */
    public static BitmapDescriptor createWaitTimeMarker(Activity activity, Booking booking) {
        BitmapDescriptor icon = null;
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout markerLayout = (LinearLayout)inflater.inflate(CabsLibResources.LayoutResources.layout_user_marker, null);
            TextView tvWaittime = (TextView)markerLayout.findViewById(CabsLibResources.IdResources.tv_wait_time);
            TextView tvWaitTimeUnit = (TextView)markerLayout.findViewById(CabsLibResources.IdResources.tv_wait_time_unit);
            if (booking.getEta() != null) {
                // The ETA is truncated rather than rounded, so 4.9 shows as 4.
                int minutes = (int) booking.getEta().doubleValue();
                tvWaittime.setText(String.valueOf(minutes));
                // The second limit is the smallest double above 1, so 0 and 1 format as "min" and
                // 2 or more as "mins"; values below 0 also fall to the first entry, "min".
                double[] limits = {0.0, ChoiceFormat.nextDouble(1) };
                String[] units = { "min", "mins" };
                ChoiceFormat cf = new ChoiceFormat(limits, units);
                tvWaitTimeUnit.setText(cf.format(minutes));
            }
            else {
                tvWaittime.setText(null);
                tvWaitTimeUnit.setText(null);
            }
            markerLayout.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the layout take its natural size; the view must be measured and
            // laid out before the drawing cache has non-zero dimensions to copy.
            markerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(markerLayout.getDrawingCache());
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return icon;
    }

    /**
     * Returns null without an activity, the plain resource icon when distance is null, and
     * otherwise a rendered bitmap showing the integer part of distance.
     */
    public static BitmapDescriptor createDestinationMarker(Activity activity, Double distance) {
        BitmapDescriptor icon = null;

        if (activity == null) {
            icon = null;
        }
        else if (distance == null) {
            icon = BitmapDescriptorFactory.fromResource(CabsLibResources.IconResources.ic_destination_marker);
        }
        else {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout markerLayout = (LinearLayout)inflater.inflate(CabsLibResources.LayoutResources.layout_destination_marker, null);
            TextView tvWaittime = (TextView)markerLayout.findViewById(CabsLibResources.IdResources.tv_wait_time);
            TextView tvWaitTimeUnit = (TextView)markerLayout.findViewById(CabsLibResources.IdResources.tv_wait_time_unit);
            tvWaittime.setText(String.valueOf(distance.intValue()));
            double[] limits = {0.0, ChoiceFormat.nextDouble(1) };
            String[] units = { "min", "mins" };
            ChoiceFormat cf = new ChoiceFormat(limits, units);
            tvWaitTimeUnit.setText(cf.format(distance.intValue()));
            markerLayout.setDrawingCacheEnabled(true);
            markerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(markerLayout.getDrawingCache());
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return icon;
    }

    /**
     * Runs on a fresh Handler bound to the calling thread's Looper, so it is not cancelled by
     * moveCarAlongRoute and may overlap an earlier rotation.
     */
    public static void animateRotation(final Marker marker, final float rotation) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float)elapsed / duration);
                // Maps the difference into [-180, 180) so the marker turns the short way: from 350
                // to 10, (-340 + 540) % 360 - 180 gives +20 rather than -340.
                float delta = ((rotation - startRotation) % 360 + 540) % 360 - 180;
                float finalRotation = startRotation + delta * t;

                // Brings values below -180 back up by a full turn, for example -190 becomes 170.
                finalRotation = -finalRotation > 180 ? finalRotation + 360 : finalRotation;
                marker.setRotation(finalRotation);

                // Frames repeat about every 16 ms until 500 ms have elapsed and t reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * The start point is always startLatLng, not the marker's current position, so a move that
     * interrupts another jumps the marker to the new start.
     */
    public void moveCarAlongRoute(final GoogleMap map, final Booking booking, final Marker marker, final LatLng startLatLng,
            final LatLng finalLatLng) {
        boolean _isInProgress =  Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus();
        Location startLocation = new Location("start");
        startLocation.setLatitude(startLatLng.latitude);
        startLocation.setLongitude(startLatLng.longitude);
        Location locationfinish = new Location("finish");
        locationfinish.setLatitude(finalLatLng.latitude);
        locationfinish.setLongitude(finalLatLng.longitude);

        float bearing = startLocation.bearingTo(locationfinish);
        // The rotation is only animated when the bearing differs from the marker's current
        // rotation.
        if (bearing != marker.getRotation()) {
            animateRotation(marker, bearing);
        }

        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        final float distance = startLocation.distanceTo(locationfinish);
        // 50 ms per metre: 100 m gives 5000 ms, which becomes 4000 ms when the ride is not in
        // progress and stays 5000 ms when it is.
        long duration = Math.round(distance * 50.0f);

        // Cap the animation duration; a ride in progress may animate longer.
        if (_isInProgress && duration > 29000L) {   
            duration = 29000L;
        }
        else if (!_isInProgress && duration > 4000L) {   
            duration = 4000L;
        }

        final long moveDuration = duration;
        final LatLng from = startLatLng;
        final LatLng to = finalLatLng;

        // Cancels any frame still queued from the previous move, so two runnables never fight over
        // the marker.
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
        }

        pendingMove = new Runnable() {

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // A zero duration, when start and finish coincide, skips the division and
                // completes in one frame.
                float t = moveDuration > 0 ? interpolator.getInterpolation(Math.min(1f, (float)elapsed / moveDuration)) : 1f;
                // Plain linear blend of coordinates, not a great-circle path; at t = 0.5 the
                // marker sits at the arithmetic midpoint.
                double lng = t * to.longitude + (1 - t) * from.longitude;
                double lat = t * to.latitude + (1 - t) * from.latitude;
                LatLng markerPosition = new LatLng(lat, lng);
                marker.setPosition(markerPosition);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
                else {
                    // Runs once, after the final frame places the marker exactly at the
                    // destination.
                    moveCameraToCar(booking, map, marker);
                }
            }

        };
        handler.post(pendingMove);
    }

    private static void moveCameraToCar(Booking booking, GoogleMap map, Marker marker) {
        if (map != null) {
            boolean isInProgress = (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus());
            // The camera follows the car only during an in-progress ride whose booking has no
            // driver location.
            if (isInProgress && booking.getDriverLocation() == null) { 
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        }
    }
    
    public static BitmapDescriptor getMarkerIcon(Booking booking) {
        BitmapDescriptor icon = null;
        // The car type is compared case-insensitively; any type other than auto or bike, including
        // null, gets the cab icon.
        if ("AUTO".equalsIgnoreCase(booking.getCarType())) {
            icon = BitmapDescriptorFactory.fromResource(CabsLibResources.IconResources.ic_marker_auto);
        }
        else if ("BIKE".equalsIgnoreCase(booking.getCarType())) {
            icon = BitmapDescriptorFactory.fromResource(CabsLibResources.IconResources.ic_bike);
        }
         else {
            icon = BitmapDescriptorFactory.fromResource(CabsLibResources.IconResources.ic_cab_marker);
        }
        return icon;
    }
    
    /**
     * Returns null when booking or its rider list is null; otherwise context must be non-null.
     */
    public static String getPoolingStatusText(Context context, Booking booking) {
        String result = null;
        
        if (booking != null && booking.getRiders() != null) {
            Rider theOtherRider = null;
            int numOfOtherRider = 0;
            for (int i = 0; i < booking.getRiders().size(); i++) {
                Rider rider = booking.getRiders().get(i);
                // Counts every rider other than the current user and keeps the first such rider
                // for the single-rider message.
                if (!rider.isMe()) {
                    if (theOtherRider == null) {
                        theOtherRider = rider;
                    }
                    numOfOtherRider++;
                }
            }
            
            switch (numOfOtherRider) {
            case 0:
                result = context.getResources().getString(CabsLibResources.StringResources.looking_for_rider);
                break;
            case 1:
                result = theOtherRider == null ? "" : context.getString(CabsLibResources.StringResources.pooling_one_rider) + theOtherRider.getName();
                break;
            default:
                // The count is substituted into the format string, so three other riders yield the
                // plural message with 3.
                result = String.format(context.getResources().getString(CabsLibResources.StringResources.pooling_more_riders), numOfOtherRider);
                break;
            }
        }
        
        return result;
    }
    
    public static String getStatusText(Booking booking) {
        String result = null;
        
        // CALL_DRIVER or BOOKED with no ETA skips this branch and ends in the final "arriving"
        // text; an ETA of 6.8 shows as 6 mins.
        if ((Booking.BookingStatus.CALL_DRIVER == booking.getBookingStatus() || Booking.BookingStatus.BOOKED == booking.getBookingStatus())
                && booking.getEta() != null) {
            result = "Your " + booking.getDisplayCarName() + " is " + booking.getEta().intValue() + " mins away";
        }
        else if (Booking.BookingStatus.ARRIVING == booking.getBookingStatus()) {
            result = "Your " + booking.getDisplayCarName() + " is arriving";
        }
        else if (Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()) {
            result = "Ride in Progress";
        }
        else {
            result = "Your " + booking.getDisplayCarName() + " is arriving";
        }
        
        return result;
    }
    
    /**
     * The array is read as longitude first, then latitude: {77.5, 12.9} becomes LatLng(12.9,
     * 77.5); null or any length other than 2 yields null.
     */
    public static LatLng toLatLng(double[] latLng) {
        LatLng result = null;
        
        if (latLng != null && latLng.length == 2) {
            result = new LatLng(latLng[1], latLng[0]);
        }
        
        return result;
    }
}
