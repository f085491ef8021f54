/*
 * A search screen for picking an airport, an airline or either one, chosen by the Mode passed to
 * newInstance. Typing two or more characters posts a delayed handler message. When that message
 * fires, a loader restarts with the current text, and the mode picks which loader class fetches
 * JSON through CacheManager on a background thread and turns it into entities. Results, or a
 * built-in popular list, are inflated as rows into llAutoCompleter. Tapping a row pops the back
 * stack and hands the entity to the registered Callbacks. Mode is read in onViewCreated before the
 * methods that branch on it run.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.sdk.flight.ui.common.ClearableEditText;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.model.flight.AirlineAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AirportAirlineAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AirportAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AutoCompleterEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportAirlineAutoCompleterFragment extends Fragment {

    public static final String TAG = AirportAirlineAutoCompleterFragment.class.getSimpleName();
    /**
     * exitFragment compares back stack entry names with this canonical name, so it can only pop
     * the fragment when the fragment was pushed under this name.
     */
    public static final String TAG2 = AirportAirlineAutoCompleterFragment.class.getCanonicalName();

    private static final int ID_MSG_SEARCH = 0x01;

    /**
     * Equal to ID_MSG_SEARCH without clashing, because Handler message codes and LoaderManager ids
     * are separate namespaces.
     */
    private static final int ID_LOADER_SEARCH = 0x01;

    /**
     * Debounce window in milliseconds. Each edit cancels the pending message and posts a new one.
     * Typing "DE" at t posts for t+600; typing "L" at t+200 reposts for t+800, so only "DEL" is
     * searched.
     */
    private static final long DELAY_SEARCH = 600L;

    private static final String KEY_MODE = "KEY_MODE";

    private static final String KEY_AIRPORT_MODE = "KEY_AIRPORT_MODE";

    private static final String KEY_SEARCH_TEXT = "KEY_SEARCH_TEXT";

    public enum Mode {
        AIRPORT, AIRLINE, BOTH
    }

    public enum AirportMode {
        DEPARTURE, ARRIVAL
    }

    private Mode mode;

    private AirportMode airportMode;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, so messages
     * run on that thread and may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false while the fragment is detached or being removed drops the message,
            // because the views and LoaderManager can no longer be used.
            if(isAdded() && !isRemoving() && !isDetached()) {
                switch (msg.what) {
                    case ID_MSG_SEARCH:
                        if (NetworkUtils.isConnected(getActivity())) {
                            Bundle bundle = new Bundle();
                            // The text is read when the message fires rather than when it was
                            // posted, so the newest text is searched.
                            bundle.putString(KEY_SEARCH_TEXT, StringUtils.getText(cetSearchText.getText()));
                            // restartLoader replaces any loader still running under this id, so an
                            // older query's result is not delivered. forceLoad is needed because
                            // these AsyncTaskLoaders do not override onStartLoading and would
                            // never begin loading on their own.
                            getLoaderManager().restartLoader(ID_LOADER_SEARCH, bundle, loaderCallbacks).forceLoad();
                        } else {
                            AppUtils.showNoInternetToast(getActivity());
                        }
                        break;

                }
                return true;
            }
            return false;
        }
    });

    private LoaderManager.LoaderCallbacks<List<AutoCompleterEntity>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<AutoCompleterEntity>>() {

        @Override
        public Loader<List<AutoCompleterEntity>> onCreateLoader(int id, Bundle args) {
            // Mode.BOTH, and any mode other than AIRPORT or AIRLINE, uses the combined loader.
            if(mode == Mode.AIRPORT) {
                return new AirportAutoCompleterLoader(getActivity(), args.getString(KEY_SEARCH_TEXT));
            } else if(mode == Mode.AIRLINE) {
                return new AirlineAutoCompleterLoader(getActivity(), args.getString(KEY_SEARCH_TEXT));
            } else {
                return new AirportAirlineAutoCompleterLoader(getActivity(), args.getString(KEY_SEARCH_TEXT));
            }
        }

        @Override
        public void onLoadFinished(Loader<List<AutoCompleterEntity>> loader, List<AutoCompleterEntity> result) {
            // A null result means the loader hit an IO or JSON error. The current rows stay as
            // they are and no message is shown.
            if(result != null) {
                if(result.isEmpty()) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                    svListContainer.setVisibility(View.GONE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                    svListContainer.setVisibility(View.VISIBLE);
                    // Old rows are cleared first because addAutoCompleterItems only appends.
                    llAutoCompleter.removeAllViews();
                    addAutoCompleterItems(result);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AutoCompleterEntity>> loader) {

        }
    };

    private LinearLayout llBack;

    private ClearableEditText cetSearchText;

    private TextView tvNoResultsFound;

    private LinearLayout llAutoCompleter;

    private ScrollView svListContainer;

    private Callbacks callbacks;

    public static AirportAirlineAutoCompleterFragment newInstance(Mode mode, AirportMode airportMode) {
        AirportAirlineAutoCompleterFragment fragment = new AirportAirlineAutoCompleterFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODE, mode);
        args.putSerializable(KEY_AIRPORT_MODE, airportMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flight_fragment_airport_auto_completer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance.
        mode = (Mode) getArguments().getSerializable(KEY_MODE);
        airportMode = (AirportMode) getArguments().getSerializable(KEY_AIRPORT_MODE);
        initViews(view);
        setupEditText();
        // The popular list is shown before the TextWatcher is attached, so no search is scheduled
        // while the screen opens.
        showPopularEntities();
        cetSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any pending search is cancelled first, so at most one delayed message is queued
                // at a time.
                handler.removeMessages(ID_MSG_SEARCH);
                // With fewer than two characters, such as after deleting "DE" down to "D", the
                // popular list comes back. The loader is destroyed so that a search still running
                // cannot later replace that list.
                if(s != null && s.toString().length() >= 2) {
                    handler.sendEmptyMessageDelayed(ID_MSG_SEARCH, DELAY_SEARCH);
                } else {
                    showPopularEntities();
                    getLoaderManager().destroyLoader(ID_LOADER_SEARCH);
                }
            }
        });
        // The keyboard is opened at once so the user can type without tapping the field.
        AppUtils.showSoftKeyboard(getActivity(), cetSearchText);
    }

    private void setupEditText() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFragment();
            }
        });

        // AIRPORT with DEPARTURE gives "Origin airport name or code". With ARRIVAL, or with no
        // airportMode, the hint begins with "Destination".
        if(mode == Mode.AIRPORT) {
            cetSearchText.setHint(new StringBuilder()
                    .append(airportMode == AirportMode.DEPARTURE ? "Origin" : "Destination")
                    .append(" airport name or code")
                    .toString());
        } else if(mode == Mode.AIRLINE) {
            cetSearchText.setHint("Airline name or code");
        } else if(mode == Mode.BOTH) {
            cetSearchText.setHint("Enter airport or airline");
        }
    }

    private void initViews(View view) {
        llBack = (LinearLayout) view.findViewById(R.id.ll_back);
        cetSearchText = (ClearableEditText) view.findViewById(R.id.cet_search_text);
        tvNoResultsFound = (TextView) view
                .findViewById(R.id.tv_no_results_found);
        llAutoCompleter = (LinearLayout) view
                .findViewById(R.id.ll_auto_completer);
        svListContainer = (ScrollView) view
                .findViewById(R.id.sv_list_container);
    }

    /**
     * Scans the back stack for an entry named TAG2. On a match, the keyboard is hidden before popBackStack()
     * is called, while cetSearchText still has a window token.
     */
    private void exitFragment() {
        boolean popback = false;
        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry backStackEntry = getFragmentManager()
                    .getBackStackEntryAt(i);
            if (TAG2.equals(
                    backStackEntry.getName())) {
                AppUtils.hideKeyboardFromWindow(getActivity(),
                        cetSearchText.getWindowToken());
                getFragmentManager().popBackStack();
                popback = true;
                break;
            }
        }
        // With no matching entry, the activity is finished when the getFragments() list holds one element or
        // none.
        if (!popback) {
            if (getFragmentManager().getFragments().size() > 1) {
                // When other fragments remain, only this one is removed and the activity stays.
                // The commit runs asynchronously.
                getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                getActivity().finish();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Removing the pending search keeps it from firing after the views are gone. The handler's
        // attach check also covers messages that are already running.
        handler.removeMessages(ID_MSG_SEARCH);
        super.onDestroyView();
    }

    /**
     * Each row's cast depends on mode matching the entity class, so the list must come from the
     * same mode's loader or popular list. An empty list adds no rows. count is the 1-based
     * position of the row: with three items, rows 1 and 2 keep their divider and row 3 hides it.
     */
    private void addAutoCompleterItems(List<? extends AutoCompleterEntity> items) {
        final int size = items.size();
        int count = 0;
        for (final AutoCompleterEntity autoCompleterEntity : items) {
            count++;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.pnr_row_auto_completer,
                    llAutoCompleter, false);
            TextView tvAutoCompleteCode = (TextView) linearLayout
                    .findViewById(R.id.tv_auto_complete_code);
            TextView tvAutoCompleteName = (TextView) linearLayout
                    .findViewById(R.id.tv_auto_complete_name);
            View vAutoCompleteDivider = linearLayout
                    .findViewById(R.id.v_auto_complete_divider);
            if(mode == Mode.AIRPORT) {
                AirportAutoCompleterEntity airportAutoCompleterEntity = (AirportAutoCompleterEntity)
                        autoCompleterEntity;
                tvAutoCompleteCode.setText(airportAutoCompleterEntity.getAirportCode());
                tvAutoCompleteName.setText(airportAutoCompleterEntity.getAirportName());
            } else if(mode == Mode.AIRLINE) {
                AirlineAutoCompleterEntity airlineAutoCompleterEntity = (AirlineAutoCompleterEntity)
                        autoCompleterEntity;
                tvAutoCompleteName.setText(airlineAutoCompleterEntity.getAirlineName());
                tvAutoCompleteCode.setText(airlineAutoCompleterEntity.getAirlineCode());
            } else if(mode == Mode.BOTH) {
                AirportAirlineAutoCompleterEntity airportAirlineAutoCompleterEntity = (AirportAirlineAutoCompleterEntity) autoCompleterEntity;
                tvAutoCompleteCode.setText(airportAirlineAutoCompleterEntity.getCode());
                tvAutoCompleteName.setText(airportAirlineAutoCompleterEntity.getName());
            }
            if (size == count) {
                vAutoCompleteDivider.setVisibility(View.GONE);
            }
            llAutoCompleter.addView(linearLayout);
            // autoCompleterEntity is final so this listener can capture the row's own entity.
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list is popped before the callback runs: a screen the callback adds
                    // (the tracking form opens the airline's or airport's search) stays on top.
                    // Callbacks are optional; without them the row still hides the keyboard.
                    getFragmentManager().popBackStack();
                    if(callbacks != null) {
                        callbacks.onResultSelected(autoCompleterEntity);
                    }
                    AppUtils.hideKeyboardFromWindow(getActivity(),
                            cetSearchText.getWindowToken());
                }
            });
        }
    }

    /**
     * Both visibilities are reset because an earlier empty result may have hidden the list
     * container and shown the no-results text.
     */
    private void showPopularEntities() {
        tvNoResultsFound.setVisibility(View.GONE);
        svListContainer.setVisibility(View.VISIBLE);
        llAutoCompleter.removeAllViews();
        if(mode == Mode.AIRPORT) {
            addAutoCompleterItems(AirportAutoCompleterEntity.POPULAR_AIRPORTS);
        } else if(mode == Mode.AIRLINE) {
            addAutoCompleterItems(AirlineAutoCompleterEntity.POPULAR_AIRLINES);
        } else if(mode == Mode.BOTH) {
            addAutoCompleterItems(AirportAirlineAutoCompleterEntity.POPULAR_ENTRIES);
        }

    }

    /**
     * Loads the combined airport and airline matches. Each JSON array element is read for code,
     * name, type and city.
     */
    private static class AirportAirlineAutoCompleterLoader extends
            AsyncTaskLoader<List<AutoCompleterEntity>> {

        private String searchText;

        public AirportAirlineAutoCompleterLoader(Context context, String searchText) {
            super(context);
            this.searchText = searchText;
        }

        @Override
        public List<AutoCompleterEntity> loadInBackground() {
            String url = UrlBuilder.getAirportAirlineAutocompleterUrl(searchText);
            try {
                JSONArray jsonArray = CacheManager.getInstance()
                        .fetch(JSONArray.class, url, 1);
                List<AutoCompleterEntity> autoCompleterEntities = new ArrayList<AutoCompleterEntity>();
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String code = JsonUtils.getString(jsonObject, "code");
                    String name = JsonUtils.getString(jsonObject, "name");
                    String type = JsonUtils.getString(jsonObject, "type");
                    String city = JsonUtils.getString(jsonObject, "city");
                    // Only entries whose type equals the AIRPORT enum name get the city prefixed.
                    // City "Paris" with name "Orly" becomes "Paris - Orly", while airline entries
                    // keep their bare name.
                    if(AirportAirlineAutoCompleterEntity.EntityType.AIRPORT.name().equals(type)) {
                        name = city + " - " + name;
                    }
                    AirportAirlineAutoCompleterEntity autoCompleterEntity = AirportAirlineAutoCompleterEntity
                            .newAirportAirlineEntity(type, code, name);
                    autoCompleterEntities.add(autoCompleterEntity);
                }
                return autoCompleterEntities;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException or JSONException. onLoadFinished ignores the null
            // and leaves the current rows in place.
            return null;
        }
    }

    /**
     * Loads airline matches from a JSON array. Each element supplies a code under "c" and a name
     * under "n".
     */
    private static class AirlineAutoCompleterLoader extends
            AsyncTaskLoader<List<AutoCompleterEntity>> {

        private String searchText;

        public AirlineAutoCompleterLoader(Context context, String searchText) {
            super(context);
            this.searchText = searchText;
        }

        @Override
        public List<AutoCompleterEntity> loadInBackground() {
            String url = UrlBuilder.getAirlineAutocompleterUrl(searchText);
            try {
                JSONArray jsonArray = CacheManager.getInstance()
                        .fetch(JSONArray.class, url);
                List<AutoCompleterEntity> autoCompleterEntities = new ArrayList<AutoCompleterEntity>();
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String airlineCode = JsonUtils.getString(jsonObject, "c");
                    String airlineName = JsonUtils.getString(jsonObject, "n");
                    AirlineAutoCompleterEntity airlineAutoCompleterEntity = AirlineAutoCompleterEntity.
                            newAirlineEntity(airlineCode, airlineName);
                    autoCompleterEntities.add(airlineAutoCompleterEntity);
                }
                return autoCompleterEntities;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null return is how this loader reports an IO or JSON failure to onLoadFinished.
            return null;
        }
    }

    /**
     * Loads airport matches. The response is a JSON object whose "r" array holds one object per
     * match.
     */
    private static class AirportAutoCompleterLoader extends
            AsyncTaskLoader<List<AutoCompleterEntity>> {

        private String searchText;

        public AirportAutoCompleterLoader(Context context, String searchText) {
            super(context);
            this.searchText = searchText;
        }

        @Override
        public List<AutoCompleterEntity> loadInBackground() {
            String url = UrlBuilder.getAirportAutocompleterUrl(searchText);
            try {
                JSONObject jsonObject = CacheManager.getInstance()
                        .fetch(JSONObject.class, url, 1);
                List<AutoCompleterEntity> autoCompleterEntities = new ArrayList<AutoCompleterEntity>();
                JSONArray jsonArray = jsonObject.getJSONArray("r");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject matchJson = jsonArray.getJSONObject(i);
                    String city = JsonUtils.getString(matchJson, "c");
                    String airport = JsonUtils.getString(matchJson, "n");
                    // The "n" value is passed first and the "c" value second, in the parameter
                    // order newAirportEntity takes.
                    AirportAutoCompleterEntity airportAutoCompleterEntity = AirportAutoCompleterEntity.
                            newAirportEntity(airport, city);
                    autoCompleterEntities.add(airportAutoCompleterEntity);
                }
                return autoCompleterEntities;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failed fetch or parse returns null, so the screen keeps whatever rows it already
            // shows.
            return null;
        }
    }

    /**
     * The listener lives only in this field and is not stored in the arguments. A fragment
     * recreated by the system has no callbacks until this is called again, and row taps then only
     * pop the back stack and hide the keyboard.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {

        /**
         * Called from a row click on the UI thread, after the back stack pop has been requested
         * and before the keyboard is hidden. Its argument is the row's entity, whose concrete
         * class depends on the mode.
         */
        public void onResultSelected(AutoCompleterEntity autoCompleterEntity);

    }

}
