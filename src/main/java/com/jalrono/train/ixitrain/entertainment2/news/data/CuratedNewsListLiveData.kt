/*
 * Combines a paged news feed, a city header, a top-news feed, ad placements and two settings
 * toggles into one RecyclerView item list, emitted as a Resource. All of these sources edit the
 * shared `items` list in place and then post Resource(items), so each emission shows what every
 * source has added so far. Each news page removes the trailing loading or error row, appends its
 * posts and a new loading row, then places the settings cards and the top-news block by counting
 * NewsPostItem entries. The city header stays at index 0. A failed first page replaces the whole
 * value with the error, while a failed later page swaps the trailing loading row for an error row
 * with a retry button.
 */
package com.jalrono.train.ixitrain.entertainment2.news.data

import ag.RvItemDataType
import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import bh.AppHelper
import com.jalrono.lib.utils.DateUtils
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.entertainment2.news.NoNewsInCategoryException
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsListResponse
import com.jalrono.train.ixitrain.entertainment2.posts.ButtonType
import gh.AdInsertion
import kh.ErrorState
import lh.StateInfo
import nh.AdItem
import nh.CityHeaderItem
import nh.ErrorItem
import nh.LoadMoreItem
import nh.LoadingItem
import nh.NewsPostItem
import nh.NewsTitleItem
import nh.SettingsItem
import nh.TopNewsPostItem
import pb.Resource

/**
 * Holds the two settings flags as mutable state: once the matching visibility source emits true,
 * the flag turns false and that card is never added again.
 */
