/*
 * Backs a news city picker. It loads the city list for the current language into citiesResult, and
 * CityListItemsLiveData combines that list with the selected tag id into display items. Selecting
 * a city starts a change task for the previously saved city, saves the new one and records
 * analytics events. Each background task sits in a field so a repeat call cancels the older one
 * first, and onCleared cancels both. Selection works on the last loaded list, so a city can be
 * chosen only after a load has stored it.
 */
package com.jalrono.train.ixitrain.entertainment2.news.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.AsyncTask;

import shared.modules.analytics.google.GoogleAnalyticsModule;
import shared.modules.base.data.model.Outcome;
import shared.modules.train.app.tracking.EventTracker;
import shared.modules.train.app.entertainment.news.livedata.CityListItemsLiveData;
import shared.modules.train.app.entertainment.news.viewmodel.CityChangeTask;
import shared.modules.train.app.entertainment.news.viewmodel.LoadCitiesTask;
import shared.modules.train.app.entertainment.ui.list.items.NewsListItem;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCity;
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage;
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsRepository;

import h.a.c_2;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class NewsCityListViewModel extends AndroidViewModel {
    public AsyncTask<Unit, Unit, Outcome<List<NewsCity>>> cityTask;
    public AsyncTask<Unit, Unit, Unit> selectCityTask;
    public final MutableLiveData<Outcome<List<NewsCity>>> citiesResult = new MutableLiveData<>();
    public final MutableLiveData<String> selectedTagId = new MutableLiveData<>();
    public final CityListItemsLiveData cityItemsLiveData;
    public final NewsRepository newsRepository;

    public NewsCityListViewModel(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        // Read once at construction, so the item LiveData keeps this pixel offset even if
        // resources change later.
        int dimensionPixelOffset = applicationContext.getResources().getDimensionPixelOffset(R.dimen.fab_margin);
        this.cityItemsLiveData = new CityListItemsLiveData(this.citiesResult, this.selectedTagId, dimensionPixelOffset);
        this.newsRepository = new NewsRepository(application);
        new NewsLanguageListViewModel(application);
    }

    /**
     * Static accessor for the repository of a given view model.
     */
    public static final NewsRepository getNewsRepository(NewsCityListViewModel model) {
        return model.newsRepository;
    }

    public final LiveData<Outcome<List<NewsListItem>>> getCityItems() {
        return this.cityItemsLiveData;
    }

    public final void setSelectedTagId(String tagId) {
        this.selectedTagId.setValue(tagId);
    }

    /**
     * Linear search of the last stored list for the first city whose tag id equals tagId. Unlike
     * the category lookup, the success flag is not checked, so data from any stored outcome is
     * searched. No outcome, no data or no match ends in a NullPointerException from throwNpe.
     */
    public final NewsCity findCityByTagId(String tagId) {
        Outcome<List<NewsCity>> result = this.citiesResult.getValue();
        List<NewsCity> list = result != null ? result.data : null;
        NewsCity city = null;
        if (list != null) {
            for (NewsCity element : list) {
                if (Intrinsics.areEqual(element.getTagId(), tagId)) {
                    city = element;
                    break;
                }
            }
        }
        if (city == null) {
            Intrinsics.throwNpe();
        }

        return city;
    }

    /**
     * Does nothing without a language code; otherwise the running load is cancelled and a
     * LoadCitiesTask for that code starts with execute.
     */
    public final void loadCities() {
        String language = this.newsRepository.getLanguageCode();
        if (language != null) {
            AsyncTask<Unit, Unit, Outcome<List<NewsCity>>> previousTask = this.cityTask;
            if (previousTask != null && !previousTask.isCancelled()) {
                previousTask.cancel(true);
            }

            this.cityTask = new LoadCitiesTask(this, language);
            AsyncTask<Unit, Unit, Outcome<List<NewsCity>>> task = this.cityTask;
            if (task != null) {
                task.execute(new Unit[0]);
            }
        }
    }

    @Override
    public void onCleared() {
        AsyncTask<Unit, Unit, Outcome<List<NewsCity>>> loadTask = this.cityTask;
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        AsyncTask<Unit, Unit, Unit> selectTask = this.selectCityTask;
        if (selectTask != null && !selectTask.isCancelled()) {
            selectTask.cancel(true);
        }
    }

    /**
     * Order matters: the change task is built from the city saved before this call, and only then
     * is the new city found and saved, so the task receives the old tag id. With no language code
     * or no saved city the change task is skipped, but the lookup, save and tracking still run. An
     * unknown cityId throws before anything is saved.
     */
    public final void selectCity(String cityId) {
        String language = this.newsRepository.getLanguageCode();
        if (language != null) {
            NewsCity previousCity = this.newsRepository.getNewsCity();
            if (previousCity != null) {
                String prevCityId = previousCity.getTagId();
                AsyncTask<Unit, Unit, Unit> previousTask = this.selectCityTask;
                if (previousTask != null && !previousTask.isCancelled()) {
                    previousTask.cancel(true);
                }

                this.selectCityTask = new CityChangeTask(this, language, prevCityId);
                AsyncTask<Unit, Unit, Unit> task = this.selectCityTask;
                if (task != null) {
                    // Runs on the thread pool, so it is not queued behind tasks started with
                    // execute.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
                }
            }
        }

        NewsCity city = this.findCityByTagId(cityId);
        this.newsRepository.saveNewsCity(city);
        Application application = this.getApplication();

        // Tracking errors are printed and swallowed, so the city already saved stays saved.
        try {
            Pair[] pairs = new Pair[3];
            pairs[0] = new Pair<>("City Name", city.getCityNameEn());
            pairs[1] = new Pair<>("Category", city.getTagId());
            pairs[2] = new Pair<>("Popular", city.getPopular());
            EventTracker.trackEvent(application, "News City Selected", c_2.a(pairs));
            JalronoTracker tracker = JalronoTracker.getInstance();
            if (tracker != null) {
                GoogleAnalyticsModule googleAnalyticsModule = tracker.getGoogleAnalyticsModule();
                if (googleAnalyticsModule != null) {
                    googleAnalyticsModule.trackEvent("CityListActivity", "ent_news_city", "selected", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the language in the repository's LiveData, not the repository's getLanguageCode, and
     * falls back to "en" when no language is set or its English code is null.
     */
    public final String getLanguageCode() {
        NewsLanguage language = this.newsRepository.languageLiveData.getValue();
        String codeEn;
        if (language != null) {
            codeEn = language.getCodeEn();
        } else {
            codeEn = null;
        }

        return codeEn != null ? codeEn : "en";
    }
}
