// Stand-in for the video player SDK (not served; it needs the video app of a phone): the player
// service's calls.
package shared.external.media.video.player.internal;

import android.os.RemoteException;

public interface RemotePlayer {

    void queueVideo(String videoId, int startMillis) throws RemoteException;

    void setStateChangeListener(StateChangeListenerProxy listener) throws RemoteException;
}
