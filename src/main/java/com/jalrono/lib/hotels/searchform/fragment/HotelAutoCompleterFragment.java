/*
 * Runs a full-screen picker that returns one hotel search destination to the host through the
 * Callback interface. Typing feeds a child AutoCompleterSearchFragment, and its results decide
 * whether the search card, the default options or the no-results view is shown. A popular-cities
 * child fragment, a recent-searches fragment built from a loader, and a "near me" card that checks
 * location permissions and then resolves the device location all offer other ways to pick. Every
 * successful pick reports to the callback, if one is set, and then pops this fragment off the back
 * stack via removeSelf.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.location.Location;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.widget.NestedScrollView;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterCitySearchEntity;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterHotelSearchEntity;
import com.jalrono.lib.hotels.searchform.entity.BaseAutoCompleterSearchEntity;
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity;
import com.jalrono.lib.hotels.searchform.loader.HotelRecentSearchesLoader;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.LocationHelper;
import com.jalrono.lib.utils.NetworkUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Expects its layout to already hold the popular-places and autocompleter-search child fragments,
 * because initViews casts and uses them without null checks.
 */
public class HotelAutoCompleterFragment extends BaseFragment {
    public static final String TAG = HotelAutoCompleterFragment.class.getSimpleName();

    /**
     * Holds the fully qualified class name, unlike TAG, which holds only the simple name.
     */
    public static final String TAG2 = HotelAutoCompleterFragment.class.getCanonicalName();

    /**
     * The LoaderManager id for the recent-searches loader; restartLoader below reuses it, so any
     * earlier loader under this id is replaced.
     */
    public static final int ID_RECENT_SEARCHES_LOADER = 1001;

    /**
     * The argument key read in onCreate; when it is missing, showNearMeHotels stays false and the
     * near-me row stays hidden.
     */
    public static final String KEY_SHOW_NEAR_ME_HOTELS = "KEY_SHOW_NEAR_ME_HOTELS";

    private boolean showNearMeHotels;

    private Callback callback;

    private Toolbar toolbar;

    private EditText etSearchQuery;

    private CardView cvNearMe;

    private NestedScrollView nsvAutoCompleter;

    private LinearLayout llNoHotelsFound;

    private CardView cvRecentSearchContainer;

    private LinearLayout llHotelDefaultOptions;

    private CardView cvAutoCompleterSearch;

    public HotelAutoCompleterFragment() {
    }

