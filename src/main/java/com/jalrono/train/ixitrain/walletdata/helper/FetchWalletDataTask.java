package com.jalrono.train.ixitrain.walletdata.helper;

import android.os.AsyncTask;

import com.jalrono.lib.common.money.model.WalletData;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.wallet.model.WalletDataViewModel;

import org.json.JSONObject;

/**
 * Reads the signed-in user's wallet from the server into the view model, which shows it loading meanwhile.
 */
public class FetchWalletDataTask extends AsyncTask<Void, Void, Resource<WalletData>> {

    private final WalletDataViewModel viewModel;

    public FetchWalletDataTask(WalletDataViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void onPreExecute() {
        viewModel.loading.setValue(true);
    }

    @Override
    protected Resource<WalletData> doInBackground(Void... voids) {
        try {
            JSONObject json = CacheManager.getInstance().fetch(JSONObject.class, NetworkUtils.getBaseUrl() + "/api/v2/wallet");
            JSONObject errors = json.optJSONObject("errors");
            if (errors != null) {
                return Resource.error(new ResultException(errors.optInt("code"), errors.optString("message")));
            }
            return Resource.success(new WalletData(json.getJSONObject("data").getDouble("balance")));
        } catch (Exception e) {
            return Resource.error(e);
        }
    }

    @Override
    protected void onPostExecute(Resource<WalletData> result) {
        viewModel.loading.setValue(false);
        viewModel.walletData.setValue(result);
    }
}
