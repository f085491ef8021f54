package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer

import android.view.ViewGroup
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.PopularCityItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder.PopularCityViewHolder

/** A popular city; a tap picks it by its id. */
class PopularCityVR(private val onClick: (String) -> Unit) : ViewRenderer<PopularCityItem> {

    override fun getViewType(): Int = 3

    override fun createViewHolder(viewGroup: ViewGroup) = PopularCityViewHolder(viewGroup, onClick)
}
