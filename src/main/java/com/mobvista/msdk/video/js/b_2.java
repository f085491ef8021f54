/*
 * Extends c_2 and nests the listener type a_2, which is itself a
 * NativeListener.NativeTrackingListener. The a overloads take such a listener, a setting, an int,
 * a url, or an error code with a message.
 */
package com.mobvista.msdk.video.js;

import com.mobvista.msdk.out.NativeListener;

public interface b_2 extends c_2 {

    void a(a_2 listener);

    void a(com.mobvista.msdk.videocommon.f.c_2 setting);

    void a(int value);

    void a(String url);

    void a(int errorCode, String errMsg);

    String c();

    boolean a();

    void b();

    void d();

    void e();

    void f();

    interface a_2 extends NativeListener.NativeTrackingListener {

        void a();

        void b();

        void a(int errorCode, String errMsg);

        void c();
    }

}
