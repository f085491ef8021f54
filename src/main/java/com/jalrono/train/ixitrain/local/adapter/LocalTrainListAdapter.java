package com.jalrono.train.ixitrain.local.adapter;

import android.content.Context;

import com.jalrono.train.ixitrain.local.model.LocalTrain;
import com.jalrono.train.ixitrain.local.model.LocalTrainSchedule;

import java.util.List;

/**
 * The trains of a route, each with its stops and times.
 */
public class LocalTrainListAdapter extends LocalRowAdapter<LocalTrain> {

    public LocalTrainListAdapter(Context context, List<LocalTrain> trains) {
        super(context, trains);
    }

    @Override
    String title(LocalTrain train) {
        return train.getTrainNumber() + " " + train.getTrainName();
    }

    @Override
    String subtitle(LocalTrain train) {
        List<LocalTrainSchedule> stops = train.getLocalTrainSchedules();
        return stops == null || stops.isEmpty() ? "" : stops.get(0).getStName() + " - " + stops.get(stops.size() - 1).getStName();
    }

    @Override
    String detail(LocalTrain train) {
        StringBuilder builder = new StringBuilder();
        if (train.getLocalTrainSchedules() != null) {
            for (LocalTrainSchedule stop : train.getLocalTrainSchedules()) {
                String time = stop.getDepart() != null && !stop.getDepart().isEmpty() ? stop.getDepart() : stop.getArrive();
                builder.append(time).append("  ").append(stop.getStName()).append(" (").append(stop.getCode()).append(")\n");
            }
        }
        return builder.toString().trim();
    }
}
