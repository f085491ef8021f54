/*
 * Its methods pass close types and statuses as bare ints, with one boolean query.
 */
package com.mobvista.msdk.video.js;

/**
 * Description：endCard相关Listener
 */

public interface d_2 {

    void showEndcard(int closeType);

    void readyStatus(int endcardStatus);

    void showVideoClickView(int status);

    boolean endCardShowing();
}
