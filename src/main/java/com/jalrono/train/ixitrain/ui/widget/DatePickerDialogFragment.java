/*
 * Hosts a CalendarPickerView in a dialog, reports the picked date through OnDateSelectedListener,
 * then dismisses itself. Missing arguments fall back to every weekday, today as both start and
 * preselected date, and 126 days from now as the end. Taps on dates the picker rejects show one of
 * two messages, chosen by why the date was rejected. The listener comes from setListener or, if
 * none is set, from the host activity in onAttach.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * OnDateSelectedListener: implement this interface in the activity to be called when a date has been selected. Argument keys: SELECTABLE_KEY : List<Integer> of days of the week (Calendar.DAY_OF_WEEK), only dates on a day contained in the list will be selectable, ex: 2, 3, 4 will only let you pick monday, tuesday and wednesday. DATE_INI_KEY : Date, the first date of the picker. DATE_END_KEY : Date, the end of the picker's range. DATE_SELECTED_KEY : Date, it will be the selected date when opening the picker
 */
public class DatePickerDialogFragment extends DialogFragment {
	public static final String TAG = DatePickerDialogFragment.class.getSimpleName();

	public static final String CANONICAL_NAME = DatePickerDialogFragment.class.getCanonicalName();

	private OnDateSelectedListener listener;
	private List<Integer> selectableDays = new ArrayList<Integer>();
	public static String selectableKey = "SELECTABLE_KEY";
	public static String dateIniKey = "DATE_INI_KEY";
	public static String dateEndKey = "DATE_END_KEY";
	public static String dateSelectedKey = "DATE_SELECTED_KEY";

	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A listener given through setListener takes priority; the host activity is used only
			// when no listener is set and it implements the interface.
			if (listener == null && activity instanceof OnDateSelectedListener) {
				listener = (OnDateSelectedListener) activity;
			}
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDateSelectedListener");
		}
	}

	/**
	 * Lets the anonymous listeners in onCreateView dismiss this fragment.
	 */
	private final DialogFragment fragment = this;

	public DatePickerDialogFragment() {}

	public static interface OnDateSelectedListener {
		public void onDateSelected(Date date);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_datepicker, container);

		Calendar calendarNextYear = Calendar.getInstance();
		calendarNextYear.add(Calendar.DATE, 126);

		Date today = new Date();

		CalendarPickerView calendarPickerExample = (CalendarPickerView) v.findViewById(R.id.calendar_view);

		// Arguments must have been set, even as an empty Bundle, or the reads below throw
		// NullPointerException.
		Bundle args = getArguments();

		List<Integer> lstSelectables = args.getIntegerArrayList(selectableKey);
		if (lstSelectables == null) {
			lstSelectables = new ArrayList<Integer>();
			// Values 1 to 7 are Calendar.SUNDAY through Calendar.SATURDAY, so by default every day
			// is selectable.
			lstSelectables.add(1);
			lstSelectables.add(2);
			lstSelectables.add(3);
			lstSelectables.add(4);
			lstSelectables.add(5);
			lstSelectables.add(6);
			lstSelectables.add(7);
		}
		final List<Integer> selectable = lstSelectables;
		Date dateStart = (Date) args.getSerializable(dateIniKey);
		Date dateEnd = (Date) args.getSerializable(dateEndKey);
		Date selectedDate = (Date) args.getSerializable(dateSelectedKey);
		if (selectedDate == null) {
			selectedDate = today;
		}
		if (dateStart == null) {
			dateStart = today;
		}
		if (dateEnd == null) {
			dateEnd = calendarNextYear.getTime();
		}
		calendarPickerExample.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
			@Override
			public boolean isDateSelectable(Date date) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// A false result makes the picker treat the date as invalid, which sends taps on
				// it to the invalid-date listener below.
				return selectable.contains(cal.get(Calendar.DAY_OF_WEEK));
			}
		});

		calendarPickerExample.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {

			@Override
			public void onInvalidDateSelected(Date date) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// A past date, or one whose weekday is allowed and so was rejected for its range,
				// gets the choose_valid_date message. A future date on an excluded weekday gets
				// train_run. For example, if only Monday is allowed, a future Friday shows
				// train_run and a past Monday shows choose_valid_date.
				if (DateUtils.isBeforeToday(date) || selectable.contains(cal.get(Calendar.DAY_OF_WEEK))) {
					Toast.makeText(getContext(), R.string.choose_valid_date, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getContext(), R.string.train_run, Toast.LENGTH_SHORT).show();

				}
			}
		});

		calendarPickerExample.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				try {
					try {
						if (listener != null) {
							listener.onDateSelected(date);
						}
					}
					finally {
						// The dialog is dismissed after the callback. Any exception from either step
						// is logged.
						fragment.dismiss();
					}
				}
				catch (Exception e) {
					Log.e(TAG, "Handling the selected date failed", e);
				}

			}

			@Override
			public void onDateUnselected(Date date) {}
		});
		try {
			// withSelectedDate throws IllegalArgumentException when the library rejects the
			// preselected date, for example one outside the range. The picker is then initialized
			// again with no selection.
			calendarPickerExample.init(dateStart, dateEnd, getResources().getConfiguration().locale).withSelectedDate(selectedDate);
		}
		catch (IllegalArgumentException ie) {
			calendarPickerExample.init(dateStart, dateEnd, getResources().getConfiguration().locale);

		}
		getDialog().setTitle(R.string.select_date);
		return v;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// An IllegalStateException from show, such as after the state is saved, is ignored and
			// nothing is shown.
			super.show(manager, tag);
		}
		catch (IllegalStateException e) {}
	}

}
