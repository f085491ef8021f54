package com.jalrono.mypnrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.preference.PreferenceManager;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Trips kept with the signed-in account: pulled when the user logs in, pushed when a trip is added. */
@RunWith(RobolectricTestRunner.class)
public class TripSyncTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        MyPNR.init(MyPNR.Mode.TRAIN, app, "/mypnr_providers.js", false);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private TrainItinerary stored(String pnr) throws Exception {
        return OrmDatabaseHelper.getInstance(app).getTrainItineraryDao().queryBuilder().where().eq("pnr", pnr).queryForFirst();
    }

    private boolean pulledOnANewPhone(String pnr) {
        try {
            OrmDatabaseHelper.getInstance(app).getTrainItineraryDao().deleteBuilder().delete();
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove("KEY_LAST_SYNC_TIMESTAMP").commit();
            new TripSyncHelper(app).sync();
            return stored(pnr) != null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void loggingInPullsTheAccountsTripsAndAnAddedTripIsPushed() throws Exception {
        AuthHostActivity activity = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-42",
                IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
            @Override
            public void onLoginSuccessFull(LoginResult result) {
                logins.add(result);
            }
        });
        // The login broadcast reaches the trip library's receiver, which pulls the account's trips.
        AuthTestSupport.waitFor(() -> {
            try {
                return stored("2451234567") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        TrainItinerary pulled = stored("2451234567");
        assertEquals("12951", pulled.getTrainNumber());
        assertEquals(2, pulled.getPassengers().size());

        ItineraryHelper.createOrReplaceItinerary(app, TrainPNRStatusHelper.getTripDetail(app, "4307654321"));
        // Another phone of the same account (an empty store, never synced) gets both trips.
        AuthTestSupport.waitFor(() -> pulledOnANewPhone("4307654321"));
        assertNotNull(stored("2451234567"));
        assertEquals("Meera Sen", stored("4307654321").getPassengers().iterator().next().getName());
    }
}
