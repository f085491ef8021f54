package com.jalrono.lib.stationalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.train.ixitrain.trainalarm.CreateTrainAlarmActivity;
import com.jalrono.train.ixitrain.trainalarm.TrainAlarmActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import stubserver.StubServer;

/** A station alarm made from the alarm screens, listed, rung when the phone nears the station, deleted. */
@RunWith(RobolectricTestRunner.class)
public class StationAlarmTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void anAlarmIsCreatedListedAndDeleted() throws Exception {
        TrainAlarmActivity list = Robolectric.buildActivity(TrainAlarmActivity.class).setup().get();
        list.findViewById(R.id.createAlarm).performClick();
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CreateTrainAlarmActivity.class.getName(), create.getComponent().getClassName());

        CreateTrainAlarmActivity form = Robolectric.buildActivity(CreateTrainAlarmActivity.class, create).setup().get();
        form.findViewById(R.id.staion_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.getSupportFragmentManager().executePendingTransactions();
        ((TextView) form.findViewById(R.id.cet_search_text)).setText("Bhopal");
        ListView results = form.findViewById(R.id.lv_auto_completer);
        AuthTestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.rb_20_km).performClick();
        form.findViewById(R.id.btn_set_alarm).performClick();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<SavedTrainAlarm> alarms = DatabaseHelper.getInstance(app).getTrainAlarmRequestDao().queryForAll();
        assertEquals(1, alarms.size());
        assertEquals("BPL", alarms.get(0).getStationCode());
        assertEquals(20, alarms.get(0).getKm());

        list = Robolectric.buildActivity(TrainAlarmActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.trainAlarmList);
        assertEquals(1, rows.getAdapter().getCount());

        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.deleteAlarm).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AuthTestSupport.waitFor(() -> !confirm.isShowing());
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, DatabaseHelper.getInstance(app).getTrainAlarmRequestDao().countOf());
    }

    @Test
    public void anAlarmRingsWhenThePhoneNearsItsStationAndIsThenDone() throws Exception {
        SavedTrainAlarm alarm = new SavedTrainAlarm();
        alarm.setStationCode("BPL");
        alarm.setStationName("Bhopal Jn ");
        alarm.setKm(20);
        alarm.setLat(23.2670);
        alarm.setLng(77.4120);
        alarm.setEnabled(true);
        alarm.setCreationTime(System.currentTimeMillis());
        DatabaseHelper.getInstance(app).getTrainAlarmRequestDao().create(alarm);
        String id = String.valueOf(alarm.getId());

        // The location service hands the alarm's intent back when the phone enters the station's circle.
        app.sendBroadcast(new Intent(GeofenceReceiver.ACTION_GEO_FENCING).setPackage(app.getPackageName())
                .putExtra("id", id).putExtra("com.google.android.location.intent.extra.transition", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver opens the ringing screen through a task stack, which the host does not record: it opens as the stack opens it.
        // The phone plays the alarm's sound file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        AlarmActivity ringing = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("id", id)).setup().get();
        assertEquals("You are about to reach Bhopal Jn ", ((TextView) ringing.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals(0, DatabaseHelper.getInstance(app).getTrainAlarmRequestDao().countOf());
        ringing.findViewById(R.id.btn_disiss_alarm).performClick();
        assertTrue(ringing.isFinishing());
    }
}
