/*
 * Starts a nearby-station lookup for stationResult. Each call cancels any earlier task, builds a
 * NearbyStationTask from the last known location, and then, only if fine location permission is
 * granted, asks LocationProvider for a fresh location through a NearbyLocationListener bound to
 * this view model. Without the permission it publishes a NotFoundException instead.
 */
package com.jalrono.train.ixitrain.stationstatus;

import androidx.lifecycle.MutableLiveData;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import androidx.core.content.ContextCompat;

import com.base.lib.core.framework.Resource;
import com.base.lib.core.location.LocationProvider;
import com.base.app.train.stationstatus.NearbyLocationListener;
import com.base.app.train.stationstatus.NearbyStationTask;
import com.base.app.train.stationstatus.StationTask;

import com.jalrono.train.ixitrain.model.Station;

public class NearbyStationViewModel extends AndroidViewModel {

    public StationTask nearbyTask;
    public MutableLiveData<Resource<Station>> stationResult;

    public NearbyStationViewModel(Application application) {
        super(application);

        stationResult = new MutableLiveData<>();
    }

    public LiveData<Resource<Station>> getStationResult() {
        return stationResult;
    }

    @SuppressLint("StaticFieldLeak")
    public void fetchNearbyStations() {
        // Interrupts the previous task if it is still running before the reference is replaced.
        if (nearbyTask != null && !nearbyTask.isCancelled()) {
            nearbyTask.cancel(true);
        }

        Location lastLocation = new LocationProvider(getApplication()).getLastLocation();
        // The task is built here but not executed in this method; both it and the listener below
        // receive this view model.
        nearbyTask = new NearbyStationTask(this, lastLocation);
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            new LocationProvider(getApplication()).requestLocation(false, false, new NearbyLocationListener(this));
        } else {
            // setValue must run on the main thread, so fetchNearbyStations has to be called from
            // it.
            stationResult.setValue(new Resource<>(new Resources.NotFoundException()));
        }
    }
}
