package com.jalrono.train.ixitrain.local.adapter;

import android.content.Context;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.model.LocalTrain;

import java.util.List;

/**
 * The direct local trains between two stations: number and name, departure and arrival, stops and
 * minutes.
 */
public class LocalTrainAdapter extends LocalRowAdapter<LocalTrain> {

    public LocalTrainAdapter(Context context, List<LocalTrain> trains) {
        super(context, trains);
    }

    @Override
    String title(LocalTrain train) {
        return train.getTrainNumber() + " " + train.getTrainName();
    }

    @Override
    String subtitle(LocalTrain train) {
        return train.getDepartTime() + " - " + train.getArriveTime();
    }

    @Override
    String detail(LocalTrain train) {
        return getContext().getString(R.string.local_stops_duration, train.getStops(), train.getDuration());
    }
}
