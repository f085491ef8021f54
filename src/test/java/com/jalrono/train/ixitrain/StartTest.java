package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The start: the application, the launcher's splash, the first launch's consent and the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next screen the app starts, after its background work has answered. */
    static Intent next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstLaunchAsksForConsentThenOpensHome() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TrainApplication);
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent consent = next();
        assertEquals(SMSUsageConsentActivity.class.getName(), consent.getComponent().getClassName());

        Activity consentScreen = Robolectric.buildActivity(SMSUsageConsentActivity.class, consent).setup().get();
        consentScreen.findViewById(R.id.btn_accept).performClick();
        Intent home = next();
        assertEquals(TrainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(false, consentScreen.getSharedPreferences("com.jalrono.trains", 0)
                .getBoolean("firstLaunchAfterUpdateV3", true));
    }

    @Test
    public void laterLaunchOpensHomeWhoseDrawerOpensItsScreens() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrono.trains", 0).edit()
                .putBoolean("firstLaunchAfterUpdateV3", false).commit();
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent home = next();
        assertEquals(TrainActivity.class.getName(), home.getComponent().getClassName());

        TrainActivity homeScreen = Robolectric.buildActivity(TrainActivity.class, home).setup().get();
        next();
        NavigationView drawer = homeScreen.findViewById(R.id.navigation_view);
        MenuItem platforms = drawer.getMenu().findItem(R.id.drawer_platform_locator);
        drawer.getMenu().performIdentifierAction(platforms.getItemId(), 0);
        Intent opened = next();
        assertNotNull(opened);
        assertEquals(PlatformLocatorActivity.class.getName(), opened.getComponent().getClassName());

        homeScreen.findViewById(R.id.home_pnr_status).performClick();
        assertEquals("com.jalrono.train.mypnr.PNRMainActivity", next().getComponent().getClassName());
    }
}
