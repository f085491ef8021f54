/*
 * Callback that takes a url, or a url with a message.
 */
package com.mobvista.msdk.videocommon.c;

public interface a_2 {
    void a(String url);

    void a(String url, String message);
}
