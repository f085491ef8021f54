package com.jalrono.train.ixitrain.common.recyclerview.viewrenderer

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row that shows one item of its renderer's type. */
abstract class BindableViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T)
}
