/*
 * Spinner adapter for plain strings, with one layout for the closed spinner and the platform
 * dropdown layout for the open list, both filled by bindText. It passes 0 as the resource to
 * ArrayAdapter because it never uses the superclass's own view creation.
 */
package com.jalrono.train.ixitrain.seatavailability.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;

import java.util.List;

public final class LabelSpinnerAdapter extends ArrayAdapter<String> {
    public LabelSpinnerAdapter(Context context, List<String> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inside a spinner, the closed view shows the selected item whatever position is
        // requested: a request for position 2 while item 0 is selected shows item 0.
        if (parent instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) parent;
            position = adapterView.getSelectedItemPosition();
        }
        return bindText(position, convertView, parent, R.layout.simple_spinner_item_with_min_width);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindText(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindText(int position, View convertView, ViewGroup parent, int layout) {
        TextView textView = null;

        if (convertView != null) {
            // Both layouts must have a TextView as their root, because new and recycled views are
            // both cast to TextView.
            textView = (TextView) convertView;
        } else {
            textView = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        final String text = getItem(position);
        textView.setText(text);
        return textView;
    }
}
