/*
 * Runs the bus search form: origin and destination pickers, a departure-date card, a search
 * button, and an options-menu entry that opens the search history. When the view is created, it
 * deletes saved searches whose leave date has passed. It then restores the newest remaining one
 * (latest leave date, then latest search date), or starts a blank request dated now, and caches
 * the year, month and day used to seed the date picker. Child screens for station lookup, the date
 * picker, recent searches and upcoming bookings are added on top, and they call back through the
 * implemented interfaces, which update the shared searchRequest and the views. A valid submit
 * saves the request, replacing any identical saved entry, and forwards it to the
 * SearchFormListener.
 */
package com.jalrono.lib.bus.searchform.fragment;

import com.jalrono.lib.utils.CalendarUtils;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.UpcomingBookingFragment;
import com.jalrono.lib.bus.booking.fragment.UpcomingBookingFragment.OnItineraryActionListener;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.db.BusDatabaseHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusStation;
import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.jalrono.lib.bus.searchform.fragment.BusDatePickerFragment.DateSelectionListener;
import com.jalrono.lib.bus.searchform.fragment.BusStationAutoCompleterFragment.Mode;
import com.jalrono.lib.bus.searchform.fragment.BusStationAutoCompleterFragment.OnStationSelectedListener;
import com.jalrono.lib.bus.searchform.fragment.RecentSearchesFragment.RecentSearchListener;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchFormFragment extends Fragment implements OnItineraryActionListener, OnStationSelectedListener, DateSelectionListener, RecentSearchListener
{

    public static final String TAG = SearchFormFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = SearchFormFragment.class.getCanonicalName();


    /*
     * Week days passed to the date picker.
     * 1 - sunday, ... 7- saturday
     */
    private static ArrayList<Integer> calendarDays = new ArrayList<Integer>();

    /**
     * Fills the list with all seven Calendar day constants, Sunday through Saturday. The same list
     * goes to every date picker opened by showCalendar.
     */
    static
    {
        calendarDays.add(Calendar.SUNDAY);
        calendarDays.add(Calendar.MONDAY);
        calendarDays.add(Calendar.TUESDAY);
        calendarDays.add(Calendar.WEDNESDAY);
        calendarDays.add(Calendar.THURSDAY);
        calendarDays.add(Calendar.FRIDAY);
        calendarDays.add(Calendar.SATURDAY);
    }

    /**
     * The request being edited. The station setters, onDateSelected and updateSearchRequest write
     * into it, and submitSearch reads it. onCreateView always replaces it with a restored or new
     * request, so any value read from the arguments in onCreate does not outlive view creation.
     */
    private BusSearchRequest searchRequest;
    private TextSwitcher originSwitcher;
    private TextSwitcher destinationSwitcher;
    private ImageView swapButton;
    private CardView departDateCard;
    private TextView departDateText;
    private TextView departWeekDayText;
    private TextView departMonthYearText;
    private TextView dayText;
    private LinearLayout bookingProviderLayout;
    private ImageView providerLogo;
    private Button searchButton;


    /**
     * Kept next to the request so that swapStations has both station objects to exchange.
     * initStations rebuilds them from the request's names and ids.
     */
    private BusStation originStation;
    private BusStation destinationStation;

    /**
     * Cached date parts that seed showCalendar. The month is 0-based, as Calendar.MONTH is.
     * onCreateView sets them from the leave date, and onDateSelected sets them again.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Null until setListener is called. submitSearch and onRecentSearchSelected check for null
     * before using it.
     */
    private SearchFormListener listener;


    public static SearchFormFragment newInstance()
    {
        SearchFormFragment busSearchFragment = new SearchFormFragment();
        Bundle args = new Bundle();
        busSearchFragment.setArguments(args);
        return busSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // newInstance stores an empty bundle, so this read gives null unless a caller adds
            // this key to the arguments.
            searchRequest = (BusSearchRequest) getArguments().getSerializable("KEY_BUS_SEARCH_REQUEST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        View view = inflater.inflate(AppResources.LayoutRes.fragment_bus_search_form, container, false);
        bindViews(view);

        // 12 dp converted to pixels, used as top and bottom padding for both switchers' text
        // views.
        final int padding = AppUtils.dpToPx(getActivity(), 12);

        // A TextSwitcher animates between child views that it gets from this factory. Every child
        // created here carries the same hint, size, color and single-line ellipsis.
        originSwitcher.setFactory(new ViewFactory()
        {

            @Override
            public View makeView()
            {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setHint(AppResources.StringRes.bus_from);
                textView.setPadding(0, padding, 0, padding);

                textView.setMaxLines(1);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(18);

                textView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.ColorRes.app_text_light_black_color));

                return textView;
            }
        });

        destinationSwitcher.setFactory(new ViewFactory()
        {
            @Override
            public View makeView()
            {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setHint(AppResources.StringRes.to);
                textView.setPadding(0, padding, 0, padding);

                textView.setMaxLines(1);
                textView.setSingleLine();
                textView.setTextSize(18);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                textView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.ColorRes.app_text_light_black_color));

                return textView;
            }
        });

        originSwitcher.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The request code is 1 for origin and 2 for destination. The chosen station comes
                // back through onStationSelected, which branches on the Mode passed here.
                BusStationAutoCompleterFragment fragment = BusStationAutoCompleterFragment.newInstance(Mode.ORIGIN);
                fragment.setTargetFragment(SearchFormFragment.this, 1);
                fragment.setOnStationSelectedListener(SearchFormFragment.this);
                // The picker is added over android.R.id.content instead of replacing this form, so
                // the form stays underneath. The back stack entry lets Back remove the picker.
                getFragmentManager().beginTransaction().setCustomAnimations(AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_out_bottom,
                        AppResources.AnimRes.activity_slide_out_bottom)
                        .add(android.R.id.content, fragment, BusStationAutoCompleterFragment.CLASS_NAME).addToBackStack(BusStationAutoCompleterFragment.CLASS_NAME).commit();
            }
        });

        destinationSwitcher.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                BusStationAutoCompleterFragment fragment = BusStationAutoCompleterFragment.newInstance(Mode.DESTINATION);
                fragment.setTargetFragment(SearchFormFragment.this, 2);
                fragment.setOnStationSelectedListener(SearchFormFragment.this);
                getFragmentManager().beginTransaction().setCustomAnimations(AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_out_bottom,
                        AppResources.AnimRes.activity_slide_out_bottom)
                        .add(android.R.id.content, fragment, BusStationAutoCompleterFragment.CLASS_NAME).addToBackStack(BusStationAutoCompleterFragment.CLASS_NAME).commit();
            }
        });

        swapButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                swapStations();
            }
        });

        departDateCard.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showCalendar();
            }
        });

        searchButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                submitSearch();
            }
        });

        // Drops saved searches whose leave_date is earlier than the server clock's
        // now. This runs before loadLastSearchRequest, so a search with a past leave_date cannot
        // be restored into the form. A SQLException is only logged and the form still opens.
        try
        {
            final Calendar now = CalendarUtils.getCurrentCalendar();
            final Dao<SavedBusSearchRequest, Date> dao = BusDatabaseHelper.getInstance(getActivity()).getSavedRequestDao();
            DeleteBuilder<SavedBusSearchRequest, Date> deleteBuilder = dao.deleteBuilder();
            // The comparison uses the full timestamp, not the calendar day. For example, a saved
            // leave_date of today at 09:00 is deleted once the current time passes 09:00.
            deleteBuilder.where().lt("leave_date", now.getTime());

            dao.delete(deleteBuilder.prepare());
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        // Get last search request if there is any
        searchRequest = loadLastSearchRequest();
        // A restored request goes through initStations, which fills in the stations, switchers and
        // date views. A new request only updates the date views, so the switchers keep showing
        // their hints.
        if (searchRequest != null)
        {
            initStations();
        }
        else
        {
            searchRequest = new BusSearchRequest();
            searchRequest.setLeaveDate(new Date());
            updateDateViews(searchRequest.getLeaveDate().getTime());
        }
        // Both branches leave a non-null leave date, so these fields always get a value before the
        // date card can be tapped.
        Calendar cal = Calendar.getInstance();
        cal.setTime(searchRequest.getLeaveDate());
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DAY_OF_MONTH);

        // Upcoming bookings are shown only to a logged-in user. Looking the fragment up by tag
        // reuses an existing instance when the view is recreated, so a second one is not added.
        // setListener runs every time so that callbacks reach this instance.
        if (IxiAuth.getInstance().isLoggedIn())
        {
            UpcomingBookingFragment upcomingBookingFragment = (UpcomingBookingFragment) getFragmentManager().findFragmentByTag(UpcomingBookingFragment.CANONICAL_NAME);
            if (upcomingBookingFragment == null)
            {
                upcomingBookingFragment = UpcomingBookingFragment.newInstance();
                getFragmentManager().beginTransaction().add(AppResources.IdRes.fl_upcoming_booking_container, upcomingBookingFragment, UpcomingBookingFragment.CANONICAL_NAME).commit();
            }
            upcomingBookingFragment.setListener(this);
        }

        // The provider id comes from config and defaults to 0. Any positive id loads that
        // provider's logo with Picasso; zero or a negative id hides the whole provider row.
        final int enabledProviderId = AppConfig.getInt("enabled_bus_provider", 0);
        if (enabledProviderId > 0)
        {
            Picasso.with(getActivity()).load(BusUrls.providerLogoUrl(enabledProviderId)).into(providerLogo);
        }
        else
        {
            bookingProviderLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only the city name and id are copied into each station, because those are the only fields
     * the request holds. Having both stations set makes swapStations work after a restore.
     * displayRequest then fills the switchers and the date views.
     */
    private void initStations()
    {
        originStation = new BusStation();
        originStation.setCityName(searchRequest.getOrigin());
        originStation.setId(searchRequest.getOriginId());

        destinationStation = new BusStation();
        destinationStation.setCityName(searchRequest.getDestination());
        destinationStation.setId(searchRequest.getDestinationId());

        displayRequest(searchRequest);
    }

    private void submitSearch()
    {
        // Connectivity is checked first, so no validation toast appears while offline.
        if (!NetworkUtils.isConnected(getActivity()))
        {
            AppUtils.showNoInternetToast(getActivity());
        }
        else
        {
            // The isValid result is only sent as an analytics event and does not stop the search.
            // Only the three checks below can block it.
            if (!searchRequest.isValid())
            {
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "bus_search_request_invalid");
            }
            // If src city empty
            if (StringUtils.isEmpty(searchRequest.getOrigin()))
            {
                SuperToast.create(getActivity(), getString(AppResources.StringRes.err_orogin_city), 2750, SuperToast.Animations.FLYIN).show();
            }
            // if dst city empty
            else if (StringUtils.isEmpty(searchRequest.getDestination()))
            {
                SuperToast.create(getActivity(), getString(AppResources.StringRes.err_destination_city), 2750, SuperToast.Animations.FLYIN).show();
            }
            // Same src & dst
            else if (searchRequest.getOrigin().equalsIgnoreCase(searchRequest.getDestination()))
            {
                SuperToast.create(getActivity(), getString(AppResources.StringRes.err_same_src_dst), 2750, SuperToast.Animations.FLYIN).show();
            }
            else
            {
                // Persist the valid search request.

                saveSearchRequest(SavedBusSearchRequest.build(searchRequest, new Date()));

                if (listener != null)
                {
                    listener.onSearchRequested(searchRequest);
                }
            }
        }
    }

    /**
     * Looks for rows that match all five fields: origin id and name, destination id and name, and
     * leave date. It deletes them and then creates the new row. Repeating a search therefore
     * replaces the old row instead of adding a second one, and the new search date moves it to the
     * top of the history. Errors are only logged, so submitSearch still forwards the request.
     */
    private void saveSearchRequest(SavedBusSearchRequest request)
    {
        try
        {
            final Dao<SavedBusSearchRequest, Date> dao = BusDatabaseHelper.getInstance(getActivity()).getSavedRequestDao();
            final Where<SavedBusSearchRequest, Date> where = dao.queryBuilder().where();
            where.eq("origin_id", request.getOriginId()).and();
            where.eq("origin", request.getOrigin()).and();
            where.eq("destination_id", request.getDestinationId()).and();
            where.eq("destination", request.getDestination()).and();
            where.eq("leave_date", request.getLeaveDate());

            List<SavedBusSearchRequest> existingRequests = where.query();
            if (existingRequests != null && !existingRequests.isEmpty())
            {
                dao.delete(existingRequests);
            }

            dao.createIfNotExists(request);
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * References are exchanged first, then both setters run with animation. The setters ignore
     * null, so nothing is swapped until both sides have been chosen.
     */
    private void swapStations()
    {
        // Nothing is swapped until both stations have been chosen, either from the picker or by a
        // restore.
        if (originStation == null || destinationStation == null)
        {
            return;
        }
        final BusStation src = originStation;
        originStation = destinationStation;
        destinationStation = src;

        setOriginStation(originStation, true);
        setDestinationStation(destinationStation, true);
    }

    /**
     * A null station is ignored and leaves the request unchanged. When animate is true, setText
     * runs the switcher animation; when false, setCurrentText changes the text without animating,
     * which is how picker results are shown.
     */
    private void setOriginStation(BusStation station, boolean animate)
    {
        if (station != null)
        {
            searchRequest.setOrigin(station.getCityName());
            searchRequest.setOriginId(station.getId());
            originStation = station;

            if (animate)
            {
                originSwitcher.setText(station.getCityName());
            }
            else
            {
                originSwitcher.setCurrentText(station.getCityName());
            }
        }
    }

    /**
     * Works the same way as setOriginStation, for the destination side.
     */
    private void setDestinationStation(BusStation station, boolean animate)
    {
        if (station != null)
        {
            destinationStation = station;
            searchRequest.setDestination(station.getCityName());
            searchRequest.setDestinationId(station.getId());

            if (animate)
            {
                destinationSwitcher.setText(station.getCityName());
            }
            else
            {
                destinationSwitcher.setCurrentText(station.getCityName());
            }
        }
    }

    /**
     * Uses the animated setText for both switchers. The request's leave date must be non-null.
     */
    private void displayRequest(BusSearchRequest request)
    {
        originSwitcher.setText(request.getOrigin());
        destinationSwitcher.setText(request.getDestination());

        updateDateViews(request.getLeaveDate().getTime());
    }

    /**
     * Sets only year, month and day on a Calendar taken from the current time, so the hour and
     * minute stay at the current time. The cached fields decide which day the picker opens on.
     */
    private void showCalendar()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, selectedYear);
        cal.set(Calendar.MONTH, selectedMonth);
        cal.set(Calendar.DAY_OF_MONTH, selectedDay);

        BusDatePickerFragment datePickerFragment = BusDatePickerFragment.newInstance(getString(AppResources.StringRes.calendar), cal, calendarDays);
        datePickerFragment.setListener(this);
        getFragmentManager().beginTransaction().setCustomAnimations(AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_out_bottom,
                AppResources.AnimRes.activity_slide_out_bottom)
                .add(android.R.id.content, datePickerFragment, BusDatePickerFragment.CANONICAL_NAME).addToBackStack(BusDatePickerFragment.CANONICAL_NAME).commit();
    }

    private void bindViews(View view)
    {
        originSwitcher = (TextSwitcher) view.findViewById(AppResources.IdRes.ts_origin);
        destinationSwitcher = (TextSwitcher) view.findViewById(AppResources.IdRes.ts_destination);

        swapButton = (ImageView) view.findViewById(AppResources.IdRes.iv_swap_places);

        departDateCard = (CardView) view.findViewById(AppResources.IdRes.cv_depart_date);
        departDateText = (TextView) view.findViewById(AppResources.IdRes.tv_depart_date);
        departWeekDayText = (TextView) view.findViewById(AppResources.IdRes.tv_depart_week_day);
        departMonthYearText = (TextView) view.findViewById(AppResources.IdRes.tv_depart_month_year);
        dayText = (TextView) view.findViewById(AppResources.IdRes.tv_day_text);

        searchButton = (Button) view.findViewById(AppResources.IdRes.btn_search_buses);

        bookingProviderLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_booking_text_provider);
        providerLogo = (ImageView) view.findViewById(AppResources.IdRes.iv_provider_logo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Item id 100 links this entry to onPrepareOptionsMenu and onOptionsItemSelected.
        menu.add(Menu.NONE, 100, 1, AppResources.StringRes.search_history).setIcon(AppResources.DrawableRes.ic_recent).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchHistory = menu.findItem(100);
        // The history entry is shown only when at least one saved search exists. Each time the
        // menu is prepared, this runs a query. onStart invalidates the menu so this check runs
        // again.
        searchHistory.setVisible(loadLastSearchRequest() != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, so this fragment consumes all menu selections. Item 100
        // opens the history with this fragment as target, which RecentSearchesFragment checks
        // first when it looks for its listener.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 100)
        {
            RecentSearchesFragment historyFragment = RecentSearchesFragment.newInstance();
            historyFragment.setTargetFragment(this, 1);
            getFragmentManager().beginTransaction().setCustomAnimations(AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.activity_slide_out_bottom,
                    AppResources.AnimRes.activity_slide_out_bottom)
                    .add(android.R.id.content, historyFragment, RecentSearchesFragment.CANONICAL_NAME).addToBackStack(RecentSearchesFragment.CANONICAL_NAME).commit();
        }
        return true;
    }

    /**
     * Returns the row with the latest leave_date, breaking ties by the latest search_date. It
     * returns null on an empty table or a SQLException. onCreateView calls it after expired rows
     * are deleted, so a restored request is never in the past.
     */
    private SavedBusSearchRequest loadLastSearchRequest()
    {
        SavedBusSearchRequest lastSearchRequest = null;

        try
        {
            lastSearchRequest = BusDatabaseHelper.getInstance(getActivity()).getSavedRequestDao().queryBuilder().orderBy("leave_date", false)
                    .orderBy("search_date", false).queryForFirst();

        }
        catch (SQLException e)
        {
            e.printStackTrace();
            lastSearchRequest = null;
        }

        return lastSearchRequest;
    }

    private void updateDateViews(long time)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        // Splits the date across three views: the two-digit day, the full weekday name, and the
        // short month name in the default locale.
        departDateText.setText(DateUtils.formatDate(cal.getTime(), "dd"));
        // The weekday array from DateFormatSymbols is indexed by the Calendar day constants 1 to
        // 7, so DAY_OF_WEEK can be used as the index directly.
        departWeekDayText.setText(new DateFormatSymbols().getWeekdays()[(cal.get(Calendar.DAY_OF_WEEK))]);
        departMonthYearText.setText(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));

        if (DateUtils.isToday(cal.getTime()))
        {
            // Today
            dayText.setText(AppResources.StringRes.today);
        }
        else
        {
            if (isTomorrow(cal))
            {
                dayText.setText(AppResources.StringRes.tomorrow);
            }
            else
            {
                // Clears the label so a Today or Tomorrow from an earlier date does not stay on
                // screen.
                dayText.setText("");
            }
        }
    }

    @Override
    public void onStationSelected(BusStation station, Mode mode)
    {
        // Any mode other than ORIGIN, including null, is treated as destination.
        if (Mode.ORIGIN.equals(mode))
        {
            setOriginStation(station, false);
        }
        else
        {
            setDestinationStation(station, false);
        }
    }

    public void setListener(SearchFormListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onRecentSearchSelected(BusSearchRequest searchRequest)
    {
        // A recent search is forwarded to the host as it is. It skips the form's validation and
        // saving, and the form's fields are not updated.
        if (listener != null)
            listener.onSearchRequested(searchRequest);
    }

    @Override
    public void onItinerariesLoaded(List<BusItinerary> itineraries)
    {
        // Passes the upcoming-booking results straight through to the host.
        listener.onItinerariesLoaded(itineraries);
    }

    @Override
    public void onItineraryClicked(BusItinerary itinerary)
    {
        // Passes a tapped upcoming itinerary straight through to the host.
        listener.onItinerarySelected(itinerary);
    }

    public interface SearchFormListener
    {
        public void onSearchRequested(BusSearchRequest searchRequest);

        public void onItinerarySelected(BusItinerary itinerary);

        public void onItinerariesLoaded(List<BusItinerary> itineraries);
    }

    /**
     * Needs the views bound in onCreateView and a non-null leave date. selectedYear, selectedMonth
     * and selectedDay are recomputed from the new leave date.
     */
    public void updateSearchRequest(BusSearchRequest searchReq)
    {
        this.searchRequest = searchReq;
        initStations();
        // onDateSelected refreshes the date views and the cached picker fields, and sets the same
        // date back on the new request.
        onDateSelected(searchReq.getLeaveDate());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Rebuilds the options menu so the history entry's visibility reflects searches saved
        // while this screen was not showing.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDateSelected(Date dateSelected)
    {
        // A null date is ignored. Otherwise the cached fields, the date views and the request's
        // leave date are updated together, so the next picker opens on this day.
        if (dateSelected != null)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateSelected);
            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);
            updateDateViews(dateSelected.getTime());
            searchRequest.setLeaveDate(dateSelected);
        }
    }

    // True when the given day minus one day is today.
    private boolean isTomorrow(Calendar now)
    {
        // Subtracts exactly 24 hours in milliseconds. For example, 10:00 on the day after today
        // becomes 10:00 today, so it counts as tomorrow.
        return DateUtils.isToday(new Date(now.getTimeInMillis() - android.text.format.DateUtils.DAY_IN_MILLIS));
    }

}
