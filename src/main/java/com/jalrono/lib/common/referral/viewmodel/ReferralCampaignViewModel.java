package com.jalrono.lib.common.referral.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.common.referral.banner.ReferralCampaignData;
import com.jalrono.lib.components.framework.Resource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the server whether the referral campaign is on.
 */
public class ReferralCampaignViewModel extends ViewModel {

    private final MutableLiveData<Resource<ReferralCampaignData>> referralCampaignDataLiveData = new MutableLiveData<>();

    public LiveData<Resource<ReferralCampaignData>> getReferralCampaignDataLiveData() {
        return referralCampaignDataLiveData;
    }

    public void fetchReferralCampaign() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Resource<org.json.JSONObject> data = ReferringUserViewModel.get(AuthUrls.referralCampaignUrl());
            referralCampaignDataLiveData.postValue(data.isError() ? Resource.error(data.error)
                    : Resource.success(new ReferralCampaignData(data.data.optBoolean("active"))));
        });
        executor.shutdown();
    }
}
