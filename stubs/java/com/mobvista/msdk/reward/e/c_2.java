// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): receives the campaigns
// loaded for a reward ad, or the error.
package com.mobvista.msdk.reward.e;

import com.mobvista.msdk.base.entity.CampaignUnit;

public abstract class c_2 {

    public abstract void b(CampaignUnit unit);

    public abstract void b(int code, String errorMsg);
}
