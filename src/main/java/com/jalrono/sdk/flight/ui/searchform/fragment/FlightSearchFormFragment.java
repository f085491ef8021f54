/*
 * Builds and edits a single flight search request: origin and destination, departure and return
 * dates, traveller counts and travel class. It also shows a cover image, the cheapest fare for
 * each month of the route, upcoming trips and offers. Every handler edits the same searchRequest
 * in place, while originAirport and destinationAirport hold what the screen shows, including the
 * "-" placeholders that stand for a null airport in the request. onCreateView must bind the views
 * and install the switcher factories before onViewCreated calls refreshViews, which fills them in.
 * Date picking, searching, bookings and trips are handed to the host through
 * FlightSearchFormListener, and the host sends picked dates back through onCalendarResult.
 */
package com.jalrono.sdk.flight.ui.searchform.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.ImageUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.MonthlyCheapestPrice;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.framework.ResultCallback;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.searchform.AirportAutoCompleterFragment;
import com.jalrono.sdk.flight.ui.searchform.cache.NearbyAirportCache;
import com.jalrono.sdk.flight.ui.searchform.loader.MonthlyPriceLoader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives airport picks from AirportAutoCompleterFragment through onAirportSelected, because each
 * autocompleter it opens gets this fragment as its listener.
 */
public class FlightSearchFormFragment extends Fragment implements AirportAutoCompleterFragment.AirportSelectionListener {

    public static final String TAG = FlightSearchFormFragment.class.getSimpleName();
    public static final String CLASS_NAME = FlightSearchFormFragment.class.getCanonicalName();
    /**
     * The code "-" marks these as placeholders, and applyOrigin and applyDestination turn them
     * into null in the request. Both are shared static objects, used by every instance of this
     * fragment.
     */
    public static final Airport ORIGIN_AIRPORT = new Airport("-", "Origin");
    public static final Airport DESTINATION_AIRPORT = new Airport("-", "Destination");
    /**
     * Computed once, when the class is first used, and shared by every instance. It is the last
     * argument to DateUtils.addIfWithin wherever a return date is derived as one day after
     * departure.
     */
    private static final Date DEFAULT_DATE = CalendarDates.getDefaultEndDate();
    /**
     * Read from the arguments in onCreateView and then changed in place by every handler. A null
     * depart or arrive airport means that end of the route is not chosen yet, and the search
     * button checks for exactly that.
     */
    private FlightSearchRequest searchRequest;
    /**
     * Keeps the return date that setReturnEnabled(false) removes from the request, so that
     * switching back to round trip can put it back instead of deriving a new one.
     */
    private Date savedReturnDate;
    /**
     * Holds the row currently chosen in the travel class dialog. Each tap writes it, but it
     * reaches the request only when OK is pressed.
     */
    private int travelClassIndex;
    /**
     * Mirrors the request's depart airport for display, but holds ORIGIN_AIRPORT instead of null
     * when none is chosen, so the views and buildCalendarRequest always have a code to read.
     */
    private Airport originAirport;
    /**
     * Mirrors the request's arrive airport in the same way, holding DESTINATION_AIRPORT when none
     * is chosen.
     */
    private Airport destinationAirport;
    /**
     * The first nearby airport that resolveAirports picked for the user. The loader callback
     * compares it with the request's origin by identity to tell whether the user has since chosen
     * a different origin.
     */
    private Airport suggestedAirport;
    private ImageView coverImage;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout originLayout;
    private LinearLayout destinationLayout;
    private TextSwitcher originCodeSwitcher;
    private TextSwitcher destinationCodeSwitcher;
    private TextSwitcher originNameSwitcher;
    private TextSwitcher destinationNameSwitcher;
    private ImageView swapButton;
    private RelativeLayout departDateLayout;
    private TextView departureLabel;
    private TextView departDateText;
    private TextView departWeekDay;
    private TextView departMonthYear;
    private RelativeLayout returnDateLayout;
    private TextView returnLabel;
    private TextView returnDateText;
    private TextView returnWeekDay;
    private TextView returnMonthYear;
    private RelativeLayout travellerCountLayout;
    private TextView travellersLabel;
    private TextView adultCountView;
    private TextView adultCountLabel;
    private TextView childCountView;
    private TextView childCountLabel;
    private RelativeLayout fareClassLayout;
    private TextView fareClassLabel;
    private TextView fareClassValue;
    private Button searchButton;
    private GridLayout monthlyFareGrid;
    private TextView cheapestFareTitle;
    private TextView indicativePrice;
    private ProgressBar originProgress;
    /**
     * Set only through setListener. Most calls to it are skipped while it is null.
     */
    private FlightSearchFormListener listener;
    /**
     * Drives MonthlyPriceLoader for the cheapest fare of each month. The request travels in the
     * Bundle under the same KEY_SEARCH_REQUEST key that loadMonthlyCheapestFares uses.
     */
    private LoaderManager.LoaderCallbacks<List<MonthlyCheapestPrice>>
            loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<MonthlyCheapestPrice>>() {
                @Override
                public Loader<List<MonthlyCheapestPrice>> onCreateLoader(int id, Bundle args) {
                    // args is the Bundle given to restartLoader in loadMonthlyCheapestFares, so it
                    // always carries the current searchRequest.
                    return new MonthlyPriceLoader(getActivity(), (FlightSearchRequest) args.getSerializable("KEY_SEARCH_REQUEST"));
                }

                @Override
                public void onLoadFinished(Loader<List<MonthlyCheapestPrice>> loader, List<MonthlyCheapestPrice> data) {
                    handleMonthlyPrices(loader, data);
                }

                // Nothing is released here, so the tiles from the last result stay in the grid.
                @Override
                public void onLoaderReset(Loader<List<MonthlyCheapestPrice>> loader) {

                }

                // A null or empty result leaves the grid and its title as they were, so an empty
                // answer never blanks out earlier fares.
                public void handleMonthlyPrices(Loader<List<MonthlyCheapestPrice>> loader, List<MonthlyCheapestPrice> data) {
                    if (data != null && !data.isEmpty()) {
                        renderMonthlyFares(data);
                    }
                }
            };
    /**
     * Both items are created and added to the toolbar menu in setupToolbar. Their visibility is
     * then switched by the two update methods.
     */
    private MenuItem recentSearchesItem;
    private MenuItem bookingsItem;

