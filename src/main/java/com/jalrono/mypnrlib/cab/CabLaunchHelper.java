/*
 * Opens a cab booking page in GenericWebViewActivity, trying first to get location permission and
 * suitable location settings. checkPermissionAndLaunchCab asks for coarse and fine location. When
 * both are granted, requestLocationAndLaunchCab checks high-accuracy settings and may show a
 * resolution fragment. Denial, permission errors and failed settings checks that cannot be
 * resolved fall back to launchCab directly. checkPermissionAndLaunchCabBookings asks for the same
 * permissions but opens the rides page whatever the result. Both launch methods stop with a
 * no-network message when offline.
 */
package com.jalrono.mypnrlib.cab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lib.vendor.services.platform.location.LocationSettingsProvider;
import lib.vendor.services.platform.location.SettingsChecker;
import lib.vendor.services.platform.tasks.CallbackExecutors;
import lib.vendor.services.platform.tasks.PendingTask;
import lib.vendor.services.platform.tasks.PendingTaskImpl;
import lib.app.common.location.settings.LocationResolutionFragment;
import lib.app.common.network.url.UrlUtils;
import lib.app.common.ui.NoNetworkMessages;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.common.activity.GenericWebViewActivity;
import com.jalrono.lib.utils.NetworkUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CabLaunchHelper {

    /**
     * Only when every requested permission is granted does the flow go through the settings check;
     * any denial opens the page at once. cabArgs may be null.
     */
    public static void checkPermissionAndLaunchCab(final Activity activity, final String utmSource,
                                                   final CabArgs cabArgs) {

        new Dexter(activity)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            requestLocationAndLaunchCab(activity, utmSource, cabArgs);
                        } else {
                            launchCab(activity, utmSource, cabArgs);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes on to the system prompt without showing a custom rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(error -> launchCab(activity, utmSource, cabArgs))
                .check();
    }

    /**
     * Passing null cabArgs means launchCab sends only utm_source, with no coordinates.
     */
    public static void checkPermissionAndLaunchCab(Activity activity, String utmSource) {
        checkPermissionAndLaunchCab(activity, utmSource, null);
    }

    /**
     * Both the listener and the error path call launchCabBookings, so the permission outcome never
     * changes what opens.
     */
    public static void checkPermissionAndLaunchCabBookings(Activity activity, String utmSource) {
        new Dexter(activity)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        launchCabBookings(activity, utmSource);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        launchCabBookings(activity, utmSource);
                    }
                })
                .check();
    }

    /**
     * Expects location permission to be granted already. Success and every failure path except a
     * resolvable one with a FragmentActivity call launchCab directly.
     */
    public static void requestLocationAndLaunchCab(final Activity activity,
                                                   final String utmSource,
                                                   final CabArgs cabArgs) {
        int sdkVersion = Build.VERSION.SDK_INT;
        SettingsChecker settingsClient = LocationSettingsProvider.getSettingsChecker(activity);
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        LocationRequest locationRequest = getLocationRequest();
        if (locationRequest != null) {
            locationRequests.add(locationRequest);
        }
        PendingTask task = settingsClient.checkSettings(
                new LocationSettingsRequest(locationRequests, false, false, null));
        task.addOnSuccessListener(location -> launchCab(activity, utmSource, cabArgs));
        // When the settings can be resolved, let the user fix them first; otherwise launch directly.
        ((PendingTaskImpl) task).addOnFailureListener(CallbackExecutors.MAIN_THREAD, e -> {
            if (e instanceof ResolvableApiException) {
                final ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                // Only a FragmentActivity has the support fragment manager needed to host the
                // resolution fragment; a plain Activity skips resolution.
                if (activity instanceof FragmentActivity) {
                    final FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    LocationResolutionFragment locationRequestFragment =
                            (LocationResolutionFragment) fragmentActivity.getSupportFragmentManager()
                                    .findFragmentByTag(LocationResolutionFragment.TAG);
                    // Reusing the fragment found by tag keeps repeated calls from adding
                    // duplicates. commitAllowingStateLoss avoids IllegalStateException when the
                    // activity state is already saved.
                    if (locationRequestFragment == null) {
                        locationRequestFragment = new LocationResolutionFragment();
                        fragmentActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .add(locationRequestFragment, LocationResolutionFragment.TAG)
                                .commitAllowingStateLoss();
                    }
                    // The fragment gets the exception's a() value and a callback. In this branch
                    // the cab opens only when that callback fires.
                    locationRequestFragment.resolution = resolvableApiException.a();
                    locationRequestFragment.callback = new LocationResolutionFragment.Callback() {
                        @Override
                        public void onFailure() {
                            // Removes the helper fragment if it is still attached, then opens the
                            // cab anyway; a failed resolution does not block the launch.
                            Fragment fragment = fragmentActivity.getSupportFragmentManager()
                                    .findFragmentByTag(LocationResolutionFragment.TAG);
                            if (fragment != null && fragment.isAdded()) {
                                fragmentActivity.getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(fragment)
                                        .commitAllowingStateLoss();
                            }
                            launchCab(activity, utmSource, cabArgs);
                        }

                        @Override
                        public void onSuccess(int requestCode, Intent data) {
                            // Same cleanup as onFailure. requestCode and data are ignored, so
                            // success and failure end the same way.
                            Fragment fragment = fragmentActivity.getSupportFragmentManager()
                                    .findFragmentByTag(LocationResolutionFragment.TAG);
                            if (fragment != null && fragment.isAdded()) {
                                fragmentActivity.getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(fragment)
                                        .commitAllowingStateLoss();
                            }
                            launchCab(activity, utmSource, cabArgs);
                        }
                    };
                } else {
                    launchCab(activity, utmSource, cabArgs);
                }
            } else {
                launchCab(activity, utmSource, cabArgs);
            }
        });
    }

    /**
     * Returns a new LocationRequest after passing PRIORITY_HIGH_ACCURACY to g; it never returns
     * null.
     */
    public static LocationRequest getLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.g(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Offline, this shows a message and returns before any tracking event is sent. Otherwise it
     * records "Uber Widget Click" with the caller's simple class name as ScreenName, then builds
     * the URL parameters. For example, utmSource "pnr" with null cabArgs gives a map holding only
     * utm_source; with cabArgs, lat, lng, drop_lat and drop_lng are added from pickup and drop
     * coordinates.
     */
    public static void launchCab(Activity activity, String utmSource, CabArgs cabArgs) {
        if (!NetworkUtils.isConnected(activity)) {
            NoNetworkMessages.showNoInternetMessage(activity);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("ScreenName", activity.getClass().getSimpleName());
        JalronoTracker.getInstance().sendCleverTapEvent("Uber Widget Click", params);
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("utm_source", utmSource);
        if (cabArgs != null) {
            urlParams.put("lat", cabArgs.getPickupLatitude());
            urlParams.put("lng", cabArgs.getPickupLongitude());
            urlParams.put("drop_lat", cabArgs.getDropLatitude());
            urlParams.put("drop_lng", cabArgs.getDropLongitude());
        }
        Intent intent = new Intent(activity, GenericWebViewActivity.class);
        intent.putExtra("KEY_URL",
                UrlUtils.addQueryParams("https://book.olacabs.com", urlParams));
        // The web view activity receives both the target URL and a flag to hide its toolbar.
        intent.putExtra("KEY_HIDE_TOOLBAR", true);
        activity.startActivity(intent);
    }

    /**
     * Uses the alert form of the no-network message, unlike launchCab.
     */
    public static void launchCabBookings(Activity activity, String utmSource) {
        if (!NetworkUtils.isConnected(activity)) {
            NoNetworkMessages.showNoInternetAlert(activity);
            return;
        }
        Intent intent = new Intent(activity, GenericWebViewActivity.class);
        // utmSource is concatenated as given; a null value becomes the text "null" in the URL.
        String url = "https://book.olacabs.com/your-rides?utm_source=" + utmSource;
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_HIDE_TOOLBAR", true);
        activity.startActivity(intent);
    }
}
