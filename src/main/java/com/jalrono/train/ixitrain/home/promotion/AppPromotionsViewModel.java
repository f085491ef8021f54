/*
 * Holds the promotions result and starts loading it in the constructor, so observers of
 * getPromotions can receive a value without calling anything else.
 */
package com.jalrono.train.ixitrain.home.promotion;

import a.a.b.q;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.common.app.feature.home.promotion.AppPromotionsResultListener;
import core.common.app.feature.home.promotion.AppPromotionsTask;
import core.common.lib.data.common.DataResult;
import core.common.lib.data.common.ListenableAsyncTask;

import com.jalrono.train.ixitrain.home.promotion.models.AppPromotionsResponse;

public final class AppPromotionsViewModel extends AndroidViewModel {
    public ListenableAsyncTask<Void, Void, DataResult<AppPromotionsResponse>> promotionsTask;
    public final q<DataResult<AppPromotionsResponse>> promotions;

    public AppPromotionsViewModel(Application application) {
        super(application);
        this.promotions = new q<>();
        this.loadPromotions();
    }

    public final LiveData<DataResult<AppPromotionsResponse>> getPromotions() {
        return this.promotions;
    }

    /**
     * Each call replaces promotionsTask with a fresh task. The listener, which receives this view
     * model, is attached before execute so it is in place before the task can finish.
     */
    public final void loadPromotions() {
        this.promotionsTask = new AppPromotionsTask();
        this.promotionsTask.setPostExecuteListener(new AppPromotionsResultListener(this));
        this.promotionsTask.execute(new Void[0]);
    }
}
