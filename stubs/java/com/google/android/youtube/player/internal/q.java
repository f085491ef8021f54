// Stand-in for the video player SDK (not served; it needs the video app of a phone): a failed call
// to the player service.
package com.google.android.youtube.player.internal;

public class q extends IllegalStateException {

    public q(Throwable cause) {
        super(cause);
    }
}
