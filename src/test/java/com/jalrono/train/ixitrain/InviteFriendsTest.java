package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.InterstitialAdController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import stubserver.StubServer;

/** Invite friends, opened from the home's drawer or menu: the offer from the server, and the ad-free days earned, which keep ads off the home. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // The home keeps the ad-free state in the ad classes' statics, which outlive the test.
        BannerAdFragment.setAdsDisabled(false);
        InterstitialAdController.setAdsDisabled(false);
    }

    @Test
    public void showsTheOfferAndTheDayTheEarnedAdFreeDaysEnd() throws Exception {
        Calendar adFreeEnd = new GregorianCalendar(2099, Calendar.JANUARY, 15);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("KEY_AD_FREE_END_DATE_MILLIS", adFreeEnd.getTimeInMillis()).commit();
        final InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        assertEquals("Share", screen.getSupportActionBar().getTitle());
        assertEquals("You are ad-free till 15 Jan 2099", ((TextView) screen.findViewById(R.id.tv_adfree_date)).getText().toString());

        waitFor(() -> screen.findViewById(R.id.btn_invite).getVisibility() == View.VISIBLE);
        assertEquals("Invite friends, go ad-free", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Every friend who joins through your link earns you 30 days without ads",
                ((TextView) screen.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void adFreeDaysLeftKeepTheBannerOffTheHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrono.trains", 0).edit()
                .putBoolean("firstLaunchAfterUpdateV3", false).commit();
        TrainActivity home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_ad_container) instanceof BannerAdFragment);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("KEY_AD_FREE_END_DATE_MILLIS", System.currentTimeMillis() + 86400000L).commit();
        home = Robolectric.buildActivity(TrainActivity.class).setup().get();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.fl_ad_container));
    }
}
