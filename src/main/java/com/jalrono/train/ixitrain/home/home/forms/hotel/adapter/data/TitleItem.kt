package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data

import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRendererItem

/** The head of the hotel autocompleter's list, with the search near the current location. */
data class TitleItem(val title: String) : ViewRendererItem {

    /** LocationVR's type. */
    override fun getViewType(): Int = 4
}
