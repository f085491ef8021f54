/*
 * Builds the holiday-package search form and hands finished searches to a SearchListener taken
 * from the parent fragment, the target fragment or the activity. Picking a location in
 * LocationSearchFragment (through onLocationSelected), choosing a theme in the spinner and
 * pressing the clear button all change one shared PackageSearchRequest, including its search mode.
 * The search button checks the network and the request, then calls onSearch for city or theme
 * mode, or onPackageSearch for package mode. Below the form, which is a list header, a loader
 * fills a featured-package list, and clicking a row reports that package to the listener.
 */
package com.jalrono.lib.packages.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.PackageTracker;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageAutoCompleterEntity;
import com.jalrono.lib.packages.common.entity.PackageAutoCompleterEntity.Type;
import com.jalrono.lib.packages.common.entity.PackageSearchRequest;
import com.jalrono.lib.packages.common.entity.PackageSearchRequest.SearchMode;
import com.jalrono.lib.packages.common.entity.PakageTheme;
import com.jalrono.lib.packages.detail.PackageEnquiryButtonFragment;
import com.jalrono.lib.packages.searchresult.fetch.PackageListLoader;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFormFragment extends Fragment implements LocationSearchFragment.LocationSearchListener {
    public static final String TAG = SearchFormFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = SearchFormFragment.class.getCanonicalName();

    /**
     * Stays null when none of the parent fragment, target fragment or activity implements
     * SearchListener.
     */
    private SearchListener listener;

    /**
     * Created fresh in onCreate, so selections are not carried across recreation of the fragment.
     */
    private PackageSearchRequest searchRequest;
    private Spinner themeSpinner;
    private TextView cityNameView;
    private ImageButton clearButton;
    private TextView popularPackagesView;
    private Button searchButton;
    private ListView featuredList;

    LoaderManager.LoaderCallbacks<List<HolidayPackage>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<HolidayPackage>>() {
        @Override
        public Loader<List<HolidayPackage>> onCreateLoader(int id, Bundle args) {
            // A single PackageListLoader serves any id, since only one loader is started.
            return new PackageListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<HolidayPackage>> loader, List<HolidayPackage> holidayPackages) {
            onPackagesLoaded(loader, holidayPackages);
        }

        public void onPackagesLoaded(Loader<List<HolidayPackage>> loader, List<HolidayPackage> holidayPackages) {
            // A null or empty result leaves the "popular packages" label hidden and keeps the
            // empty placeholder adapter.
            if (holidayPackages == null || holidayPackages.size() == 0) {
                return;
            }

            popularPackagesView.setVisibility(View.VISIBLE);
            // A new adapter replaces the placeholder; the list wraps it, so the header row stays
            // first.
            PackageListAdapter adapter = new PackageListAdapter(getActivity(), holidayPackages);
            featuredList.setAdapter(adapter);
        }

        @Override
        public void onLoaderReset(Loader<List<HolidayPackage>> loader) {

        }
    };

    public static SearchFormFragment newInstance() {
        return new SearchFormFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchRequest = new PackageSearchRequest();
        // The lookup order decides the owner: a parent fragment that implements SearchListener
        // wins over a target fragment, and both win over the activity.
        if (listener == null) {
            if (getParentFragment() instanceof SearchListener) {
                listener = (SearchListener) getParentFragment();
            }  else if (getTargetFragment() instanceof SearchListener) {
                listener = (SearchListener) getTargetFragment();
            } else if (getActivity() instanceof SearchListener){
                listener = (SearchListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout parameters are not applied
        // until the container adds the view.
        View view = inflater.inflate(R.layout.pck_fragment_search_form, null, false);

        setupViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Conditional check to prevent adding a duplicate fragment. */
        if (getChildFragmentManager().findFragmentByTag(PackageEnquiryButtonFragment.CANONICAL_NAME) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_send_container, PackageEnquiryButtonFragment.newInstance(null),
                    PackageEnquiryButtonFragment.CANONICAL_NAME).commit();

        }
    }

    private void setupViews(View parent) {
        // The form is inflated as a separate view and then added as the list header, so it scrolls
        // together with the featured packages.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.packages_search_form_header, null, false);

        cityNameView = (TextView) header.findViewById(R.id.btn_city_name);
        cityNameView.setTypeface(FontUtils.getBoldTypeface());
        cityNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSearchFragment fragment = LocationSearchFragment.newInstance();
                // The picker reports back through onLocationSelected on this fragment instead of
                // through fragment arguments.
                fragment.setListener(SearchFormFragment.this);
                // Adding the picker over the activity's content view with a back-stack entry lets
                // the back key dismiss it and return to the form.
                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment,
                        LocationSearchFragment.FRAGMENT_TAG).addToBackStack(LocationSearchFragment.FRAGMENT_TAG).commit();
            }
        });

        popularPackagesView = (TextView) header.findViewById(R.id.tv_popular_packages);

        themeSpinner = (Spinner) header.findViewById(R.id.spn_themes);
        // The spinner shows a prompt row at position 0, followed by one row for each theme.
        final ThemeAdapter themeAdapter = new ThemeAdapter(getActivity(), PakageTheme.values());
        themeSpinner.setAdapter(themeAdapter);
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prompt row clears the theme; a request in theme mode that still has a
                // destination falls back to city search.
                if (position == 0) {
                    searchRequest.setTheme(null);
                    if (searchRequest.getSearchMode() == SearchMode.THEME && searchRequest.getDestinationId() != null) {
                        searchRequest.setSearchMode(SearchMode.CITY_SEARCH);
                    }
                } else {
                    PakageTheme holidayTheme = (PakageTheme) themeAdapter.getItem(position);
                    // Package mode is kept when a theme is chosen, so the theme only adds a filter
                    // to a package search.
                    if (searchRequest.getSearchMode() != SearchMode.PACKAGE_SEARCH) {
                        searchRequest.setSearchMode(SearchMode.THEME);
                    }
                    searchRequest.setTheme(holidayTheme.getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        searchButton = (Button) header.findViewById(R.id.btn_search);
        searchButton.setTypeface(FontUtils.getBoldTypeface());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before validation, so offline users see the no-internet
                // toast even with an empty form.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                    return;
                }
                // Shows a short toast and stops when neither a destination nor a theme is set.
                if (!searchRequest.hasDestinationOrTheme()) {
                    SuperToast.create(getActivity(),
                            getResources().getString(R.string.invalid_package_request), 2000,
                            com.github.johnpersano.supertoasts.util.Style.getStyle(2,
                                    SuperToast.Animations.FLYIN)).show();
                    return;
                }
                // City and theme searches go to onSearch and are tracked; package mode goes to
                // onPackageSearch untracked; any other mode does nothing.
                if (searchRequest.getSearchMode() == SearchMode.CITY_SEARCH
                        || searchRequest.getSearchMode() == SearchMode.THEME) {
                    listener.onSearch(searchRequest);
                    PackageTracker.trackSearch(getActivity(), searchRequest.getDestinationCity(), searchRequest.getTheme());
                    if (searchRequest.getSearchMode() == SearchMode.CITY_SEARCH) {
                        JalronoTracker.getInstance().trackEvent(getActivity(),
                                getActivity().getClass().getSimpleName(), "search_packages", "city", searchRequest.getDestinationId());
                    } else {
                        JalronoTracker.getInstance().trackEvent(getActivity(),
                                getActivity().getClass().getSimpleName(), "search_packages", "theme",
                                searchRequest.getTheme());

                    }
                } else if (searchRequest.getSearchMode() == SearchMode.PACKAGE_SEARCH) {
                    listener.onPackageSearch(searchRequest);
                }
            }
        });

        featuredList = (ListView) parent.findViewById(R.id.lv_featured_packages);
        // The header is added before the adapter is set, because older ListView versions reject
        // addHeaderView after setAdapter.
        featuredList.addHeaderView(header);
        // Starts with an empty adapter so the header form shows before any featured packages load.
        featuredList.setAdapter(new PackageListAdapter(getActivity(), new ArrayList<HolidayPackage>()));
        featuredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks on header rows are ignored; the list's own adapter counts the header in
                // its positions, so getItem(position) still returns the right package.
                if (listener != null && featuredList.getAdapter() != null
                        && position >= featuredList.getHeaderViewsCount()) {
                    listener.onPackageClicked((HolidayPackage) featuredList.getAdapter().getItem(position));
                }
            }
        });

        clearButton = (ImageButton) header.findViewById(R.id.iv_clear_destination);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the destination id is cleared; the stored city name and the search mode
                // stay as they were.
                clearButton.setVisibility(View.GONE);
                cityNameView.setText("");
                searchRequest.setDestinationId(null);
            }
        });

        // restartLoader drops any earlier loader with id 1, and forceLoad starts fetching
        // immediately.
        getLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
    }

    /**
     * Implemented by whichever host receives completed searches and package clicks from this form.
     */
    public interface SearchListener {
        public void onSearch(PackageSearchRequest packageSearchRequest);

        public void onPackageSearch(PackageSearchRequest packageSearchRequest);

        public void onPackageClicked(HolidayPackage holidayPackage);
    }

     /**
      * Feeds the theme spinner, with position 0 kept for the "select by theme" prompt, so theme n
      * sits at position n + 1.
      */
     public final class ThemeAdapter extends BaseAdapter implements SpinnerAdapter {
        Activity activity;
        PakageTheme[] themes;
        Typeface typeface;

        public ThemeAdapter(Activity activity, PakageTheme[] themes) {
            this.activity = activity;
            this.themes = themes;
            this.typeface = FontUtils.getBoldTypeface();
        }

        @Override
        public int getCount() {
            // Adds one slot for the prompt row ahead of the theme array.
            return themes.length + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on each call; convertView is not reused.
            TextView textView = new TextView(activity);
            textView.setPadding(20, 0, 0, 0);
            textView.setTypeface(typeface);
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.text_medium));
            if (position == 0) {
                textView.setText(R.string.select_by_theme);
            } else {
                textView.setText(themes[position - 1].getName());
            }
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(20, 20, 0, 20);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setMinHeight(40);
            textView.setTextSize(16);
            textView.setBackgroundColor(getResources().getColor(R.color.white));

            // This later colour replaces the black set above, so drop-down rows use text_medium.
            textView.setTextColor(getResources().getColor(R.color.text_medium));

            if (position == 0) {
                textView.setText(R.string.select_by_theme);
            } else {
                textView.setText(themes[position - 1].getName());
            }
            return textView;
        }

        @Override
        public Object getItem(int position) {
            // The prompt position returns the Integer 0 instead of a theme, which is why callers
            // cast to PakageTheme only for positions above 0.
            return position == 0 ? position : themes[position - 1];
        }

     }

    @Override
    public void onLocationSelected(PackageAutoCompleterEntity entity) {
        cityNameView.setText(entity.getName());
        clearButton.setVisibility(View.VISIBLE);
        searchRequest.setDestinationId(entity.getId());
        searchRequest.setDestinationCity(entity.getName());
        // A city selection switches to city search and a package selection to package search;
        // other entity types leave the mode unchanged.
        if(entity.getType() == Type.CITY) {
            searchRequest.setSearchMode(SearchMode.CITY_SEARCH);
        }else if(entity.getType() == Type.PACKAGE) {
            searchRequest.setSearchMode(SearchMode.PACKAGE_SEARCH);
        }


    }
}
