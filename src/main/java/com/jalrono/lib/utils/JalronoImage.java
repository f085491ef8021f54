/*
 * Holds an image's main and fallback URL and loads them into an ImageView with Picasso, trying one
 * and, on error, the other. The failed flag is set once a first attempt errors, and from then on
 * loads start with the fallback. The Size enum and getSizeForUrl choose a transform name from
 * screen density, a flag for small screens and whether the URL contains "hotel_". The object is
 * Serializable, so the flag travels with it.
 */
package com.jalrono.lib.utils;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.Serializable;

@Deprecated
public class JalronoImage implements Serializable {
    private static final long serialVersionUID = -2483351392557572547L;
    
    protected static final String TAG = JalronoImage.class.getSimpleName();
    
    private String url;
    private String fallbackUrl;

    private boolean failed;
    
    public JalronoImage(String url, String fallbackUrl) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
    }
    
    public JalronoImage() {
    }

    public String getUrl() {
        return url;
    }
    
    public String getFallbackUrl() {
        return fallbackUrl;
    }
    
    public boolean isFailed() {
        return failed;
    }
    
    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public static enum Size {
        STHUMB("t_sthumb"),
        THUMB("t_thumb"),
        MEDIUM("t_medium"),
        MEDIUM_W("t_medium_w"),
        LARGE("t_large"),
        LARGE_W("t_large_w");
        
        private String transformationName;
        private Size(String transformationName) {
            this.transformationName = transformationName;
        }
        public String getTransformationName() {
            return transformationName;
        }
    }

    /**
     * @param smallIfTinyPhone if small size is acceptable, then set this to true.
     */
    public static Size getSize(Context context, boolean smallIfTinyPhone, boolean properRatio) {
        // Passes no URL, so the _W sizes never come back from here.
        return getSizeForUrl(context, null, smallIfTinyPhone, properRatio);
    }
    
    public static Size getSizeForUrl(Context context, String url, boolean smallIfTinyPhone, boolean properRatio) {
        // smallIfTinyPhone wins and gives THUMB; otherwise a URL containing "hotel_" in any case
        // gets the _W variants and others the plain ones, large only when properRatio is set and
        // density is at least 2. Density 3.0 with properRatio and ".../HOTEL_9.jpg" gives LARGE_W;
        // density 1.5 gives MEDIUM_W.
        return smallIfTinyPhone ? Size.THUMB : (url != null && url.toLowerCase().contains("hotel_")) ? (properRatio ? (context
                .getResources().getDisplayMetrics().density >= 2 ? Size.LARGE_W : Size.MEDIUM_W) : Size.MEDIUM_W)
                : (properRatio ? context.getResources().getDisplayMetrics().density >= 2 ? Size.LARGE : Size.MEDIUM
                        : Size.MEDIUM);
    }

    public void loadImage(final Context context, final int placeHolder, final ImageView imageView) {
        String firstUrl = null;
        String secondUrl = null;
        String url = getUrl();
        String fallbackUrl = getFallbackUrl();
        // Once failed is set, the fallback goes first and the main URL becomes the retry.
        if (!this.isFailed()) {
            firstUrl = url;
            secondUrl = fallbackUrl;
        } else {
            firstUrl = fallbackUrl;
            secondUrl = url;
        }
        final String first = firstUrl;
        final String second = secondUrl;
        final JalronoImage image = this;
        // Below API level 9 a new Picasso is built for each load with UrlConnectionDownloader;
        // later levels share the Picasso.with instance.
        if(android.os.Build.VERSION.SDK_INT < 9) {
            new Picasso.Builder(context.getApplicationContext()).downloader(new UrlConnectionDownloader(context 
                    .getApplicationContext())).build().load((firstUrl)).placeholder(placeHolder)
                    .error(placeHolder)
                    .into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    try {
                        new Picasso.Builder(context.getApplicationContext()).downloader(new UrlConnectionDownloader(context 
                                .getApplicationContext())).build().load((second)).placeholder(placeHolder)
                                .error(placeHolder)
                                .into(imageView);
                        // Set after the retry call returns; the retry has no callback, so its own
                        // failure just leaves the placeholder, which doubles as the error image.
                        image.setFailed(true);

                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        } else {
              Picasso.with(context.getApplicationContext()).load((firstUrl)).placeholder(placeHolder)
                      .error(placeHolder)
                      .into(imageView, new Callback() {
                  @Override
                  public void onSuccess() {
                  }

                  @Override
                  public void onError() {
                      try {
                          Picasso.with(context.getApplicationContext()).load(second).placeholder(placeHolder)
                                  .error(placeHolder)
                                  .into(imageView);
                          // Same as the branch above: loadImage only ever sets the flag to true.
                          image.setFailed(true);

                      } catch (Exception e) {
                          // ignore
                      }
                  }
              });
        }
    }
}
