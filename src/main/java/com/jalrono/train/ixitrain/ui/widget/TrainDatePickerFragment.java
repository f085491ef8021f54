/*
 * Shows a calendar whose range, initial selection and selectable days of the week come from the
 * arguments. Each selectable day is decorated with a seat-availability status fetched in the
 * background. onCreateView initializes the calendar and starts a loader. When the loader returns a
 * map keyed by Date, handleAvailability stores it and initializes the calendar again, so
 * AvailabilityDecorator redraws every cell from that shared map. Picking a date passes it to the
 * attached OnDateSelectedListener, if there is one, and then removes this fragment.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.loader.TrainAvailabilityByDateLoader;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainDatePickerFragment extends BaseFragment {

	public static final String SIMPLE_NAME = TrainDatePickerFragment.class
			.getSimpleName();
	public static final String CANONICAL_NAME = TrainDatePickerFragment.class
			.getCanonicalName();
	private CalendarPickerView calendarView;
	private OnDateSelectedListener dateSelectedListener;
	/**
	 * Replaced by handleAvailability and read by AvailabilityDecorator for each cell. Lookups use
	 * Date equality, so a key must match the cell's Date to the millisecond.
	 */
	private Map<Date, TrainAvailabilityResponse> availabilityByDate;
	private Date startDate;
	private Date endDate;
	private Date selectedDate;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		try {

			// The listener is taken from the activity only when none is set yet and the activity
			// implements the interface. Otherwise it stays null, and a selection only removes the
			// fragment.
			if (dateSelectedListener == null
					&& activity instanceof OnDateSelectedListener) {

				dateSelectedListener = (OnDateSelectedListener) activity;

			}

		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ " must implement OnDateSelectedListener");

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Starts empty so the decorator's lookups find nothing, rather than failing, before the
		// first load finishes.
		availabilityByDate = new HashMap<Date, TrainAvailabilityResponse>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_train_datepicker, null);

		Calendar nextYear = Calendar.getInstance();
		// The default end of the range is 126 days from now.
		nextYear.add(Calendar.DATE, 126);

		Date today = new Date();

		calendarView = (CalendarPickerView) view
				.findViewById(R.id.calendar_view);
		// The day view factory and decorator are installed before init, which builds the cells.
		calendarView.setCustomDayView(new CellViewFactory());
		calendarView
				.setDecorators(Arrays.asList(new CalendarCellDecorator[] { new AvailabilityDecorator() }));

		Bundle args = getArguments();

		List<Integer> selectableDays = args
				.getIntegerArrayList("SELECTABLE_KEY");

		// With no list in the arguments, all seven weekdays are selectable.
		if (selectableDays == null) {

			selectableDays = new ArrayList<Integer>();
			selectableDays.add(Calendar.MONDAY);
			selectableDays.add(Calendar.TUESDAY);
			selectableDays.add(Calendar.WEDNESDAY);
			selectableDays.add(Calendar.THURSDAY);
			selectableDays.add(Calendar.FRIDAY);
			selectableDays.add(Calendar.SATURDAY);
			selectableDays.add(Calendar.SUNDAY);

		}

		startDate = (Date) args.getSerializable("DATE_INI_KEY");
		endDate = (Date) args.getSerializable("DATE_END_KEY");
		selectedDate = (Date) args
				.getSerializable("DATE_SELECTED_KEY");

		if (selectedDate == null) {

			selectedDate = today;

		}

		if (startDate == null) {

			startDate = today;

		}

		if (endDate == null) {

			endDate = nextYear.getTime();

		}

		final List<Integer> selectableDay = selectableDays;

		// A date is selectable only if its DAY_OF_WEEK is in the list. For example, a list of
		// SATURDAY and SUNDAY makes only weekends selectable.
		calendarView
				.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
					@Override
					public boolean isDateSelectable(Date date) {

						Calendar dateCal = Calendar.getInstance();
						dateCal.setTime(date);

						return selectableDay.contains(dateCal
								.get(Calendar.DAY_OF_WEEK));

					}
				});
		calendarView
				.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

					@Override
					public void onDateSelected(Date date) {

						if (dateSelectedListener != null) {

							// This passes the calendar's own selected date rather than the date
							// argument.
							dateSelectedListener.onDateSelected(calendarView
									.getSelectedDate());

						}

						// The fragment removes itself right after every selection, so a date can
						// be picked only once per showing.
						getFragmentManager().beginTransaction().remove(TrainDatePickerFragment.this)
								.commit();

					}

					@Override
					public void onDateUnselected(Date date) {
					}

				});

		try {

			// init must run before withSelectedDate. If the selected date is rejected, for example
			// because it lies outside start to end, the catch initializes the calendar again with
			// no selection.
			calendarView
					.init(startDate, endDate,
							getResources().getConfiguration().locale)
					.withSelectedDate(selectedDate);

		} catch (IllegalArgumentException e) {

			calendarView.init(startDate, endDate,
					getResources().getConfiguration().locale);

		}

		loadAvailability(args);

		return view;

	}

	private void loadAvailability(Bundle args) {

		// restartLoader with id 1 discards any earlier loader with that id and builds a new one
		// from these args. forceLoad starts the fetch at once.
		getLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();

	}

	private LoaderManager.LoaderCallbacks<Map<Date, TrainAvailabilityResponse>> loaderCallbacks = new LoaderManager.LoaderCallbacks<Map<Date, TrainAvailabilityResponse>>() {

		@Override
		public void onLoadFinished(
				Loader<Map<Date, TrainAvailabilityResponse>> loader,
				Map<Date, TrainAvailabilityResponse> data) {

			handleAvailability(loader, data);

		}

		@Override
		public void onLoaderReset(Loader<Map<Date, TrainAvailabilityResponse>> loader) {

		}

		@Override
		public Loader<Map<Date, TrainAvailabilityResponse>> onCreateLoader(
				int id, Bundle args) {

			// The bundle must carry the five route and class strings; a missing key reaches the
			// loader as null.
			return new TrainAvailabilityByDateLoader(getActivity(),
					args.getString("ORIGIN_CODE"),
					args.getString("DEST_CODE"),
					args.getString("TRAIN_NUMBER"),
					args.getString("QUOTA"),
					args.getString("TRAIN_CLASS"));

		}

		public void handleAvailability(
				Loader<Map<Date, TrainAvailabilityResponse>> loader,
				Map<Date, TrainAvailabilityResponse> data) {

			// Null data leaves the previous map and the calendar as they were.
			if (data != null) {

				availabilityByDate = data;

				try {

					// Initializing again rebuilds the cells, so the decorator runs once more
					// against the new map. The same fallback without a selection applies here as
					// in onCreateView.
					calendarView
							.init(startDate, endDate,
									getResources().getConfiguration().locale)
							.withSelectedDate(selectedDate);

				} catch (IllegalArgumentException e) {

					calendarView.init(startDate, endDate,
							getResources().getConfiguration().locale);

				}

			}

		}
	};

	public final class AvailabilityDecorator implements CalendarCellDecorator {

		@Override
		public void decorate(CalendarCellView cellView, Date date) {

			// There are three cell states, each with its own background and text color:
			// selectable, outside the range within the shown month, and outside the month.
			if (cellView.isSelectable()) {

				cellView.setBackgroundColor(Color.parseColor("#ffffff"));
				cellView.getDayOfMonthTextView().setTextColor(
						Color.parseColor("#DE000000"));

			} else if (cellView.isCurrentMonth()) {

				cellView.setBackgroundColor(Color.parseColor("#ffffff"));
				cellView.getDayOfMonthTextView().setTextColor(
						Color.parseColor("#C7c7c7"));

			} else {

				cellView.setBackgroundColor(Color.parseColor("#EDEDED"));
				cellView.getDayOfMonthTextView().setTextColor(
						Color.parseColor("#D3D3D3"));

			}

			try {

				// This expects the layout added by CellViewFactory at index 0, with the status
				// view as its second child. An IndexOutOfBoundsException is swallowed, which
				// leaves the cell with only its colors.
				View view = ((LinearLayout) cellView.getChildAt(0))
						.getChildAt(1);

				if (view != null && view instanceof TextView) {

					TextView seatStatus = (TextView) view;

					// A status appears only on selectable dates that have an entry in the map.
					if (cellView.isSelectable()
							&& availabilityByDate.containsKey(date)) {

						view.setVisibility(View.VISIBLE);

						TrainAvailabilityResponse response = availabilityByDate
								.get(date);

						seatStatus.setText(response.getSeatStatus());

						// "NOT AVL" also contains "AVL", so it is excluded first. For example,
						// "AVL 45" is colored available, "NOT AVL" not_avl, "RAC 12" rac, and "WL
						// 10" wl.
						if (response.getSeatStatus().contains("AVL")
								&& !response.getSeatStatus().contains("NOT AVL")) {

							seatStatus
									.setTextColor(getResources().getColor(
											R.color.available));

						} else if (response.getSeatStatus().contains(
								"NOT AVL")) {

							seatStatus.setTextColor(getResources().getColor(
									R.color.not_avl));

						} else if (response.getSeatStatus().contains(
								"RAC")) {

							seatStatus.setTextColor(getResources().getColor(
									R.color.rac));

						} else {

							seatStatus.setTextColor(getResources().getColor(
									R.color.wl));

						}

					} else {

						// INVISIBLE rather than GONE keeps the row's space, so cells with and
						// without a status keep the same height.
						view.setVisibility(View.INVISIBLE);

					}

				}

			} catch (IndexOutOfBoundsException e) {

			}

		}

	}

	public final class CellViewFactory implements DayViewAdapter {

		@Override
		public void makeCellView(CalendarCellView cellView) {

			// A fresh train_cal_day_view is inflated for each cell and added as its child. Its
			// tv_date is registered so the calendar writes the day number there and the decorator
			// can color it.
			LayoutInflater inflater = LayoutInflater.from(cellView.getContext());
			View childLayout = inflater
					.inflate(R.layout.train_cal_day_view, null);

			cellView.addView(childLayout);
			cellView.setDayOfMonthTextView((TextView) childLayout
					.findViewById(R.id.tv_date));

		}

	}

	/**
	 * Implemented by an activity that wants the chosen date; onAttach picks it up automatically.
	 */
	public interface OnDateSelectedListener {

		public void onDateSelected(Date date);

	}

}
