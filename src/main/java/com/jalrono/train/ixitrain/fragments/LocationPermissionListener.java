/*
 * Handles the outcome of the fine-location permission check that the station picker fragment
 * starts. On a grant it logs a "granted" event only if the permission was missing before the
 * check. It then either starts a location fetch whose result goes to LocationResultCallback, or,
 * when device location is off and the user asked, shows a dialog pointing to settings. Denials are
 * only tracked, split into permanent and ordinary. The three final fields carry the request's
 * context into the asynchronous callback.
 */
package com.jalrono.train.ixitrain.fragments;

import android.app.AlertDialog;

import com.jalrono.analytics.JalronoTracker;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import modules.main.common.services.location.LocationFetcher;
import modules.main.train.app.fragments.LocationDialogCancelListener;
import modules.main.train.app.fragments.LocationSettingsClickListener;
import modules.main.train.app.utils.DeviceUtils;
import modules.vendor.core.tools.internal.common.CommonUtils;

public class LocationPermissionListener implements PermissionListener {

    public final TrainStationAutoCompleteFragment hostFragment;
    /**
     * True when the permission was missing before the check, so an automatic check with the
     * permission already held never logs "granted".
     */
    public final boolean wasNotGranted;
    /**
     * When false (the automatic check from onCreateView), no locating message, settings dialog or
     * location error is shown.
     */
    public final boolean triggeredByUser;

    public LocationPermissionListener(TrainStationAutoCompleteFragment fragment, boolean wasNotGranted, boolean triggeredByUser) {
        hostFragment = fragment;
        this.wasNotGranted = wasNotGranted;
        this.triggeredByUser = triggeredByUser;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {

        // The grant can arrive after the fragment lost its activity or the activity began
        // finishing; nothing is done then.
        if (hostFragment.getActivity() != null && !hostFragment.getActivity().isFinishing()) {
            if (wasNotGranted) {
                JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "station_auto_completer_location", "granted", null);
            }
            if (DeviceUtils.isLocationEnabled(hostFragment.getActivity())) {
                if (triggeredByUser) {
                    CommonUtils.showLocatingMessage(hostFragment.getActivity());
                }
                new LocationFetcher(hostFragment.getActivity()).fetchLocation(false, false, new LocationResultCallback(this));
            } else if (hostFragment.isAdded() && triggeredByUser) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostFragment.getActivity());
                builder.setTitle("Location disabled!");
                builder.setMessage("Please enable location to get nearest station.");
                builder.setNegativeButton("Cancel", new LocationDialogCancelListener(hostFragment));
                builder.setPositiveButton("Go to settings", new LocationSettingsClickListener(hostFragment));
                builder.create().show();
            }
        }
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // A permanent denial means the system prompt will not appear again for later checks.
        if (response.isPermanentlyDenied()) {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "station_auto_completer_location", "perm_denied", null);
        } else {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "station_auto_completer_location", "denied", null);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        // Goes straight on to the system prompt without showing any rationale first.
        token.continuePermissionRequest();
    }
}
