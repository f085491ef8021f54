/*
 * Runs the hotel search landing screen. On view creation it seeds a shared HotelSearchRequest,
 * from the newest saved search whose check-in is not yet past or else a one-night default for a
 * popular city, and hosts a child search form fragment, an upcoming-trips list and entry points
 * for near-me and saved-hotel views. Picks from a full-screen autocompleter change that request in
 * place through setCity and setHotel, or replace it outright. Search launches, from the child
 * form, search history or location lookups, are all forwarded to a host that implements Callbacks.
 * initViews must run before any method that touches the views.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;

import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterCitySearchEntity;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterHotelSearchEntity;
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity;
import com.jalrono.lib.utils.CalendarUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.LocationHelper;
import com.jalrono.mypnrlib.fragment.UpcomingTripsFragment;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.Itinerary;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements the child form's Callback so that searches launched inside the form reach this
 * fragment and are passed on to the host.
 */
public class HotelSearchFormContainerFragment extends BaseFragment implements HotelSearchFormFragment.Callback {

    public static final String TAG = HotelSearchFormContainerFragment.class.getSimpleName();

    public static final String TAG2 = HotelSearchFormContainerFragment.class.getCanonicalName();

    private static final int ID_MENU_SEARCH_HISTORY = 2;

    private LinearLayout llNearbyHotel, llSavedHotel;

    private ImageView ivCoverImage;

    private Toolbar toolbar;

    private Callbacks callbacks;

    private TextView tvCityHotelName;

    /**
     * Request currently shown on screen; the autocompleter callbacks and setCity/setHotel change
     * it in place, while a recent-search pick replaces it with a different object.
     */
    private HotelSearchRequest hotelSearchRequest;

    public static HotelSearchFormContainerFragment newInstance() {
        return new HotelSearchFormContainerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Lookup is skipped when setCallbacks already ran before onCreate; otherwise the parent
        // fragment wins over the target fragment, which wins over the activity. If none of them
        // implements Callbacks the field stays null, and every forwarding call below checks for
        // that.
        if (callbacks == null) {
            if (getParentFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getParentFragment();
            } else if (getTargetFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getTargetFragment();
            } else if (getActivity() instanceof Callbacks) {
                callbacks = (Callbacks) getActivity();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hot_fragment_hotel_search_form_container, null);
        initViews(rootView);
        setUpToolbar();
        // Falls back to a default request when no saved search qualifies, including when the
        // database query failed and returned an empty list.
        SavedSearchRequest savedSearchRequest = retrieveLastSearchRequest();
        if (savedSearchRequest == null) {
            hotelSearchRequest = new HotelSearchRequest();
            hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED);
            hotelSearchRequest.setCityXId(HotelPopularCity.DELHI.getXid());
            hotelSearchRequest.setCityMId(HotelPopularCity.DELHI.getMId());
            hotelSearchRequest.setCityName(HotelPopularCity.DELHI.getCity());
            hotelSearchRequest.setStateName(HotelPopularCity.DELHI.getState());
            hotelSearchRequest.setCountryName(HotelPopularCity.DELHI.getCountry());
            // Calendar.getTime returns a separate Date, so moving the calendar forward afterwards
            // leaves the check-in date alone; for example, check-in on the 31st of December gives
            // a check-out on the 1st of January of the next year, because add rolls the year over.
            Calendar today = CalendarUtils.getCurrentCalendar();
            hotelSearchRequest.setCheckInDate(today.getTime());
            today.add(Calendar.DAY_OF_YEAR, 1);
            hotelSearchRequest.setCheckOutDate(today.getTime());
            // Default room setup comes from whatever list a fresh RoomListHelper builds.
            RoomListHelper roomListHelper = new RoomListHelper();
            hotelSearchRequest.setRoomList(roomListHelper.getRoomList());
        } else {
            hotelSearchRequest = savedSearchRequest.getHotelSearchRequest();
        }
        // Only city modes and the single-hotel mode set the label and cover; any other mode leaves
        // them as they were in the layout.
        setCityOrHotel(hotelSearchRequest);
        // The form fragment gets the request as it stands now; a later city or hotel pick changes
        // only the label here and does not re-create the form, unlike a recent-search pick.
        HotelSearchFormFragment searchFormFragment = HotelSearchFormFragment.getInstance(hotelSearchRequest, HotelSearchFormFragment.Mode.FULL);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container_search_form, searchFormFragment, HotelSearchFormFragment.TAG2)
                .commitAllowingStateLoss();

        tvCityHotelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelAutoCompleterFragment autoCompleterFragment;
                // The boolean passed to the autocompleter depends only on whether the host app's
                // package name matches this fixed string, ignoring case.
                if (getContext().getPackageName().equalsIgnoreCase("com.jalrono.train.ixitrain")) {
                    autoCompleterFragment = HotelAutoCompleterFragment.newInstance(false);
                } else {
                    autoCompleterFragment = HotelAutoCompleterFragment.newInstance(true);
                }
                autoCompleterFragment.setCallback(new HotelAutoCompleterFragment.Callback() {
                    @Override
                    public void onPopularCitySelected(HotelPopularCity city) {
                        // Mode is set before the city fields so the request never holds the new
                        // city under a single-hotel mode.
                        if (HotelLibUtils.useBiasedSearch(getContext())) {
                            hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED_BIASED);
                        } else {
                            hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED);
                        }
                        setCity(city.getMId(), city.getXid(), city.getCity(), city.getState(), city.getCountry());
                        popBackStack();
                    }

                    @Override
                    public void onRecentSearchSelected(HotelSearchRequest request) {
                        // The whole request is swapped, so the chosen search's dates and rooms
                        // replace the current ones. The form is then rebuilt, because the one
                        // already shown was created with the old object.
                        hotelSearchRequest = request;
                        if (request.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {
                            setHotel(request.getHotelMId(), request.getHotelXid(), request.getHotelName());
                        } else if (request.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED
                                || request.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED) {
                            setCity(request.getCityMId(), request.getCityXId(), request.getCityName(), request.getStateName(), request.getCountryName());
                        }
                        HotelSearchFormFragment searchFormFragment = HotelSearchFormFragment.getInstance(hotelSearchRequest, HotelSearchFormFragment.Mode.FULL);
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fl_container_search_form, searchFormFragment, HotelSearchFormFragment.TAG2)
                                .commitAllowingStateLoss();
                        popBackStack();
                    }

                    @Override
                    public void onNearMeSelected(HotelSearchRequest request) {
                        // The autocompleter is removed before the location lookup starts, so the
                        // progress indicator shows on this screen.
                        popBackStack();
                        searchNearByHotels();
                    }

