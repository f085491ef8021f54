/*
 * Shows a date-range calendar for choosing hotel check-in and check-out dates, and returns the
 * chosen pair to the caller as an activity result. onCreate reads the bounds and the initial range
 * from an Arguments extra, then builds the picker, the toolbar labels and the bottom-sheet
 * callback. Last, it adds CalendarEventsFragment, which reports back through onEventsReceived and
 * onEventSelected. The events map that onEventsReceived stores is read by SampleDecorator to draw
 * an event icon on matching cells. Picking an event while the sheet is expanded sets the range
 * from that event and finishes the activity at once, as the Done menu item also does.
 */
package com.jalrono.lib.hotels.searchform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalrono.lib.hotels.searchform.entity.CalendarEvent;
import com.jalrono.lib.hotels.searchform.entity.CalendarEventsResponse;
import com.jalrono.lib.hotels.searchform.fragment.CalendarEventsFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class HotelCalendarActivity extends BaseAppCompatActivity implements CalendarEventsFragment.Callbacks {
    /**
     * The extra under this key must hold an Arguments instance, or parseIntentData throws and the
     * activity fails to start.
     */
    public static final String KEY_ARGUMENTS = "KEY_ARGUMENTS";

    /**
     * Both result keys carry Date values, written in sendResultToCaller only when the result is
     * RESULT_OK.
     */
    public static final String KEY_CHECK_IN_DATE = "KEY_CHECK_IN_DATE";
    public static final String KEY_CHECK_OUT_DATA = "KEY_CHECK_OUT_DATA";
    private static final String TAG = HotelCalendarActivity.class.getSimpleName();
    /**
     * Id given to the Done item in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public final int MENU_DONE_ID = 1;
    private final String DATE_FORMAT = "dd MMM";
    private CalendarPickerView calendarPickerView;
    private TextView tvCheckInDate;
    /**
     * startDate and endDate are the bounds passed to every init call on the picker; the two
     * selection dates are the initial range taken from Arguments and are never updated by taps.
     */
    private Date startDate;
    private Date startSelectionDate;
    private Date endSelectionDate;
    private Date endDate;
    private TextView tvCheckOutDate;
    private BottomSheetBehavior mBottomSheetBehavior;

    private View viewBottomSheet;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    /**
     * Stays null until onEventsReceived runs; SampleDecorator checks for null before looking up a
     * cell date.
     */
    private LinkedHashMap<Date, List<CalendarEvent>> dateToCalendarEvents;
    private MenuItem menuDone;
    private LinearLayout llCheckInCheckOut;
    private LinearLayout llCheckInDateSelection;
    private LinearLayout llCheckOutDateSelection;
    /**
     * True when the screen opens to choose check-out; refreshToolbarDates reads it to join a
     * single tapped date to startSelectionDate, then clears it.
     */
    private boolean checkOut;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hot_activity_calendar);

        // This must run before initialiseView, because initCalendar reads startDate, endDate and
        // the selection dates that are set here.
        parseIntentData();

        initialiseView();

        // The callback is only built here; onStart attaches it to the behaviour and onStop
        // detaches it.
        initializeBottomSheetCallback();

        // The fragment is the source of events: it calls onEventsReceived with the data and
        // onEventSelected when the user picks an entry.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ll_calendar_events, CalendarEventsFragment.newInstance(), CalendarEventsFragment.TAG).commitAllowingStateLoss();

    }

    /**
     * Throws when the intent has no extras or no Arguments under KEY_ARGUMENTS, so every launch
     * must supply both.
     */
    private void parseIntentData() throws RuntimeException {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new RuntimeException(
                    TAG + ": This class must be launched with Bundles having Arguments");
        }

        Arguments argumentsNa = (Arguments) bundle.getSerializable(KEY_ARGUMENTS);
        if (argumentsNa == null) {
            throw new RuntimeException(
                    TAG + ": This class must be launched with Arguments");
        }

        checkOut = argumentsNa.isCheckOut();
        endDate = argumentsNa.getEndDate();
        startDate = argumentsNa.getStartDate();
        startSelectionDate = argumentsNa.getSelectionStartDate();
        endSelectionDate = argumentsNa.getSelectionEndDate();
    }

    private void initialiseView() {
        calendarPickerView = (CalendarPickerView) findViewById(R.id.calendar_grid);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in);
        tvCheckOutDate = (TextView) findViewById(R.id.tv_check_out);
        llCheckInDateSelection = (LinearLayout) findViewById(R.id.hot_ll_check_in_date_selection);
        llCheckOutDateSelection = (LinearLayout) findViewById(R.id.hot_ll_check_out_date_selection);
        llCheckInCheckOut = (LinearLayout) findViewById(R.id.ll_check_in_check_out);
        viewBottomSheet = findViewById(R.id.bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(viewBottomSheet);

        // The range has to be selected before the labels are written, since they read the first
        // and last entries of getSelectedDates.
        initCalendar();

        tvCheckInDate.setText(DateFormatter.format(calendarPickerView.getSelectedDates().get(0), DATE_FORMAT));
        tvCheckOutDate.setText(DateFormatter.format(
                calendarPickerView.getSelectedDates().get(calendarPickerView.getSelectedDates().size() - 1), DATE_FORMAT));

        // The argument is true to border the check-in box and false to border the check-out box,
        // so opening in check-out mode borders check-out.
        if (checkOut) {
            setCheckInOrCheckOutModeIndicatorView(false);
        } else {
            setCheckInOrCheckOutModeIndicatorView(true);
        }

        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override public void onDateUnselected(Date date) {

            }

            // Every tap re-reads the selection, so both labels and the box highlight follow the
            // picker.
            @Override public void onDateSelected(Date date) {
                refreshToolbarDates();
            }
        });
    }

    private void initializeBottomSheetCallback() {
        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // While expanded, the sheet covers the range labels, so they are hidden and the
                // title switches to the holiday list string; collapsing restores the title, shows
                // the labels again and scrolls the sheet back to its top.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.holiday_list));
                    llCheckInCheckOut.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    getSupportActionBar().setTitle(getTitle());
                    llCheckInCheckOut.setVisibility(View.VISIBLE);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    viewBottomSheet.scrollTo(0, 0);
                }
                // Runs for every state change, so Done is hidden only while the sheet is expanded.
                showDoneMenuIfRequired();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // menuDone is assigned only here, so showDoneMenuIfRequired needs the options menu to have
        // been created.
        menuDone = menu.add(Menu.NONE, MENU_DONE_ID, 1, getString(R.string.hot_all_done));
        menuDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DONE_ID:
                sendResultToCaller();
                return true;
            // Up first collapses an expanded sheet; only a second press cancels and closes with
            // RESULT_CANCELED.
            case android.R.id.home:
                if (mBottomSheetBehavior != null && BottomSheetBehavior.STATE_EXPANDED == mBottomSheetBehavior
                        .getState()) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showDoneMenuIfRequired() {
        menuDone.setVisible(
                mBottomSheetBehavior == null || BottomSheetBehavior.STATE_EXPANDED != mBottomSheetBehavior.getState());
    }

    /**
     * Check-in is the first selected date. Check-out is the last one when a range exists, or else
     * the day after check-in. For example, if only 5 May is selected, the result is 5 May to 6
     * May.
     */
    private void sendResultToCaller() {

        Date checkInDate = calendarPickerView.getSelectedDates().get(0);
        Date checkOutDate;

        if (calendarPickerView.getSelectedDates().size() > 1) {
            checkOutDate = calendarPickerView.getSelectedDates().get(calendarPickerView.getSelectedDates().size()-1);
        } else {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.setTime(calendarPickerView.getSelectedDates().get(0));
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            checkOutDate = tomorrow.getTime();
        }

        Intent intent = new Intent();

        intent.putExtra(KEY_CHECK_IN_DATE, checkInDate);
        intent.putExtra(KEY_CHECK_OUT_DATA, checkOutDate);

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * With two or more selected dates, both labels show the range ends. With one, the tap is
     * either joined to the preset check-in (check-out mode) or taken as a new check-in awaiting
     * its check-out.
     */
    private void refreshToolbarDates() {
        if (calendarPickerView.getSelectedDates().size() > 1) {
            Date checkInDate = calendarPickerView.getSelectedDates().get(0);
            Date checkOutDate =
                    calendarPickerView.getSelectedDates().get(calendarPickerView.getSelectedDates().size() - 1);

            tvCheckOutDate.setText(DateFormatter.format(checkOutDate, DATE_FORMAT));
            tvCheckInDate.setText(DateFormatter.format(checkInDate, DATE_FORMAT));

            setCheckInOrCheckOutModeIndicatorView(true);
        } else {
            Date date = calendarPickerView.getSelectedDates().get(0);

            // For example, in check-out mode with startSelectionDate 10 Mar, a tap on 14 Mar
            // re-inits the picker with 10–14 Mar. It sets both labels and clears checkOut, so
            // later single taps start a new check-in. A tap on or before 10 Mar falls to the else
            // branch instead.
            if (checkOut && date.after(startSelectionDate)) {
                List<Date> selectedDates = new ArrayList<>();
                selectedDates.add(startSelectionDate);
                selectedDates.add(date);
                calendarPickerView
                        .init(startDate, endDate, Locale.UK)
                        .inMode(CalendarPickerView.SelectionMode.RANGE)
                        .withSelectedDates(selectedDates);

                tvCheckInDate.setText(DateFormatter.format(selectedDates.get(0), DATE_FORMAT));
                tvCheckOutDate.setText(DateFormatter.format(date, DATE_FORMAT));

                checkOut = false;
                setCheckInOrCheckOutModeIndicatorView(true);
            } else {
                tvCheckInDate.setText(DateFormatter.format(date, DATE_FORMAT));
                setCheckInOrCheckOutModeIndicatorView(false);
            }
        }
    }

    /**
     * Re-initialises the grid over the same bounds with the given range; unlike the no-argument
     * version it sets no click interceptor, day view or decorators.
     */
    private void initCalendar(final Date startSelectedDate, final Date endSelectedDate) {

        List<Date> selectedDates = new ArrayList<Date>() {{
            add(startSelectedDate);
            add(endSelectedDate);
        }};

        calendarPickerView
                .init(startDate, endDate, Locale.UK)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(selectedDates);
    }

    /**
     * Builds the full picker: the click interceptor, the range from the selection fields, the
     * custom day view and the decorator. onEventsReceived calls it again, which resets the
     * selection to the Arguments range.
     */
    private void initCalendar() {

        List<Date> selectedDates = new ArrayList<Date>() {{
            add(startSelectionDate);
            add(endSelectionDate);
        }};

        // Both limits count back from endDate. With endDate 31 Mar, limitDate is 30 Mar and
        // dayBeforelimitDate is 29 Mar, the last date the toast names.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.add(Calendar.DATE, -1);
        final Date limitDate = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        final Date dayBeforelimitDate = calendar.getTime();

        calendarPickerView.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor() {

            // Formats the two dates shown in the invalid-date toast, in a medium English style.
            private DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);

            // Returning true swallows the tap. A tap on or after limitDate is refused with a toast
            // only when a range of two or more dates already exists, while a lone selected date
            // still lets it through.
            @Override public boolean onCellClicked(Date date) {
                if ((date.equals(limitDate) || date.after(limitDate))
                        && calendarPickerView.getSelectedDates().size() > 1) {
                    String message = getResources().getString(R.string.invalid_date, fullDateFormat.format(startDate),
                            fullDateFormat.format(dayBeforelimitDate));

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return false;
                }
            }
        });


        calendarPickerView
                .init(startDate, endDate, Locale.UK)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(selectedDates);

        // The day view must be set before the decorator can find its icon, because SampleDecorator
        // reads the view tree that SampleDayViewAdapter inflates.
        calendarPickerView.setCustomDayView(new SampleDayViewAdapter());
        calendarPickerView.setDecorators(Arrays.<CalendarCellDecorator>asList(new SampleDecorator()));
    }

    /**
     * The first pick while the sheet is collapsed only expands it. A pick while it is expanded
     * applies the event's dates and returns them straight away.
     */
    @Override public void onEventSelected(CalendarEvent calendarEvent) {
        if (BottomSheetBehavior.STATE_COLLAPSED == mBottomSheetBehavior.getState()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            Date checkOutDate = calendarEvent.getEndDate();
            // A one-day event becomes a one-night stay: start and end both 12 Apr give check-out
            // 13 Apr.
            if (calendarEvent.getStartDate().equals(calendarEvent.getEndDate())) {
                final Calendar c = Calendar.getInstance();
                c.setTime(calendarEvent.getEndDate());
                c.add(Calendar.DAY_OF_YEAR, 1);
                checkOutDate = c.getTime();
            }

            initCalendar(calendarEvent.getStartDate(), checkOutDate);
            // The labels are refreshed before finishing, though sendResultToCaller reads the dates
            // from the picker, not from the labels.
            refreshToolbarDates();
            String checkInText = DateFormatter.format(calendarEvent.getStartDate(), "d MMM");
            String checkOutText = checkOutDate != null ? DateFormatter.format(checkOutDate, "d MMM") : checkInText;
            Toast.makeText(getApplicationContext(), String.format(getResources()
                    .getString(R.string.calendar_event_selection_hotels), calendarEvent
                    .getName(), checkInText, checkOutText), Toast.LENGTH_LONG).show();
            // Finishes right after the toast, returning the event's range as RESULT_OK.
            sendResultToCaller();
        }
    }

    @Override public void onEventsReceived(CalendarEventsResponse calendarData) {
        // This is stored for SampleDecorator. The sheet peeks at 55 dp only when there is at least
        // one event, and initCalendar then re-runs so the cells are decorated again with the map
        // in place.
        dateToCalendarEvents = calendarData.getDateToCalendarEvents();
        LinkedHashMap<Date, List<CalendarEvent>> eventsMap = calendarData.getDateToCalendarEvents();
        if (eventsMap != null && !eventsMap.isEmpty()) {
            mBottomSheetBehavior.setPeekHeight(FeedbackUtils.dpToPx(getApplicationContext(), 55));
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        initCalendar();
    }

    /**
     * The border drawable marks which box the next tap fills. With one date or none selected, the
     * check-out label falls back to the placeholder string.
     */
    private void setCheckInOrCheckOutModeIndicatorView(boolean isCheckoutSelection) {
        if (isCheckoutSelection) {
            llCheckInDateSelection.setBackground(
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.hot_rect_white_translucent_with_white_border));
            llCheckOutDateSelection.setBackground(
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.hot_rect_white_translucent));
        } else {
            llCheckOutDateSelection.setBackground(
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.hot_rect_white_translucent_with_white_border));
            llCheckInDateSelection.setBackground(
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.hot_rect_white_translucent));
        }
        if (calendarPickerView.getSelectedDates().size() <= 1) {
            tvCheckOutDate.setText(R.string.hot_check_out);
        }
    }

    /**
     * Attaching in onStart and detaching in onStop means sheet changes reach the toolbar only
     * while the activity is started.
     */
    @Override protected void onStart() {
        super.onStart();
        mBottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    @Override protected void onStop() {
        super.onStop();
        mBottomSheetBehavior.setBottomSheetCallback((BottomSheetBehavior.BottomSheetCallback) null);
    }

    /**
     * Back behaves like Up: it collapses an expanded sheet before leaving the screen.
     */
    @Override public void onBackPressed() {
        if (mBottomSheetBehavior != null && BottomSheetBehavior.STATE_EXPANDED == mBottomSheetBehavior.getState()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serializable carrier for the launch values, sent under KEY_ARGUMENTS; the constructor makes
     * the selection lie within the bounds.
     */
    public static class Arguments implements Serializable {

        private Date startDate;
        private Date endDate;
        private Date selectionStartDate;
        private Date selectionEndDate;
        private boolean checkOut;


        /**
         * All of startDate, selectionStartDate and selectionEndDate must be non-null, because the
         * constructor calls after and before on them.
         */
        public Arguments(Date startDate, Date endDate, Date selectionStartDate, Date selectionEndDate,
                         boolean checkOut) {
            this.startDate = startDate;
            this.endDate = endDate;
            // A selection start that is not after startDate is moved to startDate.
            this.selectionStartDate = selectionStartDate.after(startDate) ? selectionStartDate : startDate;
            this.checkOut = checkOut;
            // The fallback end is one day after the clamped selection start. For example, 10
            // Mar with 8 Mar gives 10 Mar to 11 Mar.
            if (selectionEndDate.before(startDate) || selectionEndDate.before(selectionStartDate)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.selectionStartDate);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                this.selectionEndDate = calendar.getTime();
            } else {
                this.selectionEndDate = selectionEndDate;
            }
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Date getSelectionStartDate() {
            return selectionStartDate;
        }

        public Date getSelectionEndDate() {
            return selectionEndDate;
        }

        public boolean isCheckOut() {
            return checkOut;
        }
    }

    /**
     * Inflates hot_cal_day_view_custom into each cell and makes its tv_date the day-number view;
     * SampleDecorator expects this view as the cell's first child.
     */
    public class SampleDayViewAdapter implements DayViewAdapter {

        @Override public void makeCellView(CalendarCellView parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_cal_day_view_custom, null);
            parent.addView(view);
            parent.setDayOfMonthTextView((TextView) view.findViewById(R.id.tv_date));
        }
    }

    /**
     * Runs for each cell with its date and sets visibility, the event icon, the text colour and
     * the background from the current selection.
     */
    public class SampleDecorator implements CalendarCellDecorator {

        @Override
        public void decorate(CalendarCellView cellView, Date date) {
            // Cells that are neither selectable nor in the shown month are hidden and skip the
            // rest of the styling.
            if (cellView.isSelectable() || cellView.isCurrentMonth()) {
                cellView.setVisibility(View.VISIBLE);
            } else {
                cellView.setVisibility(View.INVISIBLE);
                return;
            }

            try {
                // This expects the inflated root to be a RelativeLayout whose second child is the
                // icon; if the lookup throws IndexOutOfBoundsException, only the icon step is
                // skipped.
                RelativeLayout root = (RelativeLayout) cellView.getChildAt(0);

                final View view = root.getChildAt(1);

                if (view != null && view instanceof ImageView) {
                    final ImageView img = (ImageView) view;

                    // containsKey compares Dates with equals, so an event key has to match the
                    // cell's Date to the millisecond.
                    if (dateToCalendarEvents != null && dateToCalendarEvents.containsKey(date)) {
                        view.setVisibility(View.VISIBLE);

                        // A selected event day gets the white circle, so it stays visible on the
                        // selected background.
                        if (calendarPickerView.getSelectedDates().contains(date)) {
                            img.setImageResource(R.drawable.hot_drawable_calendar_circle_white);
                        } else {
                            img.setImageResource(R.drawable.hot_drawable_calendar_circle);
                        }

                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (IndexOutOfBoundsException e) {

            }

            // Unselectable days in the shown month are greyed. Among selected days, the first
            // entry gets the depart drawable and the last the return drawable. Days between them
            // get black text on hot_cal_red, and unselected days get black text on the default
            // background.
            if (!cellView.isSelectable() && cellView.isCurrentMonth()) {
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#1F000000"));
                cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.hot_drawable_calendar_background);
            } else {
                if (calendarPickerView.getSelectedDates().contains(date)) {
                    cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
                    if (date.equals(calendarPickerView.getSelectedDates().get(0))) {
                        if (calendarPickerView.getSelectedDates().size() == 1) {
                            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.hot_ic_date_depart_select);
                        } else {
                            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.hot_ic_date_depart_select);
                        }
                    } else if (date.equals(
                            calendarPickerView.getSelectedDates().get(calendarPickerView.getSelectedDates().size() - 1))) {
                        cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.hot_ic_date_return_select);
                    } else {
                        cellView.getDayOfMonthTextView().setTextColor(Color.BLACK);
                        cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.hot_cal_red);
                    }
                } else {
                    cellView.getDayOfMonthTextView().setTextColor(Color.BLACK);
                    cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.hot_drawable_calendar_background);
                }
            }

            // The label is set from Date.getDate, the day of month in the default time zone, so 7
            // Mar shows "7".
            final String text = Integer.toString(date.getDate());
            final SpannableString s = new SpannableString(text);
            final int start = 0;
            final int end = text.length();
            s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            cellView.getDayOfMonthTextView().setText(text);
        }
    }
}
