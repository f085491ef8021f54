/*
 * Builds the rows for a news-section language picker by merging two sources into one published
 * list. When the language list loads, it is sorted with LanguageComparator, which is handed this
 * instance, and each language becomes a LanguageItem labelled "name (nameEn)" that carries a tick
 * when it matches the repository's selected id. When the selected language changes, the same rows
 * are rebuilt so that only the tick moves. Both sources share the items list, so a selection
 * change can only republish rows that a successful load has already produced.
 */
package com.jalrono.train.ixitrain.entertainment2.news.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import ag.ListItem
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsRepository
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsSectionLanguageLiveData
import eh.LanguageComparator
import nh.LanguageItem
import pb.Resource

class CuratedLanguageListLiveData(
    newsLanguagesChannel: LiveData<Resource<List<NewsLanguage>>>,
    selectedLanguageChannel: NewsSectionLanguageLiveData,
    private val repository: NewsRepository,
    private val sectionType: Int
) : MediatorLiveData<Resource<List<ListItem>>>() {

    /**
     * Both sources rebuild this list in place and then publish it. An error does not clear it, so
     * the last good rows survive a failed load.
     */
    private val items = ArrayList<ListItem>()

    companion object {
        // Tick icon for the currently selected language, no icon otherwise
        private fun CuratedLanguageListLiveData.getCheckIcon(langId: String): Int? =
            when (langId) {
                // The tick follows repository.selectedLangId() at rebuild time, not the value
                // emitted by the selection source.
                repository.selectedLangId() -> R.drawable.ic_accent_light_tick
                else -> null
            }
    }

    init {

        addSource(newsLanguagesChannel) {
            // A null emission is skipped and the previous value stays published.
            if (it == null) {
                return@addSource
            }
            if (it.isSuccess) {
                // A success replaces every row. If data is null, an empty list is published.
                items.clear()
                it.data?.sortedWith(LanguageComparator(this@CuratedLanguageListLiveData))
                    ?.forEach { it ->
                        items.add(
                            LanguageItem(
                                itemText = it.name + " (" + it.nameEn + ")",
                                extra = getCheckIcon(it.langId),
                                viewType = sectionType,
                                style = 0,
                                itemId = it.langId
                            )
                        )
                    }
                value = Resource<List<ListItem>>(items)
            } else {
                // Only the error is published here, but items keeps the previous rows, so a later
                // selection change republishes them.
                value = Resource(error = it.error)
            }
        }

        addSource(selectedLanguageChannel) {
            // Selection changes that arrive before the first successful load are dropped. The tick
            // is still correct once the list loads, because getCheckIcon reads the repository
            // then.
            if (items.isEmpty()) {
                return@addSource
            }
            it?.let {
                // The rows are copied first, because items is cleared and refilled from this
                // snapshot.
                val tempItems = ArrayList<ListItem>()
                tempItems.addAll(items)
                items.clear()
                tempItems.forEach { item ->
                    val languageItem = item as LanguageItem
                    items.add(
                        LanguageItem(
                            itemText = languageItem.itemText,
                            extra = getCheckIcon(languageItem.itemId),
                            viewType = languageItem.viewType,
                            style = languageItem.style,
                            itemId = languageItem.itemId,
                        )
                    )
                }
                value = Resource<List<ListItem>>(items)
            }
        }
    }

}
