/*
 * Drives the news screen: on creation it starts background loads of languages and categories, then
 * merges three streams into one LiveData of categories. Language results lead to a category fetch.
 * A change of selected language may first restart the city load, then fetches categories. Category
 * results set both the final value and the load state. loadState is shared by the init block and
 * every mediator callback, and moves from LOADING to LOAD_SUCCESS or LOAD_FAIL. The selected city
 * is exposed as a read-only view of the stored preference.
 */
package com.jalrono.train.ixitrain.entertainment2.news.viewmodel

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCategory
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCity
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsRepository
import core.Resource
import newsdata.CategoryLoadTask
import newsdata.CityLoadTask
import newsdata.LanguageLoadTask
import newsdata.NewsDataSource
import newsdata.NewsLanguageDataSource

class NewsFragmentViewModel(application: Application) :
    AndroidViewModel(application) {
    val newsDataSource: NewsDataSource = NewsDataSource(application)
    val languageDataSource: NewsLanguageDataSource = NewsLanguageDataSource(application)

    lateinit var selectedCity: NewsCity
    val curatedCategoryList: CuratedCategoryListLiveData
    val cityLiveData: LiveData<NewsCity>

    val loadState: MutableLiveData<DataLoadState>
    var categoryLoadTask: CategoryLoadTask? = null

    init {
        // loadState must exist before the mediator is built below, because its source callbacks
        // write to it.
        loadState = MutableLiveData()
        loadState.value = DataLoadState.LOADING

        val newsRepository = NewsRepository(application)

        // fetch the languages when none are stored locally
        val languages = newsRepository.languageCache.getLanguages()
        if (languages.isNullOrEmpty()) {
            // Any language task already held by the shared data source is cancelled before a new
            // one starts, so at most one runs through this path.
            languageDataSource.languageLoadTask?.let {
                if (!it.isCancelled) {
                    it.cancel(true)
                }
            }
            languageDataSource.languageLoadTask = LanguageLoadTask(languageDataSource, true).apply {
                execute()
            }
        }

        // Categories are fetched here only when a language is already stored; otherwise the fetch
        // waits for the language stream in the mediator.
        val selectedLanguageId = newsDataSource.newsPreferences.getSelectedLanguageId()
        if (selectedLanguageId != null) {
            categoryLoadTask?.let {
                if (!it.isCancelled) {
                    it.cancel(true)
                }
            }
            categoryLoadTask = CategoryLoadTask(newsRepository, selectedLanguageId)
            // Runs on the thread pool rather than the default serial executor, so it does not
            // queue behind the language task started by execute() above.
            categoryLoadTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        curatedCategoryList = CuratedCategoryListLiveData(
            languageDataSource.newsLanguages,
            Transformations.map(newsDataSource.newsPreferences.selectedLanguage) { input: NewsLanguage? -> input },
            newsDataSource.newsCategories
        )
        // The identity map gives a read-only LiveData over the stored city preference.
        cityLiveData =
            Transformations.map(newsDataSource.newsPreferences.selectedCity) { input: NewsCity? ->
                input
            }
    }

    /**
     * Its value is set only in two cases: an error resource built from a language failure, or the
     * category result passed through unchanged.
     */
    inner class CuratedCategoryListLiveData constructor(
        newsLanguageChannel: MutableLiveData<Resource<List<NewsLanguage>>>,
        data: LiveData<NewsLanguage>,
        newsCategoriesChannel: MutableLiveData<Resource<List<NewsCategory>>>
    ) : MediatorLiveData<Resource<List<NewsCategory>>>() {
        init {
            addSource(newsLanguageChannel) { result: Resource<List<NewsLanguage>>? ->
                if (!result?.data.isNullOrEmpty()) {
                    loadState.value = DataLoadState.LOADING
                    newsDataSource.fetchNewsCategories()
                } else if (result != null && result.hasError()) {
                    loadState.value = DataLoadState.LOAD_FAIL
                    // Only the error is carried over, so observers see a failed category resource
                    // with no data.
                    this@CuratedCategoryListLiveData.value = Resource(result.error)
                }
            }

            addSource(data) { newsLanguage: NewsLanguage? ->
                if (newsLanguage != null) {
                    loadState.value = DataLoadState.LOADING

                    // reload the cities when the current city belongs to another language
                    val value = newsDataSource.newsPreferences.getCurrentCity()
                    // For example, a stored city with langId "1" and a newly selected language
                    // with langId "2" restarts the city load. A missing stored city skips it.
                    if (value != null && value.langId != newsLanguage.langId) {
                        newsDataSource.cityLoadTask?.let {
                            if (!it.isCancelled) {
                                it.cancel(true)
                            }
                        }
                        // The id is read back from preferences, not from newsLanguage. When it is
                        // null the city reload is skipped, but categories are still fetched below.
                        val langId = newsDataSource.newsPreferences.getSelectedLanguageId()
                        if (langId != null) {
                            newsDataSource.cityLoadTask = CityLoadTask(
                                newsDataSource,
                                langId, newsDataSource.newsPreferences.getCurrentCity()?.cityNameEn
                            ).apply {
                                execute()
                            }
                        }
                    }
                    // Runs on every non-null selection, whether or not cities were reloaded.
                    newsDataSource.fetchNewsCategories()
                }
            }

            addSource(newsCategoriesChannel) { result: Resource<List<NewsCategory>>? ->
                if (result != null) {
                    // Any result that is not a success maps to LOAD_FAIL, even if it carries no
                    // error.
                    loadState.value =
                        (if (result.isSuccess()) DataLoadState.LOAD_SUCCESS else DataLoadState.LOAD_FAIL)
                    this@CuratedCategoryListLiveData.value = result
                }
            }
        }
    }

    enum class DataLoadState {
        LOADING,
        LOAD_SUCCESS,
        LOAD_FAIL
    }
}
