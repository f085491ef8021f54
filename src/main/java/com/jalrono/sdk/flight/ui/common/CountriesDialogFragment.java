/*
 * Shows a dialog listing countries and reports the tapped one to a listener. newInstance fills a
 * static country list shared by all instances. onCreateDialog inflates the list layout, builds the
 * adapter once per fragment instance from that list or a fresh fetch, and wraps it in an alert
 * dialog with a Cancel button. A tap dismisses the dialog and then hands the country to the
 * listener set through setListener.
 */
package com.jalrono.sdk.flight.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrono.sdk.flight.base.entity.CountriesList;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.common.adapter.CountryAdapter;

import java.util.List;

public class CountriesDialogFragment extends DialogFragment {
    public static final String TAG = CountriesDialogFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = CountriesDialogFragment.class.getCanonicalName();

    private ListView listView;
    /**
     * Static, so it outlives any single dialog and stays null until newInstance runs in this
     * process.
     */
    private static List<Country> countries;
    private CountrySelectedListener listener;

    private CountryAdapter adapter;

    public static CountriesDialogFragment newInstance() {
        CountriesDialogFragment fragment = new CountriesDialogFragment();
        Bundle args = new Bundle();
        countries = CountriesList.getCountriesList();
        return fragment;
    }

    public interface CountrySelectedListener {
        void onCountrySelected(Country country);
    }

    /**
     * The listener is held only in this field and not in the arguments, so a dialog recreated by
     * the system has none until this is called again.
     */
    public void setListener(CountrySelectedListener listener) {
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
        View v = getActivity().getLayoutInflater().inflate(FlightResources.Layout.ifl_fragment_countries_dialog, null, false);
        bindViews(v);

        // Reuses the adapter when the dialog is rebuilt on the same fragment instance. The
        // fallback covers a null static list, for example after the process restarted without
        // newInstance being called.
        if (adapter == null) {
            adapter = new CountryAdapter(getActivity(), FlightResources.Layout.ifl_coutry_row,
                    countries != null ? countries : CountriesList.getCountriesList());
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no listener a tap does nothing and the dialog stays open.
                if (listener == null) return;
                if (listView.getAdapter() != null) {
                    CountriesDialogFragment.this.dismiss();
                    listener.onCountrySelected((Country) listView.getAdapter().getItem(position));
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CountriesDialogFragment.this.dismiss();
                    }
                });

        builder.setView(v);

        Dialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }


    private void bindViews(View v) {
        listView = (ListView) v.findViewById(FlightResources.Id.lv_countries);
    }

}
