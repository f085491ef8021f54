package com.jalrono.train.ixitrain.walletdata.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrono.train.ixitrain.wallet.model.WalletDataViewModel;

/**
 * Fetches the wallet again on a local ACTION_REFRESH_WALLET_DATA broadcast.
 */
public class WalletRefreshReceiver extends BroadcastReceiver {

    private final WalletDataViewModel viewModel;

    public WalletRefreshReceiver(WalletDataViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        viewModel.refreshWallet();
    }
}
