/*
 * A hotel search form screen that keeps one mutable HotelSearchRequest and shows its place, dates
 * and guests in three tappable text views. setupForm starts a loader, and only its finish callback
 * fills the request from the most recent saved search, or from a today-to-tomorrow default, and
 * then calls setupView to bind the views. Every method that reads the request therefore relies on
 * that load having completed first. Taps open an autocompleter or traveller picker fragment over
 * the activity content, or a calendar activity whose result comes back through onActivityResult;
 * each path edits the request and redraws the view it affects. launchSearch checks the network and
 * the request's validity, then hands the request to one of three abstract hooks chosen by search
 * mode and records an event.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.common.ui.CollapsingFormAnimator;
import com.jalrono.lib.common.ui.ExcessScrollAppBarHelper;
import com.jalrono.lib.common.ui.InvalidFieldHighlighter;
import com.jalrono.lib.common.view.ExcessScrollDisposableNestedScrollView;
import com.jalrono.lib.common.view.TintedDrawableTextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.async.HotelSearchRequestDbSaveRunnable;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterCitySearchEntity;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterHotelSearchEntity;
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity;
import com.jalrono.lib.hotels.searchform.loader.HotelRecentSearchesLoader;
import com.jalrono.lib.utils.CalendarUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;

import java.text.ChoiceFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The subclass decides what each kind of search does through the three abstract hooks at the end;
 * loading, editing and displaying the request all happen here.
 */
public abstract class BaseHotelSearchFormFragment extends BaseFragment {
    /**
     * For a top-level class, getName and getCanonicalName return the same string, so these two
     * tags are equal.
     */
    public static final String TAG = BaseHotelSearchFormFragment.class.getName();
    public static final String TAG2 = BaseHotelSearchFormFragment.class.getCanonicalName();

    /**
     * Loader id passed to restartLoader; reusing the same id each time setupForm runs replaces any
     * earlier recent-search loader instead of adding a second one.
     */
    public static final int ID_SAVED_RECENT_SEARCH_LOADER = 1002;
    /**
     * Ties the calendar activity's result back to the matching branch of onActivityResult.
     */
    public static final int CALENDAR_REQUEST_CODE = 100;

    /**
     * Argument key for a boolean that enables the collapsing animation; setupView treats a missing
     * value as false.
     */
    public static final String KEY_CAN_ANIMATE = "KEY_CAN_ANIMATE";

    /**
     * The single request the whole form edits and submits. It stays null until the loader
     * finishes, so view setup and every handler depend on onLoadFinished having run first; several
     * callbacks swap in another instance.
     */
    private HotelSearchRequest hotelSearchRequest;

    /**
     * Label derived from the request's search mode by setHotelPlace; the animator's data source
     * and getHotelPlaceName read it, so it must be set before the animator asks for text.
     */
    private String hotelPlaceName;

    /**
     * This and the view fields below are looked up in initializeFields and stay null until the
     * load finishes.
     */
    private ViewGroup formCollapsibleFields;
    private AppBarLayout appBarLayout;

