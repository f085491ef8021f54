// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the default handler of
// an ad view's messages, which hands each message on to the module's handler.
package com.mobvista.msdk.video.module.a.a;

public class i_2 {

    private final com.mobvista.msdk.video.module.a.a_2 handler;

    public i_2(com.mobvista.msdk.video.module.a.a_2 handler) {
        this.handler = handler;
    }

    public void a(int msg, Object obj) {
        if (handler != null) {
            handler.a(msg, obj);
        }
    }
}
