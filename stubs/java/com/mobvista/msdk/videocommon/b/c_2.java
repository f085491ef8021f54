// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): a reward.
package com.mobvista.msdk.videocommon.b;

public class c_2 {
}
