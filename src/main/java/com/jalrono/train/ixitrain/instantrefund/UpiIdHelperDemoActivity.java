/*
 * Plays a single YouTube video whose id arrives as an intent extra, then closes itself.
 * createIntent stores the id under KEY_VIDEO_ID. onCreate reads it back and exits with a toast if
 * it is empty; otherwise it builds a PlayerFragment with the developer key from OfflineManager and
 * initializationListener, and puts it into the flYouTubePlayer container. Once the player is
 * ready, the listener queues the video unless the player restored its own state, and registers a
 * state listener whose d() callback finishes the activity. An initialization failure shows the
 * same toast and finishes.
 */
package com.jalrono.train.ixitrain.instantrefund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.internal.q;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;

import shared.app.train.core.offline.manager.OfflineManager;
import shared.external.media.video.player.PlayerFragment;
import shared.external.media.video.player.internal.PlayerAdapter;
import shared.external.media.video.player.internal.StateChangeListenerProxy;

public final class UpiIdHelperDemoActivity extends BaseAppCompatActivity {

    public static final UpiIdHelperDemoActivity Companion = null;

    static {
        String simpleName = UpiIdHelperDemoActivity.class.getSimpleName();
    }

    /**
     * Set in onCreate from the KEY_VIDEO_ID extra and read later by the initialization listener,
     * so it must be assigned before the player fragment is initialized.
     */
    public String videoId;

    public YouTubePlayer.OnInitializedListener initializationListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
            // When wasRestored is true the player already carries its earlier state, so the video
            // is queued only on a fresh start and that state is not replaced.
            if (!wasRestored) {
                String id = UpiIdHelperDemoActivity.this.videoId;
                // The player is cast to PlayerAdapter to reach its remotePlayer directly, and a
                // RemoteException from the call is rethrown wrapped in q.
                PlayerAdapter playerAdapter = (PlayerAdapter) youTubePlayer;
                try {
                    playerAdapter.remotePlayer.queueVideo(id, 0);
                } catch (RemoteException e) {
                    throw new q(e);
                }
            }
            // Only d() does anything here: it finishes the activity, while the other callbacks,
            // onError included, are empty.
            YouTubePlayer.PlayerStateChangeListener stateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void a() {
                }

                @Override
                public void onLoaded(String s) {
                }

                @Override
                public void c() {
                }

                @Override
                public void d() {
                    UpiIdHelperDemoActivity.this.finish();
                }

                @Override
                public void e() {
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                }
            };
            // Registered whether or not the video was queued, so a restored player also ends the
            // activity through d().
            PlayerAdapter playerAdapter = (PlayerAdapter) youTubePlayer;
            try {
                playerAdapter.remotePlayer.setStateChangeListener(new StateChangeListenerProxy(playerAdapter, stateChangeListener));
            } catch (RemoteException e) {
                throw new q(e);
            }
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            // The toast uses the application context because finish() follows at once.
            Toast.makeText(UpiIdHelperDemoActivity.this.getApplicationContext(), UpiIdHelperDemoActivity.this.getString(R.string.trn_youtube_video_fail_string), Toast.LENGTH_LONG).show();
            UpiIdHelperDemoActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_upi_id_recall_video);
        String stringExtra = getIntent().getStringExtra("KEY_VIDEO_ID");
        this.videoId = stringExtra;
        // An absent or empty extra ends the activity right away, before any action bar or player
        // setup happens.
        if (StringUtils.isEmpty(stringExtra)) {
            Toast.makeText(getApplicationContext(), getString(R.string.trn_youtube_video_fail_string), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(R.string.trn_know_your_upi_id);
        PlayerFragment playerFragment = new PlayerFragment();
        OfflineManager offlineManager = OfflineManager.instance;
        String developerKey = offlineManager.getDeveloperKey();
        YouTubePlayer.OnInitializedListener listener = this.initializationListener;
        // checkNotEmpty throws with this message if the key is null or empty, so in that case no
        // fragment is added.
        Preconditions.checkNotEmpty(developerKey, "Developer key cannot be null or empty");
        playerFragment.developerKey = developerKey;
        playerFragment.initializedListener = listener;
        playerFragment.initialize();
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the cost of the change not being kept if that saved state is
        // restored.
        getFragmentManager().beginTransaction().replace(R.id.flYouTubePlayer, playerFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Drops the activity's own reference to the listener before the superclass teardown runs.
        this.initializationListener = null;
        super.onDestroy();
    }

    /**
     * Builds the launch intent under the same KEY_VIDEO_ID key that onCreate reads; a null or
     * empty id makes the activity close with the failure toast.
     */
    public static final Intent createIntent(Context context, String youtubeVideoId) {
        return new Intent(context, UpiIdHelperDemoActivity.class).putExtra("KEY_VIDEO_ID", youtubeVideoId);
    }
}
