/*
 * Turns a tapped homepage ad unit into a launch. It picks an intent from the unit's deep link,
 * then its installed app package, then its web URL, and starts it; when there is no intent, or no
 * activity handles it, it falls back to the app's store page. A redirect event is sent before any
 * routing and a click event after it, but the no-network return skips the click event.
 */
package com.jalrono.train.ixitrain.homepage_ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.DeepLinkingActivity;
import com.jalrono.train.ixitrain.GameWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public final class HomepageAdLauncher {

    /**
     * Used when the unit gives no referrer. It is already percent-encoded, so it is appended as
     * one referrer query value without further escaping.
     */
    private static String DEFAULT_REFERRER = "utm_source%3Dtrain_app%26utm_medium%3Dtrain_app_homepage%26utm_campaign%3Dall";

    /**
     * Routing follows a fixed priority: a non-empty deep link wins, then a non-empty package id,
     * then the web URL branches. For example, with no deep link and a package id whose app is not
     * installed, the launch intent is null, so the store page for that id opens.
     */
    public static void openAdUnit(HomepageAdUnit adUnit, String layoutType, Context context,
                                  String categoryType) {
        Intent intent = null;

        JalronoTracker.getInstance().trackEvent(context, layoutType, "redirect_train_home_page",
                "provider", adUnit.getTitle());

        if (StringUtils.isNotEmpty(adUnit.getDeeplinkUrl())) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adUnit.getDeeplinkUrl()));
        } else if (StringUtils.isNotEmpty(adUnit.getPackageId())) {
            // Returns null when the package has no launchable activity, which sends control to the
            // store fallback below.
            intent = context.getPackageManager().getLaunchIntentForPackage(adUnit.getPackageId());
        } else {
            String url = adUnit.getWebUrl();
            // URLs containing this host open inside the app through DeepLinkingActivity rather
            // than in an outside handler.
            if (url.contains("www.trainapp.example")) {
                intent = new Intent(context, DeepLinkingActivity.class);
                intent.setData(Uri.parse(url));
            } else if (categoryType.equalsIgnoreCase("Quotes")) {
                trackAdUnitClick(adUnit, layoutType, context);
                return;
            } else if (categoryType.equalsIgnoreCase("Gamezop")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reached only for the games category on API 21 and above; older devices fall
                // through to the generic view intent. Without a connection it shows a toast and
                // returns before click tracking, and the cast requires the context to be an
                // Activity.
                if (!NetworkUtils.isConnected(context)) {
                    AppUtils.showNoInternetToast((Activity) context);
                    return;
                }

                // The URL and title travel as extras for the in-app web view.
                intent = new Intent(context, GameWebViewActivity.class);
                intent.putExtra("KEY_URL", url);
                intent.putExtra("KEY_NAME", adUnit.getTitle());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }

        try {
            if (intent != null) {
                context.startActivity(intent);
            } else {
                // A null intent here means the package branch found no launch intent, so the store
                // page for the unit's package id is opened instead.
                HomepageAdLauncher.openPlayStore(adUnit.getPackageId(), adUnit.getReferrer(),
                        context);
            }
        } catch (ActivityNotFoundException e) {
            // With no package id, a missing handler is ignored and nothing opens, but the click is
            // still tracked below.
            if (StringUtils.isNotEmpty(adUnit.getPackageId())) {
                HomepageAdLauncher.openPlayStore(adUnit.getPackageId(), adUnit.getReferrer(),
                        context);
            }
        }
        trackAdUnitClick(adUnit, layoutType, context);
    }

    private static void trackAdUnitClick(HomepageAdUnit adUnit, String layoutType,
                                         Context context) {
        Map<String, Object> eventDataMap = new HashMap<>();
        eventDataMap.put("Widget Type", layoutType);
        eventDataMap.put("Title", adUnit.getTitle());
        JalronoTracker.getInstance().trackKeenEvent("train_app_wall_redirect", eventDataMap);
    }

    /**
     * Tries the market scheme first and, when no store app handles it, opens the same details page
     * over https with the same id and referrer.
     */
    private static void openPlayStore(String packageId, String referrer, Context context) {
        if (StringUtils.isEmpty(referrer)) {
            referrer = DEFAULT_REFERRER;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + packageId + "&referrer=" + referrer)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageId + "&referrer="
                            + referrer)));
        }
    }
}
