/*
 * Callback interface whose methods receive a message, a verified flag with a reward object, or a
 * unit id.
 */
package com.mobvista.msdk.reward.a;

public interface d_2 {

    void a();

    void a(String message);

    void a(boolean verified, com.mobvista.msdk.videocommon.b.c_2 reward);

    void b(String unitId);

}
