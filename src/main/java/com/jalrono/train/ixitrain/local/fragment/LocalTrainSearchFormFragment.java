/*
 * Builds the local train search form and runs its two loaders. Picking a city in the spinner hides
 * the form sections and restarts loader 1 for that city's stations; when stations arrive the
 * sections are shown again. The from and to fields open the station picker fragment, whose
 * callback stores the station in origin or destination and shows it as "Name(CODE)". Show trains
 * checks the choices and restarts loader 2 with the two codes and a time window, and the result
 * opens a list activity chosen by the type of its first element. On pause the city and both field
 * texts are saved to the activity's preferences; onViewCreated restores them after initViews,
 * because restoring needs the views, and parses the saved text back into stations.
 */
package com.jalrono.train.ixitrain.local.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.A2BLocalTrainListActivity;
import com.jalrono.train.ixitrain.local.LocalTrainListActivity;
import com.jalrono.train.ixitrain.local.loader.LocalRouteLoader;
import com.jalrono.train.ixitrain.local.loader.LocalStationLoader;
import com.jalrono.train.ixitrain.local.model.A2bLocalRoute;
import com.jalrono.train.ixitrain.local.model.LocalStation;
import com.jalrono.train.ixitrain.local.model.LocalTrain;
import com.jalrono.train.ixitrain.local.model.LocalTrainResponseInterface;
import com.jalrono.train.ixitrain.local.ui.TimePickerFragment;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LocalTrainSearchFormFragment extends BaseFragment
        implements LocalTrainAutoCompleteFragment.OnStationPickedListener, TimePickerFragment.TimeSelectedListener {
    @SuppressWarnings("unused")
    private static final String TAG = LocalTrainSearchFormFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = LocalTrainSearchFormFragment.class.getCanonicalName();

    /**
     * Stays false until a station load returns a non-empty list. The first such load keeps the
     * origin and destination restored from preferences, and each later load, after a city change,
     * clears them.
     */
    private boolean stationsLoaded = false;
    private Spinner citySpinner;
    private TextView fromStationView;
    private TextView toStationView;
    private TextView searchTimeView;
    private LinearLayout fromToContainer;
    private LinearLayout searchTimeContainer;
    private LinearLayout showTrainContainer;
    private Button showTrainsButton;
    /**
     * Latest result of the station loader and the list passed to the picker; null until a load
     * finishes.
     */
    private List<LocalStation> stations;
    /**
     * Set by the picker, by restorePreferences and by swapStations, and cleared on a later station
     * reload. Its code is what the route search sends.
     */
    private LocalStation origin;
    private LocalStation destination;
    /**
     * Search time; starts at the current time and is replaced by each time-picker choice.
     */
    private Calendar calendar;
    private ScrollView scrollView;
    private LinearLayout progressLayout;
    private ProgressDialog progressDialog;

    private FrameLayout uberContainer;

    public static LocalTrainSearchFormFragment newInstance() {
        LocalTrainSearchFormFragment fragment = new LocalTrainSearchFormFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_local_train_search_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        restorePreferences();

        // Each selection hides the form and restarts loader 1 with the city name; restartLoader
        // drops any earlier loader with that id, and forceLoad starts the new one. When the
        // network check fails nothing loads and the sections stay hidden.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CITY_REQUEST", (String) citySpinner.getSelectedItem());
                hideResults();
                if (AppUtils.isNetworkConnected(getActivity(), true)) {
                    getLoaderManager().restartLoader(1, bundle, stationsLoaderCallbacks).forceLoad();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        fromStationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStationPicker(LocalTrainAutoCompleteFragment.Mode.PICK_UP_LOCATION);
            }
        });

        toStationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStationPicker(LocalTrainAutoCompleteFragment.Mode.DROP_LOCATION);
            }
        });

        searchTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(calendar);
            }
        });
    }

    private void restorePreferences() {
        // getPreferences(0) opens the activity's private preferences, which savePreferences writes
        // to.
        SharedPreferences settings = getActivity().getPreferences(0);

        String cityText = settings.getString("CITY_TEXT_KEY", "");
        int index = StringUtils.isNotEmpty(cityText) ? Arrays.binarySearch(getResources().getStringArray(R.array.local_city_spinner), cityText) : 3;
        index = index >= 0 ? index : 3;
        citySpinner.setSelection(index);

        // The saved texts are the display strings written by onStationPicked or swapStations, not
        // separate codes.
        fromStationView.setText(settings.getString("ORIGIN_TEXT_KEY", ""));
        toStationView.setText(settings.getString("DEST_TEXT_KEY", ""));

        // Rebuilds the station from its text, e.g. "Dadar(DR)" gives code "DR" and name "Dadar";
        // text without parentheses becomes both the code and the name.
        if (StringUtils.isNotEmpty(fromStationView.getText().toString().trim())) {
            origin = new LocalStation();
            origin.setCode(extractCode(fromStationView.getText().toString().trim()));
            origin.setName(extractName(fromStationView.getText().toString().trim()));
        }
        if (StringUtils.isNotEmpty(toStationView.getText().toString().trim())) {
            destination = new LocalStation();
            destination.setCode(extractCode(toStationView.getText().toString().trim()));
            destination.setName(extractName(toStationView.getText().toString().trim()));
        }
    }

    /**
     * Saves the display texts, not station objects, which is why restorePreferences must parse
     * codes out of them. commit writes at once rather than in the background.
     */
    private void savePreferences() {
        SharedPreferences settings = getActivity().getPreferences(0);
        SharedPreferences.Editor editor = settings.edit();

        // getSelectedItem is null when the spinner has no selected item, and the toString call
        // then throws.
        editor.putString("CITY_TEXT_KEY", citySpinner.getSelectedItem().toString());
        editor.putString("ORIGIN_TEXT_KEY", fromStationView.getText().toString());
        editor.putString("DEST_TEXT_KEY", toStationView.getText().toString());

        editor.commit();
    }

    private void initViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        progressLayout =(LinearLayout) view.findViewById(R.id.ll_progress);

        citySpinner = (Spinner) view.findViewById(R.id.city_spinner);
        StringSpinnerAdapter stringSpinnerAdapter = new StringSpinnerAdapter(
                getActivity(), Arrays.asList(getResources().getStringArray(R.array.local_city_spinner)));
        citySpinner.setAdapter(stringSpinnerAdapter);

        fromStationView = (TextView) view.findViewById(R.id.from_station);
        fromStationView.setTypeface(FontUtils.getDefaultTypeface());
        toStationView = (TextView) view.findViewById(R.id.to_station);
        toStationView.setTypeface(FontUtils.getDefaultTypeface());
        searchTimeView = (TextView) view.findViewById(R.id.search_time);
        searchTimeView.setTypeface(FontUtils.getDefaultTypeface());
        fromToContainer = (LinearLayout) view.findViewById(R.id.fromToContainer);
        searchTimeContainer = (LinearLayout) view.findViewById(R.id.searchTimeContainer);

        // The form opens with the current time, shown in 24-hour form.
        calendar = Calendar.getInstance();
        searchTimeView.setText(AppUtils.formatTime24(calendar.getTime()));

        ImageView swapImageView = (ImageView) view.findViewById(R.id.iv_swap);
        swapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapStations();
            }
        });

        showTrainContainer = (LinearLayout) view.findViewById(R.id.showTrainContainer);

        showTrainsButton = (Button) view.findViewById(R.id.show_trains);
        showTrainsButton.setTypeface(FontUtils.getDefaultTypeface());

        uberContainer = (FrameLayout) view.findViewById(R.id.fl_local_uber_container);

        showTrainsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrains();
            }
        });
    }

    /**
     * Runs three checks in order, each showing a toast and stopping: both stations chosen, both
     * fields non-empty, and the two codes different. Only then, and only with a network
     * connection, is loader 2 restarted with the codes and the time window.
     */
    private void showTrains() {
        if (origin == null || destination == null) {
            SuperToast.create(
                    getActivity(),
                    getString(R.string.src_or_dst),
                    2750,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)
            ).show();
            return;
        }

        if (StringUtils.isEmpty(fromStationView.getText().toString())
                || StringUtils.isEmpty(toStationView.getText().toString())) {
            SuperToast.create(
                    getActivity(),
                    getString(R.string.src_or_dst),
                    2750,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)
            ).show();
            return;
        }

        if (origin.getCode().equals(destination.getCode())) {
            SuperToast.create(
                    getActivity(),
                    getResources().getString(R.string.source_desti_same),
                    2750,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)
            ).show();
        } else {
            String originCode = origin == null ? extractCode(fromStationView.getText().toString()) : origin.getCode();
            String destinationCode = destination == null ?
                    extractCode(toStationView.getText().toString()) : destination.getCode();

            if (AppUtils.isNetworkConnected(getActivity(), true)) {
                // The start time is the text shown in the time field, so it follows the format
                // produced by formatTime24.
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ORIGIN_CODE", originCode);
                bundle.putString("KEY_DESTINATION_CODE", destinationCode);
                bundle.putString("KEY_START_TIME", searchTimeView.getText().toString().trim());
                // The end of the window is fixed at 23:59, so the search runs from the chosen time
                // to the end of that day.
                bundle.putString("KEY_END_TIME", "23:59");
                getLoaderManager().restartLoader(2, bundle, trainsLoaderCallbacks).forceLoad();
            }
        }
    }

    /**
     * Returns the text between the first "(" and the first ")", e.g. "Dadar(DR)" gives "DR".
     * Without ")" the end index is -1, substring throws, and the whole string is returned, e.g.
     * "Dadar" gives "Dadar"; an empty string gives an empty string.
     */
    private String extractCode(String codeWithName) {
        String code = null;
        try {
            code = codeWithName.substring(codeWithName.indexOf("(") + 1, codeWithName.indexOf(")"));
        } catch (StringIndexOutOfBoundsException ie) {
            code = codeWithName;
        }
        return code;
    }

    /**
     * The labels and the station objects are swapped together so that each field's shown text
     * stays paired with the code sent to the search.
     */
    private void swapStations() {
        String tmp = fromStationView.getText().toString();
        fromStationView.setText(toStationView.getText().toString());
        toStationView.setText(tmp);

        //swaps the stations to use hidden station codes
        LocalStation ltmp = origin;
        origin = destination;
        destination = ltmp;
    }

    /**
     * Returns the text before the first "(", e.g. "Dadar(DR)" gives "Dadar". Without "(" the end
     * index is -1, substring throws, and the whole string is returned.
     */
    private String extractName(String codeWithName) {
        String name = null;
        try {
            name = codeWithName.substring(0, codeWithName.indexOf("("));
        } catch (StringIndexOutOfBoundsException ie) {
            name = codeWithName;
        }
        return name;
    }

    @Override
    public void onTimeSelected(Calendar calendar) {
        // The picker's calendar replaces the field, so the next picker opens at the chosen time.
        this.calendar = calendar;
        searchTimeView.setText(AppUtils.formatTime24(this.calendar.getTime()));
    }

    private void showTimePicker(Calendar calendar) {
        TimePickerFragment newFragment = TimePickerFragment.newInstance(calendar, true, 15);
        // This fragment receives the choice through onTimeSelected.
        newFragment.setTimeSelectedListener(this);
        newFragment.show(getFragmentManager(), "fragment_time_picker");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on each pause keeps the last city and stations for the next restorePreferences.
        savePreferences();
    }

    @Override
    public void onDestroyView() {
        // The station-loading dialog is closed before the view goes so it is not left showing over
        // a removed view.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Hides every section that depends on stations; onStationsLoaded shows them again after a
     * non-empty load.
     */
    private void hideResults() {
        fromToContainer.setVisibility(View.GONE);
        searchTimeContainer.setVisibility(View.GONE);
        showTrainContainer.setVisibility(View.GONE);
        uberContainer.setVisibility(View.GONE);
    }

    /**
     * Looks for an open picker by tag and adds a new one only when none is found, so repeated taps
     * do not stack pickers. It is added over android.R.id.content and put on the back stack under
     * the same tag, so back removes it. The picker gets the current station list and the spinner
     * city for its title.
     */
    private void openStationPicker(LocalTrainAutoCompleteFragment.Mode mode) {
        LocalTrainAutoCompleteFragment fragment =
                (LocalTrainAutoCompleteFragment) getFragmentManager().findFragmentByTag(LocalTrainAutoCompleteFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = LocalTrainAutoCompleteFragment.newInstance(mode,
                    LocalTrainAutoCompleteFragment.TypeMode.LOCAL,
                    (String) citySpinner.getSelectedItem(), stations);
            // The listener is set on the instance, not passed in the arguments, so it has to be
            // set here before the picker is shown.
            fragment.setStationPickListener(this);

            getFragmentManager().beginTransaction()
                    .add(android.R.id.content,
                            fragment,
                            LocalTrainAutoCompleteFragment.CANONICAL_NAME)
                    .addToBackStack(LocalTrainAutoCompleteFragment.CANONICAL_NAME)
                    .commit();
        }
    }

    /**
     * Callbacks for the route search on loader id 2. onCreateLoader shows the inline progress
     * layout, and onTrainsLoaded hides it and acts on the result.
     */
    private LoaderCallbacks<List<? extends LocalTrainResponseInterface>> trainsLoaderCallbacks =
            new LoaderCallbacks<List<? extends LocalTrainResponseInterface>>() {
                @Override
                public void onLoadFinished(Loader<List<? extends LocalTrainResponseInterface>> listLoader,
                                           List<? extends LocalTrainResponseInterface> localTrainResponse) {
                    onTrainsLoaded(listLoader, localTrainResponse);
                }

                @Override
                public void onLoaderReset(Loader<List<? extends LocalTrainResponseInterface>> listLoader) {

                }

                @Override
                public Loader<List<? extends LocalTrainResponseInterface>> onCreateLoader(int id, Bundle args) {
                    progressLayout.setVisibility(View.VISIBLE);
                    // The loader is built from the two codes and the start and end times put into
                    // the bundle by showTrains.
                    return new LocalRouteLoader(getActivity(), args.getString("KEY_ORIGIN_CODE"),
                            args.getString("KEY_DESTINATION_CODE"),
                            args.getString("KEY_START_TIME"),
                            args.getString("KEY_END_TIME"));
                }

                public void onTrainsLoaded(Loader<List<? extends LocalTrainResponseInterface>> listLoader,
                                           List<? extends LocalTrainResponseInterface> localTrainResponse) {
                    progressLayout.setVisibility(View.GONE);
                    // An empty result shows the no-route toast instead of opening a list.
                    if ((getActivity() != null && localTrainResponse == null) || localTrainResponse.size() == 0) {
                        SuperToast.create(
                                getActivity(),
                                getResources().getString(R.string.no_route_found),
                                2750,
                                SuperToast.Animations.FLYIN
                        ).show();
                    } else {
                        // The type of the first element picks the screen: LocalTrain opens
                        // LocalTrainListActivity with names and codes, A2bLocalRoute opens
                        // A2BLocalTrainListActivity with names only, and any other type opens
                        // nothing. The cast to ArrayList needs the loader to return an ArrayList.
                        if (localTrainResponse.get(0) instanceof LocalTrain) {
                            Intent intent = new Intent(getActivity(), LocalTrainListActivity.class);

                            intent.putExtra("KEY_TRAIN_LIST",
                                    (ArrayList<? extends LocalTrainResponseInterface>)
                                            localTrainResponse);
                            intent.putExtra("KEY_ORIGIN", getOriginName());
                            intent.putExtra("KEY_DESTINATION", getDestinationName());
                            //pass the currently selected station codes
                            intent.putExtra("KEY_ORIGIN_CODE", origin != null ? origin.getCode()
                                    : extractCode(fromStationView.getText().toString().trim()));
                            intent.putExtra("KEY_DESTINATION_CODE", destination != null ? destination.getCode()
                                    : extractCode(toStationView.getText().toString().trim()));

                            startActivity(intent);
                        } else if (localTrainResponse.get(0) instanceof A2bLocalRoute) {
                            Intent intent = new Intent(getActivity(), A2BLocalTrainListActivity.class);

                            intent.putExtra("KEY_TRAIN_LIST",
                                    (ArrayList<? extends LocalTrainResponseInterface>)
                                            localTrainResponse);
                            intent.putExtra("KEY_ORIGIN", getOriginName());
                            intent.putExtra("KEY_DESTINATION", getDestinationName());

                            startActivity(intent);
                        }
                    }
                }
            };


    /**
     * Callbacks for the station load on loader id 1. The progress dialog is kept in a field so
     * onStationsLoaded and onDestroyView can close it.
     */
    private LoaderCallbacks<List<LocalStation>> stationsLoaderCallbacks =
            new LoaderCallbacks<List<LocalStation>>() {

                @Override
                public Loader<List<LocalStation>> onCreateLoader(int id, Bundle args) {
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            getResources().getString(R.string.loading_stations));
                    // The user can cancel the dialog; the load itself goes on.
                    progressDialog.setCancelable(true);
                    return new LocalStationLoader(getActivity(), args.getString("KEY_CITY_REQUEST"),
                            LocalStationLoader.Mode.LOCAL_STATIONS);
                }

                @Override
                public void onLoadFinished(Loader<List<LocalStation>> listLoader,
                                           List<LocalStation> localStations) {
                    onStationsLoaded(listLoader, localStations);
                }

                @Override
                public void onLoaderReset(Loader<List<LocalStation>> listLoader) {
                }

                public void onStationsLoaded(Loader<List<LocalStation>> listLoader,
                                             List<LocalStation> localStations) {
                    // Stored even when null or empty, so the picker then gets no stations.
                    stations = localStations;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (stations == null || stations.size() == 0) {
                        SuperToast.create(getActivity(), getResources().getString(R.string.please_try_again),
                                2750, SuperToast.Animations.FLYIN
                        ).show();
                    } else {
                        fromToContainer.setVisibility(View.VISIBLE);
                        searchTimeContainer.setVisibility(View.VISIBLE);
                        showTrainContainer.setVisibility(View.VISIBLE);
                        uberContainer.setVisibility(View.VISIBLE);

                        // After the first successful load, the current choices belong to the
                        // previous city and are cleared; the first load keeps the ones from
                        // preferences.
                        if (stationsLoaded) {
                            origin = null;
                            destination = null;
                            fromStationView.setText("");
                            toStationView.setText("");
                        }
                        stationsLoaded = true;
                    }
                }
            };

    /**
     * Shows the station as "Name(CODE)", the form that extractCode and extractName parse after a
     * restore. Any mode other than PICK_UP_LOCATION fills the destination.
     */
    @Override
    public void onStationPicked(LocalStation station, LocalTrainAutoCompleteFragment.Mode mode) {
        if (mode.equals(LocalTrainAutoCompleteFragment.Mode.PICK_UP_LOCATION)) {
            fromStationView.setText(station.getName() + "(" + station.getCode() + ")");
            origin = station;
        } else {
            toStationView.setText(station.getName() + "(" + station.getCode() + ")");
            destination = station;
        }
    }

    /**
     * Uses the station object's name when there is one, otherwise parses the name from the field
     * text.
     */
    private String getOriginName() {
        return origin != null ? origin.getName() : extractName(fromStationView.getText().toString().trim());
    }

    private String getDestinationName() {
        return destination != null ? destination.getName() : extractName(toStationView.getText().toString().trim());
    }
}
