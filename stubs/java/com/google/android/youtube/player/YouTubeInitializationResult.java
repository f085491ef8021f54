// Stand-in for the video player SDK (not served; it needs the video app of a phone): why the player
// could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
