/*
 * Shows a month grid bounded by a start and end date and lets the user pick one date or a
 * check-in/check-out range. The picked dates are mirrored in two header labels, whichever is
 * picked next is highlighted, and the result goes out through Callbacks when the toolbar's done
 * item is pressed or an event is chosen. newInstance stores everything in the arguments, onCreate
 * copies part of them into fields, and onCreateView builds the grid through initCalendar before
 * onViewCreated adds a child CalendarEventsFragment. That child reports back through
 * onEventsReceived, which enables a bottom sheet of events and fills the map the cell decorator
 * reads, and through onEventSelected. Back and toolbar navigation collapse an expanded sheet
 * before leaving.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.searchform.BackHandledFragment;
import com.jalrono.lib.hotels.searchform.entity.CalendarEvent;
import com.jalrono.lib.hotels.searchform.entity.CalendarEventsResponse;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements CalendarEventsFragment.Callbacks so the child events list can report to it; as a
 * BackHandledFragment, the value from onBackPressed tells the host whether back was consumed.
 */
public class HotelCalendarFragment extends BackHandledFragment
        implements CalendarEventsFragment.Callbacks
{
    public static final String TAG = HotelCalendarFragment.class.getSimpleName();

    /**
     * Fully qualified class name, unlike TAG, which holds only the simple name.
     */
    public static final String TAG2 = HotelCalendarFragment.class.getCanonicalName();

    public static final String DUMMY_TAG = "DUMMY_TAG";

    /**
     * Bundle keys written by newInstance and read back in onCreate, setDates, initCalendar and
     * initCalendarWithDates; a writer and its reader must use the same constant.
     */
    public static final String KEY_TITLE = "KEY_TITLE";

    public static final String KEY_START_DATE = "KEY_START_DATE";

    public static final String KEY_END_DATE = "KEY_oonEND_DATE";

    public static final String KEY_SELECTED_DATE = "KEY_SELECTED_DATE";

    public static final String KEY_END_SELECTED_DATE = "KEY_END_SELECTED_DATE";

    public static final String KEY_MODE = "KEY_MODE";

    public static final String KEY_RETURN_SELECT = "KEY_RETURN_SELECT";

    /**
     * Pattern for both header labels: short weekday, two-digit day, short month name and
     * four-digit year.
     */
    private final String DATE_FORMAT = "EEE, dd MMM, yyyy";

    private CalendarPickerView calendarPickerView;

    private BottomSheetBehavior mBottomSheetBehavior;

    private View viewBottomSheet;

    private Toolbar toolbar;

    private MenuItem selectMenu;

    private Callbacks callbacks;

    /**
     * Copied from the arguments in onCreate and used by the decorator; other methods read KEY_MODE
     * from the arguments directly, which holds the same value.
     */
    private Mode mode;

    /**
     * Bounds of the selectable window passed to CalendarPickerView.init; initCalendar also derives
     * the last allowed check-in day from endDate.
     */
    private Date startDate;

    private Date endDate;

    /**
     * True when the screen opens to pick the check-out date; setDates clears it after the first
     * later tap that completes a range, so it affects only that tap.
     */
    private boolean selectReturn;

    private TextView tvCheckInDate;

    private TextView tvCheckOutDate;

    private ImageView ivCheckIn;

    private ImageView ivCheckOutSep;

    private ImageView ivCheckOut;

    private ImageView ivCheckInSep;

    /**
     * Null until onEventsReceived runs; the decorator looks cell dates up with containsKey, so a
     * match needs Date.equals, which compares the exact millisecond.
     */
    private LinkedHashMap<Date, List<CalendarEvent>> dateToCalendarEvents;

    /**
     * Range variant: a chosen start that is not after the window start becomes the window start,
     * and the end is repaired as the existing comment describes. Both chosen dates must be
     * non-null, because after and before are called on them.
     */
    public static HotelCalendarFragment newInstance(String title, Date startDate, Date endDate,
            Date selectedStartDate, Date selectedEndDate, Mode mode, boolean returnSelect)
    {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);

        args.putSerializable(KEY_START_DATE, startDate);
        args.putSerializable(KEY_END_DATE, endDate);
        args.putBoolean(KEY_RETURN_SELECT, returnSelect);

        // Validation
        selectedStartDate = selectedStartDate.after(startDate) ? selectedStartDate : startDate;
        // Stores the clamped start, which setDates later treats as the fixed check-in when
        // selectReturn is set.
        args.putSerializable(KEY_SELECTED_DATE, selectedStartDate);

        // An end that falls before the window start or the chosen start is moved to one day
        // after the chosen start; e.g. a start of 8 Mar gives an end of 9 Mar.
        if (selectedEndDate.before(startDate) || selectedEndDate.before(selectedStartDate)) {
            Calendar endSelectedCalendar = Calendar.getInstance();
            endSelectedCalendar.setTime(selectedStartDate);
            endSelectedCalendar.add(Calendar.DAY_OF_YEAR, 1);
            selectedEndDate = endSelectedCalendar.getTime();
        }
        args.putSerializable(KEY_END_SELECTED_DATE, selectedEndDate);

        args.putSerializable(KEY_MODE, mode);

        HotelCalendarFragment fragment = new HotelCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single-date variant with the same start clamp; it stores no end selection or return flag, so
     * onCreate reads selectReturn as false, and in SINGLE mode initCalendarWithDates uses only
     * KEY_SELECTED_DATE.
     */
    public static HotelCalendarFragment newInstance(String title, Date startDate, Date endDate,
            Date selectedDate, Mode mode)
    {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);

        args.putSerializable(KEY_START_DATE, startDate);
        args.putSerializable(KEY_END_DATE, endDate);
        selectedDate = selectedDate.after(startDate) ? selectedDate : startDate;
        args.putSerializable(KEY_SELECTED_DATE, selectedDate);
        args.putSerializable(KEY_MODE, mode);

        HotelCalendarFragment fragment = new HotelCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTagText()
    {
        // No tag text is provided to the host.
        return null;
    }

    /**
     * Returns true only when it collapses an expanded sheet; otherwise false, so the host does its
     * normal back handling.
     */
    @Override
    public boolean onBackPressed()
    {
        boolean handled = false;
        if (mBottomSheetBehavior != null && BottomSheetBehavior.STATE_EXPANDED == mBottomSheetBehavior
                .getState()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            handled = true;
        }
        return handled;
    }

    public interface Callbacks
    {

        /**
         * Call on date selected. @param date the date
         */
        void onSingleDateSelected(Date date);

        /**
         * Call on start and end date selected. @param start the start @param end the end
         */
        void onDatesSelected(Date start, Date end);
    }

    /**
     * These fields must be set before onCreateView, because initCalendar uses endDate and
     * initCalendarWithDates passes startDate and endDate to the picker.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mode = (Mode) getArguments().getSerializable(KEY_MODE);
            selectReturn = getArguments().getBoolean(KEY_RETURN_SELECT);
            endDate = (Date) getArguments().getSerializable(KEY_END_DATE);
            startDate = (Date) getArguments().getSerializable(KEY_START_DATE);

        }
    }

    /**
     * Runs after onCreateView, so the calendar and bottom sheet already exist when the toolbar
     * listeners, which read mBottomSheetBehavior, are installed.
     */
    @Override public void onViewCreated(View layout, Bundle savedInstanceState)
    {
        super.onViewCreated(layout, savedInstanceState);

        setupToolbar(layout);

        // The events list goes into the ll_calendar_events container, and its results come back
        // through this fragment's CalendarEventsFragment.Callbacks methods.
        getChildFragmentManager().beginTransaction().add(R.id.ll_calendar_events,
                CalendarEventsFragment.newInstance(), CalendarEventsFragment.TAG2).commit();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        View mRootView = inflater.inflate(R.layout.hot_fragment_calendar, null);

        // When the activity's action bar overlays the content, the spacer is shown so the calendar
        // starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getActivity().getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY)) {
                View view = mRootView.findViewById(R.id.v_spacer);
                view.setVisibility(View.VISIBLE);
            }
        }

        calendarPickerView = (CalendarPickerView) mRootView.findViewById(R.id.calendar_grid);
        tvCheckInDate = (TextView) mRootView.findViewById(R.id.tv_check_in);
        tvCheckOutDate = (TextView) mRootView.findViewById(R.id.tv_check_out);
        ivCheckIn = (ImageView) mRootView.findViewById(R.id.iv_checkin);
        ivCheckOut = (ImageView) mRootView.findViewById(R.id.iv_checkout);
        ivCheckInSep = (ImageView) mRootView.findViewById(R.id.iv_checkin_sep);
        ivCheckOutSep = (ImageView) mRootView.findViewById(R.id.iv_checkout_sep);

        viewBottomSheet = mRootView.findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws unless the view's layout parameters come from a
        // CoordinatorLayout that carries a bottom-sheet behavior.
        mBottomSheetBehavior = BottomSheetBehavior.from(viewBottomSheet);

        // Must run before the labels below, which read the picker's selected dates.
        initCalendar();

        // The highlighted label marks what the next tap picks: check-out when selectReturn is set,
        // check-in otherwise.
        if (selectReturn) {
            selectCheckOutDate(true);
            selectCheckInDate(false);
        } else {
            selectCheckOutDate(false);
            selectCheckInDate(true);
        }
        // The first selected date is the check-in; the last is the check-out. With a single
        // selection both labels show the same day.
        tvCheckInDate.setText(DateUtils.formatDate(calendarPickerView.getSelectedDates().get(0),
                DATE_FORMAT));

        tvCheckOutDate.setText(DateUtils.formatDate(
                calendarPickerView.getSelectedDates().get(
                        calendarPickerView.getSelectedDates().size() - 1), DATE_FORMAT));

        // Every tap that selects a date refreshes labels and highlights through setDates;
        // unselection needs no handling.
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener()
        {
            @Override
            public void onDateUnselected(Date date)
            {
            }

            @Override
            public void onDateSelected(Date date)
            {
                setDates();
            }
        });

        return mRootView;
    }

    private void setupToolbar(View parent)
    {
        toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hot_calendar);
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        // Navigation collapses an expanded event sheet first and leaves the screen only when the
        // sheet is not expanded.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mBottomSheetBehavior != null
                        && BottomSheetBehavior.STATE_EXPANDED == mBottomSheetBehavior.getState()) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Menu item with id 1 and order 1; invalidateOptionsMenu toggles its visibility as the
        // sheet moves.
        selectMenu = toolbar.getMenu().add(Menu.NONE, 1, 1, getString(R.string.hot_all_done));
        selectMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        selectMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Delivers the selection and closes the screen; returning false leaves the event
                // unconsumed.
                sendCallbacks();
                return false;
            }
        });
    }

    private void invalidateOptionsMenu()
    {
        // Hide the "All Done" menu while the bottom sheet is expanded
        selectMenu.setVisible(
                mBottomSheetBehavior == null || BottomSheetBehavior.STATE_EXPANDED
                        != mBottomSheetBehavior.getState());
    }

    /**
     * In RANGE mode the start is the first selected date and the end is the last one, or the next
     * day when only one date is picked; for example, a lone 10th gives 10th to 11th. Other modes
     * report getSelectedDate. In both cases it then clears the selected fragment through
     * backHandlerInterface and pops the activity's back stack, even when no callbacks are set.
     */
    private void sendCallbacks()
    {
        if (Mode.RANGE == getArguments().getSerializable(KEY_MODE)) {
            Date startDate = calendarPickerView.getSelectedDates().get(0);
            Date endDate;
            if (calendarPickerView.getSelectedDates().size() > 1) {
                endDate = calendarPickerView.getSelectedDates().get(
                        calendarPickerView.getSelectedDates().size() - 1);
            } else {
                Calendar calendarInstance = Calendar.getInstance();
                calendarInstance.setTime(calendarPickerView.getSelectedDates().get(0));
                calendarInstance.add(Calendar.DAY_OF_YEAR, 1);
                endDate = calendarInstance.getTime();
            }

            if (callbacks != null) {
                callbacks.onDatesSelected(startDate, endDate);
            }
        } else {
            if (callbacks != null) {
                callbacks.onSingleDateSelected(calendarPickerView.getSelectedDate());
            }
        }

        backHandlerInterface.setSelectedFragment(null);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setDates()
    {
        // More than one selected date means a range is complete: both labels are updated, and
        // check-in is highlighted because the next tap starts a new range.
        if (calendarPickerView.getSelectedDates().size() > 1) {
            Date iCheckInDate = calendarPickerView.getSelectedDates().get(0);
            Date iCheckOutDate = calendarPickerView.getSelectedDates().get(
                    calendarPickerView.getSelectedDates().size() - 1);

            tvCheckOutDate.setText(DateUtils.formatDate(iCheckOutDate, DATE_FORMAT));
            tvCheckInDate.setText(DateUtils.formatDate(iCheckInDate, DATE_FORMAT));
            selectCheckOutDate(false);
            selectCheckInDate(true);
        } else {
            // One selected date means the tap began a new range, unless the return flag applies
            // below.
            Date iCheckInDate = calendarPickerView.getSelectedDates().get(0);

            // While picking the return, a tap after the original start is taken as check-out: the
            // picker is reset to the range from the stored start to the tapped day. For example, a
            // start of the 10th and a tap on the 14th give 10th to 14th.
            if (selectReturn && iCheckInDate
                    .after((Date) getArguments().getSerializable(KEY_SELECTED_DATE))) {
                List<Date> dates = new ArrayList<Date>();
                dates.add((Date) getArguments().getSerializable(KEY_SELECTED_DATE));
                dates.add(iCheckInDate);
                // The list built above is an ArrayList, so the raw cast holds.
                initCalendarWithDates((ArrayList) dates);

                tvCheckInDate.setText(DateUtils.formatDate(dates.get(0), DATE_FORMAT));

                tvCheckOutDate.setText(DateUtils.formatDate(iCheckInDate, DATE_FORMAT));

                selectCheckOutDate(false);
                selectCheckInDate(true);

                // Cleared so later single taps start a new check-in instead of completing a range
                // again.
                selectReturn = false;

            } else {
                // Otherwise the tapped day is the new check-in and check-out is highlighted as the
                // next pick; the check-out label keeps its old text.
                selectCheckOutDate(true);
                selectCheckInDate(false);

                tvCheckInDate.setText(DateUtils.formatDate(iCheckInDate, DATE_FORMAT));
            }

        }
    }

    /**
     * True paints the check-out label, icon and separator in the fixed highlight color and blue
     * icon; false returns them to the theme's grey resources.
     */
    private void selectCheckOutDate(boolean select)
    {
        if (select) {
            tvCheckOutDate.setTextColor(Color.parseColor("#5CA1F1"));
            ivCheckOut.setImageResource(R.drawable.ic_checkout_blue);
            ivCheckOutSep.setBackgroundColor(Color.parseColor("#5CA1F1"));
        } else {
            tvCheckOutDate.setTextColor(
                    ActivityCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            ivCheckOut.setImageResource(R.drawable.ic_checkout_grey);
            ivCheckOutSep.setBackgroundColor(
                    ActivityCompat.getColor(getActivity(), R.color.ifl_gray_light_2));
        }
    }

    /**
     * Same highlighting as selectCheckOutDate, applied to the check-in label, icon and separator.
     */
    private void selectCheckInDate(boolean select)
    {
        if (select) {
            tvCheckInDate.setTextColor(Color.parseColor("#5CA1F1"));
            ivCheckIn.setImageResource(R.drawable.ic_checkin_blue);
            ivCheckInSep.setBackgroundColor(Color.parseColor("#5CA1F1"));
        } else {
            tvCheckInDate.setTextColor(
                    ActivityCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            ivCheckIn.setImageResource(R.drawable.ic_checkin_grey);
            ivCheckInSep.setBackgroundColor(
                    ActivityCompat.getColor(getActivity(), R.color.ifl_gray_light_2));
        }
    }

    /**
     * Wraps the two dates in a list and re-initialises the picker with them; used when an event is
     * chosen.
     */
    private void initCalendar(final Date fromDate, final Date toDate)
    {
        ArrayList<Date> datesToSelect = new ArrayList<Date>()
        {{
                add(fromDate);
                add(toDate);
            }};

        initCalendarWithDates(datesToSelect);
    }

    /**
     * Re-initialises the picker, replacing any current selection. RANGE uses Locale.UK and the
     * given dates. SINGLE ignores datesToSelect and selects the stored KEY_SELECTED_DATE. Any
     * other mode value leaves the picker unchanged.
     */
    private void initCalendarWithDates(ArrayList<Date> datesToSelect)
    {
        if (Mode.RANGE == getArguments().getSerializable(KEY_MODE)) {
            calendarPickerView
                    .init(startDate, endDate, Locale.UK)
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(datesToSelect);
        } else if (Mode.SINGLE == getArguments().getSerializable(KEY_MODE)) {
            calendarPickerView
                    .init(startDate, endDate)
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate((Date) getArguments().getSerializable(KEY_SELECTED_DATE));
        }
    }

    /**
     * Init calendar.
     */
    private void initCalendar()
    {
        // Takes the initial selection from the arguments. limitDate is one day before endDate and
        // dayBeforelimitDate is two days before; for example, an endDate on the 31st gives the
        // 30th and the 29th.
        ArrayList<Date> datesToSelect = new ArrayList<Date>()
        {{
                add((Date) getArguments().getSerializable(KEY_SELECTED_DATE));
                add((Date) getArguments().getSerializable(KEY_END_SELECTED_DATE));
            }};

        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.setTime(endDate);
        calendarInstance.add(Calendar.DATE, -1);
        final Date limitDate = calendarInstance.getTime();
        calendarInstance.add(Calendar.DATE, -1);
        final Date dayBeforelimitDate = calendarInstance.getTime();

        // When a range of more than one day is already selected, a tap on or after limitDate
        // starts a new range there; such taps are consumed by returning true and answered with a
        // toast naming the window start and dayBeforelimitDate. Other taps return false and go
        // through.
        calendarPickerView.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor()
        {
            // A medium-length English date format, used only in the toast message.
            private DateFormat fullDateFormat = DateFormat
                    .getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);

            @Override
            public boolean onCellClicked(Date date)
            {
                boolean isInvalidDate =
                        (date.equals(limitDate) || date.after(limitDate)) && calendarPickerView
                                .getSelectedDates().size() > 1;
                if (isInvalidDate) {
                    String toastMsg = getResources().getString(
                            R.string.invalid_date, fullDateFormat.format(startDate),
                            fullDateFormat.format(dayBeforelimitDate));
                    Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
                }
                return isInvalidDate;
            }
        });

        // The interceptor is installed before init, and the custom day view and decorator are set
        // after it.
        initCalendarWithDates(datesToSelect);

        calendarPickerView.setCustomDayView(new SampleDayViewAdapter());
        calendarPickerView.setDecorators(Arrays.<CalendarCellDecorator>asList(new SampleDecorator()));
    }

    /**
     * While the sheet is collapsed, a selection only expands it; when expanded, the event's dates
     * are applied. A one-day event is extended to the next day, so 12th to 12th becomes 12th to
     * 13th. The picker is then reset, the labels are refreshed, a toast is shown and sendCallbacks
     * closes the screen.
     */
    @Override
    public void onEventSelected(CalendarEvent event)
    {
        if (BottomSheetBehavior.STATE_COLLAPSED == mBottomSheetBehavior.getState()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else{
            Date startDate = event.getStartDate();
            Date endDate = event.getEndDate();

            if (event.getStartDate().equals(event.getEndDate())) {
                Calendar calendarInstance = Calendar.getInstance();
                calendarInstance.setTime(event.getEndDate());
                calendarInstance.add(Calendar.DAY_OF_YEAR, 1);
                endDate = calendarInstance.getTime();
            }
            initCalendar(startDate, endDate);
            setDates();

            String startDateStr = DateUtils.formatDate(event.getStartDate(), "d MMM");
            // If the event has no end date, the start equals check above is false, endDate stays
            // null, and the toast repeats the start date.
            String endDateStr = endDate != null ? DateUtils.formatDate(endDate, "d MMM") : startDateStr;
            Toast.makeText(getActivity(),
                    String.format(getResources().getString(R.string.calendar_event_selection_hotels),
                            event.getName(), startDateStr, endDateStr), Toast.LENGTH_LONG)
                    .show();
            sendCallbacks();
        }
    }

    /**
     * Returns early when detached, because the sheet setup needs the activity. It stores the map
     * for the decorator, and only a non-empty map makes the sheet peek at 55dp, collapsed, with a
     * callback that swaps the toolbar title and toggles the done item.
     */
    @Override
    public void onEventsReceived(CalendarEventsResponse eventsResponse)
    {
        if (getActivity() == null) {
            return;
        }

        dateToCalendarEvents = eventsResponse.getDateToCalendarEvents();
        LinkedHashMap<Date, List<CalendarEvent>> dateToCalendarEvents = eventsResponse
                .getDateToCalendarEvents();
        if (dateToCalendarEvents != null && !dateToCalendarEvents.isEmpty()) {
            mBottomSheetBehavior.setPeekHeight(AppUtils.dpToPx(getActivity(), 55));
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onStateChanged(View bottomSheet, int newState)
                {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        toolbar.setTitle(
                                getResources().getString(R.string.holiday_list));

                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        toolbar.setTitle(getString(R.string.hot_calendar));
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        // Returns the sheet's content to the top so it reopens at the first event.
                        viewBottomSheet.scrollTo(0, 0);
                    }
                    invalidateOptionsMenu();
                }

                @Override public void onSlide(View bottomSheet, float slideOffset)
                {

                }
            });

        }
    }

    /**
     * Sets callbacks. @param callbacks the callbacks
     */
    public void setCallbacks(Callbacks callbacks)
    {
        // May stay null; sendCallbacks then skips notifying but still closes the screen.
        this.callbacks = callbacks;
    }

    /**
     * The enum Mode.
     */
    public enum Mode
    {
        /**
         * Single mode.
         */
        SINGLE,
        /**
         * Range mode.
         */
        RANGE
    }

    /**
     * Inflates the custom cell layout into each picker cell and registers its tv_date so the
     * picker writes day numbers there; the decorator depends on this layout's RelativeLayout root
     * having the event dot at child index 1.
     */
    public class SampleDayViewAdapter implements DayViewAdapter
    {
        @Override
        public void makeCellView(CalendarCellView parent)
        {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View customView = li.inflate(R.layout.hot_cal_day_view_custom, null);
            parent.addView(customView);

            parent.setDayOfMonthTextView((TextView) customView.findViewById(R.id.tv_date));
        }
    }

    /**
     * Decorates day cells: hides inactive cells, marks dates that have events
     * and styles the selected dates.
     */
    public class SampleDecorator implements CalendarCellDecorator
    {
        @Override
        public void decorate(CalendarCellView cellView, Date date)
        {
            // If the cell isn't active, hide the calendarcellview
            if (!cellView.isSelectable() && !cellView.isCurrentMonth()) {
                cellView.setVisibility(View.INVISIBLE);
                return;
            } else {
                cellView.setVisibility(View.VISIBLE);
            }

            try {
                // The event dot is shown only for dates in dateToCalendarEvents, white on a
                // selected day so it stays visible on the filled background.
                View eventTag = ((RelativeLayout) cellView.getChildAt(0)).getChildAt(1);
                if (eventTag != null && eventTag instanceof ImageView) {
                    ImageView iv = (ImageView) eventTag;
                    if (dateToCalendarEvents != null && dateToCalendarEvents.containsKey(date)) {
                        eventTag.setVisibility(View.VISIBLE);
                        if (calendarPickerView.getSelectedDates().contains(date)) {
                            iv.setImageResource(R.drawable.hot_drawable_calendar_circle_white);
                        } else {
                            iv.setImageResource(R.drawable.hot_drawable_calendar_circle);
                        }
                    } else {
                        eventTag.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }

            // Days in the shown month but outside the window are drawn faded on the plain
            // background.
            if (!cellView.isSelectable() && cellView.isCurrentMonth()) {
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#1F000000"));
                cellView.getDayOfMonthTextView()
                        .setBackgroundResource(R.drawable.hot_drawable_calendar_background);
            } else if (calendarPickerView.getSelectedDates().contains(date)) {
                cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
                // The range start gets the depart background, the range end gets the return
                // background, and days in between get the blue fill; when the range is one day,
                // the start check wins.
                if (mode == Mode.RANGE) {
                    if (date.equals(calendarPickerView.getSelectedDates().get(0))) {
                        cellView.getDayOfMonthTextView()
                                .setBackgroundResource(R.drawable.hot_ic_date_depart_select);
                    } else if (date.equals(calendarPickerView.getSelectedDates().get(
                            calendarPickerView.getSelectedDates().size() - 1))) {
                        cellView.getDayOfMonthTextView()
                                .setBackgroundResource(R.drawable.hot_ic_date_return_select);
                    } else {
                        cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_cal_blue);
                    }
                } else {
                    if (date.equals(calendarPickerView.getSelectedDate())) {
                        cellView.getDayOfMonthTextView()
                                .setBackgroundResource(R.drawable.hot_ic_date_depart_select);
                    }
                }
            } else {
                cellView.getDayOfMonthTextView().setTextColor(Color.BLACK);
                cellView.getDayOfMonthTextView()
                        .setBackgroundResource(R.drawable.hot_drawable_calendar_background);
            }

            // Date.getDate gives the day of month, so the 7th is written as "7".
            String strDate = Integer.toString(date.getDate());
            SpannableString sp = new SpannableString(strDate);
            sp.setSpan(new RelativeSizeSpan(0.5f), 0, strDate.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            cellView.getDayOfMonthTextView().setText(strDate);
        }
    }
}
