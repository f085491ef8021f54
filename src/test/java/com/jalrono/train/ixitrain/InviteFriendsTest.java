package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.InterstitialAdController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.branch.referral.Branch;

import stubserver.StubServer;

/**
 * Invite friends, opened from the home's drawer or menu: the offer from the server, the invite link shared, the
 * referral credits the home turns into ad-free days, and those days, which keep ads off the home.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
    }

    @After
    public void tearDown() {
        // The sign-in's toast and session go with the test.
        AuthTestSupport.stop(server);
        // The home keeps the ad-free state in the ad classes' statics, which outlive the test.
        BannerAdFragment.setAdsDisabled(false);
        InterstitialAdController.setAdsDisabled(false);
    }

    private static void signIn(AppCompatActivity activity) throws Exception {
        IxiAuth.getInstance().login(activity, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                });
        waitFor(() -> IxiAuth.getInstance().isLoginComplete());
    }

    private static ActivityController<TrainActivity> laterLaunchHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrono.trains", 0).edit()
                .putBoolean("firstLaunchAfterUpdateV3", false).commit();
        return Robolectric.buildActivity(TrainActivity.class).setup();
    }

    @Test
    public void signedInInviteFromTheDrawerSharesALinkThatOpensTheInvitePage() throws Exception {
        TrainActivity home = laterLaunchHome().get();
        signIn(home);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_invite_friends, 0);
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class, StartTest.next()).setup().get();
        waitFor(() -> screen.findViewById(R.id.btn_invite).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_invite).performClick();

        Intent chooser = StartTest.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("https://www\\.trainapp\\.example/\\S+").matcher(text);
        assertTrue(text, link.find());
        assertEquals("https://www.trainapp.example/trains/invite?referrer=" + IxiAuth.getInstance().getUserId(), link.group());
        Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))).setup();
        assertEquals(InviteFriendsActivity.class.getName(), StartTest.next().getComponent().getClassName());
    }

    @Test
    public void aMailAppOnThePhoneLeavesEveryOtherAppInTheInviteChooser() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        signIn(screen);
        waitFor(() -> screen.findViewById(R.id.btn_invite).getVisibility() == View.VISIBLE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.btn_invite).performClick();

        // The chooser's own share goes to any app that takes text, the mail app among them.
        Intent chooser = StartTest.next();
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void referralCreditsGiveTheSignedInHomeThirtyAdFreeDays() throws Exception {
        ActivityController<TrainActivity> home = laterLaunchHome();
        signIn(home.get());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Without credit, the home's return changes nothing.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, preferences.getLong("KEY_AD_FREE_END_DATE_MILLIS", 0));
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.fl_ad_container) instanceof BannerAdFragment);

        Branch.addTestCredits(100);
        home.pause().resume();
        waitFor(() -> preferences.getLong("KEY_AD_FREE_END_DATE_MILLIS", 0) > 0);
        assertEquals(30, Math.round((preferences.getLong("KEY_AD_FREE_END_DATE_MILLIS", 0) - System.currentTimeMillis()) / 86400000.0));
        assertEquals(0, Branch.getInstance().getCredits());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are ad free for 30 days", ((TextView) dialog.findViewById(R.id.tv_msg3)).getText().toString());
        assertNull(home.get().getSupportFragmentManager().findFragmentById(R.id.fl_ad_container));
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
