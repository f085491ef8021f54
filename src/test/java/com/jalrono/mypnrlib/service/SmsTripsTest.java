package com.jalrono.mypnrlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Trips read from the booking messages of the inbox, once the user has let the app read them. */
@RunWith(RobolectricTestRunner.class)
public class SmsTripsTest {

    private static final String BOOKING_SMS = "PNR:6102030405,TRN:12002,DOJ:in 3 days,CC,NDLS-BPL,Dep:06:00, Rahul Verma,D1 12";

    /** The phone's message store, as the system's SMS provider answers for the inbox. */
    public static class Inbox extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"AD-RAILWY", BOOKING_SMS, 1_700_000_000_000L});
            cursor.addRow(new Object[] {"VM-BANKSM", "Your one time code is 448812", 1_700_000_100_000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        CacheManager.init(app, null, null, "test-key", null);
        Robolectric.setupContentProvider(Inbox.class, "sms");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theInboxIsReadAtTheNextStartOnlyAfterConsent() throws Exception {
        MyPNR.init(MyPNR.Mode.TRAIN, app, "/mypnr_providers.js", false);
        assertNull(shadowOf(app).getNextStartedService());

        // The consent dialog's "allow", then the app's next start.
        MyPNR.getInstance().setUseSmsParsingServiceAlways(true);
        MyPNR.init(MyPNR.Mode.TRAIN, app, "/mypnr_providers.js", false);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(SMSParsingService.class, started).create().get().onHandleIntent(started);

        List<TrainItinerary> trips = OrmDatabaseHelper.getInstance(app).getTrainItineraryDao().queryForAll();
        assertEquals(1, trips.size());
        assertEquals("6102030405", trips.get(0).getPnr());
        assertEquals("12002", trips.get(0).getTrainNumber());
        assertEquals(BOOKING_SMS, trips.get(0).getSmsText());
        assertEquals("AD-RAILWY", trips.get(0).getSmsSender());
    }
}
