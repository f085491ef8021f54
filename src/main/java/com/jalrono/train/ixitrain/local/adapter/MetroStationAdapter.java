package com.jalrono.train.ixitrain.local.adapter;

import android.content.Context;

import com.jalrono.train.ixitrain.local.model.LocalStation;

import java.util.List;

/**
 * The stations a metro route passes, in order.
 */
public class MetroStationAdapter extends LocalRowAdapter<LocalStation> {

    public MetroStationAdapter(Context context, List<LocalStation> stations) {
        super(context, stations);
    }

    @Override
    String title(LocalStation station) {
        return (getPosition(station) + 1) + ". " + station.getName();
    }

    @Override
    String subtitle(LocalStation station) {
        return station.getCode();
    }

    @Override
    String detail(LocalStation station) {
        return "";
    }
}
