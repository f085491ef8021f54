/*
 * RecyclerView adapter that shows each banner of a NativeDisplayUnit as a data-bound item. Each
 * banner's image is loaded with Picasso, and a tap on its container goes to an ItemClickListener
 * built from the adapter, the banner and its position. The banners list reference is fetched
 * lazily, once, and reused for counting and binding.
 */
package com.jalrono.lib.ads.pubsub.nativebanner.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.lib.ads.R
import com.jalrono.lib.ads.pubsub.nativebanner.data.NativeDisplayUnit
import com.squareup.picasso.Picasso
import l9.ItemSimpleCarousalBannerBinding
import s9.ItemClickListener

internal class CarousalBannerAdapter(
    private val nativeDisplayUnit: NativeDisplayUnit,
    val listener: NativeDisplayCarouselBannerFragment.BannerListener<NativeDisplayUnit.Banner>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: Lazy<List<NativeDisplayUnit.Banner>> = lazy {
        nativeDisplayUnit.banners
    }

    override fun getItemCount() = items.value.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BannerViewHolder).run {
            val item = items.value[position]
            binding.banner = item
            item
                .imageUrl
                ?.let {
                    Picasso.get().load(it).into(binding.bannerImage, BannerImageCallback(this))
                } ?: run {
                    Picasso.get().cancelRequest(binding.bannerImage)
                    binding.bannerImage.setImageDrawable(null)
                }
            binding.bannerContainer.setOnClickListener(ItemClickListener(this@CarousalBannerAdapter, item, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BannerViewHolder(
        DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_simple_carousal_banner, parent, false
        )
    )

    /**
     * Declared inner, so each holder keeps a reference to its adapter.
     */
    inner class BannerViewHolder(val binding: ItemSimpleCarousalBannerBinding) :
        RecyclerView.ViewHolder(binding.root)
}
