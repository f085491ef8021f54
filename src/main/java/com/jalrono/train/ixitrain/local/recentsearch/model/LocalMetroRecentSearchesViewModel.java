/*
 * Keeps two separate holders, one for local train recent searches and one for metro recent
 * searches. Each holds an Outcome of a list or a ResultException. The constructor loads nothing,
 * so neither holder has a value until a load method is called. Each load method runs a task that
 * is given this view model, which exposes both holders as public fields.
 */
package com.jalrono.train.ixitrain.local.recentsearch.model;

import a.a.b.q;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import core.common.app.feature.local.recentsearch.task.LocalTrainRecentSearchesTask;
import core.common.app.feature.local.recentsearch.task.MetroRecentSearchesTask;
import core.common.lib.data.common.Outcome;

import com.jalrono.lib.components.framework.ResultException;

import java.util.List;

public class LocalMetroRecentSearchesViewModel extends AndroidViewModel {

    public q<Outcome<List<LocalTrainSearchModel>, ResultException>> recentTrainSearches;
    public q<Outcome<List<MetroTrainSearchModel>, ResultException>> recentMetroSearches;

    public LocalMetroRecentSearchesViewModel(Application application) {
        super(application);
        this.recentTrainSearches = new q<>();
        this.recentMetroSearches = new q<>();
    }

    public LiveData<Outcome<List<LocalTrainSearchModel>, ResultException>> getRecentTrainSearches() {
        return recentTrainSearches;
    }

    public LiveData<Outcome<List<MetroTrainSearchModel>, ResultException>> getRecentMetroSearches() {
        return recentMetroSearches;
    }

    /**
     * Each call starts a new task. An earlier task is neither tracked nor cancelled.
     */
    public void loadRecentTrainSearches() {
        new LocalTrainRecentSearchesTask(this).execute();
    }

    public void loadRecentMetroSearches() {
        new MetroRecentSearchesTask(this).execute();
    }
}
