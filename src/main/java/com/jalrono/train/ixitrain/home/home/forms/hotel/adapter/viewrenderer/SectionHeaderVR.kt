/*
 * Supplies the section header rows of the hotel place search list: it reports view type 1 and
 * builds each row view as a SectionHeaderViewHolder inside the given parent ViewGroup.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer

import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.SectionHeaderItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewholder.SectionHeaderViewHolder

@StabilityInferred(parameters = 1)
class SectionHeaderVR: ViewRenderer<SectionHeaderItem> {

    override fun getViewType(): Int = 1

    override fun createViewHolder(viewGroup: ViewGroup) = SectionHeaderViewHolder(viewGroup)

}
