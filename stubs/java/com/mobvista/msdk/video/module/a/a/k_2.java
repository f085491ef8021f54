// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the handler of a video
// ad view's messages. The stand-in plays no video, so its playback steps do nothing.
package com.mobvista.msdk.video.module.a.a;

import com.mobvista.msdk.base.entity.CampaignEx;

public class k_2 extends i_2 {

    public k_2(CampaignEx campaign, com.mobvista.msdk.videocommon.download.a_2 download,
               com.mobvista.msdk.videocommon.b.c_2 reward, String unitId,
               com.mobvista.msdk.video.module.a.a_2 handler) {
        super(handler);
    }

    protected void a(int state) {
    }

    protected void b(int state) {
    }

    protected void d() {
    }

    protected void e() {
    }
}
