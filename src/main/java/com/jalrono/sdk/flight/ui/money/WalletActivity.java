/*
 * Hosts the wallet screen: it puts the wallet fragment into the activity's content view, reusing
 * one that was restored under its canonical-name tag, and ends the activity when that fragment
 * reports it has closed.
 */
package com.jalrono.sdk.flight.ui.money;

import android.os.Bundle;

import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;

public class WalletActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WalletFragment walletFragment = (WalletFragment) getSupportFragmentManager().findFragmentByTag(WalletFragment.CANONICAL_NAME);
        if (walletFragment == null) {
            walletFragment = WalletFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, walletFragment, WalletFragment.CANONICAL_NAME).commitAllowingStateLoss();
        }
        // The close listener is set on every create, including when the fragment was restored, so
        // a recreated activity is the one that gets finished.
        walletFragment.setCloseListener(new WalletFragment.WalletCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
    }
}