    /**
     * Stores the flag in the arguments Bundle rather than a field, so the system can restore it
     * when it recreates the fragment.
     */
    public static HotelAutoCompleterFragment newInstance(boolean showNearMeHotels) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOW_NEAR_ME_HOTELS, showNearMeHotels);
        HotelAutoCompleterFragment fragment = new HotelAutoCompleterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showNearMeHotels = args.getBoolean(KEY_SHOW_NEAR_ME_HOTELS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_autocompleter, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the loader runs, because onLoadFinished writes to
        // cvRecentSearchContainer.
        initViews(view);
        loadAndSetRecentSearchView();
        FeedbackUtils.showKeyboard(getActivity(), etSearchQuery);

    }

    /**
     * Hides the keyboard before popping so it does not stay open over the screen underneath.
     */
    private void removeSelf() {
        FeedbackUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    private void initViews(View rootView) {
        setupToolbar(rootView);
        cvAutoCompleterSearch = (CardView) rootView.findViewById(R.id.cv_autocompleter_search);
        llHotelDefaultOptions = (LinearLayout) rootView.findViewById(R.id.ll_hotel_default_options);
        etSearchQuery = (EditText) rootView.findViewById(R.id.et_search);
        cvNearMe = (CardView) rootView.findViewById(R.id.hot_cv_near_me);
        nsvAutoCompleter = (NestedScrollView) rootView.findViewById(R.id.nsv_autocompleter);
        llNoHotelsFound = (LinearLayout) rootView.findViewById(R.id.ll_no_hotels_found);
        cvRecentSearchContainer = (CardView) rootView.findViewById(R.id.cv_recent_search_container);

        etSearchQuery.setHint(R.string.hot_autocompleter_search_hint);

        // The near-me row is shown only when requested; otherwise it keeps the visibility set in
        // the layout.
        if (showNearMeHotels) {
            rootView.findViewById(R.id.ll_autocompleter_near_me_view).setVisibility(View.VISIBLE);
        }

        HotelPopularCitiesFragment popularCitiesFragment =
                (HotelPopularCitiesFragment) getChildFragmentManager().findFragmentById(R.id.fragment_popular_places);
        final AutoCompleterSearchFragment autoCompleterSearchFragment =
                (AutoCompleterSearchFragment) getChildFragmentManager().findFragmentById(R.id.fragment_autocompleter_search);

        // A popular city goes straight to the callback, and the screen closes even when no
        // callback is set.
        popularCitiesFragment.setCallback(new HotelPopularCitiesFragment.Callback() {
            @Override
            public void onItemSelected(HotelPopularCity city) {
                if (callback != null) {
                    callback.onPopularCitySelected(city);
                }
                removeSelf();
            }
        });

        autoCompleterSearchFragment.setCallback(new AutoCompleterSearchFragment.Callback() {
            @Override
            public void onItemSelected(BaseAutoCompleterSearchEntity entity) {
                if (callback != null) {
                    // Only city and hotel entities are forwarded; any other subtype reaches no
                    // callback but still closes the screen.
                    if (entity instanceof AutoCompleterCitySearchEntity) {
                        callback.onCitySearchSelected((AutoCompleterCitySearchEntity) entity);
                    } else if (entity instanceof AutoCompleterHotelSearchEntity) {
                        callback.onHotelSearchSelected((AutoCompleterHotelSearchEntity) entity);
                    }
                }
                removeSelf();
            }

            @Override
            public void onNoSearchResult() {
                setNoResultFoundVisibility(true);
                // Resets the scroll so the new state is seen from the top instead of at the old
                // scroll offset.
                nsvAutoCompleter.scrollTo(0, 0);
            }

            @Override
            public void onSearchResult(List<BaseAutoCompleterSearchEntity> items) {
                setAutoCompleterSearchVisibility(true);
                nsvAutoCompleter.scrollTo(0, 0);
            }
        });

        cvNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processNearMe();
            }
        });

        etSearchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "ab" resets the child search and brings back the default options, while
                // typing "abc" starts a search whose result callbacks switch the visible views.
                if (s != null) {
                    String text = s.toString();
                    // Search starts only once at least three characters are typed
                    if (text.length() >= 3) {
                        autoCompleterSearchFragment.initiateNewSearch(text);
                    } else {
                        autoCompleterSearchFragment.reset();
                        setAutoCompleterSearchVisibility(false);
                    }
                }
            }
        });
    }

    private void loadAndSetRecentSearchView() {
        LoaderManager.LoaderCallbacks<List<HotelSearchRequest>> recentSearchLoaderListener =
                new LoaderManager.LoaderCallbacks<List<HotelSearchRequest>>() {
                    @Override
                    public Loader<List<HotelSearchRequest>> onCreateLoader(int id, Bundle args) {
                        // Built inside onCreateView's loader callback, so the loader is tied to
                        // this fragment's context.
                        return new HotelRecentSearchesLoader(getContext(), 5L);
            }

            @Override
            public void onLoadFinished(Loader<List<HotelSearchRequest>> loader, List<HotelSearchRequest> data) {
                // An empty list hides the recent-searches card entirely instead of showing an
                // empty container.
                if (!data.isEmpty()) {
                    cvRecentSearchContainer.setVisibility(View.VISIBLE);
                    HotelRecentSearchesFragment hotelRecentSearchesFragment =
                            HotelRecentSearchesFragment.newInstance(data, false);
                    hotelRecentSearchesFragment.setCallback(new HotelRecentSearchesFragment.Callback() {
                        @Override
                        public void onItemSelected(HotelSearchRequest request) {
                            if (callback != null) {
                                callback.onRecentSearchSelected(request);
                    }
                            removeSelf();
                        }
                    });

                    // The replace call keeps a single recent-searches fragment in the container
                    // when the loader delivers again. Allowing state loss permits the commit when
                    // the load finishes after the host state has been saved.
                    getChildFragmentManager().beginTransaction().replace(R.id.cv_recent_search_container, hotelRecentSearchesFragment).commitAllowingStateLoss();
                } else {
                    cvRecentSearchContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoaderReset(Loader<List<HotelSearchRequest>> loader) {
            }
        };
        // restartLoader discards any previous loader with this id so every view creation asks for
        // fresh data, and forceLoad starts loading at once instead of waiting for content-change
        // signals.
        getLoaderManager().restartLoader(ID_RECENT_SEARCHES_LOADER, new Bundle(), recentSearchLoaderListener).forceLoad();
    }

    private void processNearMe() {
        // Requests both coarse and fine location together; the report decides between a location
        // lookup and the no-internet message.
        Dexter.checkPermissions(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Location lookup proceeds unless all permissions are granted while no network
                        // is available. Only in that case is the no-internet message shown.
                        if (!report.areAllPermissionsGranted() || NetworkUtils.isNetworkAvailable(getActivity())) {
                            findAndProcessCurrentLocation();
                        } else {
                            FeedbackUtils.showNoInternetMessage(getActivity());
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Skips any rationale UI and lets the permission request continue
                        // immediately.
                        token.continuePermissionRequest();
                    }
                }, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Shows a progress dialog that only onLocationReceived or onError dismisses, so both paths
     * must hide it.
     */
    protected void findAndProcessCurrentLocation() {
        ProgressHelper.showProgressDialog(getActivity());
        LocationHelper.getInstance(getActivity()).requestLocation(true, true, new LocationHelper.Callback() {
            @Override
            public void onLocationRequested() {
            }

            @Override
            public void onLocationReceived(Location location) {
                // The location callback can arrive after the fragment has been detached, so
                // nothing touches the activity or back stack unless it is still added.
                if(isAdded()) {
                    ProgressHelper.hideProgressDialog(getActivity());
                    // Turns the received coordinates into a latitude/longitude search request for
                    // the host.
                    HotelSearchRequest searchRequest = HotelSearchRequest.buildLatLngSearchRequest(
                            location.getLatitude(), location.getLongitude());
                    if (callback != null) {
                        callback.onNearMeSelected(searchRequest);
                    }
                    removeSelf();
                }
            }

            @Override
            public void onError() {
                if(isAdded()) {
                    ProgressHelper.hideProgressDialog(getActivity());
                    Toast.makeText(getContext(), "Unable to fetch location", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Always clears the no-results state first, so a result or a reset never leaves the no-results
     * view showing on top. true shows the search card and hides the default options; false does
     * the reverse.
     */
    private void setAutoCompleterSearchVisibility(boolean visible) {
        setNoResultFoundVisibility(false);
        if (visible) {
            cvAutoCompleterSearch.setVisibility(View.VISIBLE);
            llHotelDefaultOptions.setVisibility(View.GONE);
        } else {
            cvAutoCompleterSearch.setVisibility(View.GONE);
            llHotelDefaultOptions.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The no-results layout and the scroll view are mutually exclusive: one is VISIBLE exactly
     * when the other is GONE.
     */
    private void setNoResultFoundVisibility(boolean visible) {
        if (visible) {
            llNoHotelsFound.setVisibility(View.VISIBLE);
            nsvAutoCompleter.setVisibility(View.GONE);
        } else {
            llNoHotelsFound.setVisibility(View.GONE);
            nsvAutoCompleter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back arrow closes the screen through removeSelf, just as a selection does, so the
     * keyboard is also hidden.
     */
    private void setupToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelf();
            }
        });
    }

    /**
     * A null callback is allowed; every selection path checks for it before calling.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each method maps to one way of choosing a destination, and exactly one of them fires for
     * each pick, just before this fragment removes itself.
     */
    public interface Callback {
        void onCitySearchSelected(AutoCompleterCitySearchEntity entity);

        void onHotelSearchSelected(AutoCompleterHotelSearchEntity entity);

        void onRecentSearchSelected(HotelSearchRequest hotelRequest);

        void onNearMeSelected(HotelSearchRequest hotelRequest);

        void onPopularCitySelected(HotelPopularCity hotelPopularCity);
    }
}
