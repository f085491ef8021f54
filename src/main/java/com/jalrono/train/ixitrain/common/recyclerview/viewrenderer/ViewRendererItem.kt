package com.jalrono.train.ixitrain.common.recyclerview.viewrenderer

/** An item of a renderer's list: its view type names the renderer that shows it. */
interface ViewRendererItem {

    fun getViewType(): Int
}
