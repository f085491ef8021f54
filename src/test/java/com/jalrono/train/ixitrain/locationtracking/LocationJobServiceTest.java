package com.jalrono.train.ixitrain.locationtracking;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.train.ixitrain.ExtrasTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.List;

import stubserver.ExtrasRoutes;
import stubserver.StubServer;

/** The location job, which the app's start hands the system's job scheduler: run, the user's newest fix goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobServiceTest {

    private StubServer server;

    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IxiAuth.init(app, Arrays.asList(IxiAuth.GrantType.EMAILPSSWD), "com.jalrono.train.ixitrain.login.LazyLoginFragment");
        app.getSharedPreferences("com.jalrono.lib.auth.login.preference", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", "token-42").putString("USER_ID", "42").commit();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Location fix(float accuracy, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(19.0176);
        location.setLongitude(72.8562);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    @Test
    public void theStartSchedulesItAndItSendsAFreshFixAndDropsACoarseOne() throws Exception {
        // The scheduler holds the job the app's start gave it: periodic, once a network is there.
        JobInfo job = null;
        for (JobInfo pending : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            job = LocationJobService.class.getName().equals(pending.getService().getClassName()) ? pending : job;
        }
        assertNotNull(job);
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // The scheduler runs it: the job's service, started.
        JobService service = Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
        // no fix known yet: nothing to do
        assertFalse(service.onStartJob(null));

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(5000f, 0));
        assertFalse(service.onStartJob(null));

        Location fresh = fix(25f, 60 * 1000L);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fresh);
        assertTrue(service.onStartJob(null));
        final ExtrasRoutes routes = ExtrasRoutes.of(server);
        waitFor(() -> routes.userLocations.containsKey("token-42"));
        List<JSONObject> sent = routes.userLocations.get("token-42");
        assertEquals(1, sent.size());
        assertEquals(19.0176, sent.get(0).getDouble("latitude"), 1e-6);
        assertEquals(fresh.getTime(), sent.get(0).getLong("time"));
        assertEquals("42", sent.get(0).getString("userToken"));
    }
}
