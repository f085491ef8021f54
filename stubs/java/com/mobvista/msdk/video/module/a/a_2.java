// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): handles the messages of
// an ad's views.
package com.mobvista.msdk.video.module.a;

public interface a_2 {

    void a(int msg, Object obj);
}
