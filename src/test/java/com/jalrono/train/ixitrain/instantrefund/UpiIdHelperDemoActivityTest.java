package com.jalrono.train.ixitrain.instantrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrono.train.ixitrain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shared.external.media.video.player.PlayerFragment;

/**
 * The "know your UPI ID" video screen as its intent opens it: the player is set up with the app's key, and
 * as the player service is not on this host, the screen says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UpiIdHelperDemoActivityTest {

    @Test
    public void startsThePlayerThenClosesWhenItCannotPlay() {
        Intent intent = UpiIdHelperDemoActivity.createIntent(RuntimeEnvironment.getApplication(), "upi-help-video");
        UpiIdHelperDemoActivity activity = Robolectric.buildActivity(UpiIdHelperDemoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("upi-help-video", activity.videoId);
        assertEquals("Know your UPI ID", activity.getSupportActionBar().getTitle().toString());
        PlayerFragment player = (PlayerFragment) activity.getFragmentManager().findFragmentById(R.id.flYouTubePlayer);
        assertEquals(activity.getString(R.string.video_player_developer_key), player.developerKey);
        assertEquals("The video could not be played", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
