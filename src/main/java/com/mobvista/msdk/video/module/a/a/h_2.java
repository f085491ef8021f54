/*
 * Subclass of k_2 that reacts to two message codes and then passes every message on to k_2's a.
 * Code 109 calls b(2), and code 100 calls e, d and then a(2) in that order.
 */
package com.mobvista.msdk.video.module.a.a;

import com.mobvista.msdk.base.entity.CampaignEx;

/**
 * Description：视频视图回调处理
 */

public final class h_2 extends k_2 {

    public h_2(CampaignEx campaignEx, com.mobvista.msdk.videocommon.download.a_2 downloader,
            com.mobvista.msdk.videocommon.b.c_2 callback, String unitId,
            com.mobvista.msdk.video.module.a.a_2 handler) {
        super(campaignEx, downloader, callback, unitId, handler);
    }

    @Override
    public final void a(int msg, Object obj) {
        switch (msg) {
            case 109:
                b(2);
                break;
            case 100:
                e();
                d();
                a(2);
                break;
        }
        super.a(msg, obj);
    }
}
