package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;

/**
 * The station nearest to a location: the first of the stations the server finds around it, or null
 * when it finds none or can't be reached.
 */
public final class NearbyStationLoader extends AsyncTaskLoader<Station> {

    private final double latitude;
    private final double longitude;

    public NearbyStationLoader(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Station loadInBackground() {
        String response = NetworkClient.getInstance().get(TrainUrls.getTrainStationLatLonUrl(latitude + "," + longitude));
        ArrayList<Station> stations = response == null ? null : new TrainJsonParser().parseStations(response);
        return stations == null || stations.isEmpty() ? null : stations.get(0);
    }
}
