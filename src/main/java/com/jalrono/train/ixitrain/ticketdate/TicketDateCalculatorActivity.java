/*
 * Works out, for the train passed in the intent, the date booking opens for a chosen journey date
 * and the furthest journey date bookable today, and saves reminders for opening dates. onCreate
 * reads the train, optional date text and schedules, builds runDays through updateRunDays, snaps
 * the journey date to a running day, then computes both dates from an advance period of 10, 30 or
 * 120 days. The period depends on which resource list holds the train number. runDays, calendar,
 * journeyDate and lastBookableDate are shared state read in that order. Picking a station re-bases
 * all of it on that station's arrival day.
 */
package com.jalrono.train.ixitrain.ticketdate;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder;
import com.jalrono.train.ixitrain.ticketdate.service.TicketDateReminderManager;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.widget.DatePickerDialogFragment;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The activity to show the ticket date calculator
 */
public class TicketDateCalculatorActivity extends BaseAppCompatActivity
        implements DatePickerDialogFragment.OnDateSelectedListener {

    private static final String TAG = TicketDateCalculatorActivity.class.getSimpleName();

    /**
     * The {@link ListView} to show recent reminders
     */
    private ListView reminderList;

    /**
     * The {@link TicketDateReminderAdapter} to show recent reminders
     */
    private TicketDateReminderAdapter reminderAdapter;

    /**
     * The list of reminders
     */
    private List<TicketDateReminder> reminders;

    /**
     * The {@link TextView} to show the selected journey date
     */
    private TextView journeyDateView;

    /**
     * The {@link TextView} to show the result
     */
    private TextView resultView;

    /**
     * The {@link TextView} to show the last bookable date
     */
    private TextView lastBookableDateView;

    /**
     * The {@link TextView} to show that the bookings have started
     */
    private TextView bookingStartedView;

    /**
     * The {@link Train} whose schedule to show
     */
  	private Train train;
    
    /**
     * The list of {@link Schedule}s
     */
    private List<Schedule> schedules;

    /**
     * The schedule chosen in the station spinner. It stays null until setupStationSpinner runs,
     * and in that case addReminder stores no station name.
     */
    private Schedule selectedSchedule;

    /**
     * Running days as Calendar.DAY_OF_WEEK values, from SUNDAY as 1 to SATURDAY as 7. Each
     * updateRunDays call builds it as a new ArrayList. When it is empty, the date walks in
     * setupJourneyDate and updateLastBookableDate accept any weekday.
     */
    private List<Integer> runDays;

    /**
     * The {@link Calendar}
     */
    private Calendar calendar;

    /**
     * The selected journey date
     */
    private Date journeyDate;

    /**
     * The date booking opens for journeyDate, which is journeyDate minus the advance period, set
     * by updateBookingDate. addReminder uses it as the reminder date and refuses when it is null,
     * today or past.
     */
    private Date lastBookableDate;

    /**
     * The {@link DateFormat}
     */
    private DateFormat dateFormat;

    /**
     * The {@link android.view.View} showing action bar
     */
    private View menuView;

    /**
     * The {@link TextView} to show the train number
     */
    private TextView trainNumberView;

    /**
     * The {@link TextView} to show the train name
     */
    private TextView trainNameView;

    /**
     * The {@link TextView} to show the train running days
     */
    private TextView runsOnView;

    /**
     * The {@link TextView} to show whether train runs on sunday
     */
    private TextView sundayView;

    /**
     * The {@link TextView} to show whether train runs on monday
     */
    private TextView mondayView;

    /**
     * The {@link TextView} to show whether train runs on tuesday
     */
    private TextView tuesdayView;

    /**
     * The {@link TextView} to show whether train runs on wednesday
     */
    private TextView wednesdayView;

    /**
     * The {@link TextView} to show whether train runs on thursday
     */
    private TextView thursdayView;

    /**
     * The {@link TextView} to show whether train runs on friday
     */
    private TextView fridayView;

    /**
     * The {@link TextView} to show whether train runs on saturday
     */
    private TextView saturdayView;

    /**
     * Lists the schedules' destination names. It is shown only when more than two schedules exist.
     */
    private Spinner stationSpinner;

    /**
     * The {@link android.widget.LinearLayout} to show the journey result
     */
    private LinearLayout resultContainer;

    /**
     * The {@link android.widget.LinearLayout} container {@link Spinner} with which user can choose stations
     */
    private LinearLayout stationSpinnerContainer;

  	/**
  	 * Copied from the train in onCreate and looked up in tenDayTrains and thirtyDayTrains to pick
  	 * the advance period. It must be set before updateBookingDate and updateLastBookableDate run.
  	 */
  	private String trainNumber;
  	
    /**
     * Created only when schedules must be fetched, and dismissed when the fetch returns.
     */
    private ProgressDialog progressDialog;
    
    /**
     * The set of trains for which bookings open 10 days ahead
     */
  	private HashSet<String> tenDayTrains = new HashSet<String>(21);

    /**
     * The set of trains for which bookings open 30 days ahead
     */
  	private HashSet<String> thirtyDayTrains = new HashSet<String>(18);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_date_calculator);

        // TrainStore is initialised before any reminder below is loaded or saved.
        TrainStore.init(getApplicationContext());
        // Pattern for both result dates. Day and month names follow the device's default locale.
        dateFormat = new SimpleDateFormat("EEEE, dd MMMM, yyyy");
        // The advance lists must be filled before updateBookingDate and updateLastBookableDate
        // read them.
        loadTrainLists();
        bindViews();
        // set the reminder adapter
        reminders = new ArrayList<TicketDateReminder>(20);
        // The adapter wraps this same list object, so loadReminders refills it in place rather
        // than replacing it.
        reminderAdapter = new TicketDateReminderAdapter(this, reminders);
        // A delete press on a row removes that reminder from storage and reloads the whole list.
        reminderAdapter.setOnDeleteListener(new TicketDateReminderAdapter.OnDeleteListener() {
            @Override
            public void onDelete(TicketDateReminder reminder) {
                TrainStore.removeReminder(reminder);
                loadReminders();
            }
        });
        reminderList.setAdapter(reminderAdapter);

        train = (Train) getIntent().getSerializableExtra("KEY_TRAIN_OBJECT");
        String journeyDateText = (String) getIntent().getSerializableExtra("KEY_SEARCH_DATE_TEXT");
        schedules = (List<Schedule>) getIntent().getSerializableExtra("KEY_SCHEDULE_LIST");
        // The text is parsed with the same "E, dd MMM yy" pattern used to write the journey date
        // view. Without text, journeyDate stays null and setupJourneyDate falls back to the
        // current time.
        if (StringUtils.isNotEmpty(journeyDateText)) {
            journeyDate = AppUtils.parseDate("E, dd MMM yy", journeyDateText);
        }
        loadReminders();

        // train is dereferenced here, so the intent must carry KEY_TRAIN_OBJECT.
        trainNumber = train.getTrainNumber();
        
        // The order matters. setupActionBar calls updateRunDays, which creates runDays.
        // setupJourneyDate then reads runDays and sets journeyDate and calendar, and
        // updateBookingDate and shiftJourneyDate depend on those.
        setupActionBar();
        setupJourneyDate();
        updateBookingDate();
        updateLastBookableDate();

        com.jalrono.lib.utils.AppUtils.hideKeyboardFromWindow(this, journeyDateView.getWindowToken());
        findViewById(R.id.fab_add_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReminder();
            }
        });

        // If the intent has no schedules, they are fetched in the background behind a progress
        // dialog. If it has them, the spinner appears only for more than two entries; a two-stop
        // list keeps it hidden.
        if (schedules == null || schedules.isEmpty()) {
            progressDialog = ProgressDialog.show(TicketDateCalculatorActivity.this,
                    getResources().getString(R.string.please_wait),
                    getResources().getString(R.string.loading_station_list));

            loadSchedules();
        } else {
            if (schedules.size() > 2) {
                setupStationSpinner();
            } else {
                stationSpinnerContainer.setVisibility(View.GONE);
            }
        }

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container,
                BannerAdFragment.Size.BANNER);
    }

    /**
     * Fills the spinner with the non-empty destination names. Each pick re-derives the running
     * days, the journey date and both result dates from that station's arrival day.
     */
    private void setupStationSpinner() {
        stationSpinnerContainer.setVisibility(View.VISIBLE);
        List<String> stations = new ArrayList<String>();
        // Starting from the first schedule means the spinner's first selection measures its day
        // difference against that entry.
        selectedSchedule = schedules.get(0);
        for (Schedule schedule : schedules) {
            if (StringUtils.isNotEmpty(schedule.getDstName())) {
                stations.add(schedule.getDstName());
            }
        }

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(TicketDateCalculatorActivity.this, stations);
        stationSpinner.setAdapter(adapter);

        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                // Picking the final entry, checked against the schedule count, does not
                // recalculate anything. It puts the selection back to the previous schedule's
                // index and shows the last-station message.
                if (position == schedules.size() - 1) {
                    stationSpinner.setSelection(schedules.indexOf(selectedSchedule));
                    StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.last_station_message));
                    SuperToast superToast = SuperToast.create(
                                    TicketDateCalculatorActivity.this,
                                    builder.toString(),
                                    3500,
                                    com.github.johnpersano.supertoasts.util.Style.getStyle(2,
                                            SuperToast.Animations.FLYIN));
                    superToast.show();
                    return;
                }
                String stationName = (String) stationSpinner.getSelectedItem();
                Schedule oldSchedule = selectedSchedule;
                // The first schedule with a matching destination name wins. If none matches,
                // selectedSchedule keeps its old value and the shift below is zero.
                for (Schedule schedule : schedules) {
                    if (schedule.getDstName() != null && schedule.getDstName().equals(stationName)) {
                        selectedSchedule = schedule;
                        break;
                    }
                }

                // The running days are re-based on the chosen station's arrival day, so they
                // describe when the train reaches that station.
                updateRunDays(train, selectedSchedule.getDayArrive());
                // Example: moving from a station reached on day 1 to one reached on day 3 gives
                // days = 2; moving back gives -2.
                int days = selectedSchedule.getDayArrive() - oldSchedule.getDayArrive();
                shiftJourneyDate(days);
                // setupJourneyDate then walks forward to a running day, and the two update calls
                // recompute both result dates for the new running days.
                setupJourneyDate();
                updateBookingDate();
                updateLastBookableDate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Moves journeyDate by the arrival-day difference only when its weekday, read from calendar,
     * is no longer a running day. calendar must already hold journeyDate, which setupJourneyDate
     * and onDateSelected ensure. Example: a Monday journey, new running days Tue/Fri and days = 1
     * give Tuesday.
     */
    private void shiftJourneyDate(int days) {
        if (journeyDate != null) {
            int calendarDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (!runDays.contains(calendarDayOfWeek)) {
                calendar.add(Calendar.DATE, days);
                journeyDate = calendar.getTime();
            }
        }
    }

    /**
     * Add a new {@link TicketDateReminder}
     */
    private void addReminder() {
        // Reminders are allowed only when booking opens after today. A null date means no journey
        // date has been processed yet.
        if (lastBookableDate == null || DateUtils.isToday(lastBookableDate)
                || DateUtils.isBeforeToday(lastBookableDate)) {
            Toast.makeText(this, R.string.reminders_can_onle_be_set, Toast.LENGTH_LONG).show();
            return;
        }
        
        TicketDateReminder reminder = new TicketDateReminder();
        // The reminder keeps the journey date as its book date and the booking-opening date as the
        // date it fires.
        reminder.setBookDate(journeyDate);
        if (lastBookableDate != null) {
            reminder.setReminderDate(lastBookableDate);
        }
        if (selectedSchedule != null && StringUtils.isNotEmpty(selectedSchedule.getDstName())) {
            reminder.setStationName(selectedSchedule.getDstName());
        }
        reminder.setTrainNumber(train.getTrainNumber());
        reminder.setTrainName(train.getTrainName());
        // Only a successful store schedules the alert and refreshes the list. A false result
        // leaves nothing scheduled.
        if (TrainStore.addReminder(reminder)) {
            TicketDateReminderManager.scheduleReminder(this, reminder);
            Toast.makeText(this, R.string.reminder_added, Toast.LENGTH_SHORT).show();
            loadReminders();
        } else {
            Toast.makeText(this, R.string.problem_reminder, Toast.LENGTH_SHORT).show();
        }
    }
  	
  	/**
  	 * Puts menuView into the action bar, shows the train number and name, hides the favourite
  	 * button and builds runDays from the train's own day. menuView is inflated in bindViews, so
  	 * bindViews must run first.
  	 */
  	private void setupActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(menuView, new androidx.appcompat.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		trainNumberView = (TextView)menuView.findViewById(R.id.train_title_number);
		trainNameView = (TextView)menuView.findViewById(R.id.train_title_name);
        menuView.findViewById(R.id.add_favorite_btn).setVisibility(View.GONE);
  		if(train != null) {
  			trainNumberView.setText(train.getTrainNumber() + " ");
            trainNumberView.setTypeface(AppUtils.getDefaultTypeface(this));
  			trainNameView.setText(train.getTrainName());
            trainNameView.setTypeface(AppUtils.getDefaultTypeface(this));
  			updateRunDays(train, train.getDay());
  		}
  	}

	/**
	 * Rebuilds runDays and the day colours as seen from a stop reached on arrivalDay, where 1 is
	 * the first day. A 7-character day mask is rotated by arrivalDay - 1 unless it is all ones or
	 * arrivalDay is 1; a day-name list is shifted the same amount. For example, arrivalDay 2 moves
	 * each running day by one place. Colours are reset first so days from an earlier call do not
	 * stay highlighted.
	 */
	private void updateRunDays(Train train, int arrivalDay) {
		resetDayColors();
		runDays = new ArrayList<Integer>();
		ArrayList<String> days = null;
		// The day-name list takes precedence, and the mask is used only when the list is null. An
		// empty mask leaves days null, so runDays stays empty.
		if(train.getDays() == null) {
			String binDays = train.getBinDays();
			if (StringUtils.isNotEmpty(binDays)) {
	            if(!binDays.equalsIgnoreCase("1111111") && arrivalDay != 1) {
					binDays = AppUtils.rotateChars((binDays).toCharArray(), arrivalDay-1);
				}
	            days = (ArrayList<String>) AppUtils.parseDaysOfWeekMask(binDays);
	        }
		} else {
			if(arrivalDay > 1) {
				days = (ArrayList<String>) AppUtils.shiftWeekDays(train.getDays(), arrivalDay-1);
			} else {
				days = train.getDays();
			}
		}
		// Days are matched as three-letter English names and added to runDays in
		// Sunday-to-Saturday order.
		if (days != null) {
            if (days.contains("Sun")) {
            	sundayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.SUNDAY);
            }
            if (days.contains("Mon")) {
            	mondayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.MONDAY);
            }
            if (days.contains("Tue")) {
            	tuesdayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.TUESDAY);
            }
            if (days.contains("Wed")) {
            	wednesdayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.WEDNESDAY);
            }
            if (days.contains("Thu")) {
            	thursdayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.THURSDAY);
            }
            if (days.contains("Fri")) {
            	fridayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.FRIDAY);
            }
            if (days.contains("Sat")) {
            	saturdayView.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
            	runDays.add(Calendar.SATURDAY);
            }
        }
	}

	private void resetDayColors() {
		sundayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		mondayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		tuesdayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		wednesdayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		thursdayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		fridayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		saturdayView.setTextColor(getResources().getColor(R.color.train_day_not_avl));
	}

    /**
     * Subtracts the advance period from journeyDate to get the date booking opens. Example: a
     * journey 150 days ahead on the default 120-day period opens 30 days ahead, and that date is
     * shown in resultView. A journey 100 days ahead opened 20 days ago, so the booking-started
     * text shows instead. Nothing changes when journeyDate is null.
     */
    private void updateBookingDate() {
        if (journeyDate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(journeyDate);

            // if the train is in ten days advance list
            if (tenDayTrains.contains(trainNumber)) {
                c.add(Calendar.DATE, -10);
                // else if the train is in 30 days advance list
            } else if (thirtyDayTrains.contains(trainNumber)) {
                c.add(Calendar.DATE, -30);
                // else the default 120 days advance
            } else {
                c.add(Calendar.DATE, -120);
            }
            lastBookableDate = c.getTime();
            // The comparison is against the current instant, time of day included.
            if (lastBookableDate.after(new Date())) {
                String bookingDateText = dateFormat.format(lastBookableDate);
                resultContainer.setVisibility(View.VISIBLE);
                bookingStartedView.setVisibility(View.GONE);
                resultView.setText(bookingDateText);
            } else {
                resultContainer.setVisibility(View.GONE);
                bookingStartedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Latest journey date bookable today: today plus the advance period, then stepped back to the
     * nearest running day. For example, if today + 120 falls on a Wednesday and the train runs
     * Mon/Fri, this walks back two days to Monday. With an empty runDays no walk is made.
     */
    public void updateLastBookableDate() {
        Calendar lastBookableCal = Calendar.getInstance();
        if (tenDayTrains.contains(trainNumber)) {
            lastBookableCal.add(Calendar.DATE, 10);
        } else if (thirtyDayTrains.contains(trainNumber)) {
            lastBookableCal.add(Calendar.DATE, 30);
        } else {
            lastBookableCal.add(Calendar.DATE, 120);
        }

        while (!runDays.isEmpty() && !(runDays.contains(lastBookableCal.get(Calendar.DAY_OF_WEEK)))) {
            lastBookableCal.add(Calendar.DATE, -1);
        }

        // This local shadows the field, so the lastBookableDate used by addReminder is not changed
        // here.
        Date lastBookableDate = lastBookableCal.getTime();
        String bookingDateText = dateFormat.format(lastBookableDate);
        lastBookableDateView.setText(bookingDateText);
    }

    /**
     * Set the journey date, moved to the next running day, in the view
     */
    public void setupJourneyDate() {
        // A fresh Calendar is made on each call. With no journeyDate it starts from the current
        // time, and journeyDate is then taken from it.
        calendar = Calendar.getInstance();

        if (journeyDate != null) {
            calendar.setTime(journeyDate);
        } else {
            journeyDate = new Date();
        }

        // Example: a Saturday journey for a train running Mon/Thu moves forward two days to
        // Monday.
        while (!runDays.isEmpty() && !runDays.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        journeyDate = calendar.getTime();
        journeyDateView.setText(AppUtils.formatDate(calendar.getTime(), "E, dd MMM yy"));

        // The listener reads the calendar field at click time, so the picker opens on the latest
        // date. Its range ends one year after that date, and only runDays weekdays can be picked.
        // The cast to ArrayList holds because updateRunDays always builds one.
        journeyDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.jalrono.lib.utils.AppUtils.hideSoftKeyboard(TicketDateCalculatorActivity.this);

                DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
                Bundle args = new Bundle();

                args.putSerializable(DatePickerDialogFragment.dateSelectedKey, calendar.getTime());

                Calendar endCalendar = (Calendar) calendar.clone();
                endCalendar.add(Calendar.YEAR, 1);
                args.putSerializable(DatePickerDialogFragment.dateEndKey, endCalendar.getTime());
                args.putIntegerArrayList(DatePickerDialogFragment.selectableKey,
                        (ArrayList<Integer>) runDays);

                datePicker.setArguments(args);
                datePicker.show(getSupportFragmentManager(), "fragment_calendar");
            }
        });
    }

    /**
     * Both branches clear the shared list and notify the adapter, so removing the last reminder
     * empties the list as well as hiding it.
     */
    private void loadReminders() {
        List<TicketDateReminder> remindersList = TrainStore.getReminders();
        if (remindersList != null && remindersList.size() > 0) {
            findViewById(R.id.tv_recent_reminders).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_reminder_list).setVisibility(View.VISIBLE);
            reminders.clear();
            reminders.addAll(remindersList);
            reminderAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.tv_recent_reminders).setVisibility(View.GONE);
            findViewById(R.id.lv_reminder_list).setVisibility(View.GONE);
            reminders.clear();
            reminderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Keeps calendar in step with journeyDate for shiftJourneyDate and the picker.
        // updateLastBookableDate is not called because it depends only on today and runDays.
        journeyDate = date;
        journeyDateView.setText(AppUtils.formatDate(date, "E, dd MMM yy"));
        calendar.setTime(date);
        updateBookingDate();
    }

    /**
     * Bind views according to IDs
     */
    private void bindViews() {
        journeyDateView = (TextView) findViewById(R.id.tv_journey_date);

        resultView = (TextView) findViewById(R.id.tv_result);
        lastBookableDateView = (TextView) findViewById(R.id.tv_last_bookable_journey_date);
        resultContainer = (LinearLayout) findViewById(R.id.ll_result_container);
        bookingStartedView = (TextView) findViewById(R.id.tv_result_booking_started);

        journeyDateView.setLongClickable(false);

        resultView.setTypeface(FontUtils.getDefaultTypeface());
        lastBookableDateView.setTypeface(FontUtils.getDefaultTypeface());

        reminderList = (ListView) findViewById(R.id.lv_reminder_list);
        
        stationSpinner = (Spinner) findViewById(R.id.station_spinner);
        stationSpinnerContainer = (LinearLayout) findViewById(R.id.ll_station_spinner_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because setupActionBar attaches it later as the action bar's
        // custom view.
        menuView = inflater.inflate(R.layout.custom_train_options_menu, null);

        runsOnView = (TextView) menuView.findViewById(R.id.runs_on);
        runsOnView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        // day_0 to day_6 map Sunday to Saturday, the same order updateRunDays colours them in.
        sundayView = (TextView) menuView.findViewById(R.id.day_0);
        sundayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        mondayView = (TextView) menuView.findViewById(R.id.day_1);
        mondayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        tuesdayView = (TextView) menuView.findViewById(R.id.day_2);
        tuesdayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        wednesdayView = (TextView) menuView.findViewById(R.id.day_3);
        wednesdayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        thursdayView = (TextView) menuView.findViewById(R.id.day_4);
        thursdayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        fridayView = (TextView) menuView.findViewById(R.id.day_5);
        fridayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));

        saturdayView = (TextView) menuView.findViewById(R.id.day_6);
        saturdayView.setTypeface(AppUtils.getRegularTypeface(TicketDateCalculatorActivity.this));
    }

    /**
     * Load the list of trains for whom bookings open 10 and 30 days in advance
     */
    private void loadTrainLists() {
        // Train numbers come from string-array resources, and the sets match them by exact string
        // equality.
        String[] tenDayTrainsArray = getResources().getStringArray(R.array.train_ten_day_advance);
        Collections.addAll(tenDayTrains, tenDayTrainsArray);

        String[] thirtyDayTrainsArray = getResources().getStringArray(R.array.train_thirty_day_advance);
        Collections.addAll(thirtyDayTrains, thirtyDayTrainsArray);
    }
    
    private void loadSchedules() {
        // Fetches schedules for the train number. The result is cast to a schedule list and passed
        // to onSchedulesLoaded.
        ScheduleListTask task = new ScheduleListTask(TicketDateCalculatorActivity.this, train.getTrainNumber()) {
            @Override
            protected void onPostExecute(Object result) {
                onSchedulesLoaded((List<Schedule>) result);
            }

            protected void onSchedulesLoaded(List<Schedule> scheduleList) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A null result or fewer than three entries hides the spinner and leaves schedules
                // unchanged, so selectedSchedule stays null.
                if (scheduleList != null && scheduleList.size() > 2) {
                    schedules = scheduleList;
                    setupStationSpinner();
                } else {
                    stationSpinnerContainer.setVisibility(View.GONE);
                }

            }
        };
        task.execute(new String[0]);
    }
}
