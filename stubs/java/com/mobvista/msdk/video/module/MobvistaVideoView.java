// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the ad's video view, of
// which only its listener type is used.
package com.mobvista.msdk.video.module;

public class MobvistaVideoView {

    public interface a_2 {
    }
}
