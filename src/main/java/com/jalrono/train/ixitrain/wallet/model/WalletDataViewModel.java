/*
 * Keeps wallet data and a loading flag as LiveData and ties them to broadcasts. The constructor
 * registers authReceiver with the application for the logged-in and logged-out actions, and
 * refreshReceiver with LocalBroadcastManager for the wallet refresh action; both receivers are
 * built with this view model. refreshWallet, also reached through reload, runs a
 * FetchWalletDataTask on the thread pool, and onCleared undoes both registrations.
 */
package com.jalrono.train.ixitrain.wallet.model;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.common.money.model.WalletData;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.train.ixitrain.walletdata.helper.AuthStateReceiver;
import com.jalrono.train.ixitrain.walletdata.helper.FetchWalletDataTask;
import com.jalrono.train.ixitrain.walletdata.helper.WalletRefreshReceiver;

/**
 * Holds the wallet data and listens for login, logout and wallet refresh broadcasts.
 */
public class WalletDataViewModel extends AndroidViewModel {

    public final BroadcastReceiver authReceiver = new AuthStateReceiver(this);

    public final BroadcastReceiver refreshReceiver = new WalletRefreshReceiver(this);

    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public MutableLiveData<Resource<WalletData>> walletData = new MutableLiveData<>();

    public WalletDataViewModel(Application application) {
        super(application);
        // The auth actions are registered on the application context, so broadcasts sent
        // system-wide reach this receiver; the refresh action below goes through
        // LocalBroadcastManager and only sees broadcasts sent within the app process.
        IntentFilter filter = new IntentFilter("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
        filter.addAction("com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT");
        getApplication().registerReceiver(authReceiver, filter);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
                refreshReceiver,
                new IntentFilter("ACTION_REFRESH_WALLET_DATA")
        );
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    @SuppressLint("StaticFieldLeak")
    public final void refreshWallet() {
        // THREAD_POOL_EXECUTOR runs the fetch alongside other AsyncTasks rather than in the
        // default serial queue, so repeated calls can overlap.
        new FetchWalletDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public LiveData<Resource<WalletData>> getWalletData() {
        return walletData;
    }

    public void reload() {
        refreshWallet();
    }

    @Override
    public void onCleared() {
        // Each registration made in the constructor is undone against the same context or manager
        // it was made with. Otherwise broadcasts would keep reaching receivers that hold this
        // cleared view model.
        getApplication().unregisterReceiver(authReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(refreshReceiver);
    }
}
