package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data

import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRendererItem

/** A place or hotel to pick: a suggestion for the query or a previous search, found again by its id. */
data class HotelRowItem(
    val id: String,
    val primaryText: String,
    val secondaryText: String,
    val icon: Int,
    val showDivider: Boolean
) : ViewRendererItem {

    /** SuggestionVR's type. */
    override fun getViewType(): Int = 2
}
