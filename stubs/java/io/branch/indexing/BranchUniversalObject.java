// Stand-in for the link and referral SDK: the content a link is made for. It reaches no server:
// the short link is made on the device on the app's own host, so the app's deep-link handling
// (DeepLinkingActivity) opens it. Its path is the link's $deeplink_path less any scheme and host;
// a link without one goes to /trains/<feature> (an invite's: the app's invite page), with the
// content's id as its referrer. The share sheet is the system chooser with the message and link.
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private static final String HOST = "https://www.trainapp.example";

    private String canonicalIdentifier;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        return this;
    }

    private String shortUrl(LinkProperties linkProperties) {
        String path = linkProperties.getControlParams().get("$deeplink_path");
        if (path == null) {
            path = "/trains/" + linkProperties.getFeature()
                    + (canonicalIdentifier == null ? "" : "?referrer=" + Uri.encode(canonicalIdentifier));
        }
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            path = path.substring(scheme + 3);
        }
        int slash = path.indexOf('/');
        String first = slash < 0 ? path : path.substring(0, slash);
        if (first.contains(".") || first.contains(":")) {
            path = slash < 0 ? "" : path.substring(slash);
        }
        return HOST + (path.startsWith("/") ? "" : "/") + path;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener callback) {
        final String url = shortUrl(linkProperties);
        new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(url, null));
    }

    public void showShareSheet(final Activity activity, LinkProperties linkProperties, final ShareSheetStyle style,
                               final Branch.BranchLinkShareListener callback) {
        final String url = shortUrl(linkProperties);
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle())
                    .putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + "\n" + url);
            activity.startActivity(Intent.createChooser(send, null));
            callback.onShareLinkDialogLaunched();
        });
    }
}
