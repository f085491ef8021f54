/*
 * Shows a testimonial and offers section. onCreateView gets the ViewModel and inflates the
 * binding. onViewCreated registers an observer on fcContent and then asks the ViewModel to load
 * content for the current language. Each emission makes the root visible and fills the texts, icon
 * and offer list. It also wires the switch, which mirrors the shared FcUnifiedWidgetState enabled
 * flag, and enables the video link only when FcCMSContent provides a homepage feature video.
 */
package com.jalrono.train.ixitrain.home.home.sections.fctestimonials.fragment

import ad.TextUtils
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.fcunifiedwidget.FcUnifiedWidgetState
import com.jalrono.train.ixitrain.common.fcunifiedwidget.model.FcCMSContent
import com.jalrono.train.ixitrain.home.home.sections.fctestimonials.viewmodel.FcTestimonialViewModel
import lj.OfferColumnAdapter
import mj.FcInfoClickListener
import mj.FcSwitchCheckedListener
import mj.FcSwitchClickListener
import mj.PlayVideoClickListener
import qr.LanguageManager
import sg.FragmentFcTesimonialBinding
import com.squareup.picasso.Picasso

class FcTestimonialFragment : Fragment() {

    companion object {
        @JvmField
        val tag: String = FcTestimonialFragment::class.java.canonicalName
    }

    lateinit var binding: FragmentFcTesimonialBinding
    lateinit var viewModel: FcTestimonialViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same ViewModel instance survives view recreation while
        // the fragment lives.
        viewModel = (ViewModelProviders.of(this))[FcTestimonialViewModel::class.java]
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_fc_tesimonial,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed, and every
        // emission rebuilds the whole section.
        viewModel.fcContent.observe(viewLifecycleOwner, Observer {

            binding.root.visibility = View.VISIBLE

            binding.titleText.text = TextUtils.fromHtml(it.testimonialContent.title)
            binding.subtitleText.text = TextUtils.fromHtml(it.testimonialContent.subTitle)

            Picasso.get().load(it.testimonialContent.fcAssuredIcon).into(binding.fcAssuredIcon)
            binding.videoText.text = TextUtils.fromHtml(it.testimonialContent.videoText)
            binding.bottomHighlightText.text =
                TextUtils.fromHtml(it.testimonialContent.bottomHighlitedText)

            // The layout manager and adapter are replaced on every emission rather than updated in
            // place.
            binding.offerRecycler.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Non-testimonial offers plus one randomly picked testimonial
            val offerColumnFilteredList = viewModel.getOfferDataList(
                it.testimonialContent.offerColumn
            )
            binding.offerRecycler.adapter =
                OfferColumnAdapter(
                    offerColumnFilteredList
                )

            // Falls back to unchecked when the shared enabled flag has no value yet.
            binding.fcSwitch.isChecked = FcUnifiedWidgetState.getFcEnabled().value ?: false
            FcUnifiedWidgetState.getFcEnabled().observe(viewLifecycleOwner, Observer { opted ->
                binding.fcSwitch.isChecked = opted
            })
            binding.fcSwitch.setOnClickListener(FcSwitchClickListener())
            binding.fcSwitch.setOnCheckedChangeListener(FcSwitchCheckedListener())

            binding.infoView.setOnClickListener(FcInfoClickListener(this))

            // The video text is made visible and clickable only when a feature video exists;
            // otherwise its visibility stays as the layout sets it.
            FcCMSContent.getInstance().homepageFeatureVideo?.let { video ->
                binding.videoText.visibility = View.VISIBLE
                binding.videoText.setOnClickListener(PlayVideoClickListener(this, video))
            }
        })

        // Passes the current language code to the load, and the result comes back through the
        // fcContent observer registered above.
        viewModel.getFcContent(LanguageManager.getInstance().getCurrentLanguage(context).code)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
