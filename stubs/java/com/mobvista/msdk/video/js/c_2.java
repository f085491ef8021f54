// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the bridge to an ad's
// page.
package com.mobvista.msdk.video.js;

public interface c_2 {
}
