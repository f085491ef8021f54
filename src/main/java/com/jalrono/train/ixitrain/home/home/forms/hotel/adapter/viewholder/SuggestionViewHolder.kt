package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.BindableViewHolder
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.HotelRowItem

/** A suggestion or previous search: a tap hands its id on. */
class SuggestionViewHolder(viewGroup: ViewGroup, private val onClick: (String) -> Unit) : BindableViewHolder<HotelRowItem>(
    LayoutInflater.from(viewGroup.context).inflate(R.layout.hotel_item_suggestion, viewGroup, false)
) {

    override fun bind(item: HotelRowItem) {
        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(item.icon)
        itemView.findViewById<TextView>(R.id.tv_primary).text = item.primaryText
        itemView.findViewById<TextView>(R.id.tv_secondary).text = item.secondaryText
        itemView.findViewById<View>(R.id.divider).visibility = if (item.showDivider) View.VISIBLE else View.GONE
        itemView.setOnClickListener { onClick(item.id) }
    }
}
