// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): the settings of an ad
// unit.
package com.mobvista.msdk.videocommon.f;

public class c_2 {
}
