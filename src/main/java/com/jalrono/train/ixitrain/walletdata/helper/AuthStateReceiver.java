package com.jalrono.train.ixitrain.walletdata.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrono.train.ixitrain.wallet.model.WalletDataViewModel;

/**
 * Reloads the wallet when a user signs in or out, so it holds the wallet of whoever is signed in now
 * (signed out, the server's refusal).
 */
public class AuthStateReceiver extends BroadcastReceiver {

    private final WalletDataViewModel viewModel;

    public AuthStateReceiver(WalletDataViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        viewModel.reload();
    }
}
