package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.mypnrlib.MyPNR;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** The start: the application, the launcher's splash, the first launch's consent and the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // The permission library keeps the context of the process's first application: this one's, as on a phone.
        AuthTestSupport.resetPermissionLibrary();
        Dexter.initialize(RuntimeEnvironment.getApplication());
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
        // Accepted (the box is ticked): the app asks for the permissions; granted, it reads booking messages.
        Intent permissions = next();
        assertEquals(DexterActivity.class.getName(), permissions.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(DexterActivity.class, permissions).setup();
        Intent home = next();
        assertEquals(TrainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(false, consentScreen.getSharedPreferences("com.jalrono.trains", 0)
                .getBoolean("firstLaunchAfterUpdateV3", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(consentScreen)
                .getBoolean(MyPNR.KEY_PREF_USE_SMS_PARSING_SERVICE, false));
    }

    @Test
    public void declinedConsentTurnsMessageReadingOffAndOpensHome() throws Exception {
        // An update of an app that read booking messages.
        MyPNR.getInstance().setUseSmsParsingServiceAlways(true);
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Activity consentScreen = Robolectric.buildActivity(SMSUsageConsentActivity.class, next()).setup().get();
        ((CheckBox) consentScreen.findViewById(R.id.cb_sms_consent)).setChecked(false);
        consentScreen.findViewById(R.id.btn_accept).performClick();
        assertEquals(TrainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(false, consentScreen.getSharedPreferences("com.jalrono.trains", 0)
                .getBoolean("firstLaunchAfterUpdateV3", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(consentScreen)
                .getBoolean(MyPNR.KEY_PREF_USE_SMS_PARSING_SERVICE, true));
    }

    @Test
    public void laterLaunchOpensHomeWhoseDrawerButtonsAndMenuOpenTheirScreens() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrono.trains", 0).edit()
                .putBoolean("firstLaunchAfterUpdateV3", false).commit();
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent home = next();
        assertEquals(TrainActivity.class.getName(), home.getComponent().getClassName());

        TrainActivity homeScreen = Robolectric.buildActivity(TrainActivity.class, home).setup().get();
        next();
        String app = "com.jalrono.train.ixitrain.";
        String web = "com.jalrono.lib.components.activity.GenericWebViewActivity";
        NavigationView drawer = homeScreen.findViewById(R.id.navigation_view);
        Object[][] drawerItems = {
                {R.id.drawer_current_avail, app + "current_reservation.CurrentAvailabilityActivity"},
                {R.id.drawer_coach_position, app + "TrainCoachPositionActivity"},
                {R.id.drawer_book_redbus, app + "bus.BusSearchFormActivity"},
                {R.id.drawer_invite_friends, app + "InviteFriendsActivity"},
                {R.id.drawer_refund_calc, app + "RefundCalculatorActivity"},
                {R.id.drawer_pnr_status, web}, {R.id.drawer_wifi, web}, {R.id.drawer_help_line, web},
                {R.id.drawer_facts_about_railway, web}, {R.id.drawer_faqs, web}, {R.id.drawer_train_tips, web},
                {R.id.drawer_platform_locator, PlatformLocatorActivity.class.getName()},
                {R.id.drawer_booking_date, app + "TrainNameOrNumberActivity"},
                {R.id.drawer_rescheduled_trains, app + "RescheduledTrainActivity"},
                {R.id.drawer_cancelled_trains, app + "CancelledTrainActivity"},
                {R.id.drawer_diverted_trains, app + "DivertedTrainActivity"}};
        for (Object[] item : drawerItems) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent opened = next();
            assertNotNull(String.valueOf(item[1]), opened);
            assertEquals(item[1], opened.getComponent().getClassName());
        }
        // A drawer page is the server's page, with its title.
        drawer.getMenu().performIdentifierAction(R.id.drawer_train_tips, 0);
        GenericWebViewActivity tips = Robolectric.buildActivity(GenericWebViewActivity.class, next()).setup().get();
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) tips.findViewById(R.id.webview)).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("<h1>" + tips.getString(R.string.title_train_tips) + "</h1>"));
        Object[][] buttons = {
                {R.id.home_train_between, app + "TrainBetweenActivity"},
                {R.id.home_train_by_number, app + "TrainNameOrNumberActivity"},
                {R.id.home_pnr_status, "com.jalrono.train.mypnr.PNRMainActivity"},
                {R.id.home_live_train_status, app + "GenericWebViewActivity"},
                {R.id.home_seat_availability, app + "seatavailability.SeatAvailabilitySearchFormActivity"},
                {R.id.home_live_station, app + "StationStatusActivity"},
                {R.id.home_favorites, app + "FavoriteTrainListActivity"},
                {R.id.home_local_trains, app + "local.LocalTrainSearchFormActivity"},
                {R.id.home_seat_map, app + "SeatMapActivity"},
                {R.id.home_hotels, app + "hotels.HotelSearchFormActivity"},
                {R.id.home_packages, app + "holidaypackage.PackageSearchFormActivity"}};
        for (Object[] button : buttons) {
            homeScreen.findViewById((Integer) button[0]).performClick();
            assertEquals(button[1], next().getComponent().getClassName());
        }
        Object[][] menuItems = {
                {R.id.menu_preference, app + "UserPreferencesActivity"},
                {R.id.menu_news, app + "news.TrainNewsListActivity"},
                {R.id.menu_remove_ads, app + "InviteFriendsActivity"}};
        for (Object[] item : menuItems) {
            homeScreen.onOptionsItemSelected(new RoboMenuItem((Integer) item[0]));
            assertEquals(item[1], next().getComponent().getClassName());
        }
    }
}
