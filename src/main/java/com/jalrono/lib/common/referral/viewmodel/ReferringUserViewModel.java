package com.jalrono.lib.common.referral.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.common.referral.data.ReferringUser;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks up the user a referral code belongs to.
 */
public class ReferringUserViewModel extends ViewModel {

    public final MutableLiveData<Resource<ReferringUser>> referringUserLiveData = new MutableLiveData<>();

    public void fetchReferringUser(String referralCode) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Resource<JSONObject> data = get(AuthUrls.referringUserUrl(referralCode.trim()));
            referringUserLiveData.postValue(data.isError() ? Resource.error(data.error)
                    : Resource.success(new ReferringUser(data.data.optString("name"), data.data.optString("referralCode"))));
        });
        executor.shutdown();
    }

    /** The "data" of the server's answer, or its error as a ResultException. */
    static Resource<JSONObject> get(String url) {
        try {
            JSONObject json = new JSONObject(CacheManager.getInstance().execute(
                    CacheManager.getInstance().newRequestBuilder(url).build()).body().string());
            JSONObject errors = json.optJSONObject("errors");
            if (errors != null) {
                return Resource.error(new ResultException(errors.optInt("code"), errors.optString("message")));
            }
            return Resource.success(json.getJSONObject("data"));
        } catch (Exception e) {
            return Resource.error(e);
        }
    }
}
