/*
 * Shows a cancellable dialog that lists countries, each row with a flag image fetched over the
 * network and the country name. Tapping a row dismisses the dialog and hands the chosen Country to
 * the listener set through setListener; with no listener set, taps do nothing. Rows are produced
 * by the nested CountryAdapter, which recycles row views through a view holder.
 */
package com.jalrono.lib.auth.signup;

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

import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.signup.model.Countries;
import com.jalrono.lib.auth.signup.model.Country;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CountryPickerDialog extends DialogFragment {
    public static final String TAG = CountryPickerDialog.class.getSimpleName();
    public static final String CANONICAL_NAME = CountryPickerDialog.class.getCanonicalName();

    private ListView listView;

    private CountryAdapter adapter;

    private CountrySelectionListener listener;

    public static CountryPickerDialog newInstance() {
        return new CountryPickerDialog();
    }

    public void setListener(CountrySelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(
                AuthResources.Layout.auth_fragment_countries_dialog, null, false);
        initViews(view);

        // Kept on the fragment, so if the dialog is rebuilt on the same instance
        // Countries.getAll() is not called again.
        if (adapter == null) {
            adapter = new CountryAdapter(getActivity(), AuthResources.Layout.auth_coutry_row, Countries.getAll());
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && listView.getAdapter() != null) {
                    // The dialog is dismissed before the listener runs, so the listener sees the
                    // picker already closing.
                    dismiss();
                    listener.onCountrySelected((Country) listView.getAdapter().getItem(position));
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // requestWindowFeature has to run before the window content is set, so it is applied to
        // the freshly created dialog before the fragment shows it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(AuthResources.Id.lv_countries);
    }

    /**
     * Binds Country items to rows of the given layout, which must contain views with the
     * country_flag and country_name ids.
     */
    public static final class CountryAdapter extends ArrayAdapter<Country> {

        private int layoutResId;

        /**
         * Held in the row's tag so a recycled row reuses its child views instead of looking them
         * up again.
         */
        static final class CountryViewHolder {
            ImageView flagView;
            TextView nameView;
        }

        public CountryAdapter(Context context, int layoutResId, List<Country> objects) {
            super(context, layoutResId, objects);
            this.layoutResId = layoutResId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Country country = getItem(position);

            CountryViewHolder viewHolder = null;

            // A row is inflated only when no recycled view is offered; attachToRoot is false
            // because the ListView adds the row itself.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(layoutResId, parent, false);

                viewHolder = new CountryViewHolder();
                viewHolder.flagView = (ImageView) rowView.findViewById(AuthResources.Id.country_flag);
                viewHolder.nameView = (TextView) rowView.findViewById(AuthResources.Id.country_name);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (CountryViewHolder) rowView.getTag();
            }

            // The URL joins the current base URL with the country code, e.g. code 'in' gives the
            // base followed by /img/flags/country_in.png; Picasso loads it in the background and,
            // on a recycled row, replaces the request made for the previous country.
            final String url = NetworkUtils.getBaseUrl() + "/img/flags/country_" + country.getCountryCode() + ".png";
            Picasso.with(getContext()).load(url).into(viewHolder.flagView);
            viewHolder.nameView.setText(country.getName());

            return rowView;
        }
    }

    /**
     * Implemented by the caller to receive the tapped Country.
     */
    public interface CountrySelectionListener {
        void onCountrySelected(Country country);
    }

}
