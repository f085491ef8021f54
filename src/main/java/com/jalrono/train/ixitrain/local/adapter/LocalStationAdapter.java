package com.jalrono.train.ixitrain.local.adapter;

import android.content.Context;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.fragment.LocalTrainAutoCompleteFragment;
import com.jalrono.train.ixitrain.local.model.LocalStation;

import java.util.List;

/**
 * The stations to pick from: name and code, and whether they are local or metro stations.
 */
public class LocalStationAdapter extends LocalRowAdapter<LocalStation> {

    private final LocalTrainAutoCompleteFragment.TypeMode typeMode;

    public LocalStationAdapter(Context context, List<LocalStation> stations, LocalTrainAutoCompleteFragment.TypeMode typeMode) {
        super(context, stations);
        this.typeMode = typeMode;
    }

    @Override
    String title(LocalStation station) {
        return station.getName();
    }

    @Override
    String subtitle(LocalStation station) {
        return station.getCode();
    }

    @Override
    String detail(LocalStation station) {
        return getContext().getString(typeMode == LocalTrainAutoCompleteFragment.TypeMode.METRO ? R.string.metro : R.string.local);
    }
}
