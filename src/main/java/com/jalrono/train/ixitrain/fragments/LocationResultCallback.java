/*
 * Receives the result of the location fetch started by LocationPermissionListener and passes the
 * coordinates to the host fragment's nearest-station loader. It reads the fragment and the
 * user-triggered flag through the listener it was built with.
 */
package com.jalrono.train.ixitrain.fragments;

import android.location.Location;
import android.os.Bundle;

import modules.main.common.services.location.LocationFetcher;
import modules.vendor.core.tools.internal.common.CommonUtils;

public class LocationResultCallback implements LocationFetcher.Callback {

    public final LocationPermissionListener permissionListener;

    public LocationResultCallback(LocationPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onLocationReceived(Location location) {
        // A null location or a detached fragment falls through to the error branch, which shows a
        // message only for user-triggered requests.
        if (location != null && permissionListener.hostFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putDouble("KEY_LATITUDE", location.getLatitude());
            bundle.putDouble("KEY_LONGITUDE", location.getLongitude());
            bundle.putBoolean("KEY_USER_TRIGGERED" , permissionListener.triggeredByUser);
            // Restarting loader 965 replaces any earlier load under that id and builds a new one
            // through loaderCallbacks.onCreateLoader from this bundle; forceLoad then starts it.
            permissionListener.hostFragment.getLoaderManager().restartLoader(965, bundle, permissionListener.hostFragment.loaderCallbacks).forceLoad();
        } else if (permissionListener.triggeredByUser) {
            CommonUtils.showLocationError(permissionListener.hostFragment.getActivity());
        }
    }

    @Override
    public void onError() {
        if (permissionListener.triggeredByUser && permissionListener.hostFragment.isAdded()) {
            CommonUtils.showLocationError(permissionListener.hostFragment.getActivity());
        }
    }

}
