package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.BindableViewHolder
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.TitleItem

/** The list's title and the search near the current location, which a tap starts. */
class LocationViewHolder(viewGroup: ViewGroup, private val onClick: () -> Unit) : BindableViewHolder<TitleItem>(
    LayoutInflater.from(viewGroup.context).inflate(R.layout.hotel_item_title, viewGroup, false)
) {

    override fun bind(item: TitleItem) {
        itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        itemView.findViewById<TextView>(R.id.tv_near_me).setOnClickListener { onClick() }
    }
}
