/*
 * Subclass of i_2 whose a override passes every message straight to i_2, adding no handling of its
 * own.
 */
package com.mobvista.msdk.video.module.a.a;

/**
 * 默认视图回调处理
 *
 */

public final class l_2 extends i_2 {

    public l_2(com.mobvista.msdk.video.module.a.a_2 baseModuleHandler) {
        super(baseModuleHandler);
    }

    @Override
    public final void a(int msg, Object obj) {
        super.a(msg, obj);
    }
}