class CuratedNewsListLiveData(
    newsList: LiveData<Resource<NewsListResponse>>,
    val isLoading: MutableLiveData<Boolean>,
    val errorState: MutableLiveData<ErrorState>,
    val cityLiveData: LiveData<CityHeaderItem?>,
    val topNewsLiveData: LiveData<Resource<NewsListResponse>>,
    adInsertion: LiveData<AdInsertion?>,
    notificationSettingsVisible: LiveData<Boolean?>,
    languageSettingsVisible: LiveData<Boolean?>,
    private var showSettings: Boolean,
    private var languageSettings: Boolean,
    val appHelper: AppHelper,
    private val postsBeforeSettings: Int,
    private val postsBeforeSettingsWithNotification: Int
) : MediatorLiveData<Resource<List<RvItemDataType>>>() {
    /**
     * The number of news posts counted before a load-more card is placed.
     */
    val postsBeforeLoadMore = 4
    /**
     * The number of news posts that stay above the top-news block, which insertItems places after
     * the sixth NewsPostItem.
     */
    val sectionPostLimit = 6

    /**
     * The working list that every source mutates; it is the same list that each Resource emission
     * wraps.
     */
    val items = ArrayList<RvItemDataType>()
    private var loadMoreEnabled = false
    private val initialCount = 0

    /**
     * Returns true only if a language card was inserted. It returns false if a card with id
     * "language_preferences" is already present or there are too few posts to reach the target
     * position.
     */
    fun addLanguageSettings(): Boolean {
        val langPrefItem = items.firstOrNull { it.id == "language_preferences" }
        if (langPrefItem != null) {
            return false
        }
        // When the notification card is present, postsBeforeSettingsWithNotification is used as
        // the post count instead, so the two cards can sit at different depths.
        val notificationPref = items.firstOrNull { it.id == "notification_settings" }
        val settingsIndex =
            if (notificationPref != null) postsBeforeSettingsWithNotification else postsBeforeSettings
        var newsPostCount = 0
        var insertPosition = -1

        // Walks the list until the settingsIndex-th NewsPostItem. For example, with settingsIndex
        // 3 and [City, P1, P2, P3, P4, Loading], the loop stops at index 3, so the card goes in at
        // index 4, right after P3.
        for (index in items.indices) {
            val item = items[index]
            when {
                item is NewsPostItem -> {
                    newsPostCount++
                }
            }

            insertPosition = index
            if (newsPostCount == settingsIndex) {
                break
            }
        }

        // This catches a list that ran out before reaching the count. With two posts and
        // settingsIndex 3, nothing is inserted and false is returned.
        if (newsPostCount < settingsIndex) {
            return false
        }

        items.add(
            insertPosition + 1,
            SettingsItem(
                title = appHelper.getString(R.string.lang_pref),
                subTitle = appHelper.getString(R.string.lang_pref_desc),
                iconRes = R.drawable.ic_lang_pref,
                itemId = "language_preferences",
                backgroundRes = R.drawable.bg_selectable_rounded_corners,
                backgroundTint = appHelper.getColor(R.color.entertainment_settings_item_bg_color)
            )
        )

        return true
    }

    /**
     * Uses the same counting scheme as addLanguageSettings, always with postsBeforeSettings, and
     * refuses to add a second card with id "notification_settings".
     */
    fun addNotificationSettings(): Boolean {
        val notificationPref = items.firstOrNull { it.id == "notification_settings" }
        if (notificationPref != null) {
            return false
        }
        var newsPostCount = 0
        var insertPosition = -1

        for (index in items.indices) {
            val item = items[index]
            when {
                item is NewsPostItem -> {
                    newsPostCount++
                }
            }

            insertPosition = index
            if (newsPostCount == postsBeforeSettings) {
                break
            }
        }

        // With fewer posts than postsBeforeSettings the card is skipped. The next page or a
        // visibility update can call this again and add it later.
        if (newsPostCount < postsBeforeSettings) {
            return false
        }
        items.add(
            insertPosition + 1,
            SettingsItem(
                title = appHelper.getString(R.string.notification),
                subTitle = appHelper.getString(R.string.notification_desc),
                iconRes = R.drawable.ic_set_notification,
                itemId = "notification_settings",
                backgroundRes = R.drawable.bg_selectable_rounded_corners,
                backgroundTint = appHelper.getColor(R.color.entertainment_settings_item_bg_color)
            )
        )
        return true
    }


    init {
        //data
        addSource(newsList) {
            // Handles a success in three ways: it reports no news, it shows the city header with
            // an empty-state row, or it appends a page of posts. An error response is handled
            // further down.
            if (it?.isSuccess == true) {
                val newsPosts = it.data?.posts
                val msg = it.data?.msg
                isLoading.value = false
                // Drops the loading or error row left from the previous page, so the new posts
                // follow the real content.
                removeTrailingItems()
                // On the first page the current city header, if any, becomes index 0 before
                // anything else is added.
                if (items.isEmpty()) {
                    cityLiveData.value?.let { items.add(it) }
                }
                if (newsPosts.isNullOrEmpty()) {
                    // An empty first page with no city header turns the whole value into a
                    // NoNewsInCategoryException, so the screen shows its own error state.
                    if (items.isEmpty()) {
                        val exception = NoNewsInCategoryException(msg)
                        value = Resource(exception)
                        return@addSource
                    }
                    // With a header at index 0 and no new posts, the pending loading row is
                    // removed. If only the header remains, an empty-state row is added, using the
                    // server message or a default string. Any earlier posts are kept as they are.
                    // An empty page whose first item is not a city header falls through to the
                    // append path below with nothing to append.
                    if (items[0] is CityHeaderItem) {
                        if (items[items.size - 1] is LoadingItem) {
                            items.removeAt(items.size - 1)
                        }
                        // only the city header item is left, no news items found
                        if (items.size == 1) {
                            val stateInfo = StateInfo(
                                subTitle = msg ?: appHelper.getString(R.string.no_news_for_category),
                                iconRes = R.drawable.ic_no_news
                            )
                            items.add(ErrorItem(stateInfo, appHelper.defaultColor()))
                        }
                        value = Resource(items)
                        return@addSource
                    }
                }
                // Maps each post to a NewsPostItem. The first tag's name is its label, and all tag
                // ids are passed along. The date is formatted with the pattern given.
                val adapterItems = mutableListOf<RvItemDataType>()
                newsPosts?.forEach {
                    val tagIds = mutableListOf<String>()
                    it.tags.forEach { tagIds.add(it.id) }
                    adapterItems.add(
                        NewsPostItem(
                            it.caption,
                            it.imageUrls,
                            DateUtils.dateToString(it.creationDate, "E, dd MMM | hh:mm"),
                            it.tags[0].name,
                            it.views,
                            it.shares,
                            it.isViewed ?: false,
                            it.isShared ?: false,
                            it.postId,
                            tagIds
                        )
                    )
                }
                // add loading item if this page has posts
                if (!newsPosts.isNullOrEmpty()) {
                    // The trailing loading row marks that another page may follow. The next
                    // success or error replaces it.
                    adapterItems.add(LoadingItem())
                }

                if (items.size > initialCount) {
                    removeTrailingItems()
                }
                // append the items at end of existing items, including city header item if any
                items.addAll(adapterItems)
                //add a load more item if needed
                if (loadMoreEnabled) {
                    if (items.size >= postsBeforeLoadMore + 1) {
                        var indexOfCard = -1
                        var indexOfNewsPost = 0
                        for (index in items.indices) {
                            if (items[index] is NewsPostItem) {
                                indexOfNewsPost++
                            }

                            indexOfCard = index
                            if (indexOfNewsPost == postsBeforeLoadMore) {
                                break
                            }
                        }

                        if (indexOfNewsPost >= postsBeforeLoadMore) {
                            // don't add the load more card again if it is already there
                            if (indexOfCard + 1 >= items.size || items[indexOfCard + 1] !is LoadMoreItem) {
                                items.add(indexOfCard + 1, LoadMoreItem())
                            }
                        }
                    }
                }

                // The settings cards are retried on every page because their target position may
                // only become reachable after more posts arrive.
                if (showSettings) {
                    addNotificationSettings()
                }

                if (languageSettings) {
                    addLanguageSettings()
                }

                // If the top-news feed arrived before enough posts existed, its block is inserted
                // here. insertItems skips it if the block is already in the list.
                val topNewsListResource = topNewsLiveData.value
                val topNewsList = topNewsListResource?.data
                topNewsList?.let { insertItems(buildItems(it)) }

                value = Resource(items)
            } else if (it?.isError == true) {
                // A failed first page (empty list) replaces the whole value with the exception.
                // Later pages keep the loaded items.
                val messageException = it.exception
                isLoading.value = false
                //for first set of posts, set the error as the value
                if (items.isEmpty()) {
                    value = Resource(messageException)
                } else {
                    //for remaining posts, replace the loading item with an error item
                    if (items[items.size - 1] is LoadingItem) {
                        // Only a trailing loading row is swapped for an error row. Its text and
                        // icon depend on the network state, and it offers a retry button.
                        items.removeAt(items.size - 1)
                        val subTitle: String
                        val iconRes: Int
                        if (appHelper.isNetworkConnected) {
                            subTitle = appHelper.getString(R.string.generic_error_message)
                            iconRes = 0
                        } else {
                            subTitle = appHelper.getString(R.string.no_internet_connectivity)
                            iconRes = R.drawable.ic_no_internet
                        }
                        // The error row gets one background when posts are on screen and a
                        // transparent one when there are none.
                        val isPostsVisible = items.firstOrNull { it is NewsPostItem }
                        val bgColor = if (isPostsVisible != null) {
                            "#0cdd3734"
                        } else {
                            "#00000000"
                        }
                        val stateInfo = StateInfo(
                            null,
                            subTitle,
                            appHelper.getString(R.string.retry),
                            0,
                            ButtonType.BORDERLESS,
                            Color.parseColor(bgColor),
                            iconRes
                        )
                        items.add(ErrorItem(stateInfo))
                    }
                    // errorState and the emitted list are both updated even when no loading row
                    // was at the end.
                    errorState.value = ErrorState(true)
                    value = Resource(items)
                }
            }
        }

        //loading
        addSource(isLoading) {}

        //error
        addSource(errorState) {}

        // A null city removes an existing header at index 0. A non-null city replaces that header
        // or inserts a new one.
        addSource(cityLiveData) { cityHeaderItem ->
            var updatedResource: Resource<List<RvItemDataType>>? = null
            // if city is null & there are items, remove the city header item if present
            if (cityHeaderItem == null && items.size > initialCount) {
                if (items[0] is CityHeaderItem) {
                    items.removeAt(0)
                    value = Resource(items)
                }
                return@addSource
            }

            // add the city header item, or replace an existing one with the updated city
            cityHeaderItem?.let {
                // For example, with [OldCity, P1, Loading], the old header is removed and the new
                // one goes in at 0, giving [NewCity, P1, Loading].
                if (items.size > initialCount && items[0] is CityHeaderItem) {
                    // replace old city header with the new one
                    items.removeAt(0)
                    items.add(0, cityHeaderItem)
                    updatedResource = Resource(items)
                } else if (items.size == initialCount) {
                    // add city header plus a loading item
                    items.add(0, cityHeaderItem)
                    items.add(LoadingItem())
                    updatedResource = Resource(items)
                } else if (items.size > initialCount) {
                    // No header items, just news posts
                    items.add(0, cityHeaderItem)
                    updatedResource = Resource(items)
                } else {
                    updatedResource = Resource(items)
                }
                value = updatedResource
            }
        }

        addSource(topNewsLiveData) {
            val topNewsList = it?.data
            // The block is not added before any items exist. The newsList handler picks up the
            // current top-news value on its next success.
            if (topNewsList == null || items.isEmpty()) {
                return@addSource
            }

            insertItems(buildItems(topNewsList))
            value = Resource(items)
        }

        addSource(adInsertion) { adInserting ->
            adInserting?.let {
                // Counts only items whose type is 1. The ad goes after the item at the given
                // position, counting from 1. For example, index 3 puts the ad after the third such
                // item, which needs at least three of them.
                val listItems = items.filter { item -> item.type == 1 }
                val nthPosition = it.position.index
                if (listItems.size > nthPosition - 1) {
                    val listItem = listItems[nthPosition - 1]
                    // indexOf returns the first item equal to the chosen one, and the ad is
                    // inserted right after that position.
                    val listItemPosition = items.indexOf(listItem)
                    items.add(listItemPosition + 1, AdItem(ad = it.ad))
                    value = Resource(items)
                }
            }
        }

        addSource(notificationSettingsVisible) { hasNotificationId ->
            hasNotificationId?.let {
                // Acts only while showSettings is true. Once a true value has hidden the card,
                // later emissions are ignored.
                if (showSettings) {
                    // show is already true, this is called for state update
                    var itemRemoved = false
                    // True removes the card and turns showSettings off for good. False tries to
                    // insert the card and emits only if it was added.
                    if (hasNotificationId) {
                        showSettings = false
                        val notificationPref =
                            items.firstOrNull { it.id == "notification_settings" }
                        if (notificationPref != null) {
                            val indexOf = items.indexOf(notificationPref)
                            items.removeAt(indexOf)
                            itemRemoved = true
                        }
                        if (itemRemoved) {
                            value = Resource(items)
                        }
                    } else {
                        if (addNotificationSettings()) {
                            value = Resource(items)
                        }
                    }
                }
            }
        }

        addSource(languageSettingsVisible) {
            it?.let {
                // Mirrors the notification handler: true removes the language card and turns
                // languageSettings off, while false tries to add it.
                if (languageSettings) {
                    if (it) {
                        var itemRemoved = false
                        languageSettings = false
                        val languagePref =
                            items.firstOrNull { it.id == "language_preferences" }
                        if (languagePref != null) {
                            val indexOf = items.indexOf(languagePref)
                            items.removeAt(indexOf)
                            itemRemoved = true
                        }
                        if (itemRemoved) {
                            value = Resource(items)
                        }
                    } else {
                        if (addLanguageSettings()) {
                            value = Resource(items)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the top-news block in a fixed order: a news title row, a header reading "around" plus
     * the current city title (or an empty string), then one TopNewsPostItem per post.
     */
    fun buildItems(response: NewsListResponse): List<RvItemDataType> {
        val adapterItems = mutableListOf<RvItemDataType>()
        // No posts gives an empty list, and insertItems then returns without changing anything.
        if (response.posts.isNullOrEmpty()) {
            return adapterItems
        }
        //build in order
        //a. news title item
        adapterItems.add(NewsTitleItem())
        //b. city header
        adapterItems.add(
            CityHeaderItem(
                title = appHelper.getString(
                    R.string.around_city,
                    cityLiveData.value?.title ?: ""
                ),
                subTitle = "",
                iconRes = 0,
                ctaTitle = "",
                textSize = 16f,
                bgTint = Color.parseColor("#00000000"),
                textColor = appHelper.defaultColor()
            )
        )
        //c. posts
        response.posts.forEach {
            val tagIds = mutableListOf<String>()
            it.tags.forEach { tagIds.add(it.id) }
            adapterItems.add(
                TopNewsPostItem(
                    it.caption,
                    it.imageUrls,
                    DateUtils.dateToString(it.creationDate, "E, dd MMM | hh:mm"),
                    it.tags[0].name,
                    it.views,
                    it.shares,
                    it.isViewed ?: false,
                    it.isShared ?: false,
                    it.postId,
                    tagIds
                )
            )
        }
        return adapterItems
    }

    fun insertItems(items: List<RvItemDataType>) {
        if (items.isEmpty()) {
            return
        }
        // The block's first element is looked up by equality in the working list, so a block that
        // is already present is not inserted a second time.
        val newsTitleItem = items[0]
        if (this.items.find { it == newsTitleItem } != null) {
            return
        }
        var cardsCount = 0
        var index = 0
        // Counts NewsPostItem entries until there are more than sectionPostLimit. For example,
        // with [City, P1..P8, Loading], the loop stops at P7 (index 7), so the block goes in after
        // P6. With fewer posts, index ends on the last item, so the block lands just before it.
        for (position in this.items.indices) {
            when (this.items[position]) {
                is NewsPostItem -> {
                    cardsCount++
                }
            }
            index = position
            if (cardsCount > sectionPostLimit) {
                break
            }
        }

        // A list with no news posts gets no top-news block.
        if (cardsCount > 0) {
            this.items.addAll(index, items)
        }
    }

    /**
     * Removes at most one trailing LoadingItem and then at most one trailing ErrorItem, in that
     * order.
     */
    fun removeTrailingItems() {
        if (items.size == 0) {
            return
        }
        if (items[items.size - 1] is LoadingItem) {
            items.removeAt(items.size - 1)
        }
        if (items.isNotEmpty() && items[items.size - 1] is ErrorItem) {
            items.removeAt(items.size - 1)
        }
    }
}
