/*
 * Binds a list of flight passengers to list rows, each row showing only the passenger's name in
 * the FontUtils typeface. Rows come from the passenger_row layout, and an old row is reused when
 * the list view hands one back.
 */
package com.jalrono.mypnrlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.flight.FlightPax;

import java.util.List;

public class FlightPaxListAdapter extends ArrayAdapter<FlightPax> {
    /**
     * This is the same list given to the superclass, so the adapter's count and getView index the
     * same items.
     */
    private List<FlightPax> passengers;
    private Activity context;

    public FlightPaxListAdapter(Activity context, int resource, List<FlightPax> passengers) {
        super(context, resource, passengers);
        this.context = context;
        this.passengers = passengers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(R.layout.passenger_row, null);
        }

        FlightPax passenger = passengers.get(position);
        // A null entry leaves a reused row showing whatever name it last held.
        if (passenger != null) {
            TextView passengerName = (TextView) v.findViewById(R.id.eticket_passenger_name);
            passengerName.setText(passenger.getName());
            passengerName.setTypeface(FontUtils.getTypeface());
        }
        return v;
    }
}
