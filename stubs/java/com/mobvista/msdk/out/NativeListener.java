// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the listeners of native
// ads.
package com.mobvista.msdk.out;

public interface NativeListener {

    interface NativeTrackingListener {
    }
}
