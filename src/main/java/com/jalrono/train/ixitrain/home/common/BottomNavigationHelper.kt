/*
 * Adds bottom-navigation menu items from a tab configuration. The configuration is read as JSON
 * from app preferences and falls back to five default tabs when it is missing, empty or fails to
 * parse. For each tab, addMenuItem maps the tab id to a menu id and picks a title from the tab's
 * titleMap using the current language, then the default language, then a string resource. It sets
 * a built-in selector icon and, when both icon URLs are present, replaces it with a
 * checked/unchecked drawable built from two Picasso loads. findImmTab and addMenuItem both rely on
 * the same numeric tab ids 1 to 6.
 */
package com.jalrono.train.ixitrain.home.common

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Menu
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalrono.train.ixitrain.R
import com.squareup.picasso.Picasso
import pb.AppPrefs
import qr.LanguageUtils

object BottomNavigationHelper {

    /** Adds a menu item for the given [tab] to the given [menu] and, if the tab
     * has icon urls, loads its selected and unselected icons into the item. */
    fun addMenuItem(
        context: Context,
        navigationView: BottomNavigationView,
        menu: Menu,
        tab: BottomNavigationConfig.Tab
    ) {
        val id = toMenuId(tab.id)
        // Tabs with unknown ids add no menu item.
        if (id == -1) {
            return
        }

        val title = tab.titleMap?.let {
            // For example, if the current language has no entry, the default language's title is
            // used. If that is also missing, the title is null and a string resource is used
            // instead.
            it[LanguageUtils.currentLangCode(context)] ?: it[LanguageUtils.defaultLangCode()]
        }

        val item = menu.add(
            Menu.NONE,
            id,
            Menu.NONE,
            title ?: context.getString(
                when (tab.id) {
                    // Tab 1, like any id without its own branch, gets the home title.
                    2 -> R.string.navigation_trips
                    3 -> R.string.navigation_entertainment
                    4 -> R.string.navigation_profile
                    5 -> R.string.navigation_web
                    6 -> R.string.navigation_imm
                    else -> R.string.navigation_home
                }
            )
        )

        // Tab 5 has no selector of its own, so it gets the default icon.
        item.setIcon(when (tab.id) {
            1 -> R.drawable.navigation_selector_home
            2 -> R.drawable.navigation_selector_trips
            3 -> R.drawable.navigation_selector_entertainment
            4 -> R.drawable.navigation_selector_profile
            6 -> R.drawable.navigation_selector_imm
            else -> R.drawable.ic_navigation_default
        })

        // Remote icons are used only when both the selected and unselected URLs are non-empty.
        // Otherwise the built-in icon stays.
        tab.iconUrl?.let { iconUrl ->
            iconUrl.selected.takeIf { it?.isNotEmpty() == true }?.let {
                iconUrl.unselected.takeIf { it?.isNotEmpty() == true }?.let {
                    val selectedTarget = IconTarget()
                    val unselectedTarget = IconTarget()
                    // Picasso keeps targets weakly, so the view holds them
                    navigationView.findViewById<View?>(id)?.also {
                        it.tag = Pair(selectedTarget, unselectedTarget)
                    }
                    // The loads are chained: the unselected image is requested only after the
                    // selected bitmap arrives. A null bitmap stops the chain, so the icon changes
                    // only when both images have loaded.
                    selectedTarget.onBitmapLoaded = { bmp ->
                        bmp?.also {
                            unselectedTarget.onBitmapLoaded = { ubmp ->
                                ubmp?.also {
                                    item.setIcon(StateListDrawable().apply {
                                        // The checked state must be added before the empty state
                                        // set. StateListDrawable uses the first state that
                                        // matches, and an empty set matches every state.
                                        addState(intArrayOf(android.R.attr.state_checked), BitmapDrawable(context.resources, bmp))
                                        addState(intArrayOf(), BitmapDrawable(context.resources, ubmp))
                                    })
                                }
                            }
                            Picasso.get().load(iconUrl.unselected).into(unselectedTarget)
                        }
                    }
                    Picasso.get().load(iconUrl.selected).into(selectedTarget)
                }
            }
        }
    }

    /** Maps a config tab id to its menu item id, or -1 for an unknown tab. */
    fun toMenuId(tabId: Int) = when (tabId) {
        1 -> R.id.navigation_home
        2 -> R.id.navigation_trips
        3 -> R.id.navigation_entertainment
        4 -> R.id.navigation_profile
        5 -> R.id.navigation_web
        6 -> R.id.navigation_imm
        else -> -1
    }

    /**
     * This must only be called when the configuration contains a tab with id 6. The default
     * configuration has none, so otherwise the call throws.
     */
    fun findImmTab() = getNavigationConfig()
        .tabs
        .firstOrNull { it.id == 6 }!!

    fun getNavigationConfig(): BottomNavigationConfig {
        return run {
            // A missing or empty preference goes straight to the default configuration.
            AppPrefs.get().getString("bottomNavConfigV2", null)
                ?.takeIf { it.isNotEmpty() }
                ?.let { configJson ->
                    try {
                        Gson().fromJson(configJson, BottomNavigationConfig::class.java)
                    } catch (e: JsonParseException) {
                        // A parse failure is logged and falls back to the default configuration.
                        e.printStackTrace()
                        null
                    }
                }
                ?: BottomNavigationConfig(
                    tabs = listOf(
                        BottomNavigationConfig.Tab(1),
                        BottomNavigationConfig.Tab(2),
                        BottomNavigationConfig.Tab(3),
                        BottomNavigationConfig.Tab(4),
                        BottomNavigationConfig.Tab(5)
                    ),
                    pollInterval = 1
                )
        }
    }
}
