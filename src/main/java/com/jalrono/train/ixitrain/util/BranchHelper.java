/*
 * Turns Branch referral credits into an ad-free period whose end time is kept in default shared
 * preferences. initialize or applyDefaultBranchCredit fill the static branch field, and
 * applyBranchCredit reads that field directly, so one of them must run first. A credit run calls
 * loadRewards, then extendAdFreePeriod pushes the stored end date forward, then redeemRewards
 * spends the balance, and the callback reports the outcome. isAdFree only compares that stored end
 * time with the current clock.
 */
package com.jalrono.train.ixitrain.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Calendar;
import java.util.Date;

public class BranchHelper {

    public static final String TAG = BranchHelper.class.getSimpleName();
    /**
     * Shared by every static method; it stays null until initialize or applyDefaultBranchCredit
     * assigns it.
     */
    private static Branch branch = null;

    public static void initialize(Context context, Branch.BranchReferralInitListener branchCallback) {
        branch = Branch.getInstance(context);
        if (branchCallback != null) {
            // A session is opened only when a listener is given; with null the instance is fetched
            // but no session is started.
            branch.initSession(branchCallback);
        }
    }

    public static Branch getBranch() {
        return branch;
    }

    /**
     * Applies credit through the app's default Branch instance, taking it up when no splash has
     * initialized the helper (later launches); with no callback nothing is redeemed yet.
     */
    public static void applyDefaultBranchCredit(Context context, BranchCallback callback) {
        if (branch == null) {
            branch = Branch.getInstance(context);
        }
        if (callback != null) {
            applyBranchCredit(context, callback);
        }
    }

    public static void applyBranchCredit(final Context context, final BranchCallback callback) {
        branch.loadRewards(new Branch.BranchReferralStateChangedListener() {

            @Override
            public void onStateChanged(boolean changed, BranchError error) {
                if (error == null) {
                    // Only balances of 100 or more become ad-free time; a smaller balance or a
                    // load error ends here with no callback at all.
                    if (branch.getCredits() > 99) {
                        // The end date is extended and saved before redemption is attempted, so it
                        // stays extended whatever redeemRewards reports.
                        final Date until = extendAdFreePeriod(context, branch.getCredits());

                        branch.redeemRewards(branch.getCredits(), new Branch.BranchReferralStateChangedListener() {

                            @Override
                            public void onStateChanged(boolean changed, BranchError error) {
                                // A zero balance after redeeming counts as success; any other
                                // balance, including one left by a redeem error, reports
                                // onNoCredit.
                                if (branch.getCredits() == 0) {
                                    callback.onAdFreeUntil(until);
                                }
                                else {
                                    callback.onNoCredit();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private static Date extendAdFreePeriod(Context context, int credit) {
        Calendar calendar = Calendar.getInstance();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long expriyTimeMillis = preferences.getLong("KEY_AD_FREE_END_DATE_MILLIS", 0);
        // With a stored end time, days are added to that time rather than to now, so purchases
        // stack: a period ending in 10 days plus 100 credits ends 40 days from now.
        if (expriyTimeMillis > 0) {
            calendar.setTime(new Date(expriyTimeMillis));
        }

        // 100 credits buy 30 ad-free days
        calendar.add(Calendar.DATE, (int) (credit / 100.0f * 30.0f));

        // The float result is cut to whole days: 150 credits give 45 days, 110 give 33, and 105
        // give 31.5, which becomes 31.
        Date freeUntil = calendar.getTime();

        // commit writes synchronously, so isAdFree sees the new end time as soon as this returns.
        preferences.edit().putLong("KEY_AD_FREE_END_DATE_MILLIS", calendar.getTimeInMillis()).commit();
        return freeUntil;
    }

    public static boolean isAdFree(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long expriyTimeMillis = preferences.getLong("KEY_AD_FREE_END_DATE_MILLIS", 0);
        long nowTimeMillis = System.currentTimeMillis();

        // True only strictly before the stored instant; with the default of 0 the check is always
        // false.
        if (nowTimeMillis < expriyTimeMillis) {
            return true;
        }

        return false;
    }

    /**
     * Results of applyBranchCredit, delivered from inside the redeemRewards listener.
     */
    public static interface BranchCallback {

        void onNoCredit();

        void onAdFreeUntil(Date until);
    }
}
