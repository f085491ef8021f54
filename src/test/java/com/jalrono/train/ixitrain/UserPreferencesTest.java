package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.utils.about.AboutActivity;
import com.jalrono.train.ixitrain.trainbooking.helpers.TrainBookingTrackingHelper;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home's menu: preferences (with about, the saved railway sign-in and logging out) and switching the language. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    private StubServer server;

    private TrainActivity home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrono.trains", 0).edit()
                .putBoolean("firstLaunchAfterUpdateV3", false).commit();
        home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        StartTest.next();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the row of the preference with this key, as the user taps it in the list. */
    private static void tap(UserPreferencesActivity screen, int keyId) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && screen.getString(keyId).equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + screen.getString(keyId));
    }

    @Test
    public void preferencesShowTheVersionOpenAboutAndForgetTheRailwaySignIn() throws Exception {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preference));
        Intent opened = StartTest.next();
        assertEquals(UserPreferencesActivity.class.getName(), opened.getComponent().getClassName());
        UserPreferencesActivity screen = Robolectric.buildActivity(UserPreferencesActivity.class, opened).setup().get();

        Toolbar toolbar = (Toolbar) ((android.view.ViewGroup) screen.getListView().getParent().getParent().getParent()).getChildAt(0);
        assertEquals("Preferences", toolbar.getTitle().toString());
        // The title reads light on the dark bar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.TextView) {
                assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) toolbar.getChildAt(i)).getCurrentTextColor());
            }
        }
        Preference version = screen.findPreference(screen.getString(R.string.appVersionCode));
        assertEquals(screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName, version.getSummary());
        assertFalse(screen.findPreference(screen.getString(R.string.prefLoginLogout)).isEnabled());

        tap(screen, R.string.knowMore);
        Intent about = StartTest.next();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(AboutActivity.class, about).setup();

        SharedPreferences irctc = screen.getSharedPreferences("irctc_preferences", Context.MODE_PRIVATE);
        irctc.edit().putString("USERNAME", "rail_user").putString("PASSWORD", "secret").commit();
        tap(screen, R.string.cleanIrctcCred);
        assertNull(irctc.getString("USERNAME", null));
        assertNull(irctc.getString("PASSWORD", null));
    }

    @Test
    public void loggingOutFromPreferencesForgetsTheUsersRailwayIdAndSearches() throws Exception {
        IxiAuth.getInstance().login(home, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                });
        waitFor(() -> IxiAuth.getInstance().isLoginComplete());
        TrainSessionUtils.saveUserId(home, "asha_rail");
        TrainBookingTrackingHelper.setProperty(home, "Booking Source", "Home");
        SharedPreferences statusSearch = home.getSharedPreferences("trainstatus.TrainStatusSearchFormActivity", Context.MODE_PRIVATE);
        statusSearch.edit().putString("KEY_TRAIN_INFO_TEXT", "12951").commit();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preference));
        UserPreferencesActivity screen = Robolectric.buildActivity(UserPreferencesActivity.class, StartTest.next()).setup().get();
        Preference logout = screen.findPreference(screen.getString(R.string.prefLoginLogout));
        assertTrue(logout.isEnabled());
        assertEquals("Log out", logout.getTitle().toString());
        tap(screen, R.string.prefLoginLogout);
        waitFor(screen::isFinishing);

        assertFalse(IxiAuth.getInstance().isLoggedIn());
        assertNull(TrainSessionUtils.getUserId(home));
        assertTrue(TrainBookingTrackingHelper.getProperties(home).isEmpty());
        assertNull(statusSearch.getString("KEY_TRAIN_INFO_TEXT", null));
    }

    @Test
    public void switchingTheLanguageSavesItAndOpensTheHomeAgain() throws Exception {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_switch_language));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hi", PreferenceManager.getDefaultSharedPreferences(home).getString("language", null));
        assertEquals("hi", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent relaunch = StartTest.next();
        assertEquals(TrainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags());
    }
}
