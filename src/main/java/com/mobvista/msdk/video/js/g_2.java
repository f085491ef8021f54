/*
 * Extends f_2 with methods that take a url or a title string and one that returns a string.
 */
package com.mobvista.msdk.video.js;

public interface g_2 extends f_2 {

    void a(String url);

    String a();

    void b(String title);
}
