package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.BindableViewHolder
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.SectionHeaderItem

class SectionHeaderViewHolder(viewGroup: ViewGroup) : BindableViewHolder<SectionHeaderItem>(
    LayoutInflater.from(viewGroup.context).inflate(R.layout.hotel_item_section_header, viewGroup, false)
) {

    override fun bind(item: SectionHeaderItem) {
        (itemView as TextView).text = item.title
    }
}
