/*
 * Shows the holiday packages that SearchResultLoader returns for the search request in the
 * arguments. It adds a sort submenu and a Filter item that opens PackageFiltersFragment over
 * android.R.id.content. The packages field is what the list shows, while resultsModel holds the
 * full results with their current filters and sort criteria. Each sort, filter or reset rebuilds
 * packages from resultsModel and sets a new PackageListAdapter. This fragment listens to the
 * filters screen, so apply and reset come back through onFiltersApplied and onFiltersReset, and an
 * empty filtered list swaps in a reset prompt. Menu item visibility follows packages and
 * filtersApplied.
 */
package com.jalrono.lib.packages.searchresult;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageSearchRequest;
import com.jalrono.lib.packages.detail.PackageEnquiryButtonFragment;
import com.jalrono.lib.packages.search.PackageListAdapter;
import com.jalrono.lib.packages.searchresult.fetch.SearchResultLoader;
import com.jalrono.lib.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageResultsFragment extends Fragment implements PackageFiltersFragment.OnFiltersChangedListener {

    public static String SIMPLE_NAME = PackageResultsFragment.class.getSimpleName();
    public static String CANONICAL_NAME = PackageResultsFragment.class.getCanonicalName();

    private ListView listView;
    /**
     * The list now shown; replaced by each load, sort, filter or reset and read by
     * onPrepareOptionsMenu.
     */
    private List<HolidayPackage> packages;
    private PackageListAdapter adapter;
    private ProgressBar progressBar;

    private OnPackageSelectedListener listener;
    private PackageSearchRequest searchRequest;

    private TextView noResultsText;
    private TextView modifySearchText;
    private LinearLayout noResultsLayout;

    /**
     * Full results plus current filters and sort criteria; starts empty in onCreate and is rebuilt
     * when packages arrive.
     */
    private PackageResults resultsModel;

    private MenuItem progressMenuItem;
    private MenuItem filterMenuItem;
    private MenuItem sortMenuItem;
    /**
     * Set once filters are applied so Filter and Sort stay visible even when the filtered list is
     * empty; cleared by a reset.
     */
    private boolean filtersApplied;

    /**
     * Filled in onCreate from resources; onCreateOptionsMenu reads entries 0 to 3 as the four sort
     * labels.
     */
    private List<String> sortLabels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first of parent fragment, target fragment and activity that implements
        // OnPackageSelectedListener receives selections; if none does, list clicks do nothing.
        if(listener == null) {
            if(getParentFragment() instanceof OnPackageSelectedListener) {
                listener = (OnPackageSelectedListener) getParentFragment();
            } else if(getTargetFragment() instanceof OnPackageSelectedListener) {
                listener = (OnPackageSelectedListener) getTargetFragment();
            } else if(getActivity() instanceof OnPackageSelectedListener) {
                listener = (OnPackageSelectedListener) getActivity();
            }
        }
        
        // Initialize sort labels
        sortLabels.add(getResources().getString(R.string.price_lowest));
        sortLabels.add(getResources().getString(R.string.price_highest));
        sortLabels.add(getResources().getString(R.string.duration_lowest));
        sortLabels.add(getResources().getString(R.string.duration_highest));

        if (getArguments() != null) {
            searchRequest = (PackageSearchRequest) getArguments().getSerializable("KEY_PACKAGE_SEARCH_REQUEST");
        }

        packages = new ArrayList<>();
        // An empty model with price-low-to-high sorting lets onCreateOptionsMenu read a sort
        // criterion before the loader delivers.
        resultsModel = new PackageResults(new ArrayList<HolidayPackage>(), new PackageFilters(), PackageSorting
                .Criteria.PRICE_LOW_TO_HIGH);
        setHasOptionsMenu(true);
    }

    public static PackageResultsFragment newInstance(PackageSearchRequest searchRequest) {
        PackageResultsFragment fragment = new PackageResultsFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_PACKAGE_SEARCH_REQUEST", searchRequest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pck_fragment_packages_result, null, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks for an existing child by tag so a recreated view does not add a second enquiry
        // button.
        if(getChildFragmentManager().findFragmentByTag(PackageEnquiryButtonFragment.CANONICAL_NAME) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_send_container, PackageEnquiryButtonFragment.newInstance(null), PackageEnquiryButtonFragment.CANONICAL_NAME ).commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        SubMenu subMenu = menu.addSubMenu(Menu.NONE, 1, 1, R.string.sort);
        subMenu.setIcon(R.drawable.ic_sorting);
        // The submenu's own item is kept so onPrepareOptionsMenu can show or hide the whole Sort
        // entry.
        sortMenuItem = subMenu.getItem();
        sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        MenuItem item1 = subMenu.add(Menu.FIRST, 100, 100,sortLabels.get
                (0));
        item1.setCheckable(true);

        MenuItem item2 = subMenu.add(Menu.FIRST, 102,
                102, sortLabels.get(1));
        item2.setCheckable(true);

        // The two duration items have swapped order values (104 and 103), so the duration-highest
        // item is listed before the duration-lowest one.
        MenuItem item3 = subMenu.add(Menu.FIRST, 103,
                104,sortLabels.get(2));
        item3.setCheckable(true);

        MenuItem item4 = subMenu.add(Menu.FIRST, 104,
                103,sortLabels.get(3));
        item4.setCheckable(true);

        // Makes the four sort items an exclusive group, so checking one unchecks the others.
        subMenu.setGroupCheckable(Menu.FIRST, true, true);

        filterMenuItem = menu.add(Menu.NONE, 2, 2, R.string.filter);
        filterMenuItem.setIcon(R.drawable.ic_filter);
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Item 4 shows an indeterminate progress view in the bar while the list is empty and no
        // filters are applied.
        progressMenuItem = menu.add(Menu.NONE, 4, 4, R.string
                .progress);
        progressMenuItem.setActionView(R.layout.cmp_layout_indeterminate_progress).setEnabled(true).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_ALWAYS);
        progressMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Ticks the item matching the model's criterion; because a load resets the model, price
        // low to high is ticked after each load.
        if (resultsModel.getSorting().getCriteria() == PackageSorting.Criteria.PRICE_LOW_TO_HIGH)
            item1.setChecked(true);
        else if (resultsModel.getSorting().getCriteria() == PackageSorting.Criteria.PRICE_HIGH_TO_LOW)
            item2.setChecked(true);
        else if (resultsModel.getSorting().getCriteria() == PackageSorting.Criteria.DURATION_LOW_TO_HIGH)
            item3.setChecked(true);
        else if (resultsModel.getSorting().getCriteria() == PackageSorting.Criteria.DURATION_HIGH_TO_LOW)
            item4.setChecked(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // && binds tighter than ||, so Filter and Sort show when the list is non-empty or filters
        // are applied, and otherwise only progress shows.
        if (packages != null && packages.size() != 0 || filtersApplied) {
            filterMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
            progressMenuItem.setVisible(false);
        } else {
            filterMenuItem.setVisible(false);
            sortMenuItem.setVisible(false);
            progressMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // A filters fragment hidden when its action mode closed keeps its edited choices
                // and is shown again; the listener is set again because that fragment does not
                // keep it in its arguments.
                PackageFiltersFragment filtersFragment = (PackageFiltersFragment) getFragmentManager().findFragmentByTag(PackageFiltersFragment.CANONICAL_NAME);
                if (filtersFragment != null) {
                    filtersFragment.setListener(this);
                    getFragmentManager().beginTransaction().show(filtersFragment).commit();
                } else {
                    // A new filters fragment starts from the model's current filters.
                    filtersFragment = PackageFiltersFragment.newInstance(resultsModel.getFilters());
                    filtersFragment.setListener(this);
                    getFragmentManager().beginTransaction().add(android.R.id.content, filtersFragment, PackageFiltersFragment.CANONICAL_NAME ).commit();
                }
                break;

            // Each sort item ticks itself, stores its criterion in the model and redraws; the ids
            // match those given in onCreateOptionsMenu.
            case 100:
                item.setChecked(true);
                resultsModel.getSorting().setCriteria(PackageSorting.Criteria.PRICE_LOW_TO_HIGH);
                refreshList();
                break;

            case 102:
                item.setChecked(true);
                resultsModel.getSorting().setCriteria(PackageSorting.Criteria.PRICE_HIGH_TO_LOW);
                refreshList();
                break;

            case 103:
                item.setChecked(true);
                resultsModel.getSorting().setCriteria(PackageSorting.Criteria.DURATION_LOW_TO_HIGH);
                refreshList();
                break;

            case 104:
                item.setChecked(true);
                resultsModel.getSorting().setCriteria(PackageSorting.Criteria.DURATION_HIGH_TO_LOW);
                refreshList();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts through the model using the current list, then sets a new adapter rather than
     * notifying the old one.
     */
    private void refreshList() {
        resultsModel.sortPackages(packages);
        adapter = new PackageListAdapter(getActivity(), packages);
        listView.setAdapter(adapter);
    }

    private void bindViews(View rootLayout) {
        listView = (ListView) rootLayout.findViewById(R.id.lv_packages);
        // The adapter starts over the empty packages list created in onCreate.
        adapter = new PackageListAdapter(getActivity(), packages);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is in place at click time, so it follows
                // the latest sort or filter.
                if (listener != null && listView.getAdapter() != null)
                    listener.onPackageSelected((HolidayPackage) (listView.getAdapter().getItem(position)));
            }
        });

        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pb_packages);
        noResultsText = (TextView) rootLayout.findViewById(R.id.tv_no_results);
        modifySearchText = (TextView) rootLayout.findViewById(R.id.tv_modify_search);
        noResultsLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_no_results);

        Bundle loaderBundle = new Bundle();
        loaderBundle.putSerializable("KEY_PACKAGE_SEARCH_REQUEST", searchRequest);
        // restartLoader discards any earlier loader with id 1, so each new view starts a fresh
        // search with the request from the arguments; forceLoad then asks it to load.
        getLoaderManager().restartLoader(1, loaderBundle, loaderCallbacks).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<List<HolidayPackage>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<HolidayPackage>>() {
        @Override
        public Loader<List<HolidayPackage>> onCreateLoader(int id, Bundle args) {
            return new SearchResultLoader(getActivity(), (PackageSearchRequest) args.getSerializable("KEY_PACKAGE_SEARCH_REQUEST"));
        }

        @Override
        public void onLoadFinished(Loader<List<HolidayPackage>> loader, List<HolidayPackage> data) {
            onPackagesLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<HolidayPackage>> loader) {

        }

        // The spinner is hidden in either case.
        public void onPackagesLoaded(Loader<List<HolidayPackage>> loader, List<HolidayPackage> packageList) {
            progressBar.setVisibility(View.GONE);
            // A null or empty result shows the no-results layout, whose modify-search text
            // finishes the activity.
            if (packageList == null || packageList.size() == 0) {
                if (progressMenuItem != null) {
                    progressMenuItem.setVisible(false);
                }
                noResultsLayout.setVisibility(View.VISIBLE);
                modifySearchText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            } else {
                // A new model with empty filters and price-low-to-high sorting wraps the results,
                // replacing any earlier filters and sort.
                resultsModel = new PackageResults(packageList, new PackageFilters(), PackageSorting.Criteria.PRICE_LOW_TO_HIGH);
                packages = packageList;
                adapter = new PackageListAdapter(getActivity(), packages);
                listView.setAdapter(adapter);

                // Rebuilds the menu so onPrepareOptionsMenu, now seeing a non-empty list, shows
                // Filter and Sort and hides progress.
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    public interface OnPackageSelectedListener {
        void onPackageSelected(HolidayPackage holidayPackage);
    }

    /**
     * Swaps the list for the no-filter container, whose reset text clears the filters and reopens
     * the filters screen.
     */
    private void showNoFilterResults() {
        if (progressMenuItem != null) {
            progressMenuItem.setVisible(false);
        }

        View rootView = getView();
        // Returns when the view is gone, since the views below could not be found.
        if (rootView == null) {
            return;
        }

        listView.setVisibility(View.GONE);
        rootView.findViewById(R.id.container_no_filter).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_reset_filters)).setTypeface(FontUtils.getTypeface());
        ((TextView) rootView.findViewById(R.id.tv_reset_filters)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old filters fragment is removed first so the one added below is the only
                // fragment under this tag.
                if (getFragmentManager().findFragmentByTag(PackageFiltersFragment.CANONICAL_NAME) != null) {
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(PackageFiltersFragment.CANONICAL_NAME)).commit();
                }

                applyFilters(new PackageFilters());

                // Seeded from the model's filters, which applyFilters has just set to a new
                // PackageFilters.
                PackageFiltersFragment filtersFragment = PackageFiltersFragment.newInstance(resultsModel.getFilters());
                filtersFragment.setListener(PackageResultsFragment.this);
                getFragmentManager().beginTransaction().add(android.R.id.content, filtersFragment, PackageFiltersFragment.CANONICAL_NAME).commit();

            }
        });
    }

    /**
     * Brings the list back and shows the model's sorted packages; the given filters are stored
     * after the list is read, so they are kept for the next filters screen.
     */
    private void applyFilters(PackageFilters filters) {
        getView().findViewById(R.id.container_no_filter).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        packages = resultsModel.getSortedPackages();
        resultsModel.setFilters(filters);

        adapter = new PackageListAdapter(getActivity(), packages);
        listView.setAdapter(adapter);
    }

    @Override
    public void onFiltersApplied(PackageFilters filters) {
        // Filters are stored first so getFilteredSortedPackages applies them.
        resultsModel.setFilters(filters);
        packages = resultsModel.getFilteredSortedPackages();

        new StringBuilder("Filtered hotel list size ").append(packages.size());

        adapter = new PackageListAdapter(getActivity(), packages);
        listView.setAdapter(adapter);

        // Keeps Filter and Sort visible through onPrepareOptionsMenu even when the result is
        // empty.
        filtersApplied = true;

        // An empty filtered list swaps in the reset prompt; otherwise the list comes back and the
        // prompt is hidden.
        if (packages != null && packages.size() == 0) {
            showNoFilterResults();
        } else {
            listView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.container_no_filter).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFiltersReset(PackageFilters filters) {
        // Shows the sorted list, then clears filtersApplied so menu visibility again depends only
        // on whether packages is empty.
        applyFilters(filters);
        filtersApplied = false;
    }
}
