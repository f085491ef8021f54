package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer

import android.view.ViewGroup
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.HotelRowItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder.SuggestionViewHolder

/** A suggestion or previous search; a tap picks it by its id. */
class SuggestionVR(private val onClick: (String) -> Unit) : ViewRenderer<HotelRowItem> {

    override fun getViewType(): Int = 2

    override fun createViewHolder(viewGroup: ViewGroup) = SuggestionViewHolder(viewGroup, onClick)
}
