/*
 * Binds train passengers to passenger_info rows, showing each passenger's name, current status and
 * seat. getView fills the name and status, then handlePaxSeatStatus fills the seat. The status and
 * seat texts are both coloured by passing the text to PNRStatusEnum.getStatusColor and resolving
 * the colour resource it returns.
 */
package com.jalrono.mypnrlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.train.TrainPax;

import java.util.List;

public class TrainPaxListAdapter extends ArrayAdapter<TrainPax> {
    private List<TrainPax> passengers;
    private Activity context;

    public TrainPaxListAdapter(Activity context, int resource, List<TrainPax> passengers) {
        super(context, resource, passengers);
        this.context = context;
        this.passengers = passengers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when the list view has no old row to reuse. A reused row keeps
        // its earlier texts until they are overwritten below.
        if (v == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(R.layout.passenger_info, null);
        }

        TrainPax passenger = passengers.get(position);
        if (passenger != null) {
            TextView passengerName = (TextView) v.findViewById(R.id.passenger_name);
            passengerName.setText(passenger.getName());
            TextView passengerStatus = (TextView) v.findViewById(R.id.passenger_current_status);
            passengerStatus.setText(passenger.getStatus());
            passengerStatus.setTextColor(getContext().getResources().getColor(PNRStatusEnum.getStatusColor(passenger.getStatus())));
            handlePaxSeatStatus(v, passenger);
        }
        return v;
    }

    /**
     * The seat text goes through the same colour lookup as the status, so a row's two labels can
     * show different colours.
     */
    private void handlePaxSeatStatus(View v, TrainPax passenger) {
        TextView passengerSeat = (TextView) v.findViewById(R.id.passenger_booking_status);
        passengerSeat.setText(passenger.getSeat());
        passengerSeat.setTextColor(getContext().getResources().getColor(PNRStatusEnum.getStatusColor(passenger.getSeat())));
    }
}
