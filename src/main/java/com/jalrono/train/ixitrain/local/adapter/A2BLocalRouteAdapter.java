package com.jalrono.train.ixitrain.local.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.model.A2BLocalTrainInfo;
import com.jalrono.train.ixitrain.local.model.A2bLocalRoute;

import java.util.List;

/**
 * Local routes with changes: the trains of each leg, the stations changed at, stops and minutes.
 */
public class A2BLocalRouteAdapter extends LocalRowAdapter<A2bLocalRoute> {

    public A2BLocalRouteAdapter(Context context, List<A2bLocalRoute> routes) {
        super(context, routes);
    }

    @Override
    String title(A2bLocalRoute route) {
        StringBuilder builder = new StringBuilder();
        for (A2BLocalTrainInfo leg : route.getTrains()) {
            builder.append(builder.length() == 0 ? "" : " > ").append(leg.getTrainNumber());
        }
        return builder.toString();
    }

    @Override
    String subtitle(A2bLocalRoute route) {
        return route.getLayovers() == null ? "" : getContext().getString(R.string.local_via, TextUtils.join(", ", route.getLayovers()));
    }

    @Override
    String detail(A2bLocalRoute route) {
        return getContext().getString(R.string.local_stops_duration, route.getStops(), String.valueOf(route.getDuration()));
    }
}
