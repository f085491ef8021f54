/*
 * Lets the user pick a single travel date from a month calendar or from shortcut rows for today
 * and tomorrow. It reports the date through a DateSelectionListener and then pops itself off the
 * fragment back stack. newInstance stores the title, the preselected date and the allowed weekdays
 * in the arguments. onCreateView sets up the toolbar, binds the views and then builds the calendar
 * from those arguments, moving a past preselection to today and highlighting the matching shortcut
 * row. The nested classes supply and restyle the calendar's day cells.
 */
package com.jalrono.lib.bus.searchform.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BusDatePickerFragment extends BaseFragment {

    public static final String CANONICAL_NAME = BusDatePickerFragment.class.getCanonicalName();

    /**
     * Argument key for the list of selectable Calendar.DAY_OF_WEEK values, from 1 for Sunday to 7
     * for Saturday.
     */
    public static String SELECTABLE_KEY = "SELECTABLE_KEY";
    /**
     * DATE_INI_KEY and DATE_END_KEY bound the calendar range. newInstance does not write them, so
     * when they are absent setupCalendar falls back to today and to two months from now.
     */
    public static String DATE_INI_KEY = "DATE_INI_KEY";
    public static String DATE_END_KEY = "DATE_END_KEY";
    public static String DATE_SELECTED_KEY = "DATE_SELECTED_KEY";
    private TextView todayDateView;
    private TextView tomorrowDateView;
    private TextView todayLabel;
    private TextView tomorrowLabel;


    /**
     * Optional receiver of the chosen date; when it is null, a selection only closes the fragment.
     */
    private DateSelectionListener listener;
    private CalendarPickerView calendarView;
    private LinearLayout todayLayout;
    private LinearLayout tomorrowLayout;

    /**
     * dateSelected must be non-null because its Date is read right away. selectableDays may be
     * null, which setupCalendar treats as every weekday allowed.
     */
    public static BusDatePickerFragment newInstance(String title, Calendar dateSelected,
        ArrayList<Integer> selectableDays) {
        BusDatePickerFragment fragment = new BusDatePickerFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putSerializable(DATE_SELECTED_KEY, dateSelected.getTime());
        args.putIntegerArrayList(SELECTABLE_KEY, selectableDays);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_bus_datepicker, container, false);
        setupToolbar(rootView);

        // bindViews must run before setupCalendar, which writes the shortcut date texts and
        // restyles the rows through the bound fields.
        bindViews(rootView);
        setupCalendar();
        return rootView;
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(AppResources.IdRes.toolbar);
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(getArguments().getString("KEY_TITLE"));
    }

    private void bindViews(View rootView) {
        calendarView = (CalendarPickerView) rootView.findViewById(AppResources.IdRes.calendar_view);

        todayLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_today);
        tomorrowLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_tomorrow);

        todayLabel = (TextView) rootView.findViewById(AppResources.IdRes.label_today);
        tomorrowLabel = (TextView) rootView.findViewById(AppResources.IdRes.label_tomorrow);

        todayDateView = (TextView) rootView.findViewById(AppResources.IdRes.tv_date_today);
        tomorrowDateView = (TextView) rootView.findViewById(AppResources.IdRes.tv_date_tomorrow);


        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectDate returns false when the calendar rejects the date, such as a weekday
                // excluded by the selectable filter. In that case the row styling, the listener
                // and the back-stack pop are all skipped.
                if (!calendarView.selectDate(DateUtils.getStartOfToday())) {
                    return;
                }
                setTodaySelected(true);
                setTomorrowSelected(false);
                if (listener != null) {
                    listener.onDateSelected(calendarView.getSelectedDate());
                }
                // getFragmentManager returns null once the fragment is detached, so the pop is
                // skipped then.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        tomorrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tomorrow is now plus one calendar day with the current time of day kept, unlike
                // the today shortcut, which uses the start of today.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                if (!calendarView.selectDate(tomorrow.getTime())) {
                    return;
                }
                setTodaySelected(false);
                setTomorrowSelected(true);

                if (listener != null) {
                    listener.onDateSelected(calendarView.getSelectedDate());
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });


    }

    private void setupCalendar() {

        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.MONTH, 2);

        Date today = new Date();
        final Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);

        // Moves todayCal to midnight of the current day; milliseconds are untouched by this set
        // overload. It is the lower bound that the preselected date is checked against.
        todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH),
            todayCal.get(Calendar.DATE), 0, 0, 0);

        todayDateView.setText(DateUtils.formatDate(today, "EEE, MMM dd"));

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);

        tomorrowDateView.setText(DateUtils.formatDate(cal.getTime(), "EEE, MMM dd"));

        Bundle args = getArguments();

        // Weekdays missing from this list are refused by the filter below. Null means the caller
        // gave none, so all seven DAY_OF_WEEK values are allowed.
        List<Integer> selectableDaysKey = args.getIntegerArrayList(SELECTABLE_KEY);
        if (selectableDaysKey == null) {
            // Every day of the week is selectable by default
            selectableDaysKey = new ArrayList<>();
            selectableDaysKey.add(1);
            selectableDaysKey.add(2);
            selectableDaysKey.add(3);
            selectableDaysKey.add(4);
            selectableDaysKey.add(5);
            selectableDaysKey.add(6);
            selectableDaysKey.add(7);
        }


        Date dateIni = (Date) args.getSerializable(DATE_INI_KEY);
        Date dateEnd = (Date) args.getSerializable(DATE_END_KEY);
        Date dateSelected = (Date) args.getSerializable(DATE_SELECTED_KEY);
        Calendar selectedDate = Calendar.getInstance();
        if (dateSelected != null) {
            selectedDate.setTime(dateSelected);
        }

        // A missing preselected date, or one before the start of today, is replaced by the current
        // moment, so the calendar never opens on a past day. For example, yesterday at 18:00 is
        // before today at 00:00, so it becomes now.
        if (dateSelected == null || selectedDate.before(todayCal)) {
            selectedDate.setTime(today);
            dateSelected = today;
        }

        selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
            selectedDate.get(Calendar.DATE), 0, 0, 0);

        // With selectedDate at midnight, isToday picks the today row. Subtracting one day of
        // milliseconds tests for tomorrow: tomorrow 00:00 minus 24 hours is today 00:00, so the
        // tomorrow row lights up. Any later date clears both rows.
        if (android.text.format.DateUtils.isToday(selectedDate.getTimeInMillis())) {
            setTodaySelected(true);
            setTomorrowSelected(false);

        } else if (android.text.format.DateUtils.isToday(selectedDate.getTimeInMillis() - TimeUnit.DAYS.toMillis(1))) {
            setTodaySelected(false);
            setTomorrowSelected(true);


        } else {
            setTodaySelected(false);
            setTomorrowSelected(false);
        }

        if (dateIni == null) {
            dateIni = today;
        }

        if (dateEnd == null) {
            dateEnd = maxCal.getTime();
        }

        final List<Integer> selectableDays = selectableDaysKey;
        // Accepts a date only if its weekday is in the list; for example, [1, 7] allows only
        // Sundays and Saturdays.
        calendarView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
            @Override public boolean isDateSelectable(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return selectableDays.contains(calendar.get(Calendar.DAY_OF_WEEK));
            }
        });

        calendarView.setCustomDayView(new DayCellViewFactory());
        calendarView.setDecorators(Arrays.asList((CalendarCellDecorator) new CalendarDayDecorator()));

        // A tap on a calendar day reports the calendar's current selection and closes the picker,
        // the same as the shortcut rows.
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override public void onDateSelected(Date date) {
                if (listener != null) {
                    listener.onDateSelected(calendarView.getSelectedDate());
                }

                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override public void onDateUnselected(Date date) {

            }
        });

        // Month and weekday names follow the configuration locale. SINGLE mode keeps one selected
        // date, and dateSelected, already moved to no earlier than today, starts selected.
        calendarView.init(dateIni, dateEnd, getResources().getConfiguration().locale)
            .withSelectedDate(dateSelected)
            .inMode(CalendarPickerView.SelectionMode.SINGLE);
    }

    /**
     * Sets the today row's selected state and colours both of its texts blue when selected or dark
     * grey when not.
     */
    private void setTodaySelected(boolean isSelected) {
        if (isSelected) {
            todayLayout.setSelected(true);
            todayDateView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.app_blue));
            todayLabel.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.app_blue));
        } else {
            todayLayout.setSelected(false);
            todayLabel.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_dark));
            todayDateView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_dark));
        }
    }

    /**
     * Tomorrow counterpart of setTodaySelected. Every caller passes true to at most one of the
     * two, so at most one row stays highlighted.
     */
    private void setTomorrowSelected(boolean isSelected) {
        if (isSelected) {
            tomorrowLayout.setSelected(true);
            tomorrowDateView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.app_blue));

            tomorrowLabel.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.app_blue));
        } else {
            tomorrowLayout.setSelected(false);
            tomorrowDateView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_dark));
            tomorrowLabel.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_dark));
        }
    }


    /**
     * Restyles each calendar cell. Cells that are neither selectable nor in the shown month are
     * hidden, and unselectable days of the current month are faded on white. Selected days get
     * white text, with the blue background only for the date equal to getSelectedDate. Every other
     * visible day is dark grey on white.
     */
    public final class CalendarDayDecorator implements CalendarCellDecorator {
        @Override public void decorate(CalendarCellView cellView, Date date) {
            if (cellView.isSelectable() || cellView.isCurrentMonth()) {
                cellView.setVisibility(View.VISIBLE);

                if (!cellView.isSelectable() && cellView.isCurrentMonth()) {

                    cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#1F000000"));
                    cellView.getDayOfMonthTextView()
                        .setBackgroundResource(AppResources.DrawableRes.bus_cal_white);

                } else if (calendarView.getSelectedDates().contains(date)) {

                    cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
                    if (date.equals(calendarView.getSelectedDate())) {
                        cellView.getDayOfMonthTextView()
                            .setBackgroundResource(AppResources.DrawableRes.bus_cal_blue);
                    }

                } else {
                    cellView.getDayOfMonthTextView().setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_dark));
                    cellView.getDayOfMonthTextView()
                        .setBackgroundResource(AppResources.DrawableRes.bus_cal_white);
                }

                // Date.getDate is the deprecated day-of-month accessor, giving 7 for the 7th, and
                // the cell shows that number unpadded.
                String day = Integer.toString(date.getDate());

                SpannableString spanString = new SpannableString(day);
                spanString.setSpan(new RelativeSizeSpan(0.5f), 0, day.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                cellView.getDayOfMonthTextView().setText(day);
            } else {
                cellView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inflates bus_cal_day_view for each cell and registers its tv_date view as the cell's
     * day-of-month view, which CalendarDayDecorator then colours and fills.
     */
    public final class DayCellViewFactory implements DayViewAdapter {

        @Override public void makeCellView(CalendarCellView parent) {
            View cellView =
                LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.bus_cal_day_view, null);
            parent.addView(cellView);
            TextView tv = (TextView) cellView.findViewById(AppResources.IdRes.tv_date);
            parent.setDayOfMonthTextView(tv);
        }
    }

    /**
     * Receives the date chosen from the calendar or a shortcut row, just before the picker pops
     * itself off the back stack.
     */
    public interface DateSelectionListener {
        public void onDateSelected(Date date);
    }
}
