// Stand-in for the ad network's SDK (no registry serves it): a banner slot. No ad server is
// reached: a well-formed request (an ad unit id and a size) is filled with a plain slot of the
// asked size, reported to the listener after the call returns, as the SDK does; any other fails
// as an invalid request.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    protected void setSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                int height = adSize.getHeight() == AdSize.AUTO_HEIGHT ? 50 : adSize.getHeight();
                setMinimumHeight(Math.round(height * density));
                if (adSize.getWidth() != AdSize.FULL_WIDTH) {
                    setMinimumWidth(Math.round(adSize.getWidth() * density));
                }
                setBackgroundColor(Color.LTGRAY);
                adListener.onAdLoaded();
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
