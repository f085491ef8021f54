/*
 * Shows each Country as a flag image and a name, inflated from the given layout, which must
 * contain views with the country_flag and country_name ids. Rows are recycled through a ViewHolder
 * kept as the row tag, and Picasso loads each flag from a URL built on the edge host.
 */
package com.jalrono.sdk.flight.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {

    public static final String TAG = CountryAdapter.class.getSimpleName();

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static final class ViewHolder {

        ImageView flag;

        TextView name;

    }

    private int layoutResId;

    public CountryAdapter(Context context, int layoutResId, List<Country> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Country country = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder.flag = (ImageView) convertView.findViewById(FlightResources.Id.country_flag);
            viewHolder.name = (TextView) convertView.findViewById(FlightResources.Id.country_name);
            // Storing the holder as the tag lets recycled rows skip the lookups on later getView
            // calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: a country code of IN yields the edge URL followed by /img/flags/country_IN.png,
        // with the code inserted unchanged.
        String flagUrl = NetworkConfig.getEdgeUrl() + "/img/flags/country_" + country.getCountryCode() + ".png";
        Picasso.with(getContext()).load(flagUrl).into(viewHolder.flag);
        viewHolder.name.setText(country.getName());

        return convertView;
    }
}
