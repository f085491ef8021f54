// Stand-in for the social network's audience ad SDK (no registry serves it): a native ad and what
// of its media to cache.
package com.facebook.ads;

public class NativeAd {

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO, ALL
    }
}
