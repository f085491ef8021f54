package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data

import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRendererItem

/** A popular city to pick, found again by its id. */
data class PopularCityItem(val id: String, val primaryText: String, val showDivider: Boolean) : ViewRendererItem {

    /** PopularCityVR's type. */
    override fun getViewType(): Int = 3
}
