/*
 * Resolves a deferred deep link by racing two lookups, Branch session init and Facebook's deferred
 * app link fetch, and publishing the first answer into a LiveData of Resource. The two callbacks
 * share branchResponded and facebookResponded, read and written under this view model's monitor,
 * so only the first callback to arrive goes on to post a result or error. A main-looper runnable
 * posts an error after 8 seconds if neither flag has been set by then.
 */
package com.jalrono.train.ixitrain.referral;

import androidx.lifecycle.MutableLiveData;

import android.app.Activity;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.lib.utils.json.JsonUtils;
import com.base.lib.core.framework.Resource;
import com.base.app.train.referral.deeplink.BranchDeepLink;
import com.base.app.train.referral.deeplink.DeepLinkResult;
import com.base.app.train.referral.deeplink.FacebookDeepLink;

import com.facebook.applinks.AppLinkData;

import io.branch.referral.Branch;

public class DeferredDeepLinkViewModel extends AndroidViewModel {

    public static final String TAG = DeferredDeepLinkViewModel.class.getSimpleName();

    public MutableLiveData<Resource<DeepLinkResult>> deepLinkResult;

    public boolean branchResponded;

    public boolean facebookResponded;

    public DeferredDeepLinkViewModel(Application application) {
        super(application);
        deepLinkResult = new MutableLiveData<>();
    }

    public void fetchDeepLink() {
        // The timeout is never removed, so it always fires; its flag check keeps it from posting
        // once either SDK has answered.
        new Handler(Looper.getMainLooper()).postDelayed(timeoutRunnable, 8000);
        Branch.getInstance().initSession((referringParams, error) -> {
            final boolean facebookFirst;
            // Setting this callback's own flag and reading the other's in one locked step means
            // exactly one of the two callbacks sees the other as not yet responded.
            synchronized (this) {
                branchResponded = true;
                facebookFirst = facebookResponded;
            }
            if (facebookFirst) {
                // If the FB call responds first, Branch might respond as well later, in this case
                // lose this Branch result.
                return;
            }

            String androidDeepLinkPath;
            String defaultDeepLinkPath;
            androidDeepLinkPath = JsonUtils.getString(referringParams, "$android_deeplink_path", "");
            defaultDeepLinkPath = JsonUtils.getString(referringParams, "$deeplink_path", "");
            // The Android-specific path wins when non-empty; e.g. "$android_deeplink_path" = "x/y"
            // and "$deeplink_path" = "z" gives "x/y".
            String deepLinkPath = !TextUtils.isEmpty(androidDeepLinkPath) ? androidDeepLinkPath : defaultDeepLinkPath;
            // An error is posted only when there is no path and no "~feature" key; with "~feature"
            // present, an empty path is still parsed and sent with the full params.
            if (TextUtils.isEmpty(deepLinkPath) && !JsonUtils.has(referringParams, "~feature")) {
                postError();
            } else {
                Uri deeplinkUri = Uri.parse(deepLinkPath);
                BranchDeepLink branchDeepLink = new BranchDeepLink(deeplinkUri, referringParams);
                deepLinkResult.postValue(new Resource<>(branchDeepLink));
            }
        }, (Activity) null);

        AppLinkData.fetchDeferredAppLinkData(getApplication(), (final AppLinkData appLinkData) -> {
            final boolean branchFirst;
            synchronized (this) {
                facebookResponded = true;
                branchFirst = branchResponded;
            }
            if (branchFirst) {
                // If the Branch call responds first, FB might respond as well later, in this case
                // lose this FB result.
                return;
            }
            // A null AppLinkData and a null target Uri both end in the same error result.
            if (appLinkData != null) {
                Uri deeplinkUri = appLinkData.getTargetUri();
                if (deeplinkUri != null) {
                    FacebookDeepLink facebookDeepLink = new FacebookDeepLink(deeplinkUri);
                    deepLinkResult.postValue(new Resource<>(facebookDeepLink));
                } else {
                    postError();
                }
            } else {
                postError();
            }
        });
    }

    /**
     * Reads the flags without the lock that the callbacks take.
     */
    public Runnable timeoutRunnable = () -> {
        if (!branchResponded && !facebookResponded) {
            postError();
        }
    };

    public LiveData<Resource<DeepLinkResult>> getDeepLinkResult() {
        return deepLinkResult;
    }

    /**
     * Uses postValue, so it may be called from the SDK callbacks or the main thread alike.
     */
    public final void postError() {
        deepLinkResult.postValue(new Resource<>(new Exception("Malformed or no deeplink present")));
    }
}
