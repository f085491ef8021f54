// Stand-in for the video player SDK (not served; it needs the video app of a phone): the fragment
// that shows the player. The player service is not on this host, so once initialized the fragment
// reports SERVICE_MISSING to its listener when it starts.
package shared.external.media.video.player;

import android.app.Fragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public class PlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public String developerKey;
    public YouTubePlayer.OnInitializedListener initializedListener;
    private boolean initializing;

    public void initialize() {
        initializing = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (initializing && initializedListener != null) {
            initializing = false;
            initializedListener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
        }
    }
}