    private TintedDrawableTextView tvHotelPlace;
    private TintedDrawableTextView tvHotelDate;
    private TintedDrawableTextView tvHotelRoomsDetail;
    private Button btSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_base_fragment_hotel_search_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupForm(view);
    }

    protected void setupForm(final View view) {
        LoaderManager.LoaderCallbacks<List<HotelSearchRequest>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<HotelSearchRequest>>() {
            @Override
            public Loader<List<HotelSearchRequest>> onCreateLoader(int i, Bundle bundle) {
                return new HotelRecentSearchesLoader(getContext(), 1L);
            }

            @Override
            public void onLoadFinished(Loader<List<HotelSearchRequest>> loader, List<HotelSearchRequest> data) {
                // Only the first entry of the list is used; an empty list leaves the current
                // request as it is.
                if (!data.isEmpty()) {
                    hotelSearchRequest = data.get(0);
                }

                // Fall back to a default request: today to tomorrow with the default rooms
                if (hotelSearchRequest == null) {
                    hotelSearchRequest = new HotelSearchRequest();
                    Calendar calendar = CalendarUtils.getCurrentCalendar();
                    hotelSearchRequest.setCheckInDate(calendar.getTime());
                    // The same calendar instance is advanced by one day, so check-out is the day
                    // after check-in, e.g. a check-in on the 10th gives a check-out on the 11th;
                    // at month end DAY_OF_YEAR rolls into the next month.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    hotelSearchRequest.setCheckOutDate(calendar.getTime());

                    // The room list comes from a fresh helper's default list.
                    RoomListHelper helper = new RoomListHelper();
                    hotelSearchRequest.setRoomList(helper.getRoomList());
                }

                // Views are bound only here, once a request exists; setupView reads it straight
                // away through initializeFields.
                setupView(view);
            }

            @Override
            public void onLoaderReset(Loader<List<HotelSearchRequest>> loader) {

            }
        };

        // restartLoader drops any loader already under this id and forceLoad starts loading now,
        // so each call to setupForm reads the saved searches again and rebinds the view when they
        // arrive.
        getLoaderManager()
                .restartLoader(ID_SAVED_RECENT_SEARCH_LOADER, new Bundle(), loaderCallbacks)
                .forceLoad();
    }

    /**
     * Order matters: initializeFields finds the views and writes the room and date text, then
     * setHotelPlace sets hotelPlaceName, and only then is the animator built, since its data
     * source reads that name and the date text.
     */
    protected void setupView(View view) {
        initializeFields(view);
        setHotelPlace();

        // The scroll view is cast to the excess-scroll subtype for the app bar helper, so the
        // layout must use that class under this id.
        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        (new ExcessScrollAppBarHelper(appBarLayout, (ExcessScrollDisposableNestedScrollView) nestedScrollView)).attach();

        CollapsingFormAnimator collapsingAnimator = new CollapsingFormAnimator(appBarLayout,
                (CollapsingToolbarLayout) appBarLayout.findViewById(R.id.collapsing_toolbar),
                formCollapsibleFields, nestedScrollView,
                tvHotelPlace, view.findViewById(R.id.rl_top_header));

        // getArguments must be non-null here; a missing flag turns animation off.
        collapsingAnimator.setCanAnimate(getArguments().getBoolean(KEY_CAN_ANIMATE, false));
        collapsingAnimator.setDataSource(new CollapsingFormAnimator.DataSource() {

            // Both drawables are fetched once, when this data source is created, and the same
            // instances are returned on every call.
            Drawable defaultLeftDrawable
                    = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.hot_ic_destination);
            Drawable animatedLeftDrawable
                    = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.hot_ic_search_white);

            @Override
            public String getDefaultText() {
                return hotelPlaceName;
            }

            @Override
            public String getFixedText() {
                // Names of up to 25 characters pass unchanged; longer ones keep their first 22
                // characters plus an ellipsis, e.g. a 30-character name becomes 23 characters.
                return hotelPlaceName.length() <= 25 ? hotelPlaceName : TextUtils.substring(hotelPlaceName, 0, 22) + "…";
            }

            @Override
            public SpannableString getAnimatedText() {
                // Built from the date view's current text, so it reflects whatever setDateView
                // last wrote: the separator string, a space, then text such as "5 Mar - 7 Mar".
                return new SpannableString(getString(R.string.hot_dot_separator) + " " + tvHotelDate.getText().toString());
            }

            @Override
            public Drawable getDefaultLeftDrawable() {
                return defaultLeftDrawable;
            }

            @Override
            public Drawable getAnimatedLeftDrawable() {
                return animatedLeftDrawable;
            }
        });
        collapsingAnimator.setup();
    }

    /**
     * Looks up the form views, wires each one to its handler, then renders rooms and dates from
     * the request, which must already be non-null.
     */
    protected void initializeFields(View view) {
        formCollapsibleFields = (ViewGroup) view.findViewById(R.id.ll_form_collapsible_fields);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        tvHotelPlace = (TintedDrawableTextView) view.findViewById(R.id.tv_hotel_place);
        tvHotelDate = (TintedDrawableTextView) view.findViewById(R.id.tv_hotel_date);
        tvHotelRoomsDetail = (TintedDrawableTextView) view.findViewById(R.id.tv_hotel_rooms_detail);
        btSearch = (Button) view.findViewById(R.id.bt_search);

        View.OnClickListener placeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHotelAutoCompleterFragment();
            }
        };

        tvHotelPlace.setOnClickListener(placeClickListener);
        // The same listener is also kept as the view's tag, so anything holding the view can get
        // it back with getTag.
        tvHotelPlace.setTag(placeClickListener);
        tvHotelDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateSelectionActivity();
            }
        });
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch();
            }
        });
        tvHotelRoomsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHotelPersonaAndRoomSelectionFragment();
            }
        });

        setRoomDetailView(hotelSearchRequest.getRoomList());
        initializeDateView();
    }

    /**
     * Builds text of the form persona, separator, guest count and word, separator, room count and
     * word. The persona part is skipped when the app's package name equals a fixed id, compared
     * ignoring case. Counts and persona are read from the request's own room list; the argument is
     * only checked for being non-empty.
     */
    protected void setRoomDetailView(List<Room> roomList) {
        StringBuilder stringBuilder = new StringBuilder();

        // The persona is not shown inside the train app
        if (!(getContext().getPackageName()).equalsIgnoreCase("com.jalrono.train.ixitrain")) {
            Room.Persona defaultPersona = RoomListHelper.DEFAULT_PERSONA;
            // With no rooms the helper's default persona is used; otherwise the first room's
            // persona stands for the whole list.
            Room.Persona persona = (roomList != null && roomList.size() > 0) ? hotelSearchRequest.getRoomList().get(0).getPersona() : defaultPersona;
            // A persona outside these five cases appends nothing, but the separator below is still
            // added.
            switch (persona) {
                case COUPLE: {
                    stringBuilder.append(getString(R.string.hotel_travellers_persona_couple));
                    break;
                }
                case SOLO: {
                    stringBuilder.append(getString(R.string.hotel_travellers_persona_solo));
                    break;
                }
                case BUSINESS: {
                    stringBuilder.append(getString(R.string.hotel_travellers_persona_business));
                    break;
                }
                case FAMILY: {
                    stringBuilder.append(getString(R.string.hotel_travellers_persona_family));
                    break;
                }
                case FRIENDS: {
                    stringBuilder.append(getString(R.string.hotel_travellers_persona_friends));
                    break;
                }
            }
            stringBuilder.append(" ").append(getString(R.string.hot_dot_separator)).append(" ");
        }
        stringBuilder.append(RoomListUtils.getTotalGuestCount(hotelSearchRequest.getRoomList())).append(" ");
        // ChoiceFormat with limits 1 and the next double above 1 gives the singular for any count
        // below that second limit and the plural from there up: 1 gives guest and 2 gives guests,
        // while 0 also gives the singular, because values under the first limit take the first
        // string.
        stringBuilder.append(new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                        new String[]{getContext().getString(R.string.guest), getContext().getString(R.string.guests)})
                        .format(RoomListUtils.getTotalGuestCount(hotelSearchRequest.getRoomList()))).append(" ")
                .append(getString(R.string.hot_dot_separator)).append(" ")
                .append(hotelSearchRequest.getRoomList().size()).append(" ")
                .append(new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                        new String[]{getContext().getString(R.string.htl_txt_room),
                                getContext().getString(R.string.htl_txt_rooms)}
                ).format(hotelSearchRequest.getRoomList().size()));

        tvHotelRoomsDetail.setText(stringBuilder);
    }

    /**
     * Reuses a picker already in the fragment manager under its tag, otherwise creates one with
     * the current request; the boolean passed is false only for the fixed package name also
     * checked in setRoomDetailView.
     */
    protected void openHotelPersonaAndRoomSelectionFragment() {
        HotelPersonaAndRoomSelectionFragment hotelPersonaAndRoomSelectionFragment
                = (HotelPersonaAndRoomSelectionFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(HotelPersonaAndRoomSelectionFragment.TAG2);

        if (hotelPersonaAndRoomSelectionFragment == null) {
            if ((getContext().getPackageName()).equalsIgnoreCase("com.jalrono.train.ixitrain")) {
                hotelPersonaAndRoomSelectionFragment
                        = HotelPersonaAndRoomSelectionFragment.newInstance(hotelSearchRequest, false);
            } else {
                hotelPersonaAndRoomSelectionFragment
                        = HotelPersonaAndRoomSelectionFragment.newInstance(hotelSearchRequest, true);
            }
        }

        // The callback is set on every open and replaces any earlier one on a reused instance.
        // After travellers change, the room text is redrawn, and a search starts at once if a
        // hotel or city id is already set; a form without a place only updates the text.
        hotelPersonaAndRoomSelectionFragment.setCallback(new HotelPersonaAndRoomSelectionFragment.Callback() {
            @Override
            public void onTravellersProvided(RoomListHelper roomListHelper) {
                hotelSearchRequest.setRoomList(roomListHelper.getRoomList());
                setRoomDetailView(hotelSearchRequest.getRoomList());
                if (hotelSearchRequest.getHotelMId() != null || hotelSearchRequest.getCityMId() != null) {
                    launchSearch();
                }
            }
        });

        // Added over the activity's content view and pushed to the back stack so Back removes it;
        // commitAllowingStateLoss lets the commit go through even after state was saved, in which
        // case the transaction is not restored.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, hotelPersonaAndRoomSelectionFragment,
                        HotelPersonaAndRoomSelectionFragment.TAG2)
                .addToBackStack(HotelPersonaAndRoomSelectionFragment.TAG2)
                .commitAllowingStateLoss();
    }

    /**
     * Always creates a fresh autocompleter, with the flag false only for the fixed package name.
     * Each callback edits or replaces the request and redraws the views it affects.
     */
    protected void openHotelAutoCompleterFragment() {

        HotelAutoCompleterFragment hotelAutoCompleterFragment;
        if ((getContext().getPackageName()).equalsIgnoreCase("com.jalrono.train.ixitrain")) {
            hotelAutoCompleterFragment = HotelAutoCompleterFragment.newInstance(false);
        } else {
            hotelAutoCompleterFragment = HotelAutoCompleterFragment.newInstance(true);
        }

        hotelAutoCompleterFragment.setCallback(new HotelAutoCompleterFragment.Callback() {

            @Override
            public void onPopularCitySelected(HotelPopularCity hotelPopularCity) {
                // The mode is set before setCity because setCity redraws the place label, which
                // shows the city name only in the two city modes.
                if (!HotelLibUtils.useBiasedSearch(getContext())) {
                    hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED);
                } else {
                    hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED_BIASED);
                }

                setCity(hotelPopularCity.getMId(), hotelPopularCity.getXid(), hotelPopularCity.getCity(),
                        hotelPopularCity.getState(), hotelPopularCity.getCountry());
            }

            @Override
            public void onRecentSearchSelected(HotelSearchRequest hotelSearchRequest) {
                // The chosen request replaces the form's request entirely. Passing its own values
                // to setHotel or setCity then sets the label by its mode, and dates and rooms are
                // redrawn because they came with it.
                BaseHotelSearchFormFragment.this.hotelSearchRequest = hotelSearchRequest;
                if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {
                    setHotel(hotelSearchRequest.getHotelMId(),
                            hotelSearchRequest.getHotelXid(), hotelSearchRequest.getHotelName());
                } else {
                    setCity(hotelSearchRequest.getCityMId(),
                            hotelSearchRequest.getCityXId(), hotelSearchRequest.getCityName(),
                            hotelSearchRequest.getStateName(), hotelSearchRequest.getCountryName());
                }

                setDateView(hotelSearchRequest.getCheckInDate(), hotelSearchRequest.getCheckOutDate());
                setRoomDetailView(hotelSearchRequest.getRoomList());
            }

            @Override
            public void onNearMeSelected(HotelSearchRequest hotelSearchRequest) {
                // Only the place label is redrawn here; the date and room views are not touched.
                BaseHotelSearchFormFragment.this.hotelSearchRequest = hotelSearchRequest;
                setHotelPlace();
            }

            @Override
            public void onCitySearchSelected(AutoCompleterCitySearchEntity autoCompleterCitySearchEntity) {
                if (!HotelLibUtils.useBiasedSearch(getContext())) {
                    hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED);
                } else {
                    hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.CITY_DATED_BIASED);
                }

                setCity(autoCompleterCitySearchEntity.getMId(), autoCompleterCitySearchEntity.getXid(),
                        autoCompleterCitySearchEntity.getCity(), autoCompleterCitySearchEntity.getState(), autoCompleterCitySearchEntity.getCountry());
            }

            @Override
            public void onHotelSearchSelected(AutoCompleterHotelSearchEntity autoCompleterHotelSearchEntity) {
                // The mode is set first so that setHotel's redraw shows the hotel name.
                hotelSearchRequest.setSearchMode(HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED);
                setHotel(autoCompleterHotelSearchEntity.getMId(), autoCompleterHotelSearchEntity.getXid(),
                        autoCompleterHotelSearchEntity.getHotelName());
            }
        });
        // Uses the same add-over-content, back stack and state-loss-tolerant commit as the
        // traveller picker.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, hotelAutoCompleterFragment, HotelAutoCompleterFragment.TAG2)
                .addToBackStack(HotelAutoCompleterFragment.TAG2)
                .commitAllowingStateLoss();
    }

    /**
     * Writes the city fields into the request and redraws the label; the label shows the city only
     * if the search mode is already one of the city modes.
     */
    protected void setCity(String mid, Integer xid, String city, String state, String country) {
        hotelSearchRequest.setCityMId(mid);
        hotelSearchRequest.setCityXId(xid);
        hotelSearchRequest.setCityName(city);
        hotelSearchRequest.setStateName(state);
        hotelSearchRequest.setCountryName(country);

        setHotelPlace();
    }

    /**
     * Writes the hotel fields and redraws the label, which shows the hotel name only in
     * SINGLE_HOTEL_DATED mode.
     */
    protected void setHotel(String hid, Integer xid, String hotelName) {
        hotelSearchRequest.setHotelMId(hid);
        hotelSearchRequest.setHotelXId(xid);
        hotelSearchRequest.setHotelName(hotelName);

        setHotelPlace();
    }

    /**
     * Swaps in a new request and redraws place, dates and rooms. Its check-in and check-out must
     * be non-null, since setDateView passes them to Calendar.setTime.
     */
    protected void refresh(HotelSearchRequest hotelSearchRequest) {
        this.hotelSearchRequest = hotelSearchRequest;
        setHotelPlace();
        setDateView(this.hotelSearchRequest.getCheckInDate(), this.hotelSearchRequest.getCheckOutDate());
        setRoomDetailView(this.hotelSearchRequest.getRoomList());
    }

    /**
     * Maps search mode to a label: the city name for both city modes, the hotel name for
     * single-hotel, a current-location string for LAT_LNG, and a fallback string for any other
     * mode, including null.
     */
    protected void setHotelPlace() {
        if(HotelSearchRequest.SearchMode.CITY_DATED == hotelSearchRequest.getSearchMode()
                || HotelSearchRequest.SearchMode.CITY_DATED_BIASED == hotelSearchRequest.getSearchMode()) {
            hotelPlaceName = hotelSearchRequest.getCityName();
        } else if (HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == hotelSearchRequest.getSearchMode()) {
            hotelPlaceName = hotelSearchRequest.getHotelName();
        } else if (HotelSearchRequest.SearchMode.LAT_LNG == hotelSearchRequest.getSearchMode()) {
            hotelPlaceName = getString(R.string.current_location);
        } else {
            hotelPlaceName = getString(R.string.to_lbl);
        }

        tvHotelPlace.setText(hotelPlaceName);
    }

    /**
     * The selectable range runs from now to the same moment one year ahead, and the preselected
     * dates fall back to now when the request has none.
     */
    protected void openDateSelectionActivity() {
        Calendar calendar = CalendarUtils.getCurrentCalendar();
        Date minDate = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        Date maxDate = calendar.getTime();

        HotelCalendarActivity.Arguments arguments = new HotelCalendarActivity.Arguments(minDate,
                maxDate,
                hotelSearchRequest.getCheckInDate() != null ?
                        hotelSearchRequest.getCheckInDate() : CalendarUtils.getCurrentCalendar().getTime(),
                hotelSearchRequest.getCheckOutDate() != null ?
                        hotelSearchRequest.getCheckOutDate() : CalendarUtils.getCurrentCalendar().getTime(),
                false);
        Intent calendarActivityIntent = new Intent(getContext(), HotelCalendarActivity.class);
        calendarActivityIntent.putExtra("KEY_ARGUMENTS", arguments);
        // The result comes back to onActivityResult under CALENDAR_REQUEST_CODE.
        startActivityForResult(calendarActivityIntent, CALENDAR_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CALENDAR_REQUEST_CODE: {
                // Cancelled results, null intents and results missing either date leave the
                // request unchanged; both dates are applied together or not at all.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // These extra keys must match the ones the calendar activity writes into its
                    // result intent.
                    Date checkinDate = (Date) data.getSerializableExtra(
                            "KEY_CHECK_IN_DATE");
                    Date checkoutDate = (Date) data.getSerializableExtra(
                            "KEY_CHECK_OUT_DATA");

                    if (checkinDate != null && checkoutDate != null) {
                        hotelSearchRequest.setCheckInDate(checkinDate);
                        hotelSearchRequest.setCheckOutDate(checkoutDate);

                        setDateView(checkinDate, checkoutDate);
                    }
                }
                break;
            }
        }
    }

    /**
     * Formats each date as day of month, a space and the short month name from the default locale,
     * joined by " - ", e.g. 5 and 7 March give "5 Mar - 7 Mar" in English. Calendar.MONTH is
     * zero-based, matching the index of getShortMonths; neither date may be null.
     */
    protected void setDateView(Date checkinDate, Date checkOutDate) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(checkinDate);
        StringBuilder dateText = new StringBuilder();
        dateText.append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))).append(" ")
                .append(new DateFormatSymbols().getShortMonths()[calendar.get(Calendar.MONTH)])
                .append(" - ");

        calendar.setTime(checkOutDate);

        dateText.append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))).append(" ")
                .append(new DateFormatSymbols().getShortMonths()[calendar.get(Calendar.MONTH)]);

        tvHotelDate.setText(dateText.toString());
    }

    /**
     * Fills in missing dates before drawing: a missing check-in becomes now, and a missing
     * check-out becomes one day after the check-in the calendar holds at that point, e.g. a stored
     * check-in on the 10th with no check-out gives the 11th.
     */
    protected void initializeDateView() {
        Calendar calendar = Calendar.getInstance();

        if (hotelSearchRequest.getCheckInDate() != null) {
            calendar.setTime(hotelSearchRequest.getCheckInDate());
        } else {
            hotelSearchRequest.setCheckInDate(calendar.getTime());
        }

        // Captured before the calendar moves to the check-out date, because the same instance is
        // reused.
        Date startDate = calendar.getTime();

        if (hotelSearchRequest.getCheckOutDate() != null) {
            calendar.setTime(hotelSearchRequest.getCheckOutDate());
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            hotelSearchRequest.setCheckOutDate(calendar.getTime());
        }

        setDateView(startDate, calendar.getTime());
    }

    protected HotelSearchRequest getHotelSearchRequest() {
        return hotelSearchRequest;
    }

    protected void setHotelSearchRequest(HotelSearchRequest hotelSearchRequest) {
        this.hotelSearchRequest = hotelSearchRequest;
    }

    /**
     * Hands the current request to the save runnable, with a database helper built from the
     * application context rather than the activity.
     */
    protected void saveHotelSearchRequest() {
        HotelSearchRequestDbSaveRunnable hotelSearchRequestDbSaveRunnable =
                new HotelSearchRequestDbSaveRunnable(
                        DatabaseHelper.getInstance(getActivity().getApplicationContext()),
                        hotelSearchRequest);
        hotelSearchRequestDbSaveRunnable.execute();
    }

    /**
     * Checks run in order: no network shows a message and stops; an invalid request highlights the
     * place field and records an event; otherwise the request is dispatched by its mode.
     */
    protected void launchSearch() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            FeedbackUtils.showNoInternetMessage(getActivity());
        } else if (!hotelSearchRequest.isValid()) {
            InvalidFieldHighlighter.highlight(tvHotelPlace);
            JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                    "hotel_search_request_invalid");
        } else {
            if (HotelSearchRequest.SearchMode.CITY_DATED == hotelSearchRequest.getSearchMode()
                    || HotelSearchRequest.SearchMode.CITY_DATED_BIASED == hotelSearchRequest.getSearchMode()) {
                onCitySearchRequested(hotelSearchRequest);
                JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                        "search_hotels", "city", hotelSearchRequest.getCityName());
                // City and single-hotel searches are saved as recent searches after their hook
                // runs; the near-me branch does not save.
                saveHotelSearchRequest();
            } else if (HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == hotelSearchRequest.getSearchMode()) {
                onHotelSearchRequested(hotelSearchRequest);
                JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                        "search_hotels", "hotel", hotelSearchRequest.getHotelName());
                saveHotelSearchRequest();
            } else if (HotelSearchRequest.SearchMode.LAT_LNG == hotelSearchRequest.getSearchMode()) {
                onNearMeSearchRequested(hotelSearchRequest);
                JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                        "search_hotels", "lat_lng",
                        String.valueOf(hotelSearchRequest.getLatitude() + "," +
                                hotelSearchRequest.getLongitude()));
            }
        }
    }

    /**
     * Each hook is called with the form's live request instance rather than a copy.
     */
    protected abstract void onCitySearchRequested(HotelSearchRequest hotelSearchRequest);

    protected abstract void onHotelSearchRequested(HotelSearchRequest hotelSearchRequest);

    protected abstract void onNearMeSearchRequested(HotelSearchRequest hotelSearchRequest);

    /**
     * The label as last computed by setHotelPlace; it is null until the load finishes.
     */
    protected String getHotelPlaceName() {
        return hotelPlaceName;
    }
}
