package com.jalrono.lib.packages.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrono.lib.packages.R;
import com.jalrono.sdk.flight.base.entity.CountriesList;
import com.jalrono.sdk.flight.base.entity.Country;

import java.util.List;

/**
 * DIalog fragment showing list of countries for selection
 */
public class CountryDialogFragment extends DialogFragment {

    /**
     * Log
     */
    public static final String TAG = CountryDialogFragment.class.getSimpleName();

    /**
     * CANONICAL NAME
     */
    public static final String CANONICAL_NAME = CountryDialogFragment.class.getCanonicalName();

    /**
     * List view for showing countries
     */
    private ListView listView;

    /**
     * Adapter for list view.
     */
    private CountryAdapter adapter;

    /**
     * Listener
     */
    private OnCountrySelectedListener listener;

    /**
     * Country List from Master.
     */
    private static List<Country> countries;

    /**
     * Method for creating a new instance of fragment
     */
    public static CountryDialogFragment newInstance() {
        CountryDialogFragment instance = new CountryDialogFragment();
        Bundle args = new Bundle();
        // Countries live in a static field shared by every instance. It is filled here, and in
        // onCreateDialog when the dialog is rebuilt without newInstance.
        countries = CountriesList.getCountriesList();
        return instance;
    }

    /**
     * Set listener
     */
    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
     */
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
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_countries_dialog, null,
                false);
        bindViews(view);

        if (adapter == null) {
            if (countries == null) {
                countries = CountriesList.getCountriesList();
            }
            adapter = new CountryAdapter(getActivity(), R.layout.coutry_row, countries);
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing without a listener. The dialog is dismissed before the
                // callback fires.
                if (listener != null && listView.getAdapter() != null) {
                    dismiss();
                    listener.onCountrySelected(((Country) listView.getAdapter().getItem(position)));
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
        builder.setView(view);
        Dialog dialog = builder.create();
        // Must run before the dialog is shown, because window features cannot be requested after
        // its content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Method for bind views
     */
    private void bindViews(View view) {
        listView = ((ListView) view.findViewById(R.id.lv_countries));
    }

    /**
     * Listener Interface
     */
    public interface OnCountrySelectedListener {
        /**
         * Method to be implemented by class to take action after country has been select
         */
        void onCountrySelected(Country country);
    }
}
