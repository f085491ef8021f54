/*
 * Backs a news language picker. fetchLanguages loads the language list into languagesLiveData, and
 * getLanguageItems turns that list plus the saved language into display items. selectLanguage
 * saves the choice, starts a task for the new language code, records analytics and starts a
 * selection task. Each of the three background tasks lives in its own field, and starting a new
 * one cancels the one it replaces. Lookups by language id read the last loaded list, so
 * fetchLanguages must have stored a result first.
 */
package com.jalrono.train.ixitrain.entertainment2.news.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import shared.modules.analytics.google.GoogleAnalyticsModule;
import shared.modules.base.data.model.Outcome;
import shared.modules.train.app.tracking.EventTracker;
import shared.modules.train.app.entertainment.news.livedata.LanguageListItemsLiveData;
import shared.modules.train.app.entertainment.news.source.SelectedLanguageLiveData;
import shared.modules.train.app.entertainment.news.viewmodel.LanguageChangeTask;
import shared.modules.train.app.entertainment.news.viewmodel.LanguageSelectionTask;
import shared.modules.train.app.entertainment.news.viewmodel.LoadLanguagesTask;
import shared.modules.train.app.entertainment.ui.list.items.NewsListItem;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage;
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsRepository;

import h.a.c_2;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class NewsLanguageListViewModel extends AndroidViewModel {
    /**
     * Language list load, cancelled and replaced by each fetchLanguages call.
     */
    public AsyncTask<Unit, Unit, Outcome<List<NewsLanguage>>> languageTask;
    /**
     * Change task started with the repository's language code after a selection.
     */
    public AsyncTask<Unit, Unit, Unit> refreshTask;
    /**
     * Task started with the chosen language id at the end of selectLanguage.
     */
    public AsyncTask<Unit, Unit, Unit> selectionTask;
    public final MutableLiveData<Outcome<List<NewsLanguage>>> languagesLiveData = new MutableLiveData<>();
    public final NewsRepository newsRepository;

    public NewsLanguageListViewModel(Application application) {
        super(application);
        this.newsRepository = new NewsRepository(application);
    }

    public final LiveData<Outcome<List<NewsLanguage>>> getLanguages() {
        return this.languagesLiveData;
    }

    /**
     * force goes to LoadLanguagesTask unchanged; the earlier load is cancelled whatever its value.
     */
    public final void fetchLanguages(boolean force) {
        AsyncTask<Unit, Unit, Outcome<List<NewsLanguage>>> previousTask = this.languageTask;
        if (previousTask != null && !previousTask.isCancelled()) {
            previousTask.cancel(true);
        }

        this.languageTask = new LoadLanguagesTask(this, force);
        AsyncTask<Unit, Unit, Outcome<List<NewsLanguage>>> task = this.languageTask;
        if (task != null) {
            task.execute(new Unit[0]);
        }
    }

    /**
     * Clears the repository's language source only; languagesLiveData keeps its last list until
     * the next fetch.
     */
    public final void clearCache() {
        this.newsRepository.newsLanguageDataSource.clear();
    }

    @Override
    public void onCleared() {
        // Cancels the language load, the refresh task and the selection task.
        AsyncTask<Unit, Unit, Outcome<List<NewsLanguage>>> loadTask = this.languageTask;
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        AsyncTask<Unit, Unit, Unit> changeTask = this.refreshTask;
        if (changeTask != null && !changeTask.isCancelled()) {
            changeTask.cancel(true);
        }

        AsyncTask<Unit, Unit, Unit> pendingSelection = this.selectionTask;
        if (pendingSelection != null && !pendingSelection.isCancelled()) {
            pendingSelection.cancel(true);
        }
    }

    /**
     * Order matters: the language is saved first, so the code read next comes from the repository
     * after the save and is what LanguageChangeTask receives. An id missing from the last loaded
     * list throws before anything is saved. With no code the change task is skipped, while
     * tracking and the selection task still run.
     */
    public final void selectLanguage(String langId) {
        Outcome<List<NewsLanguage>> result = this.languagesLiveData.getValue();
        List<NewsLanguage> list = result != null ? result.data : null;
        NewsLanguage newLanguage = null;
        if (list != null) {
            for (NewsLanguage element : list) {
                if (Intrinsics.areEqual(element.getLangId(), langId)) {
                    newLanguage = element;
                    break;
                }
            }
        }
        if (newLanguage == null) {
            Intrinsics.throwNpe();
        }

        this.newsRepository.newsLanguageDataSource.saveLanguage(newLanguage);
        String language = this.newsRepository.getLanguageCode();
        if (language != null) {
            AsyncTask<Unit, Unit, Unit> previousTask = this.refreshTask;
            if (previousTask != null && !previousTask.isCancelled()) {
                previousTask.cancel(true);
            }

            this.refreshTask = new LanguageChangeTask(this, language);
            AsyncTask<Unit, Unit, Unit> task = this.refreshTask;
            if (task != null) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
            }
        }

        Application application = this.getApplication();

        try {
            // The event carries the chosen language's English name and its id.
            Pair[] pairs = new Pair[2];
            pairs[0] = new Pair<>("Language Name", newLanguage.getNameEn());
            pairs[1] = new Pair<>("Language ID", newLanguage.getLangId());
            EventTracker.trackEvent(application, "News Language Selected", c_2.a(pairs));
            JalronoTracker tracker = JalronoTracker.getInstance();
            if (tracker != null) {
                GoogleAnalyticsModule googleAnalyticsModule = tracker.getGoogleAnalyticsModule();
                if (googleAnalyticsModule != null) {
                    googleAnalyticsModule.trackEvent("LanguageListActivity", "ent_news_language", "selected", null);
                }
            }
        } catch (Exception e) {
            // Analytics errors are printed and swallowed, so the selection task below still
            // starts.
            e.printStackTrace();
        }

        AsyncTask<Unit, Unit, Unit> previousSelection = this.selectionTask;
        if (previousSelection != null && !previousSelection.isCancelled()) {
            previousSelection.cancel(true);
        }

        this.selectionTask = new LanguageSelectionTask(this, langId);
        AsyncTask<Unit, Unit, Unit> selection = this.selectionTask;
        if (selection != null) {
            selection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
        }
    }

    /**
     * Builds a new LanguageListItemsLiveData on every call from the loaded list, the saved
     * language, the repository and the dp_24 offset in pixels, so callers should observe one
     * returned instance.
     */
    public final LiveData<Outcome<List<NewsListItem>>> getLanguageItems() {
        MutableLiveData<Outcome<List<NewsLanguage>>> liveData = this.languagesLiveData;
        NewsRepository repository = this.newsRepository;
        SelectedLanguageLiveData selectedLanguage = repository.languageLiveData;
        Application application = this.getApplication();
        int dimensionPixelOffset = application.getResources().getDimensionPixelOffset(R.dimen.dp_24);
        return new LanguageListItemsLiveData(liveData, selectedLanguage, repository, dimensionPixelOffset);
    }

    /**
     * Finds the language with langId in the last loaded list and throws a NullPointerException
     * when there is none, then decides by its English code. Any code other than the one accepted
     * below, including null, goes to the repository's isLanguageAvailable.
     */
    public final boolean isLanguageSupported(String langId) {
        Outcome<List<NewsLanguage>> result = this.languagesLiveData.getValue();
        List<NewsLanguage> list = result != null ? result.data : null;
        NewsLanguage item = null;
        if (list != null) {
            for (NewsLanguage element : list) {
                if (Intrinsics.areEqual(element.getLangId(), langId)) {
                    item = element;
                    break;
                }
            }
        }
        if (item == null) {
            Intrinsics.throwNpe();
        }

        String codeEn = item.getCodeEn();
        // "gu" is always accepted; other codes depend on the repository
        return Intrinsics.areEqual(codeEn, "gu") || this.newsRepository.isLanguageAvailable(codeEn);
    }
}
