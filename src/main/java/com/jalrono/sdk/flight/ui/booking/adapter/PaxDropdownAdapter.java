/*
 * Supplies rows for a spinner-style list of passenger labels. The closed view and each dropdown
 * row show the label and, beside it, an age text that CommonUtils.getTravellerAgeLabel derives
 * from that same label string.
 */
package com.jalrono.sdk.flight.ui.booking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.ui.FlightResources;

import java.util.List;

public final class PaxDropdownAdapter extends ArrayAdapter<String> {
    Context context;

    /**
     * resId goes only to ArrayAdapter; both overridden views inflate their own row layout instead.
     */
    public PaxDropdownAdapter(Context context, int resId, List<String> paxLabels) {
        super(context, resId, paxLabels);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle, and a recycled row is
        // reused as is with only its two text fields rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    FlightResources.Layout.ifl_flight_pax_dropdown_row, null);
        }
        TextView tv = (TextView) convertView
                .findViewById(FlightResources.Id.tv_dropdown_row_item);
        // Visibility is set on every bind, so the field shows even if the layout or an earlier use
        // left it hidden.
        tv.setVisibility(View.VISIBLE);
        tv.setText(getItem(position));

        tv = (TextView) convertView
                .findViewById(FlightResources.Id.tv_dropdown_row_dob_years);
        tv.setVisibility(View.VISIBLE);
        tv.setText(CommonUtils.getTravellerAgeLabel(context, getItem(position)));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Binds exactly as getView does, so the open dropdown rows and the selected item look
        // alike.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    FlightResources.Layout.ifl_flight_pax_dropdown_row, null);
        }
        TextView tv = (TextView) convertView
                .findViewById(FlightResources.Id.tv_dropdown_row_item);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getItem(position));
        tv = (TextView) convertView
                .findViewById(FlightResources.Id.tv_dropdown_row_dob_years);
        tv.setVisibility(View.VISIBLE);
        tv.setText(CommonUtils.getTravellerAgeLabel(context, getItem(position)));
        return convertView;
    }
}
