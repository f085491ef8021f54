// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the download of an ad's
// video.
package com.mobvista.msdk.videocommon.download;

public class a_2 {
}
