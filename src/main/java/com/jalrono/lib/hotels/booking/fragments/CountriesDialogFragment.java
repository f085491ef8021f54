/*
 * Shows a country picker as an AlertDialog whose rows show a flag image and the country name, and
 * reports the tapped country through Callbacks. newInstance loads the country list into a static
 * field shared by all instances. onCreateDialog inflates the layout and binds an adapter over that
 * list, loading the list again if the field is null. It also wires row clicks and the Cancel
 * button. The host must call setCallbacks before a selection can be delivered.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.sdk.flight.base.entity.CountriesList;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CountriesDialogFragment extends DialogFragment {

    public static final String TAG = CountriesDialogFragment.class.getSimpleName();

    public static final String TAG2 = CountriesDialogFragment.class.getCanonicalName();

    private CountriesListAdapter countriesListAdapter;

    private ListView lvCountries;

    /**
     * Static, so it is shared by every instance and holds the list from the latest newInstance
     * call; onCreateDialog loads the list itself when this is null.
     */
    private static List<Country> countryList;

    public static CountriesDialogFragment newInstance() {
        CountriesDialogFragment dialogFragment = new CountriesDialogFragment();
        countryList = CountriesList.getCountriesList();
        return dialogFragment;
    }

    public static interface Callbacks {
        public void onCountrySelected(Country country);
    }

    /**
     * Stays null until setCallbacks is called; while it is null, tapping a row does nothing and
     * the dialog stays open.
     */
    private Callbacks callbacks;

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Binds each Country to the row layout passed in as resource, reusing recycled rows through a
     * ViewHolder stored in the row's tag.
     */
    private class CountriesListAdapter extends ArrayAdapter<Country> {

        private int resource;

        public CountriesListAdapter(Context context, int resource, List<Country> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Country country = getItem(position);
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its child views are looked up once and cached in the tag; otherwise the cached
            // holder is read back.
            if (convertView == null) {
                convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.ivCountryFlag = (ImageView)convertView.findViewById(R.id.iv_country_flag);
                holder.tvCountryName = (TextView)convertView.findViewById(R.id.tv_country_name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The flag URL is built from the network base URL and the country code, and Picasso
            // loads it into the row's image view. Name and image are set on every call because a
            // recycled row still shows the previous country.
            String countryFlagUrl = NetworkUtils.getBaseUrl() + "/img/flags/country_"
                    + country.getCountryCode() + ".png";
            Picasso.with(getContext()).load(countryFlagUrl).into(holder.ivCountryFlag);
            holder.tvCountryName.setText(country.getName());
            return convertView;
        }

    }

    static class ViewHolder {
        ImageView ivCountryFlag;
        TextView tvCountryName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.hot_fragment_countries_dialog, null, false);

        initViews(rootView);

        // The adapter is kept in a field, so if onCreateDialog runs again on the same instance the
        // existing adapter is reused rather than rebuilt.
        if (countriesListAdapter == null) {
            countriesListAdapter = new CountriesListAdapter(getActivity(), R.layout.hot_country_row,
                    countryList != null ? countryList : CountriesList.getCountriesList());
        }
        lvCountries.setAdapter(countriesListAdapter);

        lvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, and the selected Country is
                // read from the list's adapter at the clicked position.
                if (callbacks != null && lvCountries.getAdapter() != null) {
                    dismiss();
                    callbacks.onCountrySelected((Country)lvCountries.getAdapter().getItem(position));
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

        builder.setView(rootView);
        AlertDialog alertDialog = builder.create();
        // Removes the title area from the dialog's window before the dialog is returned for
        // display.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return alertDialog;
    }

    private void initViews(View rootView) {
        lvCountries = (ListView)rootView.findViewById(R.id.lv_countries);
    }
}
