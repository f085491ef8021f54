package com.jalrono.mypnrlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.mypnr.TrainPnrDetailActivity;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.PnrStore;
import stubserver.RailwayData;
import stubserver.StubServer;

/** The hourly alarm refreshes coming trips and tells the user of a prepared chart and of a delay. */
@RunWith(RobolectricTestRunner.class)
public class HourlyTripRefreshTest {

    private StubServer server;
    private Application app;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The phone is in India, on the clock of the railway's times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        IxiAuth.init(app, Collections.singletonList(IxiAuth.GrantType.EMAILPSSWD), null);
        CacheManager.init(app, null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    private static RailwayData.Row row(String... keysAndValues) {
        RailwayData.Row row = new RailwayData.Row();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** A daily train of the railway's data that leaves Howrah at the given time and reaches New Delhi an hour later. */
    public static void addTrain(String number, Calendar board) {
        RailwayData data = RailwayData.get();
        Calendar arrive = (Calendar) board.clone();
        arrive.add(Calendar.HOUR_OF_DAY, 1);
        int arriveDay = arrive.get(Calendar.DAY_OF_YEAR) == board.get(Calendar.DAY_OF_YEAR) ? 1 : 2;
        data.trains.put(number, row("number", number, "name", "Evening Mail", "type", "MEX", "days", "1111111",
                "classes", "3A", "pantry", "false", "rake", "ICF"));
        data.schedules.put(number, new ArrayList<>(Arrays.asList(
                row("train", number, "stop", "1", "station", "HWH", "arrive", "", "depart",
                        new SimpleDateFormat("HH:mm").format(board.getTime()), "day", "1", "distance", "0", "platform", "9"),
                row("train", number, "stop", "2", "station", "NDLS", "arrive",
                        new SimpleDateFormat("HH:mm").format(arrive.getTime()), "depart", "", "day",
                        String.valueOf(arriveDay), "distance", "1450", "platform", "16"))));
        data.seats.put(number + "|3A|GN", 64);
    }

    @Test
    public void theAlarmRefreshesATripLeavingSoonNotifiesChartAndDelayAndAPressOpensTheTrip() throws Exception {
        Calendar board = Calendar.getInstance();
        board.add(Calendar.HOUR_OF_DAY, 2);
        addTrain("19001", board);
        PnrStore.Booking booking = PnrStore.of(server).add("19001", "HWH", "NDLS", "3A", "GN", board.getTime(),
                Arrays.asList("Nila Roy"), null);
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(app, booking.pnr);
        trip.setLastUpdated(new Date(System.currentTimeMillis() - 2 * 3600_000L));
        OrmDatabaseHelper.getInstance(app).getTrainItineraryDao().create(trip);
        PnrStore.of(server).setDelay("19001", new SimpleDateFormat("ddMMyyyy").format(board.getTime()), 35);

        // The library's start sets the hourly alarm; the system fires it with the alarm count.
        MyPNR.init(MyPNR.Mode.TRAIN, app, "/mypnr_providers.js", false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
        hourly.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(TripNotificationService.JOB_ID));
        Robolectric.buildService(TripNotificationService.class).create().get().onHandleWork(new Intent());

        List<String> texts = new ArrayList<>();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        board.set(Calendar.SECOND, 0);
        board.add(Calendar.MINUTE, 35);
        String late = new SimpleDateFormat("HH:mm").format(board.getTime());
        assertEquals(texts.toString(), 2, texts.size());
        assertTrue(texts.toString(), texts.contains("19001 Evening Mail | Chart prepared for PNR " + booking.pnr + ": CNF/B1/1/LB"));
        assertTrue(texts.toString(), texts.toString().contains("late by 35") && texts.toString().contains("Howrah Jn") && texts.toString().contains(late));

        // A press on the chart notification reaches the press receiver, which opens the trip's detail screen.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (n.extras.getString(Notification.EXTRA_TEXT).startsWith("Chart prepared")) {
                n.contentIntent.send();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (TrainPnrDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened = next;
            }
        }
        assertEquals(booking.pnr, ((TravelItinerary) opened.getSerializableExtra(TravelItinerary.TRIP_INFO)).getPnr());
    }
}
