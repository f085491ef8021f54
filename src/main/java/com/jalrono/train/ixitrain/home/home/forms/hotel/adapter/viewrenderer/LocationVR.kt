package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer

import android.view.ViewGroup
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.TitleItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder.LocationViewHolder

/** The list's title with the search near the current location. */
class LocationVR(private val onClick: () -> Unit) : ViewRenderer<TitleItem> {

    override fun getViewType(): Int = 4

    override fun createViewHolder(viewGroup: ViewGroup) = LocationViewHolder(viewGroup, onClick)
}
