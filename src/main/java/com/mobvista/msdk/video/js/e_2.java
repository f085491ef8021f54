/*
 * Its a overloads take progress, an error code and message, a MobvistaVideoView.a_2 listener, or
 * measured and actual widths and heights.
 */
package com.mobvista.msdk.video.js;

import com.mobvista.msdk.video.module.MobvistaVideoView;

public interface e_2 {

    void a();

    void a(int progress);

    void a(int errorCode, String errMsg);

    void a(MobvistaVideoView.a_2 listener);

    void a(int measuredWidth, int measuredHeight, int width, int height);
}
