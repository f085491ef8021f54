/*
 * Lets the user pick a city from a list that narrows as they type, then hands the pick to an
 * optional listener and pops the back stack. The mode argument decides where the list comes from:
 * mode 2 uses the list passed to newInstance, and mode 1 starts a background loader. That loader
 * fetches a source list and then a destination list through the cache and joins them, attaching to
 * each destination any prices it gives per source city. onCreate chooses the source, onViewCreated
 * draws a passed list at once, and the loader callback draws loaded data when it arrives. Every
 * redraw goes through showCities, which rebuilds all rows from scratch; typed text of three or
 * more characters is first filtered by name.
 */
package com.jalrono.lib.packages.detail;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.cardview.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.detail.model.DestinationCity;
import com.jalrono.lib.packages.detail.model.SourceCity;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.lib.utils.view.ClearableEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for showing autocomplete text view for city names
 */
public class CityAutocompleteFragment extends Fragment {

    public static final String TAG = CityAutocompleteFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = CityAutocompleteFragment.class.getCanonicalName();

    /**
     * Container layout for showing cities
     */
    private LinearLayout cityContainer;

    /**
     * View Holding displayn text for no records.
     */
    private TextView noResultsView;

    /**
     * Back button
     */
    private LinearLayout backButton;

    /**
     * View Displaying text for loading resources
     */
    private TextView loadingView;

    /**
     * 	List of cities to select
     */
    private List<SourceCity> cities;

    /**
     * Item Listener
     */
    private OnCitySelectedListener listener;

    /**
     * Hint text to be displayed in the edit text
     */
    private String hintText;

    /**
     * Container Card View
     */
    private CardView cardView;

    /**
     * City input text view
     */
    private ClearableEditText cityInput;

    /**
     * key fo sending hint text
     */
    private static final String KEY_TEXT = "KEY_TEXT";

    /**
     * KEY sending modes
     */
    private static final String KEY_MODE = "KEY_MODE";

    /**
     * Key for sending cities
     */
    private static final String KEY_CITIES = "KEY_CITIES";

    /**
     * Mode deciding where the cities come from
     */
    private int mode;

    /**
     * Mode for loading predonfide cities.
     */
    private static final int MODE_PRE_LOAD = 1;

    /**
     * Mode for using cities passed in bundle
     */
    private static final int MODE_PASSED = 2;

    /**
     * Loader callbacks for cities load job
     */
    private LoaderManager.LoaderCallbacks<List<SourceCity>> cityLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<SourceCity>>() {

        @Override
        public void onLoadFinished(Loader<List<SourceCity>> loader, List<SourceCity> data) {
            onCitiesLoaded(loader, data);

        }

        @Override
        public Loader<List<SourceCity>> onCreateLoader(int id, Bundle args) {
            // The id and args are ignored, and each call builds a new CityLoader bound to the
            // current activity.
            return new CityLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<List<SourceCity>> loader) {

        }

        // The loading text is hidden even when nothing arrived, so a failed load ends with no
        // message and no rows from this call.
        public void onCitiesLoaded(Loader<List<SourceCity>> loader, List<SourceCity> data) {
            loadingView.setVisibility(View.GONE);
            // On a null or empty result the empty list made in onCreate stays in place, so later
            // typing shows the no-results text.
            if(data != null && data.size() > 0) {
                cities = data;
                showCities(cities, cityContainer);
            }
        }
    };

    /**
     * Method which returns a new instance of the class.
     */
    public static CityAutocompleteFragment newInstance(String text, int mode, List<SourceCity> list) {
        // The mode is boxed to an Integer by putSerializable, and getInt in onCreate reads it
        // back.
        CityAutocompleteFragment instance = new CityAutocompleteFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TEXT, text);
        args.putSerializable(KEY_MODE, mode);
        if(list != null) {
            // The list must be Serializable at runtime, as an ArrayList is, or this cast throws
            // ClassCastException.
            args.putSerializable(KEY_CITIES, (java.io.Serializable) list);
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            hintText = getArguments().getString(KEY_TEXT);
        }

