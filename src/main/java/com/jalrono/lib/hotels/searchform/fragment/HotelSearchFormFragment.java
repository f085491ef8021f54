/*
 * Shows and edits one HotelSearchRequest: check-in and check-out dates, guest counts and room
 * count, and turns taps into Callback calls. onCreateView reads the mode and request from the
 * arguments, binds the views, fills them through initForm and then wires the listeners. Date picks
 * go to HotelCalendarActivity and come back through onActivityResult. Traveller picks come back
 * through onTravellersProvided, which launches the search at once. The request is shared, mutable
 * state: setCheckInDate and setCheckoutDate both write it and call each other so that check-out
 * stays strictly after check-in.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import com.jalrono.lib.utils.CalendarUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.async.HotelSearchRequestDbSaveRunnable;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;

import java.text.ChoiceFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment for Hotel Search form
 */
public class HotelSearchFormFragment extends Fragment implements
        HotelPersonaAndRoomSelectionFragment.Callback {


    public static final String TAG = HotelSearchFormFragment.class.getSimpleName();

    public static final String TAG2 = HotelSearchFormFragment.class.getCanonicalName();

    /**
     * Argument key for the Mode, stored as a Serializable by getInstance and read back in
     * onCreateView.
     */
    private static final String KEY_MODE = "KEY_MODE";

    /**
     * Argument key for the HotelSearchRequest that the form edits.
     */
    private static final String KEY_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    /**
     * Request code passed to startActivityForResult in chooseDates and matched again in
     * onActivityResult.
     */
    public static final int CALENDAR_REQUEST_CODE = 100;

    // UI components.
    private LinearLayout llCheckinCalendar;

    private LinearLayout llCheckoutCalendar;

    private LinearLayout llGuestAndRoomCount;

    private TextView tvCheckinDate;

    private TextView tvCheckinMonth;

    private TextView tvCheckinDay;

    private TextView tvCheckoutDate;

    private TextView tvCheckoutMonth;

    private TextView tvCheckoutDay;

    private TextView tvAdultCount;

    private TextView tvAdultCountLabel;

    private TextView tvChildCount;

    private TextView tvChildCountLabel;

    private TextView tvRoomCount;
    private TextView tvRoomCountLabel;

    private RelativeLayout rlCheckoutContainer;

    private LinearLayout llCheckinContainer;

    private Button btnSearch;

    private Button btnSingleHotelSearch;

    private Button btnCancel;

    /**
     * Read from the arguments in onCreateView. FULL shows btnSearch and saves launched searches.
     * SINGLE_HOTEL shows the Search and Cancel pair instead.
     */
    private Mode mode;

    /**
     * The request the form edits in place. The same object is handed to the room selection
     * fragment, to the calendar arguments and to every callback.
     */
    private HotelSearchRequest hotelSearchRequest;

    /**
     * Callback for Hotel Search Form Fragment
     */
    public interface Callback {

        /**
         * Called when search is launched for a single hotel
         */
        void onSingleHotelSearchRequested(HotelSearchRequest hotelSearchRequest);

        /**
         * Called when a city search is launched
         */
        void onCitySearchLaunched(HotelSearchRequest hotelSearchRequest);

        /**
         * Called when the search process is cancelled
         */
        void onSearchCancelled();
    }

    /**
     * Callback for the search form
     */
    private Callback callback;

    /**
     * Mode of operation of the form
     */
    public enum Mode {
        /**
         * All of the search options are available
         */
        FULL,

        /**
         * Single hotel use case.
         */
        SINGLE_HOTEL
    }

    /**
     * Creates and returns an instance of HotelSearchFormFragment
     *
     * @param mode Mode to operate in.
     * @return Instance of HotelSearchFormFragment
     */
    public static HotelSearchFormFragment getInstance(HotelSearchRequest hotelSearchRequest, Mode mode) {
        // Both values go in as Serializables so that onCreateView can cast them back. initForm
        // dereferences the request without a check, so callers must pass a non-null one.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MODE, mode);
        bundle.putSerializable(KEY_SEARCH_REQUEST, hotelSearchRequest);
        HotelSearchFormFragment hotelSearchFormFragment = new HotelSearchFormFragment();
        hotelSearchFormFragment.setArguments(bundle);
        return hotelSearchFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A callback set through setCallback before onCreate is kept. Otherwise the parent
        // fragment is preferred over the activity. If neither implements Callback, the field stays
        // null and every listener skips its call.
        if (callback == null) {
            if (getParentFragment() instanceof Callback) {
                callback = (Callback) getParentFragment();
            } else if (getActivity() instanceof Callback) {
                callback = (Callback) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_search_form, null);

        // These must be read before initForm, because the date setters and setGuestSelection write
        // into hotelSearchRequest and read the bound views.
        mode = (Mode) getArguments().getSerializable(KEY_MODE);
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_SEARCH_REQUEST);

        // Binding must come before initForm, since initForm writes straight into these TextViews.
        setupViews(view);

        // init form
        initForm(hotelSearchRequest);


        /*
        Launches the fragment where user gets options to add rooms and their guest capacity details
         */
        llGuestAndRoomCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or empty room list is replaced by the list from a fresh RoomListHelper,
                // so the selection fragment always starts with rooms to show.
                if (hotelSearchRequest.getRoomList() == null || hotelSearchRequest.getRoomList().size()
                        == 0) {
                    hotelSearchRequest.setRoomList(new RoomListHelper().getRoomList());
                }

                HotelPersonaAndRoomSelectionFragment fragment = HotelPersonaAndRoomSelectionFragment.newInstance(hotelSearchRequest, false);
                // The selection fragment reports back through onTravellersProvided, which also
                // launches the search.
                fragment.setCallback(HotelSearchFormFragment.this);
                // The fragment is added over android.R.id.content and put on the back stack under
                // its tag, so Back removes it. commitAllowingStateLoss lets the commit go through
                // even after the activity state has been saved.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment, HotelPersonaAndRoomSelectionFragment.TAG2)
                        .addToBackStack(HotelPersonaAndRoomSelectionFragment.TAG2).commitAllowingStateLoss();


            }
        });

        /*
        Handle Clicks on the search button when in FULL mode
         */
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCallbacksForSearchLaunch();
            }
        });

        /*
        Handle clicks on the check-in date. Launches calendar view to select the start date for the Hotel booking.
         */
        llCheckinContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag tells the calendar which of the two dates is being picked. Here it is
                // check-in.
                chooseDates(false);
            }
        });

        /*
        Handle clicks on the Check-out date. Launches calendar view to select the end date for the Hotel booking.
         */
        rlCheckoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDates(true);
            }
        });

        /*
        Single hotel mode.
         */
        if (Mode.SINGLE_HOTEL == mode) {

            /*
            In single hotel mode, hotel search button is gone and there are two buttons visible. These
            are &quot;Search&quot; and &quot;Cancel&quot;.
             */
            btnSearch.setVisibility(View.GONE);
            // The button container is only made visible here. In FULL mode its visibility comes
            // from the layout.
            view.findViewById(R.id.ll_buttons_container).setVisibility(View.VISIBLE);

            btnSingleHotelSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // This button hands the request straight to the callback. It runs neither
                        // the network nor the validity check of sendCallbacksForSearchLaunch, and
                        // it does not save the request.
                        callback.onSingleHotelSearchRequested(hotelSearchRequest);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onSearchCancelled();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Shared by btnSearch and onTravellersProvided. The checks run in order: network first, then
     * validity, then dispatch by search mode, then save.
     */
    private void sendCallbacksForSearchLaunch() {

        // With no connection, only the message is shown. No callback fires and nothing is saved.
        if (!NetworkUtils.isConnected(getActivity())) {
            FeedbackUtils.showNoNetworkMessage(getActivity());
            return;
        }

        // An invalid request sends only an analytics event and returns. Nothing else in this
        // method shows the user anything.
        if (!hotelSearchRequest.isValid()) {
            JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                    "hotel_search_request_invalid");
            return;
        }

        // Both dated city modes go to onCitySearchLaunched. A search mode matching neither branch
        // sends no callback and no event, but still reaches the save below.
        if (HotelSearchRequest.SearchMode.CITY_DATED == hotelSearchRequest.getSearchMode() ||
                HotelSearchRequest.SearchMode.CITY_DATED_BIASED == hotelSearchRequest.getSearchMode()) {
            if (callback != null) {
                callback.onCitySearchLaunched(hotelSearchRequest);
            }
            JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                    "search_hotels", "city", hotelSearchRequest.getCityName());
        } else if (HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == hotelSearchRequest.getSearchMode()) {

            if (callback != null) {
                callback.onSingleHotelSearchRequested(hotelSearchRequest);
            }
            JalronoTracker.getInstance().sendEvent(getActivity(), getActivity().getClass().getSimpleName(),
                    "search_hotels", "hotel", hotelSearchRequest.getHotelName());
        }
        // Saving depends on the form Mode, not on the request's search mode.
        if (Mode.FULL == mode) {
            saveHotelSearchRequest(hotelSearchRequest);
        }
    }

    private void saveHotelSearchRequest(HotelSearchRequest hotelSearchRequest) {

        // Hands the request to HotelSearchRequestDbSaveRunnable along with the DatabaseHelper
        // taken from the application context.
        new HotelSearchRequestDbSaveRunnable(DatabaseHelper.getInstance(getActivity().getApplicationContext()), hotelSearchRequest).execute();

    }

    @Override
    public void onTravellersProvided(RoomListHelper roomListHelper) {
        // Replaces the room list, refreshes the guest labels, then launches the search. Confirming
        // travellers therefore also runs the search.
        hotelSearchRequest.setRoomList(roomListHelper.getRoomList());
        setGuestSelection(hotelSearchRequest);
        sendCallbacksForSearchLaunch();
    }

    private void chooseDates(boolean pickingCheckoutDate) {
        Calendar minimumCheckInDate = CalendarUtils.getCurrentCalendar();
        // The minimum is captured as a Date before the add below mutates the same Calendar.
        // Reading it afterwards would give the maximum instead.
        Date minCheckInDate = minimumCheckInDate.getTime();

        /*
        Maximum check-in date can be one year as of now
         */
        minimumCheckInDate.add(Calendar.YEAR, 1);
        Date maxCheckInDate = minimumCheckInDate.getTime();

        // Missing dates fall back to the current time for both check-in and check-out, so the
        // calendar opens on today.
        HotelCalendarActivity.Arguments arguments = new HotelCalendarActivity.Arguments(minCheckInDate,
                maxCheckInDate,
                hotelSearchRequest.getCheckInDate() != null ?
                        hotelSearchRequest.getCheckInDate() :
                        CalendarUtils.getCurrentCalendar().getTime(),
                hotelSearchRequest.getCheckOutDate() != null ? hotelSearchRequest.getCheckOutDate() :
                        CalendarUtils.getCurrentCalendar().getTime(),
                pickingCheckoutDate);

        Intent intent = new Intent(getContext(), HotelCalendarActivity.class);
        intent.putExtra("KEY_ARGUMENTS", arguments);

        // The picked dates come back in onActivityResult under CALENDAR_REQUEST_CODE.
        startActivityForResult(intent, CALENDAR_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CALENDAR_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Date checkInDate = (Date) data.getSerializableExtra("KEY_CHECK_IN_DATE");
                        Date checkOutDate = (Date) data.getSerializableExtra("KEY_CHECK_OUT_DATA");

                        // Reusing one Calendar for both dates works because the setters keep only
                        // getTime() snapshots and clone before shifting. Check-out is applied last
                        // and wins. For example, if both come back as the 12th, setCheckInDate
                        // sets the 12th and fills the 13th. setCheckoutDate then sets the 12th,
                        // sees check-in equal to it, and moves check-in to the 11th.
                        Calendar checkInCalendar = Calendar.getInstance();
                        if (checkInDate != null) {
                            checkInCalendar.setTime(checkInDate);
                            setCheckInDate(checkInCalendar);
                        }
                        if (checkOutDate != null) {
                            checkInCalendar.setTime(checkOutDate);
                            setCheckoutDate(checkInCalendar);
                        }
                    }
                }
        }
    }


    private void setGuestSelection(HotelSearchRequest hotelSearchRequest) {

        tvAdultCount.setText(String.valueOf(RoomListUtils.getTotalAdultCount(hotelSearchRequest.getRoomList())));

        // The limits {0, nextDouble(1)} give the first string to every count up to exactly 1,
        // including 0, and the second string to anything above 1. For example, 1 gives
        // R.string.adult and 2 gives R.string.adults.
        ChoiceFormat choiceFormat = new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)},
                new String[]{getString(R.string.adult), getString(R.string.adults)});
        tvAdultCountLabel.setText(choiceFormat.format(RoomListUtils.getTotalAdultCount(hotelSearchRequest.getRoomList())));
        if (RoomListUtils.getTotalChildCount(hotelSearchRequest.getRoomList()) > 0) {
            tvChildCount.setVisibility(View.VISIBLE);
            tvChildCountLabel.setVisibility(View.VISIBLE);

            // The adult label gets ", " only when the child count follows it.
            tvAdultCountLabel.append(", ");

            tvChildCount.setText(String.valueOf(RoomListUtils.getTotalChildCount(hotelSearchRequest.getRoomList())));

            ChoiceFormat childChoiceFormat = new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)},
                    new String[]{getString(R.string.hot_child), getString(R.string.hot_children)});
            tvChildCountLabel.setText(childChoiceFormat.format(RoomListUtils.getTotalChildCount(hotelSearchRequest.getRoomList())));
        } else {
            tvChildCount.setVisibility(View.GONE);
            tvChildCountLabel.setVisibility(View.GONE);

        }

        // size() is called directly on the room list, so the list must be non-null by the time
        // this runs.
        tvRoomCount.setText(String.valueOf(hotelSearchRequest.getRoomList().size()));
        (tvChildCountLabel.getVisibility() == View.VISIBLE ? tvChildCountLabel : tvAdultCountLabel).append(",");
        tvRoomCountLabel.setText(new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)},
                new String[]{getString(R.string.room), getString(R.string.rooms)}).format(hotelSearchRequest.getRoomList().size()));


    }

    /**
     * Each id must exist in R.layout.hot_fragment_hotel_search_form, and its view must match the
     * cast type.
     */
    private void setupViews(View view) {
        llGuestAndRoomCount = (LinearLayout) view.findViewById(R.id.ll_guest_detail_container);

        tvChildCount = (TextView) view.findViewById(R.id.tv_child_count);
        tvChildCountLabel = (TextView) view.findViewById(R.id.tv_child_count_label);

        llCheckinCalendar = (LinearLayout) view.findViewById(R.id.ll_checkin_calendar);
        tvCheckinDate = (TextView) view.findViewById(R.id.tv_checkin_date);
        tvCheckinMonth = (TextView) view.findViewById(R.id.tv_checkin_month);
        tvCheckinDay = (TextView) view.findViewById(R.id.tv_checkin_day);

        llCheckoutCalendar = (LinearLayout) view.findViewById(R.id.ll_checkout_calendar);
        tvCheckoutDate = (TextView) view.findViewById(R.id.tv_checkout_date);
        tvCheckoutMonth = (TextView) view.findViewById(R.id.tv_checkout_month);
        tvCheckoutDay = (TextView) view.findViewById(R.id.tv_checkout_day);

        tvAdultCount = (TextView) view.findViewById(R.id.tv_adult_count);
        tvAdultCountLabel = (TextView) view.findViewById(R.id.tv_adult_count_label);
        tvRoomCount = (TextView) view.findViewById(R.id.tv_room_count);
        tvRoomCountLabel = (TextView) view.findViewById(R.id.tv_room_count_label);

        btnSearch = (Button) view.findViewById(R.id.btn_search);
        btnSingleHotelSearch = (Button) view.findViewById(R.id.btn_single_hotel_search);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        rlCheckoutContainer = (RelativeLayout) view.findViewById(R.id.rl_checkout_container);
        llCheckinContainer = (LinearLayout) view.findViewById(R.id.ll_checkin_container);
    }

    private void initForm(HotelSearchRequest hotelSearchRequest) {
        // Check-in is applied first. If the request has a check-in but no check-out,
        // setCheckInDate fills check-out with the next day, so the check below then finds it
        // non-null. A null date is passed to the setter, which then does nothing.
        if (hotelSearchRequest.getCheckInDate() != null) {
            Calendar checkInDate = Calendar.getInstance();
            checkInDate.setTime(hotelSearchRequest.getCheckInDate());
            setCheckInDate(checkInDate);
        } else {
            setCheckInDate(null);
        }

        if (hotelSearchRequest.getCheckOutDate() != null) {
            Calendar checkOutDate = Calendar.getInstance();
            checkOutDate.setTime(hotelSearchRequest.getCheckOutDate());
            setCheckoutDate(checkOutDate);
        } else {
            setCheckoutDate(null);
        }

        setGuestSelection(hotelSearchRequest);
    }

    private void setCheckoutDate(Calendar checkoutDate) {

        // A null date leaves the views and the request unchanged. Calendar.DAY_OF_WEEK runs from 1
        // to 7, matching the indices of getWeekdays(). MONTH runs from 0 to 11, matching
        // getMonths().
        if (checkoutDate != null) {
            tvCheckoutDate.setText(String.valueOf(checkoutDate.get(Calendar.DAY_OF_MONTH)));
            tvCheckoutDay.setText(new DateFormatSymbols().getWeekdays()[checkoutDate.get(Calendar.DAY_OF_WEEK)]);
            tvCheckoutMonth.setText(new DateFormatSymbols().getMonths()[checkoutDate.get(Calendar.MONTH)]);
            llCheckoutCalendar.setVisibility(View.VISIBLE);

            hotelSearchRequest.setCheckOutDate(checkoutDate.getTime());
            // Keeps check-in strictly before check-out. A missing, later or equal check-in is
            // moved to the day before. The mutual call stops after one step: with check-out on the
            // 5th and check-in on the 7th, check-in becomes the 4th, and setCheckInDate finds
            // check-out already after it.
            if (hotelSearchRequest.getCheckInDate() == null
                    || hotelSearchRequest.getCheckInDate().after(checkoutDate.getTime())
                    || hotelSearchRequest.getCheckInDate().equals(checkoutDate.getTime())
                    ) {
                // The clone keeps the caller's Calendar from being shifted back a day.
                Calendar checkInDate = (Calendar) checkoutDate.clone();
                checkInDate.add(Calendar.DAY_OF_YEAR, -1);
                setCheckInDate(checkInDate);
            }


        }
    }

    private void setCheckInDate(Calendar checkInDate) {
        if (checkInDate != null) {
            tvCheckinDate.setText(String.valueOf(checkInDate.get(Calendar.DAY_OF_MONTH)));
            tvCheckinDay.setText(new DateFormatSymbols().getWeekdays()[checkInDate.get(Calendar.DAY_OF_WEEK)]);
            tvCheckinMonth.setText(new DateFormatSymbols().getMonths()[checkInDate.get(Calendar.MONTH)]);
            llCheckinCalendar.setVisibility(View.VISIBLE);

            hotelSearchRequest.setCheckInDate(checkInDate.getTime());

            // This mirrors setCheckoutDate. A missing, earlier or equal check-out is moved to the
            // day after check-in, and that setter's own check then finds check-in already before
            // it.
            if (hotelSearchRequest.getCheckOutDate() == null
                    || hotelSearchRequest.getCheckOutDate().before(checkInDate.getTime())
                    || hotelSearchRequest.getCheckOutDate().equals(checkInDate.getTime())
                    ) {
                Calendar checkOutDate = (Calendar) checkInDate.clone();
                checkOutDate.add(Calendar.DAY_OF_YEAR, 1);
                setCheckoutDate(checkOutDate);
            }


        }
    }

    /**
     * When called before onCreate, this callback is kept in place of the parent-fragment or
     * activity lookup. When called later, it replaces whatever that lookup found.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;

    }

}
