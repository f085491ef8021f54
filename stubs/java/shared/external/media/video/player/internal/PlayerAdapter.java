// Stand-in for the video player SDK (not served; it needs the video app of a phone): the player,
// which calls the player service.
package shared.external.media.video.player.internal;

import com.google.android.youtube.player.YouTubePlayer;

public class PlayerAdapter implements YouTubePlayer {

    public RemotePlayer remotePlayer;
}
