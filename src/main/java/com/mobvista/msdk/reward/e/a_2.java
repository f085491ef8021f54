/*
 * Its final b overloads pass a CampaignUnit, or an error code and message, straight on to the
 * matching abstract a overloads that subclasses implement.
 */
package com.mobvista.msdk.reward.e;

import com.mobvista.msdk.base.entity.CampaignUnit;

public abstract class a_2 extends c_2 {

    public abstract void a(CampaignUnit unit);

    public abstract void a(int code, String errorMsg);

    @Override
    public final void b(CampaignUnit unit) {
        a(unit);
    }

    @Override
    public final void b(int code, String errorMsg) {
        a(code, errorMsg);
    }
}
