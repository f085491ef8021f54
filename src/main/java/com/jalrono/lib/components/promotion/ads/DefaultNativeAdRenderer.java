/*
 * Fills a recycled ad row with whichever ad an AdHolder carries: a Google native ad in app-install
 * or content format, or a publisher banner view. The row layout uses the superclass's layout id.
 * The layout named by adContentLayoutId is inflated lazily into both native ad views and tagged,
 * so rendering into the same row again reuses it. Each branch shows the matching container and
 * hides the other. bindAdView sends a bare NativeAd through the same path.
 */
package com.jalrono.lib.components.promotion.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jalrono.lib.components.R;
import com.jalrono.lib.components.promotion.ads.entity.AdHolder;

public class DefaultNativeAdRenderer extends NativeAdRenderer implements NativeAdViewBinder {

    /**
     * Layout inflated once into each of the two native ad views, so both formats find the same
     * child ids (iv_icon, iv_image, tv_title, tv_text, tv_cta).
     */
    private int adContentLayoutId;

    public DefaultNativeAdRenderer(int adLayoutId, int adContentLayoutId) {
        super(adLayoutId);
        this.adContentLayoutId = adContentLayoutId;
    }

    @Override
    public View renderAd(Context context, AdHolder adHolder, View adView) {


        // Either container may be missing from the layout; the native branch checks for that, but
        // the banner branch dereferences both, so banner rendering needs both ids present.
        ViewGroup vgNativeAdContainer = (ViewGroup) adView.findViewById(R.id.vg_native_ad_container);
        ViewGroup vgBannerAdContainer = (ViewGroup) adView.findViewById(R.id.vg_banner_ad_container);

        if (adHolder.getNativeAd() != null) {
            NativeAd nativeAd = adHolder.getNativeAd();
            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView.findViewById(R.id.native_app_install_ad_view);
            NativeContentAdView contentAdView = (NativeContentAdView) adView.findViewById(R.id.native_content_ad_view);


            // The tag marks content already inflated into this row, so a recycled row is not given
            // a second copy on every render.
            if (adView.findViewWithTag("nativeAppInstallAdViewContent") == null) {
                View child = LayoutInflater.from(context).inflate(adContentLayoutId, null);
                child.setTag("nativeAppInstallAdViewContent");
                appInstallAdView.addView(child);
            }
            if (adView.findViewWithTag("nativeContentAdViewContent") == null) {
                View child = LayoutInflater.from(context).inflate(adContentLayoutId, null);
                child.setTag("nativeContentAdViewContent");
                contentAdView.addView(child);
            }

            // For a native ad of neither subtype, no ad view is filled or shown, but the native
            // container below is still made visible.
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd)nativeAd;

                // The icon view is registered only when the ad supplies an icon.
                if (appInstallAd.getIcon() != null) {
                    ImageView iv_icon = (ImageView) appInstallAdView.findViewById(R.id.iv_icon);
                    iv_icon.setImageDrawable(appInstallAd.getIcon().getDrawable());
                    appInstallAdView.setIconView(iv_icon);
                }
                ImageView iv_image = (ImageView) appInstallAdView.findViewById(R.id.iv_image);
                // iv_image is optional in the content layout. When the ad has images, the first is
                // shown; otherwise the view is cleared and unregistered, so a recycled row does
                // not keep an earlier ad's image.
                if (iv_image != null && appInstallAd.getImages() != null && !appInstallAd.getImages().isEmpty()) {
                    iv_image.setImageDrawable(appInstallAd.getImages().get(0).getDrawable());
                    appInstallAdView.setImageView(iv_image);
                } else if (iv_image != null) {
                    iv_image.setImageDrawable(null);
                    appInstallAdView.setImageView(null);
                }

                TextView tv_title = (TextView) appInstallAdView.findViewById(R.id.tv_title);
                tv_title.setText(appInstallAd.getHeadline());
                appInstallAdView.setHeadlineView(tv_title);

                TextView tv_text = (TextView) appInstallAdView.findViewById(R.id.tv_text);
                tv_text.setText(appInstallAd.getBody());
                appInstallAdView.setBodyView(tv_text);

                TextView tv_cta = (TextView) appInstallAdView.findViewById(R.id.tv_cta);
                tv_cta.setText(appInstallAd.getCallToAction());
                appInstallAdView.setCallToActionView(tv_cta);

                // The asset views are registered before setNativeAd attaches the ad, and the other
                // format's view is hidden so only one is shown.
                appInstallAdView.setVisibility(View.VISIBLE);
                appInstallAdView.setNativeAd(appInstallAd);
                contentAdView.setVisibility(View.GONE);
            }
            else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd)nativeAd;
                // Content ads put their logo into the same iv_icon slot that app-install ads use
                // for their icon.
                if (contentAd.getLogo() != null) {
                    ImageView iv_icon = (ImageView) contentAdView.findViewById(R.id.iv_icon);
                    iv_icon.setImageDrawable(contentAd.getLogo().getDrawable());
                    contentAdView.setLogoView(iv_icon);
                }
                ImageView iv_image = (ImageView) contentAdView.findViewById(R.id.iv_image);
                if (iv_image != null && contentAd.getImages() != null && !contentAd.getImages().isEmpty()) {
                    iv_image.setImageDrawable(contentAd.getImages().get(0).getDrawable());
                    contentAdView.setImageView(iv_image);
                } else if (iv_image != null) {
                    iv_image.setImageDrawable(null);
                    contentAdView.setImageView(null);
                }

                TextView tv_title = (TextView) contentAdView.findViewById(R.id.tv_title);
                tv_title.setText(contentAd.getHeadline());
                contentAdView.setHeadlineView(tv_title);

                TextView tv_text = (TextView) contentAdView.findViewById(R.id.tv_text);
                tv_text.setText(contentAd.getBody());
                contentAdView.setBodyView(tv_text);

                TextView tv_cta = (TextView) contentAdView.findViewById(R.id.tv_cta);
                tv_cta.setText(contentAd.getCallToAction());
                contentAdView.setCallToActionView(tv_cta);

                contentAdView.setVisibility(View.VISIBLE);
                contentAdView.setNativeAd(contentAd);
                appInstallAdView.setVisibility(View.GONE);
            }


            // Container visibility changes only when the layout has both containers.
            if (vgBannerAdContainer != null && vgNativeAdContainer != null) {
                vgBannerAdContainer.setVisibility(View.GONE);
                vgNativeAdContainer.setVisibility(View.VISIBLE);
            }

        }
        else if (adHolder.getPublisherAdView() != null) {
            PublisherAdView publisherAdView = adHolder.getPublisherAdView();

            // The tag finds the banner this row already holds. If it is the same view, nothing is
            // re-attached; otherwise the old banner is removed first.
            View existingBanner = vgBannerAdContainer.findViewWithTag("publisherAdView");
            if (existingBanner != publisherAdView) {
                if (existingBanner != null) {
                    vgBannerAdContainer.removeView(existingBanner);
                }
                // A view can have only one parent and addView throws if it already has one, so the
                // banner is detached from any row that held it before.
                if (publisherAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) publisherAdView.getParent()).removeView(publisherAdView);
                }
                publisherAdView.setTag("publisherAdView");
                vgBannerAdContainer.addView(publisherAdView);
            }
            vgNativeAdContainer.setVisibility(View.GONE);
            vgBannerAdContainer.setVisibility(View.VISIBLE);

        }

        return adView;
    }



    @Override
    public View bindAdView(NativeAd ad, View container) {
        // Uses the container's own context and wraps the ad, so callers with only a NativeAd reach
        // renderAd unchanged.
        return renderAd(container.getContext(), new AdHolder(ad), container);
    }
}