        // A mode other than 1 or 2 matches neither branch and leaves cities null.
        mode = getArguments().getInt(KEY_MODE);
        if(mode == MODE_PRE_LOAD) {
            cities = new ArrayList<SourceCity>();
            // restartLoader drops any earlier loader with id 1. CityLoader does not override
            // onStartLoading, so forceLoad is what starts loadInBackground.
            getLoaderManager().restartLoader(1, null, cityLoaderCallbacks).forceLoad();
        } else if(mode == MODE_PASSED) {
            // When newInstance got a null list no key was stored, so cities becomes null here.
            cities = (List<SourceCity>) getArguments().getSerializable(KEY_CITIES);
        }
    }

    /**
     * Method for setting the listener
     */
    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.pkg_fragment_city_autocompleter, container, false);
        // The fields must be bound here, since onViewCreated and the callbacks use them.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppUtils.showSoftKeyboard(getActivity(), cityInput);

        // In mode 1 the loading text stays visible until onCitiesLoaded hides it.
        if(mode == MODE_PASSED) {
            loadingView.setVisibility(View.GONE);
            showCities(cities, cityContainer);
        }

        cityInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Below three characters the full list returns: "Pu" shows every city, while "Pun"
                // shows only names containing "pun".
                if(s != null && s.toString().length() >= 3) {
                    // The cities field is read when text changes, so in mode 1 typing before the
                    // load finishes filters the still-empty list.
                    filterCities(s.toString(), cities);
                } else {
                    showCities(cities, cityContainer);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });
        cityInput.setHint(hintText);
    }

    /**
     * Method for binding views
     */
    private void bindViews(View view) {
        cityContainer = (LinearLayout) view.findViewById(R.id.ll_city_container);
        cityInput = (ClearableEditText) view.findViewById(R.id.cet_search_text);
        backButton = (LinearLayout) view.findViewById(R.id.ll_back);
        noResultsView = (TextView) view.findViewById(R.id.tv_no_results_found);
        cardView = (CardView) view.findViewById(R.id.cv_city_container);
        loadingView = (TextView) view.findViewById(R.id.tv_loading);
    }

    /**
     * Method for showing cities
     */
    private void showCities(List<SourceCity> cities, LinearLayout container) {
        // Clearing first keeps each redraw from stacking on the rows of the previous one.
        container.removeAllViews();
        cardView.setVisibility(View.VISIBLE);
        // The card is shown even for an empty list, so that the no-results text inside it is
        // visible.
        if(cities.isEmpty()) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
            int i = 0;
            for (final SourceCity type : cities) {
                LinearLayout row = (LinearLayout) LayoutInflater
                        .from(getActivity()).inflate(R.layout.pck_row_autocompleter, null);
                // A divider is inflated for every row but added only between rows, so three cities
                // give row, divider, row, divider, row.
                View divider = getActivity().getLayoutInflater().inflate(R.layout.pck_layout_divider, null);

                TextView city = (TextView) row.findViewById(R.id.tv_text);
                // The name must be non-null, because StringBuilder rejects null. State and country
                // are appended only when non-empty, so "Pune", "Maharashtra", "India" shows as
                // "Pune, Maharashtra, India".
                StringBuilder builder = new StringBuilder(type.getName());
                builder.append((type.getState() != null && !type.getState().isEmpty()) ? (", " + type.getState()) : "")
                       .append((type.getCountry() != null && !type.getCountry().isEmpty()) ? (", " + type.getCountry()) : "");
                city.setText(builder.toString());
                container.addView(row);
                if(i != cities.size() - 1) {
                    container.addView(divider);
                }
                i ++;
                // Each listener captures its own city through the final loop variable. The
                // fragment is dismissed whether or not a listener is set.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onCitySelected(type);
                        }
                        dismissFragment();
                    }
                });
            }
        }
    }

    /**
     * Method for filtering cities and showing it
     */
    private void filterCities(String text, List<SourceCity> cities) {
        // Matching is a case-insensitive substring test on the name alone, so "pUn" matches "Pune"
        // but "maha" does not match a state of "Maharashtra". The input order is kept, and no
        // match shows the no-results text.
        List<SourceCity> validCities = new ArrayList<SourceCity>();
        for (SourceCity city : cities) {
            if(city.getName().toLowerCase().contains(text.toLowerCase())) {
                validCities.add(city);
            }
        }
        showCities(validCities, cityContainer);
    }

    /**
     * Loader for preloading cities.
     */
    private static final class CityLoader extends AsyncTaskLoader<List<SourceCity>> {

        /**
         * Map of source cities
         */
        private Map<String, SourceCity> cityMap = new HashMap<String, SourceCity>();

        /**
         * Runs on a worker thread and passes null through to onLoadFinished when loading fails.
         */
        @Override
        public List<SourceCity> loadInBackground() {
            return loadCities();
        }

        /**
         * Constructor
         */
        public CityLoader(Context context) {
            super(context);
        }

        /**
         * Method that ensures actual loading of cities from the multiple source of network date.
         * @return list of source cities
         */
        public List<SourceCity> loadCities() {
            // Sources are read before destinations because each destination's prices are looked up
            // by source mid in cityMap. If either fetch returns null, or the destination data
            // array is missing, the result is null. If only the source array is missing, cityMap
            // stays empty and destinations get no prices.
            try {
                JSONObject json = CacheManager.getInstance().fetch(JSONObject.class, PackageUrls.getSourcesUrl(), 1);
                if(json == null) {
                    return null;
                }

                JSONArray data = JsonUtils.getJsonArray(json, "data");
                if(data != null) {
                    // The map is keyed by mid, so a later source with the same mid replaces an
                    // earlier one.
                    cityMap = new HashMap<String, SourceCity>();
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject cityJson = data.getJSONObject(i);
                        SourceCity city = new SourceCity();
                        city.setName(JsonUtils.getString(cityJson, "name"));
                        city.setMid(JsonUtils.getString(cityJson, "mid"));
                        city.setXid(JsonUtils.getString(cityJson, "xid"));
                        city.setState(JsonUtils.getString(cityJson, "state", ""));
                        city.setCountry(JsonUtils.getString(cityJson, "country", ""));
                        // A city is international when its country is anything but "india" in any
                        // case. "India" gives false and "Nepal" gives true, and a country read as
                        // the default "" also counts as international. The name test applies only
                        // when the country is null.
                        if((city.getCountry() != null && !city.getCountry().equalsIgnoreCase("india"))
                                || ((city.getCountry() == null && city.getName() != null
                                       && !city.getName().equalsIgnoreCase("india")))) {
                            city.setInternational(true);
                        } else {
                            city.setInternational(false);
                        }
                        cityMap.put(city.getMid(), city);
                    }
                }

                // Fetched only after cityMap is filled, because the price lookups below depend on
                // it.
                json = CacheManager.getInstance().fetch(JSONObject.class, PackageUrls.getDestinationsUrl(), 1);
                if(json == null) {
                    return null;
                }

                data = JsonUtils.getJsonArray(json, "data");
                if(data != null) {
                    List<SourceCity> cities = new ArrayList<SourceCity>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject cityJson = data.getJSONObject(i);
                        // Destinations are added to a List of SourceCity, so the loader's result
                        // holds DestinationCity objects.
                        DestinationCity city = new DestinationCity();
                        city.setName(JsonUtils.getString(cityJson, "name"));
                        city.setMid(JsonUtils.getString(cityJson, "mid"));
                        city.setXid(JsonUtils.getString(cityJson, "xid"));
                        city.setState(JsonUtils.getString(cityJson, "state", ""));
                        city.setCountry(JsonUtils.getString(cityJson, "country", ""));
                        // The fixed price defaults to 0 when the JSON has none.
                        city.setFixedPrice(JsonUtils.getInteger(cityJson, "fixedPrice", 0).intValue());
                        city.setFixedSource(JsonUtils.getString(cityJson, "fixedSource"));
                        if((city.getCountry() != null && !city.getCountry().equalsIgnoreCase("india"))
                                || ((city.getCountry() == null && city.getName() != null
                                          && !city.getName().equalsIgnoreCase("india")))) {
                            city.setInternational(true);
                        } else {
                            city.setInternational(false);
                        }
                        // Keys of pricesMap are source mids. Given {"m1": 5000, "m9": 7000} with
                        // only m1 among the sources, the map gets m1's SourceCity mapped to 5000,
                        // and m9 is dropped.
                        JSONObject priceJson = JsonUtils.getJsonObject(cityJson, "pricesMap");
                        if(priceJson != null) {
                            Map<SourceCity, Integer>  cityPriceMap = new HashMap<SourceCity, Integer>();
                            Iterator<String> sourceMids = priceJson.keys();
                            while (sourceMids.hasNext()) {
                                String sourceMid = sourceMids.next();
                                try {
                                    int price = priceJson.getInt(sourceMid);
                                    if(cityMap.containsKey(sourceMid)) {
                                        cityPriceMap.put(cityMap.get(sourceMid), price);
                                    }
                                } catch (JSONException e) {
                                    // prices that are not integers are skipped
                                }
                            }
                            // When pricesMap is absent, setPriceMap is not called for this city.
                            city.setPriceMap(cityPriceMap);
                        }

                        // Each destination gets its own new list of all sources, ordered as the
                        // HashMap happens to iterate.
                        city.setListAllSourceCities(new ArrayList<SourceCity>(cityMap.values()));
                        cities.add(city);
                    }
                    return cities;
                }
            } catch (IOException e) {
                // Both failures are only printed and fall through to the null return below.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Method to hide the keyboard and dismiss the fragment
     */
    private void dismissFragment() {
        // The keyboard is hidden first. The back stack is popped only while a fragment manager is
        // available, which is when the fragment is attached.
        AppUtils.hideSoftKeyboard(getActivity());
        if(getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Callback interface to be implement by implementing class
     */
    public interface OnCitySelectedListener {

        /**
         * Callback to be fired after city is picked
         */
        void onCitySelected(SourceCity selectedCity);
    }
}
