/*
 * Fills each row of a list with a country's flag image and name, inflating rows from the layout
 * given to the constructor. A new row gets a view holder stored in its tag, and recycled rows
 * reuse it. The flag is loaded by Picasso from a URL built from the network base URL and the
 * country code.
 */
package com.jalrono.lib.packages.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {

    /**
     * Log constant
     */
    public static final String TAG = CountryAdapter.class.getSimpleName();

    /**
     * Id of the layout to be used for showing item
     */
    private int layoutResId;

    /**
     * Constructor for instantiating adapter.
     */
    public CountryAdapter(Context context, int layoutResource, List<Country> countries) {
        super(context, layoutResource, countries);
        // Kept because getView inflates this layout itself instead of relying on ArrayAdapter's
        // own row creation.
        this.layoutResId = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country item = getItem(position);
        ViewHolder holder;
        // findViewById runs only when a row is first made, and recycled rows get their views from
        // the stored holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.flag = (ImageView) convertView.findViewById(R.id.country_flag);
            holder.name = (TextView) convertView.findViewById(R.id.country_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A country code of "IN" gives the base URL followed by "/img/flags/country_IN.png".
        String flagUrl = NetworkUtils.getBaseUrl() + "/img/flags/country_" + item.getCountryCode() + ".png";
        // Picasso loads asynchronously, and loading into a recycled ImageView replaces that view's
        // earlier pending request.
        Picasso.with(getContext()).load(flagUrl).into(holder.flag);
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * View Holder
     */
    static final class ViewHolder {
        ImageView flag;
        TextView name;
    }
}
