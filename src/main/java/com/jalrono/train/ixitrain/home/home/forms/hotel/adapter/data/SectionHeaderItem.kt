package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data

import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRendererItem

/** The title of a section of the hotel autocompleter's list (previous searches, popular cities). */
data class SectionHeaderItem(val id: String, val title: String) : ViewRendererItem {

    /** SectionHeaderVR's type. */
    override fun getViewType(): Int = 1
}
