// Stand-in for the social network's audience ad SDK (no registry serves it): a row of the loaded
// native ads in one template height (none load here: see NativeAdsManager).
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class NativeAdScrollView extends HorizontalScrollView {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
