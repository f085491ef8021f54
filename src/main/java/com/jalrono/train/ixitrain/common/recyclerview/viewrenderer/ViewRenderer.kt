package com.jalrono.train.ixitrain.common.recyclerview.viewrenderer

import android.view.ViewGroup

/**
 * Makes the rows of one view type of a [com.jalrono.train.ixitrain.common.recyclerview.adapter.ViewRendererAdapter]:
 * the items whose [ViewRendererItem.getViewType] is this renderer's type are bound by the holders it creates.
 */
interface ViewRenderer<T> {

    fun getViewType(): Int

    fun createViewHolder(viewGroup: ViewGroup): BindableViewHolder<T>
}
