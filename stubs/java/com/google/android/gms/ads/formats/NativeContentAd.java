// Stand-in for the ad network's SDK (no registry serves it): a native ad for content.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract Image getLogo();
}