                    @Override
                    public void onCitySearchSelected(AutoCompleterCitySearchEntity clickedEntity) {
                        if (HotelLibUtils.useBiasedSearch(getContext())) {
                            hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED_BIASED);
                        } else {
                            hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED);
                        }
                        setCity(clickedEntity.getMId(), clickedEntity.getXid(), clickedEntity.getCity(), clickedEntity.getState(), clickedEntity.getCountry());
                        popBackStack();
                    }

                    @Override
                    public void onHotelSearchSelected(AutoCompleterHotelSearchEntity clickedEntity) {
                        // Only the hotel fields are overwritten; the city fields from the earlier
                        // selection stay in the request.
                        hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED);
                        setHotel(clickedEntity.getMId(), clickedEntity.getXid(), clickedEntity.getHotelName());
                        popBackStack();
                    }
                });
                // The autocompleter replaces the activity's whole content view and is put on the
                // back stack, which is why each pick ends with popBackStack to bring this screen
                // back.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, autoCompleterFragment, HotelAutoCompleterFragment.TAG2)
                        .addToBackStack(HotelAutoCompleterFragment.TAG2)
                        .commitAllowingStateLoss();
            }
        });

        llNearbyHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNearByHotels();
            }
        });

        llSavedHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go straight to the saved-hotels view. Others see a login prompt,
                // and the same view opens only after a successful login; errors and cancellation
                // do nothing.
                if (IxiAuth.getInstance().isUserLoggedIn()) {
                    if (callbacks != null) {
                        callbacks.onViewAllWishlistedHotels();
                    }
                } else {
                    IxiAuth.getInstance().login(getActivity(), getString(R.string.hot_login_to_see_saved_hotels), new BaseLazyLoginFragment.Callbacks() {
                        @Override
                        public void onLoginSuccessFull() {
                            if (callbacks != null) {
                                callbacks.onViewAllWishlistedHotels();
                            }
                        }

                        @Override
                        public void onLoginError() {

                        }

                        @Override
                        public void onLoginCancelled() {

                        }
                    });
                }
            }
        });

        // Looks up the trips fragment by tag in this fragment's own manager, so re-creating the
        // view reuses the existing instance instead of adding a second one.
        UpcomingTripsFragment upcomingTripsFragment = (UpcomingTripsFragment) getFragmentManager().findFragmentByTag(UpcomingTripsFragment.TAG2);
        if (upcomingTripsFragment == null) {
            // Passes the active hotel itineraries, a vertical layout and the section title.
            upcomingTripsFragment = UpcomingTripsFragment.newInstance(ItineraryHelper.getActiveTrips(getContext(), HotelItinerary.class),
                    UpcomingTripsFragment.Orientation.VERTICAL,
                    UpcomingTripsFragment.Mode.HOTEL, 1, getString(R.string.hot_upcoming_trips));
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_upcoming_trips, upcomingTripsFragment, UpcomingTripsFragment.TAG2)
                    .commitAllowingStateLoss();
        }
        // Callbacks are set again on every view creation, including for a reused instance, so they
        // always capture the current fragment.
        upcomingTripsFragment.setCallbacks(new UpcomingTripsFragment.Callbacks() {
            @Override
            public void onViewAll() {
                if (callbacks != null) {
                    callbacks.onUpcomingTripViewAllClick();
                }
            }

            @Override
            public void onItemClick(Itinerary itinerary) {
                if (callbacks != null) {
                    callbacks.onUpcomingTripClick(itinerary);
                }
            }
        });
        return rootView;
    }

    private void initViews(View rootView) {
        llNearbyHotel = (LinearLayout) rootView.findViewById(R.id.ll_nearby_hotel);
        llSavedHotel = (LinearLayout) rootView.findViewById(R.id.ll_saved_hotel);
        ivCoverImage = (ImageView) rootView.findViewById(R.id.iv_cover_image);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        tvCityHotelName = (TextView) rootView.findViewById(R.id.tv_city_name);
    }

    private void setUpToolbar() {
        toolbar.setTitle(R.string.hotels);
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Returns saved searches whose check-in is at or after the current moment, newest search_date
     * first; on SQLException it logs the error and returns an empty list rather than throwing.
     */
    private List<SavedSearchRequest> retrieveRecentSearches() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
        QueryBuilder<SavedSearchRequest, Date> builder = databaseHelper.getSavedSearchRequestDao().queryBuilder();
        Date currentDate = CalendarUtils.getCurrentCalendar().getTime();
        List<SavedSearchRequest> searchResults;
        try {
            builder.where().ge("check_in_date", currentDate);
            builder.orderBy("search_date", false);
            searchResults = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            searchResults = Collections.emptyList();
        }
        return searchResults;
    }

    /**
     * Takes element 0, which is the most recently saved search because of the descending order on
     * search_date.
     */
    private SavedSearchRequest retrieveLastSearchRequest() {
        List<SavedSearchRequest> lastSearchRequest = retrieveRecentSearches();
        if (lastSearchRequest == null || lastSearchRequest.isEmpty()) {
            return null;
        } else {
            return lastSearchRequest.get(0);
        }
    }

    /**
     * Picks the label text and the cover image id from the city or hotel fields according to the
     * search mode.
     */
    private void setCityOrHotel(HotelSearchRequest request) {
        if (HotelSearchRequest.SearchMode.CITY_DATED == request.getSearchMode()
                || HotelSearchRequest.SearchMode.CITY_DATED_BIASED == request.getSearchMode()) {
            tvCityHotelName.setText(request.getCityName());
            setCoverImage(request.getCityMId());
        } else if (HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == request.getSearchMode()) {
            tvCityHotelName.setText(request.getHotelName());
            setCoverImage(request.getHotelMId());
        }
    }

    /**
     * Loads the large image for the given id into the cover view and shows the landscape hotel
     * placeholder if loading fails.
     */
    private void setCoverImage(String mId) {
        Picasso.with(getActivity())
                .load(ImageUtils.getImageUrl(mId, ImageUtils.Transform.LARGE))
                .error(R.drawable.pnr_placeholder_hotel_landscape)
                .into(ivCoverImage);
    }

    /**
     * Changes neither the search mode nor the cover image, so callers set the mode themselves and
     * the cover stays as it was.
     */
    private void setCity(String mId, Integer xId, String cityName, String stateName, String countryName) {
        hotelSearchRequest.setCityMId(mId);
        hotelSearchRequest.setCityXId(xId);
        hotelSearchRequest.setCityName(cityName);
        hotelSearchRequest.setStateName(stateName);
        hotelSearchRequest.setCountryName(countryName);
        tvCityHotelName.setText(cityName);
    }

    /**
     * Like setCity, this leaves the search mode and cover image unchanged.
     */
    private void setHotel(String mId, Integer xId, String hotelName) {
        hotelSearchRequest.setHotelMId(mId);
        hotelSearchRequest.setHotelXId(xId);
        hotelSearchRequest.setHotelName(hotelName);
        tvCityHotelName.setText(hotelName);
    }

    /**
     * To take effect over the onCreate lookup, this has to be called before onCreate; a later call
     * still replaces whatever the lookup found.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Relays the child form's single-hotel search to the host under the host's method name.
     */
    @Override
    public void onSingleHotelSearchRequested(HotelSearchRequest request) {
        if (callbacks != null) {
            callbacks.onSingleHotelSearchLaunched(request);
        }
    }

    @Override
    public void onCitySearchLaunched(HotelSearchRequest request) {
        if (callbacks != null) {
            callbacks.onCitySearchLaunched(request);
        }
    }

    /**
     * Launches the saved search directly, without loading it into this screen's request or form.
     * Only city and single-hotel modes are routed; any other mode is ignored.
     */
    public void onSearchHistoryItemSelected(SavedSearchRequest savedSearchRequest) {
        HotelSearchRequest request = savedSearchRequest.getHotelSearchRequest();
        if (callbacks != null) {
            if (HotelSearchRequest.SearchMode.CITY_DATED == request.getSearchMode()
                    || HotelSearchRequest.SearchMode.CITY_DATED_BIASED == request.getSearchMode()) {
                callbacks.onCitySearchLaunched(request);
            } else if (HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == request.getSearchMode()) {
                callbacks.onSingleHotelSearchLaunched(request);
            }
        }
    }

    @Override
    public void onSearchCancelled() {
        // No-op
    }

    /**
     * Shows a progress indicator, then asks LocationHelper for a location. Once a fix arrives, a
     * search request is built from its latitude and longitude and handed to the host.
     */
    private void searchNearByHotels() {
        ProgressHelper.showProgress(getActivity());
        LocationHelper.getInstance(getActivity()).requestLocation(true, true, new LocationHelper.Callback() {
            @Override
            public void onLocationRequested() {
                // No-op
            }

            @Override
            public void onLocationReceived(Location location) {
                // The location callback can arrive after this fragment has been detached; isAdded
                // stops it from using a null activity or a gone host.
                if (isAdded()) {
                    ProgressHelper.hideProgress(getActivity());
                    if (callbacks != null) {
                        callbacks.onNearMeSearchLaunched(HotelSearchRequest.buildLatLngSearchRequest(location.getLatitude(), location.getLongitude()));
                    }
                }
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    ProgressHelper.hideProgress(getActivity());
                    // Failure is shown to the user only as a long toast; no search is launched.
                    Toast.makeText(getContext(), "Unable to fetch location", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard left open by the autocompleter, then pops the top back-stack entry;
     * the null check covers calls that arrive after the fragment is detached.
     */
    private void popBackStack() {
        FeedbackUtils.hideSoftKeyboard(getActivity());
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Host contract. Every search path ends in one of the three launch methods, and the rest
     * handle navigation to saved hotels and upcoming trips.
     */
    public interface Callbacks {
        void onSingleHotelSearchLaunched(HotelSearchRequest request);

        void onCitySearchLaunched(HotelSearchRequest request);

        void onNearMeSearchLaunched(HotelSearchRequest request);

        void onViewAllWishlistedHotels();

        void onUpcomingTripViewAllClick();

        void onUpcomingTripClick(Itinerary itinerary);
    }
}
