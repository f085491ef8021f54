/*
 * Runs the place search that opens over the hotel search form. Each edit of the query goes to the
 * activity-scoped HotelSearchVM, the same instance the form fragment uses. Its searchResults
 * stream fills a list drawn by four renderers, and taps on those rows call back into that view
 * model. When the view model's closeSheet event carries true, this screen pops itself off the back
 * stack and the form beneath shows again. Order matters in setup: onViewCreated assigns the
 * adapter and ncvViewHolder before it attaches the observers that use them.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.hotels.core.search.module.HotelSearchModule
import com.jalrono.lib.hotels.core.search.module.HotelSearchRequestModule
import com.jalrono.lib.utils.FeedbackUtils
import com.jalrono.train.ixitrain.common.recyclerview.adapter.ViewRendererAdapter
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.databinding.FragmentHotelAutoCompleterBinding
import com.jalrono.train.ixitrain.entertainment2.common.ResourceProviderImpl
import com.jalrono.train.ixitrain.entertainment2.news.TextWatcherWrapper
import com.jalrono.train.ixitrain.entertainment2.posts.NCVViewHolder
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.Event
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer.LocationVR
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer.PopularCityVR
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer.SectionHeaderVR
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.viewrenderer.SuggestionVR
import com.jalrono.train.ixitrain.home.home.forms.hotel.location.LocationFetcherImpl
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.HotelSearchActions
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.HotelSearchVM
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.Error
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.Success
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.UiState
import com.karumi.dexter.Dexter

@StabilityInferred(parameters = 0)
class HotelAutoCompleterFragment : BaseFragment() {

    companion object {
        /**
         * HotelSearchFormFragment uses this name both as the fragment tag and as the back-stack
         * entry name when it adds this screen.
         */
        @JvmField
        val TAG: String? = HotelAutoCompleterFragment::class.java.canonicalName
    }

    /**
     * Set in onCreateView; reading it earlier throws, as with any lateinit property.
     */
    lateinit var binding: FragmentHotelAutoCompleterBinding

    /**
     * Holds the activity's HotelSearchVM, typed here as HotelSearchActions; it is assigned in
     * onViewCreated before any listener can call it.
     */
    lateinit var viewModel: HotelSearchActions

    lateinit var adapter: ViewRendererAdapter<Any>

    /**
     * Binds error messages from searchResults into the layoutNcv view.
     */
    lateinit var ncvViewHolder: NCVViewHolder

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Asks for both location permissions each time the activity is created, unless a request
        // is still open. LocationPermissionListener handles the outcome.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(LocationPermissionListener(), ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHotelAutoCompleterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the form fragment's identical call returns this same
        // instance; the factory is only used when no instance exists yet.
        viewModel = ViewModelProviders.of(
            requireActivity(),
            HotelSearchVM.HotelSearchVMFactory(
                HotelSearchModule().provideHotelSearchRepository(),
                HotelSearchRequestModule().provideHotelSearchRequestRepository(requireContext()),
                ResourceProviderImpl(requireContext()),
                LocationFetcherImpl(requireActivity())
            )
        ).get(HotelSearchVM::class.java)

        FeedbackUtils.showKeyboard(requireActivity(), binding.etQuery)
        binding.etQuery.requestFocus()

        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is treated as an empty query.
                val query = editable?.toString() ?: ""
                // The clear button shows only while there is text to clear.
                binding.ivClear.visibility = if (query.isEmpty()) GONE else VISIBLE
                viewModel.onQueryChanged(query)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }

        binding.etQuery.addTextChangedListener(TextWatcherWrapper(textWatcher))

        ncvViewHolder = NCVViewHolder(binding.layoutNcv.root)

        val viewRenderers = listOf<ViewRenderer<*>>(
            SectionHeaderVR(),
            SuggestionVR { viewModel.onSuggestionSelected(it) },
            PopularCityVR { viewModel.onPopularCitySelected(it) },
            LocationVR { viewModel.fetchLocation() }
        )

        adapter = ViewRendererAdapter<Any>(viewRenderers)
        binding.rvSuggestions.adapter = adapter

        binding.rvSuggestions.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any vertical scroll, up or down, hides the keyboard; purely horizontal movement
                // does not.
                if (dy != 0) {
                    FeedbackUtils.hideKeyboard(requireActivity())
                }
            }
        })

        binding.ivBack.setOnClickListener {
            // This screen was added with addToBackStack, so popping removes it and returns to the
            // form.
            parentFragmentManager.popBackStack()
        }

        binding.ivClear.setOnClickListener {
            // Setting empty text runs afterTextChanged, which hides ivClear and sends an empty
            // query to the view model.
            binding.etQuery.setText("")
        }

        // Sends null rather than an empty string, before the observers attach; LiveData still
        // hands a late observer its latest value.
        viewModel.onQueryChanged(null)
        viewModel.searchResults.observe(
            viewLifecycleOwner,
            resultsObserver
        )

        viewModel.closeSheet.observe(
            viewLifecycleOwner,
            loadingObserver
        )
    }

    /**
     * This observes closeSheet, not a loading state. True closes the place search over the form
     * and false is ignored.
     */
    val loadingObserver = Observer<Event<Boolean>> {
        // Comparing with true skips both false and a null result from getContentIfNotHandled.
        if (it.getContentIfNotHandled() == true) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Success replaces the adapter's rows with the new list, and Error shows its message in the
     * layoutNcv view; other states are ignored. The observer is built at construction but runs
     * only once observe is called in onViewCreated, after adapter and ncvViewHolder are set.
     */
    val resultsObserver = Observer<UiState<List<Any>>> {
        when (it) {
            is Success -> adapter.loadData(it.data)
            is Error -> ncvViewHolder.bind(it.message)
            else -> {}
        }
    }
}
