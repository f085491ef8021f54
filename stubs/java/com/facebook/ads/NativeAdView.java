// Stand-in for the social network's audience ad SDK (no registry serves it): the heights a native
// ad template comes in.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_100, HEIGHT_120, HEIGHT_300, HEIGHT_400
    }
}
