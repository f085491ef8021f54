/*
 * Lets the user pick a bus station or a past search and hands that pick back to the calling
 * screen. onCreate builds two view models from HomeViewModelFactory and sets up the search field
 * and three vertical lists. It then observes autocomplete results, popular stations and the stored
 * recent searches. Each observer passes its data to a companion function that receives the
 * activity explicitly and switches view groups on or off. Any list tap ends the activity with
 * RESULT_OK, putting a station under KEY_BUS_STATION or a whole BusSearchRequest under
 * KEY_BUS_SEARCH_REQUEST.
 */
package com.jalrono.train.ixitrain.home.home.forms.bus

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalrono.lib.bus.search.data.BusAutoCompleteResult
import com.jalrono.lib.bus.search.data.BusSearchRequest
import com.jalrono.lib.bus.search.data.BusStation
import com.jalrono.lib.common.login.ui.ToolbarBackClickListener
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.lib.utils.FeedbackUtils
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.home.common.HomeViewModelFactory
import views.ViewUtils
import bussearch.BusRecentSearchesAdapter
import bussearch.BusSearchRequestViewModel
import bussearch.BusSearchResultAdapter
import bussearch.BusSearchViewCallbacks
import com.jalrono.lib.components.framework.Resource
import databinding.ActivityBusSearchAutocompleterBinding
import com.jalrono.lib.components.view.recyclerview.decoration.ItemDividerDecoration

class BusSearchAutoCompleterActivity : BaseAppCompatActivity() {

    /**
     * The companion functions read and change the views through this field, using the activity
     * they are given.
     */
    lateinit var binding: ActivityBusSearchAutocompleterBinding
    private lateinit var busSearchViewModel: BusSearchViewModel
    private lateinit var busSearchRequestViewModel: BusSearchRequestViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bus_search_autocompleter)
        // Both view models come from the same factory and are scoped to this activity, so they
        // survive configuration changes.
        busSearchViewModel =
            ViewModelProviders.of(this, HomeViewModelFactory(this)).get(BusSearchViewModel::class.java)
        busSearchRequestViewModel =
            ViewModelProviders.of(this, HomeViewModelFactory(this)).get(BusSearchRequestViewModel::class.java)

        // Opens the keyboard on the search field and gives it focus; if the layout has no
        // et_search view, the block is skipped.
        binding.searchView.findViewById<EditText>(R.id.et_search)?.let {
            FeedbackUtils.showKeyboard(this, it)
            it.requestFocus()
        }
        binding.searchView.setCallbacks(BusSearchViewCallbacks(this))

        binding.searchView.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(
            ToolbarBackClickListener(this, 8)
        )

        // All three lists are vertical with item dividers; their adapters are set only later, once
        // data arrives.
        binding.resultsRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.resultsRecyclerView.addItemDecoration(ItemDividerDecoration(this))

        binding.popularStationsRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.popularStationsRecyclerView.addItemDecoration(ItemDividerDecoration(this))

        binding.recentSearchesRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.recentSearchesRecyclerView.addItemDecoration(ItemDividerDecoration(this))

        busSearchViewModel.autoCompleteResult.observe(this) {
            showContent(this, it)
        }

        busSearchViewModel.stations.observe(this) {
            populatePopularStations(this, it)
        }

        // Recent searches come straight from the DAO's LiveData, so every change to the stored
        // searches is delivered here again.
        busSearchRequestViewModel.repository.dao.allSearches.observe(this) {
            populateRecentSearches(this, it)
        }
    }

    /**
     * showContent calls this both for error resources and for successful results that contain no
     * stations.
     */
    private fun showNoResults() {
        binding.noResultsLayout.message.text = getString(R.string.bus_search_auto_complter_no_results)
        ViewUtils.hide(binding.initialStateGroup, binding.loadingView)
        ViewUtils.show(binding.noResultsLayout.root)
    }

    /**
     * Brings back the popular and recent groups that showContent hides when it shows results.
     */
    fun showInitialState() {
        ViewUtils.hide(binding.loadingView, binding.resultsGroup, binding.noResultsLayout.root)
        ViewUtils.show(binding.popularStationsGroup, binding.recentSearchesGroup, binding.initialStateGroup)
    }

    companion object {
        const val DEFAULT_CODE = 0

        fun populateRecentSearches(
            activity: BusSearchAutoCompleterActivity,
            list: List<BusSearchRequest>?
        ) {
            // A null or empty list changes nothing, so any groups already on screen stay as they
            // are.
            if (list != null && list.isNotEmpty()) {
                ViewUtils.show(activity.binding.recentSearchesGroup, activity.binding.recentSearchesTitle)
                activity.binding.recentSearchesRecyclerView.adapter =
                    BusRecentSearchesAdapter(list) {
                        val intent = Intent()
                        intent.putExtra("KEY_BUS_SEARCH_REQUEST", it)
                        activity.setResult(RESULT_OK, intent)
                        activity.finish()
                    }
            }
        }

        fun populatePopularStations(
            activity: BusSearchAutoCompleterActivity,
            listResource: Resource<List<BusStation>>?
        ) {
            // Only successful resources are handled; errors, null and other states leave the views
            // untouched. An empty station list hides the group.
            if (listResource?.isSuccess == true) {
                // toList makes a copy, so the adapter gets its own list.
                val list = listResource.data.toList()
                if (list.isEmpty()) {
                    ViewUtils.hide(activity.binding.popularStationsGroup)
                } else {
                    ViewUtils.show(activity.binding.popularStationsGroup)
                    activity.binding.popularStationsRecyclerView.adapter =
                        BusSearchResultAdapter(list) {
                            val intent = Intent()
                            intent.putExtra("KEY_BUS_STATION", it)
                            activity.setResult(RESULT_OK, intent)
                            activity.finish()
                        }
                }
            }
        }

        fun showContent(
            activity: BusSearchAutoCompleterActivity,
            resource: Resource<BusAutoCompleteResult>?
        ) {
            // A null resource, or one that is neither an error nor a success, changes nothing.
            resource?.let {
                if (it.isError) activity.showNoResults()
                if (it.isSuccess) {
                    // Results replace the popular and recent lists. Those groups, the loader and
                    // the no-results view are hidden, while initialStateGroup and resultsGroup are
                    // shown.
                    if (resource.data.busStationList.isNotEmpty()) {
                        val list = resource.data.busStationList
                        ViewUtils.show(activity.binding.initialStateGroup, activity.binding.resultsGroup)
                        ViewUtils.hide(
                            activity.binding.loadingView,
                            activity.binding.popularStationsGroup,
                            activity.binding.recentSearchesGroup,
                            activity.binding.noResultsLayout.root
                        )
                        val adapter = activity.binding.resultsRecyclerView.adapter
                        // An existing adapter is refilled in place and keeps the click handler it
                        // was given when first created. This step assumes that any adapter on this
                        // list is a BusSearchResultAdapter.
                        if (adapter != null) {
                            val resultsAdapter = adapter as BusSearchResultAdapter
                            resultsAdapter.items.clear()
                            resultsAdapter.items.addAll(list)
                            resultsAdapter.notifyDataSetChanged()
                        } else {
                            activity.binding.resultsRecyclerView.adapter =
                                BusSearchResultAdapter(list) {
                                    val intent = Intent()
                                    intent.putExtra("KEY_BUS_STATION", it)
                                    activity.setResult(RESULT_OK, intent)
                                    activity.finish()
                                }
                        }
                    } else {
                        // A successful response with no stations is shown the same way as an
                        // error.
                        activity.showNoResults()
                    }
                }
            }
        }
    }
}
