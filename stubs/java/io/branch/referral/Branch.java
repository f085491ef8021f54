// Stand-in for the link and referral SDK (served, but it has no key here and its fixed server
// answers every call with an error). It reaches no server: a session starts with no referring
// params, links are made on the device (BranchUniversalObject), and referral credits are 0 unless
// a test adds some; redeeming takes them off.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    private int credits;
    private String identity;

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getInstance();
    }

    /** Test-only: credits a referral would earn. Nothing in the app calls it. */
    public static synchronized void addTestCredits(int credits) {
        getInstance().credits += credits;
    }

    /** Calls back on the main thread, after the caller returns, as the SDK's answers come. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void initSession(final BranchReferralInitListener callback) {
        post(() -> callback.onInitFinished(new JSONObject(), null));
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        initSession(callback);
    }

    public JSONObject getFirstReferringParams() {
        return new JSONObject();
    }

    public JSONObject getLatestReferringParams() {
        return new JSONObject();
    }

    public void resetUserSession() {
    }

    public void loadRewards(final BranchReferralStateChangedListener callback) {
        post(() -> callback.onStateChanged(false, null));
    }

    public synchronized int getCredits() {
        return credits;
    }

    public void redeemRewards(int count, final BranchReferralStateChangedListener callback) {
        synchronized (this) {
            credits -= Math.min(Math.max(count, 0), credits);
        }
        post(() -> callback.onStateChanged(true, null));
    }

    public void setIdentity(String userIdentity) {
        identity = userIdentity;
    }

    public void logout() {
        identity = null;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }
}
