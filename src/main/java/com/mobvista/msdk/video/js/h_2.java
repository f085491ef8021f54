/*
 * Video control operations passed as int codes for offset, progress state, mute and sound state,
 * visibility, scaling and location. It also has queries for H5 canvas mode and for the current
 * progress, which comes back as a String.
 */
package com.mobvista.msdk.video.js;

public interface h_2 {
    void closeVideoOperate(int offset, int percentsOffset);

    boolean isH5Canvas();

    void videoOperate(int offset);

    void progressOperate(int state, int progress);

    void soundOperate(int mute, int soundState);

    void soundOperate(int mute, int soundState, String key);

    void setVisible(int visible);

    String getCurrentProgress();

    void setScaleFitXY(int scaleFitXY);

    void setCover(boolean isCover);

    void showVideoLocation(int x, int y, int width, int height);
}
