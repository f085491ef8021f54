/*
 * Backs a news category list. It keeps the latest category load outcome in a LiveData, exposes the
 * repository's city and language, and runs background tasks that fetch categories and the selected
 * city for the current language code. Each load cancels its previous task before starting a new
 * one, so only the latest request keeps running, and onCleared cancels whatever remains.
 * findCategoryByTagId reads the last stored outcome, so it depends on a load having stored one
 * first.
 */
package com.jalrono.train.ixitrain.entertainment2.news.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import android.os.AsyncTask;

import shared.modules.base.data.model.Outcome;
import shared.modules.train.app.entertainment.news.viewmodel.LoadCategoriesTask;
import shared.modules.train.app.entertainment.news.viewmodel.LoadSelectedCityTask;
import shared.modules.train.app.entertainment.news.viewmodel.NewsLanguageMapper;

import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCategory;
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCity;
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage;
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsRepository;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class NewsCategoryListViewModel extends AndroidViewModel {
    /**
     * Kept so a later load or onCleared can cancel an in-flight category request; null until the
     * first loadCategories that finds a language code.
     */
    public AsyncTask<Unit, Unit, Outcome<List<NewsCategory>>> categoryTask;
    public AsyncTask<Unit, Unit, Outcome<NewsCity>> cityTask;
    public NewsLanguage currentLanguage;
    /**
     * Latest category load outcome; null until one is set, and searched by findCategoryByTagId.
     */
    public final MutableLiveData<Outcome<List<NewsCategory>>> categoriesLiveData = new MutableLiveData<>();
    public final NewsRepository newsRepository;

    public NewsCategoryListViewModel(Application application) {
        super(application);
        this.newsRepository = new NewsRepository(application);
    }

    public final NewsCity getSelectedCity() {
        return this.newsRepository.getNewsCity();
    }

    /**
     * Returns the first category whose tag id equals categoryTagId, using null-aware equality. No
     * stored outcome, a non-success outcome, null data or no matching tag all end in throwNpe
     * raising a NullPointerException rather than returning null, so callers must pass a tag from a
     * loaded list.
     */
    public final NewsCategory findCategoryByTagId(String categoryTagId) {
        Outcome<List<NewsCategory>> result = this.categoriesLiveData.getValue();
        NewsCategory category = null;
        // Only a successful result is searched
        if (result != null && result.isSuccess()) {
            List<NewsCategory> list = result.data;
            if (list != null) {
                for (NewsCategory element : list) {
                    if (Intrinsics.areEqual(element.getTagId(), categoryTagId)) {
                        category = element;
                        break;
                    }
                }
            }
        }
        if (category == null) {
            Intrinsics.throwNpe();
        }
        return category;
    }

    public final LiveData<NewsCity> getCityLiveData() {
        return this.newsRepository.cityLiveData;
    }

    public final String getLanguageCode() {
        return this.newsRepository.getLanguageCode();
    }

    public final LiveData<NewsLanguage> getLanguageLiveData() {
        // Each call builds a new mapped LiveData over the repository's language, so observers
        // should keep the returned instance.
        return Transformations.map(this.newsRepository.languageLiveData, new NewsLanguageMapper(this));
    }

    public final LiveData<Outcome<List<NewsCategory>>> getCategories() {
        return this.categoriesLiveData;
    }

    /**
     * The old city task is cancelled even when no language code is set; in that case nothing new
     * starts and cityTask still holds the cancelled task.
     */
    public final void loadSelectedCity() {
        AsyncTask<Unit, Unit, Outcome<NewsCity>> previousTask = this.cityTask;
        if (previousTask != null && !previousTask.isCancelled()) {
            previousTask.cancel(true);
        }

        String languageCode = this.newsRepository.getLanguageCode();
        if (languageCode != null) {
            NewsCity city = this.newsRepository.getNewsCity();
            // With no saved city the task receives a null city name.
            String cityName = city != null ? city.getCityNameEn() : null;

            this.cityTask = new LoadSelectedCityTask(this, languageCode, cityName);
            AsyncTask<Unit, Unit, Outcome<NewsCity>> task = this.cityTask;
            if (task != null) {
                task.execute(new Unit[0]);
            }
        }
    }

    /**
     * Unlike loadSelectedCity, the old task is cancelled only when a language code exists; with
     * none, a running load is left alone.
     */
    public final void loadCategories() {
        String languageCode = this.newsRepository.getLanguageCode();
        if (languageCode != null) {
            AsyncTask<Unit, Unit, Outcome<List<NewsCategory>>> previousTask = categoryTask;
            if (previousTask != null && !previousTask.isCancelled()) {
                previousTask.cancel(true);
            }

            categoryTask = new LoadCategoriesTask(this, languageCode);
            AsyncTask<Unit, Unit, Outcome<List<NewsCategory>>> task = categoryTask;
            if (task != null) {
                task.execute(new Unit[0]);
            }
        }
    }

    @Override
    public void onCleared() {
        // Cancels pending category and city loads when the ViewModel is destroyed.
        AsyncTask<Unit, Unit, Outcome<List<NewsCategory>>> task = this.categoryTask;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        AsyncTask<Unit, Unit, Outcome<NewsCity>> city = this.cityTask;
        if (city != null && !city.isCancelled()) {
            city.cancel(true);
        }
    }
}
