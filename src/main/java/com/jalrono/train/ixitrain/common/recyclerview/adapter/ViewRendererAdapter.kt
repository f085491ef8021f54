package com.jalrono.train.ixitrain.common.recyclerview.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.BindableViewHolder
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRendererItem

/** Shows a list of items, each row made by the renderer of the item's view type. */
class ViewRendererAdapter<T : Any>(renderers: List<ViewRenderer<*>>) :
    RecyclerView.Adapter<BindableViewHolder<Any?>>() {

    private val renderers: Map<Int, ViewRenderer<*>> = renderers.associateBy { it.getViewType() }

    private val items: MutableList<T> = mutableListOf()

    /** Replaces the rows with these items. */
    fun loadData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = (items[position] as ViewRendererItem).getViewType()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<Any?> =
        renderers.getValue(viewType).createViewHolder(parent) as BindableViewHolder<Any?>

    override fun onBindViewHolder(holder: BindableViewHolder<Any?>, position: Int) {
        holder.bind(items[position])
    }
}
