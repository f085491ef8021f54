package com.jalrono.train.ixitrain.ticketdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainNameOrNumberActivity;
import com.jalrono.train.ixitrain.database.TrainStoreTest;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.ticketdate.service.TicketDateReminderAlarmReciever;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The booking-date calculator as the drawer opens it: the opening date of a journey, its reminder, the notification, the reminder again after a reboot, and a journey already open. */
@RunWith(RobolectricTestRunner.class)
public class TicketDateReminderTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TrainStoreTest.openFreshStore();
        FontUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reminderOfTheOpeningDateNotifiesAndIsSetAgainAfterBoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrainNameOrNumberActivity search = Robolectric.buildActivity(TrainNameOrNumberActivity.class,
                new Intent("ACTION_TICKET_DATE_REMINDER").setClassName(app, TrainNameOrNumberActivity.class.getName())).setup().get();
        final CleareableAutoCompleteTextView input = search.findViewById(R.id.train_name_or_number);
        input.setText("12002");
        TrainStatusTest.waitFor(() -> input.getAdapter().getCount() > 0);
        assertEquals("12002", ((TrainInfo) input.getAdapter().getItem(0)).getNumber());
        ListView suggestions = new ListView(search);
        suggestions.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        TrainStatusTest.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TicketDateCalculatorActivity.class.getName(), opened.getComponent().getClassName());

        // A journey 40 days ahead on a train booked 30 days ahead opens for booking in 10 days.
        TicketDateCalculatorActivity calculator = Robolectric.buildActivity(TicketDateCalculatorActivity.class, opened).setup().get();
        // The bar shows the train's header only, no screen title beside it.
        assertNull(((androidx.appcompat.widget.Toolbar) calculator.findViewById(R.id.action_bar)).getTitle());
        TrainStatusTest.waitFor(() -> calculator.findViewById(R.id.ll_station_spinner_container).getVisibility() == View.VISIBLE);
        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DATE, 40);
        calculator.onDateSelected(journey.getTime());
        Calendar opening = Calendar.getInstance();
        opening.add(Calendar.DATE, 10);
        assertEquals(new SimpleDateFormat("EEEE, dd MMMM, yyyy").format(opening.getTime()),
                ((TextView) calculator.findViewById(R.id.tv_result)).getText().toString());

        calculator.findViewById(R.id.fab_add_reminder).performClick();
        // The reminder's row says what its date is: the journey's.
        ListView reminders = calculator.findViewById(R.id.lv_reminder_list);
        View row = reminders.getAdapter().getView(0, null, reminders);
        assertEquals("Journey date", ((TextView) row.findViewById(R.id.tv_book_date_label)).getText().toString());
        // A reminder for a later journey is set beside the first, not in its place.
        Calendar later = (Calendar) journey.clone();
        later.add(Calendar.DATE, 5);
        calculator.onDateSelected(later.getTime());
        calculator.findViewById(R.id.fab_add_reminder).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, reminderAlarms(alarms).size());
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarms(alarms).get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(opening.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // The alarm goes off: the reminder's notification is posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(10000);
        String text = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("Booking for train 12002-Delhi Bhopal Shatabdi Express from New Delhi for date "
                + new SimpleDateFormat("E, dd MMM yy", Locale.getDefault()).format(journey.getTime())));

        // A reboot drops the alarms; the boot broadcast sets both stored reminders again.
        for (ShadowAlarmManager.ScheduledAlarm set : reminderAlarms(alarms)) {
            alarms.cancel(set.operation);
        }
        assertTrue(reminderAlarms(alarms).isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reminderAlarms(alarms).size());
        assertEquals(alarm.getTriggerAtMs(), reminderAlarms(alarms).get(0).getTriggerAtMs());

        // A journey 5 days ahead is already open for booking: the screen says so instead of a date.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DATE, 5);
        calculator.onDateSelected(soon.getTime());
        TextView bookingStarted = calculator.findViewById(R.id.tv_result_booking_started);
        assertEquals(View.VISIBLE, bookingStarted.getVisibility());
        assertEquals("Booking for this journey date has already opened.", bookingStarted.getText().toString());
        assertFalse(calculator.findViewById(R.id.tv_result).isShown());
    }

    /** A train that names no running day (no day list, an empty day mask): the calculator opens on the journey date instead of freezing. */
    @Test
    public void aTrainWithNoRunningDayStillOpensOnTheJourneyDate() throws Exception {
        Train train = new Train();
        train.setTrainNumber("12002");
        train.setTrainName("Delhi Bhopal Shatabdi Express");
        train.setBinDays("");
        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DATE, 40);
        String date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).format(journey.getTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDateCalculatorActivity.class)
                .putExtra("KEY_TRAIN_OBJECT", train).putExtra("KEY_SEARCH_DATE_TEXT", date);
        TicketDateCalculatorActivity calculator = Robolectric.buildActivity(TicketDateCalculatorActivity.class, intent).setup().get();
        assertEquals(date, ((TextView) calculator.findViewById(R.id.tv_journey_date)).getText().toString());
    }

    /** The alarms that go to the reminder's receiver, among those the app has set, earliest first. */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms(AlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && TicketDateReminderAlarmReciever.class.getName().equals(fired.getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        found.sort(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs));
        return found;
    }
}
