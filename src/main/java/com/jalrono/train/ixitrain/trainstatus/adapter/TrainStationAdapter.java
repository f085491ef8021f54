package com.jalrono.train.ixitrain.trainstatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStation;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;

import java.util.List;

/**
 * The station timeline of a running status: each stop with its times as run, its delay and
 * platform, marked as reached, cancelled or selected.
 */
public class TrainStationAdapter extends RecyclerView.Adapter<TrainStationAdapter.StationViewHolder> {

    private final List<TrainStation> stations;
    private final Context context;

    public TrainStationAdapter(List<TrainStation> stations, Context context) {
        this.stations = stations;
        this.context = context;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationViewHolder(LayoutInflater.from(context).inflate(R.layout.row_train_station_status, parent, false));
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, int position) {
        TrainStation station = stations.get(position);
        holder.name.setText(station.getStnName());
        holder.arrival.setText(position == 0 ? "-" : station.getActArr());
        holder.departure.setText(position == stations.size() - 1 ? "-" : station.getActDep());
        int delay = position == 0 ? station.getDelayDep() : station.getDelayArr();
        if (station.isCancelled()) {
            holder.delay.setText(R.string.cancelled);
        } else if (delay > 0) {
            holder.delay.setText(String.format(context.getString(R.string.delay_amount), TrainStatusUtils.formatDurationShort(delay, context)));
        } else {
            holder.delay.setText(R.string.right_time);
        }
        holder.platform.setText(station.getPfNo() > 0 ? String.format(context.getString(R.string.on_platform), String.valueOf(station.getPfNo())) : "");
        holder.marker.setBackgroundColor(ContextCompat.getColor(context, station.isCancelled() ? R.color.red
                : station.isReached() ? R.color.green : R.color.app_text_light_black_color));
        holder.itemView.setBackgroundColor(station.isSelected() ? ContextCompat.getColor(context, R.color.status_selected_station) : 0);
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    static final class StationViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView arrival;
        final TextView departure;
        final TextView delay;
        final TextView platform;
        final View marker;

        StationViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_station_name);
            arrival = view.findViewById(R.id.tv_arrival_time);
            departure = view.findViewById(R.id.tv_departure_time);
            delay = view.findViewById(R.id.tv_station_delay);
            platform = view.findViewById(R.id.tv_station_platform);
            marker = view.findViewById(R.id.v_station_marker);
        }
    }
}