    /**
     * Puts only the request into the arguments. With no cover URL, onCreateView builds one from
     * the request's arrive airport.
     */
    public static FlightSearchFormFragment newInstance(FlightSearchRequest searchRequest) {
        FlightSearchFormFragment fragment = new FlightSearchFormFragment();

        Bundle args = new Bundle();
        args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The URL is stored with putSerializable but read back with getString in onCreateView. That
     * works because a String is Serializable and the Bundle holds the same object.
     */
    public static FlightSearchFormFragment newInstanceWithCover(FlightSearchRequest searchRequest, String imageUrl) {
        FlightSearchFormFragment fragment = new FlightSearchFormFragment();

        Bundle args = new Bundle();
        args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
        args.putSerializable("KEY_COVER_IMAGE_URL", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.ifl_fragment_flight_search_form, null);
        // Both factory methods store the request under this key. The code below uses it without a
        // null check.
        searchRequest = (FlightSearchRequest) getArguments().getSerializable("KEY_SEARCH_REQUEST");

        setupToolbar(rootView);
        bindViews(rootView);
        setupTabs();

        String imageUrl = getArguments().getString("KEY_COVER_IMAGE_URL");
        // An explicit cover URL wins. Otherwise the URL is built from the arrive airport's code
        // with the MEDIUM transform. If there is neither, imageUrl stays as read and is passed on
        // as it is.
        if (StringUtils.isNullOrEmpty(imageUrl) && searchRequest.getArriveAirport() != null) {
            imageUrl = ImageUtils.buildAirportImageUrl(searchRequest.getArriveAirport().getCode(), ImageUtils.Transform.MEDIUM);
        }

        loadCoverImage(imageUrl);

        // Converted once and captured by the factories below, so every switcher child gets the
        // same padding.
        final int padding12dp = CommonUtils.dpToPx(getActivity(), 12);
        final int padding4dp = CommonUtils.dpToPx(getActivity(), 4);
        // ViewSwitcher.setFactory calls makeView twice, to build the current and the next child.
        // Both children therefore share this styling, which is centred 14sp text on a bordered
        // background. updateOriginViews later recolours one of the two.
        originCodeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                FrameLayout.LayoutParams
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setPadding(0, padding4dp, 0, padding4dp);
                textView.setBackgroundResource(R.drawable.ifl_airport_code_border_bg);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.ifl_text_light_black_color));
                return textView;
            }
        });
        destinationCodeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                FrameLayout.LayoutParams
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, padding4dp, 0, padding4dp);
                textView.setBackgroundResource(R.drawable.ifl_airport_code_border_bg);
                textView.setTextSize(14);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.ifl_text_light_black_color));
                return textView;
            }
        });
        // City names are kept to one line and cut with an ellipsis at the end. This keeps a long
        // name from changing the height of the row.
        originNameSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                FrameLayout.LayoutParams
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(0, padding12dp, 0, padding12dp);
                textView.setMaxLines(1);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(18);
                textView.setTextColor(getResources().getColor(R.color.ifl_text_light_black_color));
                return textView;
            }
        });
        destinationNameSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                FrameLayout.LayoutParams
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(0, padding12dp, 0, padding12dp);
                textView.setMaxLines(1);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(18);
                textView.setTextColor(getResources().getColor(R.color.ifl_text_light_black_color));
                return textView;
            }
        });

        // Opens the autocompleter in DEPART_AIRPORT mode on top of the activity's whole content
        // and puts it on the back stack, so Back closes it. The pick comes back through
        // onAirportSelected because this fragment is set as its listener.
        originLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirportAutoCompleterFragment
                        autoCompleterFragment =
                        AirportAutoCompleterFragment.newInstance(AirportAutoCompleterFragment.Mode.DEPART_AIRPORT);
                autoCompleterFragment.setTargetFragment(FlightSearchFormFragment.this, 1);
                autoCompleterFragment.setListener(FlightSearchFormFragment.this);
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, autoCompleterFragment, AirportAutoCompleterFragment.CANONICAL_NAME)
                        .addToBackStack(AirportAutoCompleterFragment.CANONICAL_NAME).commit();
            }
        });

        // Same as the origin row, but in ARRIVE_AIRPORT mode with request code 2, so
        // onAirportSelected applies the pick to the destination.
        destinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirportAutoCompleterFragment
                        autoCompleterFragment =
                        AirportAutoCompleterFragment.newInstance(AirportAutoCompleterFragment.Mode.ARRIVE_AIRPORT);
                autoCompleterFragment.setTargetFragment(FlightSearchFormFragment.this, 2);
                autoCompleterFragment.setListener(FlightSearchFormFragment.this);
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, autoCompleterFragment, AirportAutoCompleterFragment.CANONICAL_NAME)
                        .addToBackStack(AirportAutoCompleterFragment.CANONICAL_NAME).commit();
            }
        });

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither airport chosen, a swap would only exchange two placeholders, so it
                // is skipped. With one airport chosen, the swap moves it to the other side.
                if (searchRequest.getArriveAirport() == null && searchRequest.getDepartAirport() == null) {
                    return;
                }
                swapAirports();
            }
        });

        departDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing departure date, or one within one second of the start of today, is
                // replaced by the current moment. For example, a depart date stored as today at
                // midnight becomes now before the calendar opens.
                long todayMillis = CommonUtils.getTodayStartMillis();

                if (searchRequest.getDepartDate() == null || Math.abs(todayMillis - searchRequest.getDepartDate().getTime()) < 1000L) {
                    searchRequest.setDepartDate(new Date(System.currentTimeMillis()));
                }

                // With no return date, the calendar receives new Date(0) as its second date.
                CalendarDates
                        calendarDates =
                        new CalendarDates(searchRequest.getDepartDate(), new Date(searchRequest.getReturnDate() != null ? searchRequest.getReturnDate().getTime() : 0));

                // Round-trip mode follows the request here, and false is passed as the second
                // argument. The date actually chosen comes back later through onCalendarResult.
                if (listener != null) {
                    FlightCalendarRequest request = buildCalendarRequest();
                    request.setReturnMode(searchRequest.isReturnSearch());
                    request.setCalendarDates(calendarDates);

                    listener.onCalendarSearch(request, false);
                }
            }
        });

        returnDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing return date is derived as the day after departure via addIfWithin,
                // with DEFAULT_DATE as the bound. The derived date goes only into the calendar
                // request and is not stored in searchRequest.
                Date returnDate = null;
                if (searchRequest.getReturnDate() == null) {
                    returnDate =
                            DateUtils.addIfWithin(searchRequest.getDepartDate(), Calendar.DATE, 1, null,
                                    DEFAULT_DATE);
                } else {
                    returnDate = searchRequest.getReturnDate();
                }

                if (listener != null) {
                    CalendarDates
                            calendarDates =
                            new CalendarDates(searchRequest.getDepartDate(), returnDate);

                    FlightCalendarRequest request = buildCalendarRequest();
                    // Opening the return date always asks the calendar for return mode, even while
                    // the one-way tab is selected. A return-mode answer in onCalendarResult then
                    // switches the tab to round trip.
                    request.setReturnMode(true);
                    request.setCalendarDates(calendarDates);
                    listener.onCalendarSearch(request, true);
                }
            }
        });

        fareClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFareClassPicker();
            }
        });

        travellerCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravellerPicker();
            }
        });

        // Checks the origin first, then the destination, so only one toast shows at a time. With
        // both missing, only the origin prompt appears.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchRequest.getDepartAirport() == null) {
                    Toast.makeText(getActivity(), R.string.ifl_enter_an_origin_airport_text, Toast.LENGTH_LONG).show();
                } else if (searchRequest.getArriveAirport() == null) {
                    Toast.makeText(getActivity(), R.string.ifl_enter_an_destination_airport_text, Toast.LENGTH_LONG).show();
                } else {
                    // The search is stored with the current time before anything else. Updating
                    // the menu afterwards makes the Recent Searches icon appear right after the
                    // first saved search.
                    final SavedFlightSearchRequest request = SavedFlightSearchRequest.build(searchRequest, new Date());
                    saveRecentSearch(request);
                    updateRecentSearchesVisibility();
                    if (listener != null) {
                        listener.onSearchRequested(searchRequest);
                    }
                    // Runs after the listener call. If the SDK has no session or the fragment is
                    // detached, only the listener learns of the search.
                    launchFlightResults();
                }
            }
        });

        // Looked up by tag first, so recreating the view does not add a second copy to the
        // container. The listener is set again every time because it is not restored along with
        // the fragment.
        UpcomingTripsFragment
                upcomingTripsFragment =
                (UpcomingTripsFragment) getFragmentManager().findFragmentByTag(UpcomingTripsFragment.CANONICAL_NAME);
        if (upcomingTripsFragment == null) {
            upcomingTripsFragment =
                    UpcomingTripsFragment.newInstance(UpcomingTripsFragment.Orientation.VERTICAL, UpcomingTripsFragment.Mode.FLIGHT, 1, "Upcoming Trips");
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_upcoming_trips, upcomingTripsFragment, UpcomingTripsFragment.CANONICAL_NAME).commit();
        }

        upcomingTripsFragment.setListener(new UpcomingTripsFragment.TripActionListener() {
            @Override
            public void onViewAll() {
                if (listener != null) {
                    listener.onTripsRequested();
                }
            }

            @Override
            public void onTripClicked(Itinerary itinerary) {
                if (listener != null) {
                    listener.onItinerarySelected(itinerary);
                }
            }
        });

        return rootView;
    }

    /**
     * The navigation icon finishes the whole activity. The two menu items are added straight to
     * the toolbar's own menu with ids 101 and 102 and are always shown as action icons when
     * visible.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getActivity().getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        recentSearchesItem = toolbar.getMenu().add(Menu.NONE, 101, 101, "Recent Searches");
        recentSearchesItem.setIcon(R.drawable.ifl_ic_recent_search);
        recentSearchesItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        recentSearchesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The picked search replaces searchRequest as a whole, and refreshViews redraws
                // every field from it. The back stack pop closes the recent searches screen first.
                // Monthly fares are not reloaded here.
                RecentSearchesFragment recentSearchesFragment = RecentSearchesFragment.newInstance();
                recentSearchesFragment.setTargetFragment(FlightSearchFormFragment.this, 1);
                recentSearchesFragment.setListener(new RecentSearchesFragment.OnSearchSelectedListener() {
                    @Override
                    public void onSearchSelected(FlightSearchRequest newRequest) {
                        getFragmentManager().popBackStack();
                        searchRequest = newRequest;
                        refreshViews();

                        if (listener != null) {
                            listener.onSearchRequested(searchRequest);
                        }
                    }
                });
                getFragmentManager().beginTransaction().add(android.R.id.content, recentSearchesFragment, RecentSearchesFragment.CANONICAL_NAME)
                        .addToBackStack(RecentSearchesFragment.CANONICAL_NAME).commit();
                return true;
            }
        });

        bookingsItem = toolbar.getMenu().add(Menu.NONE, 102, 102, "My Bookings");
        bookingsItem.setIcon(R.drawable.ifl_ic_my_booking);
        bookingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        bookingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Bookings are passed to the host. The item is only visible while the SDK reports
                // a logged-in user.
                listener.onBookingsRequested();
                return true;
            }
        });

        // Sets the starting visibility of both items, since each was just added to the menu.
        updateRecentSearchesVisibility();
        updateBookingsVisibility();
    }

    /**
     * Runs again after every saved search, so the item appears once the first search is stored.
     */
    private void updateRecentSearchesVisibility() {
        if (hasRecentSearches()) {
            recentSearchesItem.setVisible(true);
        } else {
            recentSearchesItem.setVisible(false);
        }
    }

    /**
     * Called only from setupToolbar, so a login or logout after that does not change the item
     * until the view is built again.
     */
    private void updateBookingsVisibility() {
        if (FlightSdk.getInstance().isLoggedIn()) {
            bookingsItem.setVisible(true);
        } else {
            bookingsItem.setVisible(false);
        }
    }

    /**
     * Tab 0 is one way and tab 1 is round trip. The first addTab selects its tab before the
     * listener exists, so no callback fires then. Selecting tab 0 again later counts as a
     * reselect, which does nothing.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ifl_tab_title_one_way)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ifl_tab_title_round_trip)));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // one way
                        setReturnEnabled(false);
                        break;
                    case 1:
                        //roundtrip
                        setReturnEnabled(true);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The tab is selected before setDateViews on purpose. When the tab actually changes,
     * setReturnEnabled runs first and may fill or clear the return date that setDateViews then
     * reads. For example, a round-trip request with no return date gets savedReturnDate, or the
     * day after departure, as soon as tab 1 becomes selected.
     */
    private void refreshViews() {
        if (searchRequest.isReturnSearch()) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }

        resolveAirports();
        setDateViews();
        updatePassengerCounts(searchRequest.getAdultCount(), searchRequest.getChildCount(), searchRequest.getInfantCount());
        // The request is expected to always carry a travel class. Its display name is what the row
        // shows.
        fareClassValue.setText(searchRequest.getTravelClass().getDisplayName());
    }

    /**
     * The return fields always show a date. For a one-way request this is the day after departure,
     * bounded through addIfWithin by DEFAULT_DATE. The departure date must be non-null here.
     */
    private void setDateViews() {
        showDepartDate(searchRequest.getDepartDate().getTime());

        if (searchRequest.getReturnDate() == null) {
            showReturnDate(DateUtils.addIfWithin(searchRequest.getDepartDate(), Calendar.DATE, 1, null, DEFAULT_DATE).getTime());
        } else {
            showReturnDate(searchRequest.getReturnDate().getTime());
        }
    }

    /**
     * Loads every saved search only to check whether there is at least one. An SQLException is
     * printed and treated as having no recent searches.
     */
    private boolean hasRecentSearches() {
        try {
            if (TravelDatabaseHelper.getInstance(getActivity()).getSavedSearchDao().queryBuilder().query().size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Switching to one way greys the return fields and moves the return date into savedReturnDate.
     * Switching back restores it. Example: round trip returning on D, then one way gives
     * savedReturnDate = D and a null return date, then round trip again gives D back. Only with no
     * saved date is the day after departure used.
     */
    private void setReturnEnabled(boolean returnEnabled) {
        if (returnEnabled) {
            returnDateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_dark_black_color));
            returnWeekDay.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_dark_black_color));
            returnMonthYear.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_dark_black_color));

            if (searchRequest.getReturnDate() == null) {
                searchRequest.setReturnDate(savedReturnDate != null ? savedReturnDate : DateUtils.addIfWithin(searchRequest.getDepartDate(), Calendar.DATE, 1, null, DEFAULT_DATE));
            }
        } else {
            returnDateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
            returnWeekDay.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
            returnMonthYear.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));

            savedReturnDate = searchRequest.getReturnDate();
            searchRequest.setReturnDate(null);
        }
    }

    /**
     * Counts are chained so that adults plus children never exceed 7 and infants never exceed
     * adults. Example: 3 adults allow at most 4 children and 3 infants. Dropping to 2 adults with
     * 3 infants pulls infants down to 2.
     */
    private void showTravellerPicker() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Select Travellers");

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ifl_dialog_passenger_picker, null, false);
        final NumberPicker numberPickerAdult = (NumberPicker) view.findViewById(R.id.adults);
        final NumberPicker numberPickerChild = (NumberPicker) view.findViewById(R.id.children);
        final NumberPicker numberPickerInfant = (NumberPicker) view.findViewById(R.id.infants);

        /* set adult picker details */
        numberPickerAdult.setMaxValue(7);
        numberPickerAdult.setMinValue(1);

        numberPickerAdult.setFocusable(true);
        numberPickerAdult.setFocusableInTouchMode(true);
        // The request's counts seed the pickers. The child and infant ranges that depend on the
        // adult value are set right after this.
        numberPickerAdult.setValue(searchRequest.getAdultCount());

        numberPickerAdult.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The explicit infant clamp covers a drop in adults. A rise in adults only widens
                // the limits and needs no clamp.
                numberPickerChild.setMaxValue(7 - newVal);
                numberPickerInfant.setMaxValue(newVal);
                if (newVal < oldVal && numberPickerInfant.getValue() > newVal) {
                    numberPickerInfant.setValue(newVal);
                }
            }
        });

        /* set child picker details */
        numberPickerChild.setMaxValue(7 - numberPickerAdult.getValue());
        // The minimum of 0 lets the traveller summary omit children entirely.
        numberPickerChild.setMinValue(0);

        numberPickerChild.setFocusable(true);
        numberPickerChild.setFocusableInTouchMode(true);
        numberPickerChild.setValue(searchRequest.getChildCount());
        numberPickerChild.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Picking more children shrinks the adult maximum. NumberPicker lowers its value
                // when the maximum falls below it, which is why the infant maximum is read from
                // the adult picker only afterwards. Example: 5 adults and then 3 children leave at
                // most 4 adults and 4 infants.
                numberPickerAdult.setMaxValue(7 - newVal);
                numberPickerInfant.setMaxValue(numberPickerAdult.getValue());
            }
        });

        /* set infant picker details */
        numberPickerInfant.setMaxValue(numberPickerAdult.getValue());
        // Infants may be 0, and at most one infant is allowed per adult.
        numberPickerInfant.setMinValue(0);

        numberPickerInfant.setFocusable(true);
        numberPickerInfant.setFocusableInTouchMode(true);
        numberPickerInfant.setValue(searchRequest.getInfantCount());

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // The request changes only here. Closing the dialog any other way, including CANCEL,
        // throws away what the pickers show.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updatePassengerCounts(numberPickerAdult.getValue(), numberPickerChild.getValue(), numberPickerInfant.getValue());
                dialog.cancel();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Each option sits at its enum ordinal, so a list position maps back to a TravelClass by
     * index. travelClassIndex is reset to the current class each time the dialog opens, so an
     * earlier dialog that was cancelled leaves no trace.
     */
    private void showFareClassPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Class");
        String[] options = new String[FlightSearchRequest.TravelClass.values().length];

        for (FlightSearchRequest.TravelClass travelClass : FlightSearchRequest.TravelClass.values()) {
            options[travelClass.ordinal()] = travelClass.getDisplayName();
        }

        travelClassIndex = searchRequest.getTravelClass().ordinal();
        builder.setSingleChoiceItems(options, searchRequest.getTravelClass().ordinal(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                travelClassIndex = which;
            }
        });
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fareClassValue.setText(FlightSearchRequest.TravelClass.values()[travelClassIndex].getDisplayName());
                // The row text is always rewritten, but the request is updated only when the
                // chosen class differs from the current one.
                if (travelClassIndex != searchRequest.getTravelClass().ordinal()) {
                    searchRequest.setTravelClass(FlightSearchRequest.TravelClass.values()[travelClassIndex]);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs after onCreateView has bound the views and installed the switcher factories that
     * refreshViews relies on. The offers fragment is added only if none with its tag exists yet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshViews();
        if (getFragmentManager().findFragmentByTag(CashbackOffersFragment.CANONICAL_NAME) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_offers_and_deals_container, CashbackOffersFragment.newInstance(), CashbackOffersFragment.CANONICAL_NAME).commit();
        }
    }

    /**
     * Only called with a non-empty result from a load that loadMonthlyCheapestFares started once
     * both airports were set, so both codes below are present. The title is coloured black from
     * character 18 to its end.
     */
    private void renderMonthlyFares(List<MonthlyCheapestPrice> monthlyPrices) {
        monthlyFareGrid.removeAllViews();
        final String
                titleString =
                String.format(getString(R.string.ifl_cheapest_fare_for_org_dest),
                        searchRequest.getDepartAirport().getCode() + " - " + searchRequest.getArriveAirport().getCode());
        final Spannable wordToSpan = new SpannableString(titleString);
        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 18, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cheapestFareTitle.setText(wordToSpan);

        double lowestPrice = Double.MAX_VALUE;
        for (final MonthlyCheapestPrice price : monthlyPrices) {
            // Each tile's width is computed from the screen rather than left to the grid. Example:
            // a 1080px-wide screen at density 3 loses 108px for the 36dp, and with 3 columns and
            // 8px side margins each tile gets 972 / 3 - 16 = 308px.
            final FrameLayout layout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ifl_item_monthly_cheapest_fare, monthlyFareGrid, false);
            final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) layout.getLayoutParams();
            int[] screenSize = CommonUtils.getScreenSize(getActivity());
            int width = screenSize[0];
            layoutParams.width = (width - CommonUtils.dpToPx(getActivity(), 36)) / monthlyFareGrid.getColumnCount() - layoutParams.rightMargin - layoutParams.leftMargin;
            layout.setLayoutParams(layoutParams);

            final TextView monthName = (TextView) layout.findViewById(R.id.tv_month_name);
            // The month arrives as text in yyyyMM form and is shown as a short month name such as
            // Mar, in the default locale.
            monthName.setText(new SimpleDateFormat("MMM").format(DateUtils.parseDateOrNull("yyyyMM", price.getMonth()).getTime()));

            final TextView
                    monthCheapestPrice =
                    (TextView) layout.findViewById(R.id.tv_month_cheapest_price);
            // The price is cut to a whole number, not rounded, so 199.99 is shown as the currency
            // symbol followed by 199.
            monthCheapestPrice.setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + String.valueOf((int) price.getPrice()));

            // A tile opens the calendar in one-way mode for the span from now to one year ahead.
            // The third date is the parsed tile month, unless that month's number equals the
            // current month's, in which case the third date is one year from now. A month that
            // fails to parse does nothing.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Date date = DateUtils.parseDateOrNull("yyyyMM", price.getMonth());
                    if (date != null) {
                        FlightCalendarRequest request = new FlightCalendarRequest();
                        request.setTravelClass(searchRequest.getTravelClass().getApiName());
                        request.setDestinationAirportCode(destinationAirport.getCode());
                        // The origin code goes into the field named arrive airport code and the
                        // destination code into destination airport code, the same mapping
                        // buildCalendarRequest uses.
                        request.setArriveAirportCode(originAirport.getCode());
                        request.setReturnMode(false);

                        final Calendar cal1 = Calendar.getInstance();
                        final Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(date);

                        final Date departDate = cal1.getTime();
                        cal1.add(Calendar.YEAR, 1);
                        final Date endDate = cal1.getTime();

                        if (cal2.get(Calendar.MONTH) == cal1.get(Calendar.MONTH)) {
                            if (listener != null) {
                                request.setCalendarDates(new CalendarDates(departDate, endDate, cal1.getTime(), new Date(0)));
                                listener.onCalendarSearch(request, false);
                            }
                        } else {
                            if (listener != null) {
                                request.setCalendarDates(new CalendarDates(departDate, endDate, date, new Date(0)));
                                listener.onCalendarSearch(request, false);
                            }
                        }
                    }
                }
            });

            monthlyFareGrid.addView(layout);
            // Tracks the lowest price while the tiles are added. It starts at Double.MAX_VALUE, so
            // the first price always replaces it.
            lowestPrice = price.getPrice() < lowestPrice ? price.getPrice() : lowestPrice;
        }

        // Grid child i belongs to price i because the grid was emptied and filled in list order.
        // Every month that ties for the lowest price gets a green border and green price.
        for (int i = 0; i < monthlyPrices.size(); i++) {
            if (monthlyPrices.get(i).getPrice() == lowestPrice) {
                monthlyFareGrid.getChildAt(i).setBackgroundResource(R.drawable.ifl_bordered_green_base_background);

                final TextView tvPrice = (TextView) monthlyFareGrid.getChildAt(i).findViewById(R.id.tv_month_cheapest_price);
                tvPrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_trustyou_green));
            }
        }
    }

    /**
     * Looks up every view once. Many later calls dereference these fields without a null check, so
     * the ids must exist in the inflated layout.
     */
    private void bindViews(View rootView) {
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.ab_flight_search);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        originLayout = (RelativeLayout) rootView.findViewById(R.id.rl_origin);
        destinationLayout = (LinearLayout) rootView.findViewById(R.id.ll_destination);
        originCodeSwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_origin_code);
        destinationCodeSwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_destination_code);
        originNameSwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_origin);
        destinationNameSwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_destination);
        swapButton = (ImageView) rootView.findViewById(R.id.iv_swap_places);

        departDateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_depart_date);
        departureLabel = (TextView) rootView.findViewById(R.id.tv_departure);
        departDateText = (TextView) rootView.findViewById(R.id.tv_depart_date);
        departWeekDay = (TextView) rootView.findViewById(R.id.tv_depart_week_day);
        departMonthYear = (TextView) rootView.findViewById(R.id.tv_depart_month_year);

        returnDateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_return_date);
        returnLabel = (TextView) rootView.findViewById(R.id.tv_return);
        returnDateText = (TextView) rootView.findViewById(R.id.tv_return_date);
        returnWeekDay = (TextView) rootView.findViewById(R.id.tv_return_week_day);
        returnMonthYear = (TextView) rootView.findViewById(R.id.tv_return_month_year);

        travellerCountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_traveller_count);
        travellersLabel = (TextView) rootView.findViewById(R.id.tv_travellers);
        adultCountView = (TextView) rootView.findViewById(R.id.tv_adult_count);
        adultCountLabel = (TextView) rootView.findViewById(R.id.tv_adult_count_label);
        childCountView = (TextView) rootView.findViewById(R.id.tv_child_count);
        childCountLabel = (TextView) rootView.findViewById(R.id.tv_child_count_label);

        fareClassLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fare_class);
        fareClassLabel = (TextView) rootView.findViewById(R.id.tv_fare_class);
        fareClassValue = (TextView) rootView.findViewById(R.id.tv_fare_class_value);

        searchButton = (Button) rootView.findViewById(R.id.btn_search_flights);

        monthlyFareGrid = (GridLayout) rootView.findViewById(R.id.gl_monthly_cheapest_fare);
        cheapestFareTitle = (TextView) rootView.findViewById(R.id.tv_cheapest_fare_title);
        indicativePrice = (TextView) rootView.findViewById(R.id.tv_indicative_price);
        originProgress = (ProgressBar) rootView.findViewById(R.id.pb_origin);
    }

    /**
     * Stores the counts in the request, then writes a summary into the two count and label pairs.
     * With both children and infants, everything collapses into one total, so 2 adults, 1 child
     * and 1 infant show as 4 Travellers. Otherwise adults come first and the second pair shows
     * children, or infants if there are no children.
     */
    private void updatePassengerCounts(int adults, int children, int infants) {
        searchRequest.setAdultCount(adults);
        searchRequest.setChildCount(children);
        searchRequest.setInfantCount(infants);

        if (children > 0 && infants > 0) {
            adultCountView.setText(String.valueOf(adults + children + infants));
            adultCountLabel.setText(" Travellers");
            childCountView.setText("");
            childCountLabel.setText("");
        } else {
            adultCountView.setText(String.valueOf(adults));

            // ChoiceFormat picks the label by range: below 1 uses the plural, exactly 1 the
            // singular, and anything from just above 1 upward the plural again. So 1 gives
            // ifl_adult and 2 gives ifl_adults.
            final ChoiceFormat
                    adultFormat =
                    new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1.0)},
                            new String[]{getString(R.string.ifl_adults), getString(R.string.ifl_adult),
                                    getString(R.string.ifl_adults)});
            String adultLabel = adultFormat.format(adults);
            // A comma is added only when a second group follows. With adults alone the label ends
            // without one.
            if (children > 0 || infants > 0) {
                adultLabel += ",";
            }

            adultCountLabel.setText(adultLabel);

            if (children > 0) {
                childCountView.setText(String.valueOf(children));
                final ChoiceFormat
                        childFormat =
                        new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1.0)},
                                new String[]{getString(R.string.ifl_children), getString(R.string.ifl_child),
                                        getString(R.string.ifl_children)});
                childCountLabel.setText(childFormat.format(children));
            } else if (infants > 0) {
                childCountView.setText(String.valueOf(infants));
                final ChoiceFormat
                        infantFormat =
                        new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1.0)},
                                new String[]{getString(R.string.ifl_infants), getString(R.string.ifl_infant),
                                        getString(R.string.ifl_infants)});
                childCountLabel.setText(infantFormat.format(infants));
            } else {
                childCountView.setText("");
                childCountLabel.setText("");
            }
        }
    }

    /**
     * A missing destination is shown as the placeholder. A missing origin takes the first cached
     * nearby airport, written into the request through selectOrigin, or else the placeholder. Only
     * in that branch is a stale cache reloaded, and the result may replace the suggestion.
     */
    private void resolveAirports() {
        destinationAirport = searchRequest.getArriveAirport() == null ? DESTINATION_AIRPORT : searchRequest.getArriveAirport();
        updateDestinationViews(destinationAirport, true);

        if (searchRequest.getDepartAirport() != null) {
            originAirport = searchRequest.getDepartAirport();
            updateOriginViews(originAirport, true);
        } else {

            List<Airport> nearbyAirports = NearbyAirportCache.getInstance().getNearbyAirports();
            if (nearbyAirports != null && !nearbyAirports.isEmpty()) {
                suggestedAirport = nearbyAirports.get(0);
                selectOrigin(suggestedAirport);
            } else {
                originAirport = ORIGIN_AIRPORT;
                updateOriginViews(originAirport, true);
            }

            if (NearbyAirportCache.getInstance().isStale()) {
                originProgress.setVisibility(View.VISIBLE);

                // The spinner on the origin row shows while the load runs and is hidden on every
                // result, whether it succeeded or failed.
                NearbyAirportCache.getInstance().loadNearbyAirports(getActivity(), getLoaderManager(), new ResultCallback<LoaderResult<List<Airport>>>() {
                    @Override
                    public void onResult(LoaderResult<List<Airport>> result) {
                        originProgress.setVisibility(View.GONE);
                        if (result.isSuccess()) {
                            List<Airport> nearbyAirports = result.getData();
                            final boolean hasData = !nearbyAirports.isEmpty();
                            if (hasData) {
                                Airport currentOrigin = searchRequest.getDepartAirport();
                                // The fresh first airport replaces the origin only if it differs
                                // from the earlier suggestion and the user has not picked another
                                // origin in the meantime, meaning the origin is null or still the
                                // very same suggested object. Example: A was suggested and the
                                // load returns B first, so B becomes the origin unless the user
                                // already chose C.
                                if (!nearbyAirports.get(0).equals(suggestedAirport)
                                        && (currentOrigin == null || currentOrigin == suggestedAirport)) {
                                    selectOrigin(nearbyAirports.get(0));
                                }
                            }
                        } else if (result.hasError()) {
                            result.getException().printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Always animates the switchers, which marks the origin as filled in automatically.
     */
    private void selectOrigin(Airport airport) {
        applyOrigin(airport, true);
    }

    /**
     * Keeps the field, the views and the request in step. It does not reload monthly fares, so
     * swapAirports and onAirportSelected do that after calling it.
     */
    private void applyOrigin(Airport airport, boolean animateViews) {
        originAirport = airport;
        updateOriginViews(originAirport, animateViews);
        // "-" marks the placeholder airport, which is no real selection
        searchRequest.setDepartAirport(originAirport.getCode().equals("-") ? null : originAirport);
    }

    /**
     * With animation, the hidden next child is styled first and setText then swaps it in, so the
     * colours must be set before the text. Without animation, the visible child is restyled and
     * its text replaced in place. A "-" code gets grey text and the disabled border.
     */
    private void updateOriginViews(Airport airport, boolean animateViews) {
        if (animateViews) {
            if (airport.getCode().equals("-")) {
                ((TextView) originNameSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                ((TextView) originCodeSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                originCodeSwitcher.getNextView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg_disabled);
            } else {
                ((TextView) originNameSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                ((TextView) originCodeSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                originCodeSwitcher.getNextView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg);
            }

            originCodeSwitcher.setText(airport.getCode());
            originNameSwitcher.setText(airport.getCity());
        } else {
            if (airport.getCode().equals("-")) {
                ((TextView) originNameSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                ((TextView) originCodeSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                originCodeSwitcher.getCurrentView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg_disabled);
            } else {
                ((TextView) originNameSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                ((TextView) originCodeSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                originCodeSwitcher.getCurrentView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg);
            }

            originCodeSwitcher.setCurrentText(airport.getCode());
            originNameSwitcher.setCurrentText(airport.getCity());
        }
    }

    /**
     * Changing the destination also changes the cover. The placeholder clears the arrive airport
     * and loads a null URL, which shows only the placeholder drawable. A real airport loads its
     * MEDIUM image.
     */
    private void applyDestination(Airport airport, boolean animateViews) {
        destinationAirport = airport;
        updateDestinationViews(destinationAirport, animateViews);
        if (destinationAirport.getCode().equals("-")) {
            searchRequest.setArriveAirport(null);
            loadCoverImage(null);
        } else {
            searchRequest.setArriveAirport(destinationAirport);
            loadCoverImage(ImageUtils.buildAirportImageUrl(searchRequest.getArriveAirport().getCode(), ImageUtils.Transform.MEDIUM));
        }
    }

    /**
     * The cover is loaded through Picasso with a placeholder drawable. A successful load that
     * arrives asynchronously fades in over 500ms with an accelerating curve. Errors are ignored,
     * so the placeholder stays.
     */
    private void loadCoverImage(final String imageUrl) {
        // Only fade in when the image arrives after this method has returned
        final AtomicBoolean shouldAnimateOnLoad = new AtomicBoolean(false);

        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                if (shouldAnimateOnLoad.get()) {
                    Animation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setInterpolator(new AccelerateInterpolator());
                    alpha.setDuration(500);
                    coverImage.startAnimation(alpha);
                }
            }

            @Override
            public void onError() {

            }
        };

        Picasso.with(getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.ifl_placeholder_flight_landscape)
                .into(coverImage, callback);

        // Any onSuccess call that comes after this line sees true and fades in, so whether
        // the image fades in depends on when Picasso calls back relative to this line.
        shouldAnimateOnLoad.set(true);
    }

    /**
     * Mirrors updateOriginViews for the destination switchers: style the next child and animate,
     * or restyle the current child in place.
     */
    private void updateDestinationViews(Airport airport, boolean animateViews) {
        if (animateViews) {
            if (airport.getCode().equals("-")) {
                ((TextView) destinationNameSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                ((TextView) destinationCodeSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                destinationCodeSwitcher.getNextView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg_disabled);
            } else {
                ((TextView) destinationNameSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                ((TextView) destinationCodeSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                destinationCodeSwitcher.getNextView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg);
            }

            destinationCodeSwitcher.setText(airport.getCode());
            destinationNameSwitcher.setText(airport.getCity());
        } else {
            if (airport.getCode().equals("-")) {
                ((TextView) destinationNameSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                ((TextView) destinationCodeSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_date_disable_color));
                destinationCodeSwitcher.getCurrentView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg_disabled);
            } else {
                ((TextView) destinationNameSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                ((TextView) destinationCodeSwitcher.getCurrentView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
                destinationCodeSwitcher.getCurrentView().setBackgroundResource(R.drawable.ifl_airport_code_border_bg);
            }

            destinationCodeSwitcher.setCurrentText(airport.getCode());
            destinationNameSwitcher.setCurrentText(airport.getCity());
        }
    }

    /**
     * Exchanges the two displayed airports and applies both, which also rewrites the request and
     * the cover image. Example: origin A and no destination give the Origin placeholder as origin
     * and A as destination. Fares then reload, but only if both ends are real airports.
     */
    private void swapAirports() {
        Airport lastOriginAirport = originAirport;

        originAirport = destinationAirport;
        destinationAirport = lastOriginAirport;

        // A placeholder moved to the other side still carries its old label, so it is replaced by
        // the placeholder for its new slot before being applied.
        if (originAirport.getCode().equals("-")) {
            originAirport = ORIGIN_AIRPORT;
        }

        if (destinationAirport.getCode().equals("-")) {
            destinationAirport = DESTINATION_AIRPORT;
        }

        applyOrigin(originAirport, true);
        applyDestination(destinationAirport, true);
        loadMonthlyCheapestFares();
    }

    /**
     * Copies the travel class and both displayed codes. Origin goes into the arrive airport code
     * field, and an unset end passes the "-" code through.
     */
    private FlightCalendarRequest buildCalendarRequest() {
        FlightCalendarRequest fcr = new FlightCalendarRequest();
        fcr.setTravelClass(searchRequest.getTravelClass().getApiName());
        fcr.setDestinationAirportCode(destinationAirport.getCode());
        fcr.setArriveAirportCode(originAirport.getCode());

        return fcr;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and
     * DateFormatSymbols.getWeekdays is indexed the same way, with an empty entry at 0. The month
     * field gets only the full month name in the default locale.
     */
    private void showDepartDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        departDateText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        departWeekDay.setText(new DateFormatSymbols().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
        departMonthYear.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
    }

    /**
     * Same layout as showDepartDate, but for the return fields.
     */
    private void showReturnDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        returnDateText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        returnWeekDay.setText(new DateFormatSymbols().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
        returnMonthYear.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
    }

    /**
     * Called by the host with the calendar's answer. The departure date is always taken. In return
     * mode, the return date is stored before tab 1 is selected, so setReturnEnabled(true) finds it
     * set and keeps it. Otherwise, the return view shows the day after departure bounded by the
     * response's end date, and tab 0 is selected.
     */
    public void onCalendarResult(FlightCalendarResponse response) {
        CalendarDates calendarDates = response.getCalendarDates();

        searchRequest.setDepartDate(calendarDates.getDepartDate());
        showDepartDate(calendarDates.getDepartDate().getTime());

        if (response.getFlightCalendarRequest().isReturnMode()) {
            searchRequest.setReturnDate(calendarDates.getReturnDate());
            showReturnDate(calendarDates.getReturnDate().getTime());
            tabLayout.getTabAt(1).select();
        } else {
            showReturnDate(DateUtils.addIfWithin(calendarDates.getDepartDate(), Calendar.DATE, 1, null, calendarDates.getEndDate()).getTime());
            // If tab 0 was not already selected, this stashes and clears the request's return date
            // through setReturnEnabled(false).
            tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void onAirportSelected(Airport airport, AirportAutoCompleterFragment.Mode mode) {
        if (AirportAutoCompleterFragment.Mode.DEPART_AIRPORT.equals(mode)) {
            if (searchRequest.getArriveAirport() != null && searchRequest.getArriveAirport().getCode().equals(airport.getCode())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ifl_prompt_invalid_airport_selection), Toast.LENGTH_LONG).show();
            } else {
                // Picks from the autocompleter pass false, so the code and name switchers change
                // without animation.
                applyOrigin(airport, false);
            }
        } else {
            if (searchRequest.getDepartAirport() != null && searchRequest.getDepartAirport().getCode().equals(airport.getCode())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ifl_prompt_invalid_airport_selection), Toast.LENGTH_LONG).show();
            } else {
                applyDestination(airport, false);
            }
        }
        // Reached after a refused pick too. The reload then runs on the unchanged request, and
        // only if both ends are set.
        loadMonthlyCheapestFares();
    }

    /**
     * restartLoader with id 1 replaces any running monthly fare load, so only the latest route's
     * result is rendered. forceLoad starts the load right away.
     */
    private void loadMonthlyCheapestFares() {
        // With both ends of the route chosen, the cheapest fare of each month is shown for it.
        if (searchRequest.getDepartAirport() != null && searchRequest.getArriveAirport() != null) {
            Bundle args = new Bundle();
            args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
            getLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();
        }
    }

    /**
     * Keeps at most one stored row per identical search. The query narrows rows by dates, counts
     * and class. Airport codes are then compared in Java, each match is deleted, and the new row
     * is inserted. Searching the same route twice therefore leaves one row carrying the newer save
     * time. SQL errors are printed and the search goes on unsaved.
     */
    private void saveRecentSearch(SavedFlightSearchRequest savedFlightSearchRequest) {
        try {
            Dao<SavedFlightSearchRequest, Date> savedSearchDao = TravelDatabaseHelper.getInstance(getActivity()).getSavedSearchDao();
            Where<SavedFlightSearchRequest, Date> where = savedSearchDao.queryBuilder().where();
            where.eq("depart_date", savedFlightSearchRequest.getDepartDate()).and();
            // SQL equality never matches NULL, so a one-way search has to look for rows whose
            // return date is NULL with isNull.
            if (savedFlightSearchRequest.getReturnDate() == null) {
                where.isNull("return_date");
            } else {
                where.eq("return_date", savedFlightSearchRequest.getReturnDate());
            }
            where.and().eq("adult_count", savedFlightSearchRequest.getAdultCount()).and()
                    .eq("child_count", savedFlightSearchRequest.getChildCount()).and().eq("infant_count", savedFlightSearchRequest.getInfantCount()).and()
                    .eq("travel_class", savedFlightSearchRequest.getTravelClass());
            List<SavedFlightSearchRequest> allWithSameParams = where.query();

            List<SavedFlightSearchRequest> duplicates = new ArrayList<>();
            // Airports are matched by code here rather than in the query, so every row that passed
            // the query is checked.
            for (SavedFlightSearchRequest request : allWithSameParams) {
                boolean
                        originMatch =
                        savedFlightSearchRequest.getDepartAirport().getCode().equals(request.getDepartAirport().getCode());
                boolean
                        destinationMatch =
                        savedFlightSearchRequest.getArriveAirport().getCode().equals(request.getArriveAirport().getCode());

                if (originMatch && destinationMatch) {
                    duplicates.add(request);
                }
            }

            if (!duplicates.isEmpty()) {
                savedSearchDao.delete(duplicates);
            }
            // createIfNotExists inserts only if no row already has this object's id, whose key
            // type is Date.
            savedSearchDao.createIfNotExists(savedFlightSearchRequest);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the results screen through the SDK session. Without a session or an attached activity,
     * nothing opens.
     */
    private void launchFlightResults() {
        if (FlightSdk.getInstance().getSession() != null && getActivity() != null) {
            FlightSdk.getInstance().getSession().openSearch(getActivity(), searchRequest);
        }
    }

    /**
     * The listener is a plain field and is not saved with the fragment, so a recreated instance
     * has none until the host calls this again.
     */
    public void setListener(FlightSearchFormListener listener) {
        this.listener = listener;
    }

    /**
     * Everything the form cannot finish on its own is handed to the host: the date calendar,
     * search, bookings and trips.
     */
    public interface FlightSearchFormListener {
        /**
         * returnMode is true only when the return date row was tapped. The departure row and the
         * monthly fare tiles pass false.
         */
        void onCalendarSearch(FlightCalendarRequest request, boolean returnMode);

        void onSearchRequested(FlightSearchRequest request);

        void onBookingsRequested();

        void onTripsRequested();

        void onItinerarySelected(Itinerary itinerary);
    }
}
