// Stand-in for the video player SDK (not served; it needs the video app of a phone): hands the
// player service's state changes to the app's listener.
package shared.external.media.video.player.internal;

import com.google.android.youtube.player.YouTubePlayer;

public class StateChangeListenerProxy {

    public final PlayerAdapter player;
    public final YouTubePlayer.PlayerStateChangeListener listener;

    public StateChangeListenerProxy(PlayerAdapter player, YouTubePlayer.PlayerStateChangeListener listener) {
        this.player = player;
        this.listener = listener;
    }
}
